package com.eldavex.network.models;

/**
 * Holds a team's id, name, score, win flag and primary Conference.
 */
public class FilmExchangeGameTeam {
    public Integer id;
    public String name;
    public Integer score;
    public Boolean won;
    public Conference primaryConference;
}
