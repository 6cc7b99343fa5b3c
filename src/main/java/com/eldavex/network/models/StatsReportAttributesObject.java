/*
 * Plain data holder of stat fields with no behavior. Boxed Integer and Double fields stay null
 * unless set, while available starts as true.
 */
package com.eldavex.network.models;

public class StatsReportAttributesObject {
    public boolean available = true;
    public Integer playerId;
    public Integer gameId;
    public Integer goals;
    public Integer assists;
    public Integer shots;
    public Integer groundballs;
    public Integer points;
    public Integer drawControls;
    public Integer saves;
    public Double savePercentage;
    public Integer rebounds;
    public Integer blocks;
    public Integer steals;
    public Integer version;
    public String sport;
}
