/*
 * Describes a team package with its game limit, turnaround limit and start and end dates.
 */
package com.eldavex.network.models;

public class TeamPackage {
    public Integer id;
    public Integer maxGamesPerPackage;
    public Integer maxTurnaroundTime;
    public String startDate;
    public String endDate;
}
