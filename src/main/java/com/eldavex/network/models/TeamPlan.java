/*
 * Describes a team plan with its game limits, turnaround time, price, name and start and end
 * dates.
 */
package com.eldavex.network.models;

public class TeamPlan {
    public Integer id;
    public Integer maxAnyGames;
    public String name;
    public Integer maxGamesPerPlan;
    public Integer maxTurnaroundTime;
    public String startDate;
    public String endDate;
    public Integer price;
}
