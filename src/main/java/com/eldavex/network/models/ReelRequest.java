/*
 * Carries reel fields for a request body; the constructor copies its four arguments in the order
 * name, user id, team id, deleted flag.
 */
package com.eldavex.network.models;

/**
 * Maps to the Reel model, fields are all strings
 */
public class ReelRequest {
    public String name;
    public String uploaderUserId;
    public String uploaderTeamId;
    public String isDeleted;

    public ReelRequest(String name, String uploaderUserId, String uploaderTeamId, String isDeleted) {
        this.name = name;
        this.uploaderUserId= uploaderUserId;
        this.uploaderTeamId = uploaderTeamId;
        this.isDeleted = isDeleted;
    }
}
