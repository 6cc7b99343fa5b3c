/*
 * Plain data holder for a plan's limits on games, price and turnaround time, plus its start and
 * end dates kept as strings.
 */
package com.eldavex.network.models;

public class EldavexPlan
{
    public Integer  id;
    public String   name;
    public Integer  maxGamesPerPlan;
    public Integer  maxAnyGames;
    public Integer  price;
    public Integer  maxTurnaroundTime;

    /*
         Scalars
      */
    public String           endDate;
    public String           startDate;
}
