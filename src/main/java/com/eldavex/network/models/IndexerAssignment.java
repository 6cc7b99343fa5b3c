/*
 * Indexer assignment for a game, with a QA flag and start, finish, assignment and deadline times
 * kept as strings.
 */
package com.eldavex.network.models;

public class IndexerAssignment
{

    public Integer      id;
    public Integer      gameId;
    public Integer      userId;
    public Boolean      isQa;

    public String       timeStarted;
    public String       timeFinished;
    public String       timeAssigned;
    public String       deadline;
}
