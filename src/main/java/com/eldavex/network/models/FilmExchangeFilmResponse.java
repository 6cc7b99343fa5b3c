package com.eldavex.network.models;

/**
 * Holds an exchange film record: ids, String timestamps, the four exchange key fields, and the
 * adding team and user.
 */
public class FilmExchangeFilmResponse {
    public Integer id;
    public String createdAt;
    public String updatedAt;
    public Integer gameId;
    public Integer videoId;
    public String sportsAssociation;
    public String conference;
    public String gender;
    public Integer sportId;
    public Integer addedByTeamId;
    public Integer addedByUserId;
}
