/*
 * Groups a game id, a video id, the adding user and team ids, and the four fields that identify an
 * exchange. getId builds from those four fields the same composite key as FilmExchange.
 */
package com.eldavex.network.models;

public class FilmExchangeFilmRequest {
    public Integer gameId;
    public String sportsAssociation;
    public String conference;
    public String gender;
    public Integer sportId;
    public Integer videoId;
    public Integer addedByUserId;
    public Integer addedByTeamId;

    /**
     * Leaves every field null.
     */
    public FilmExchangeFilmRequest(){}

    /**
     * Arguments put the exchange key first, then gameId, videoId, addedByUserId and addedByTeamId.
     * Five Integer parameters in a row can be swapped without any compile error.
     */
    public FilmExchangeFilmRequest(String sportsAssociation,
                                   String conference,
                                   String gender,
                                   Integer sportId,
                                   Integer gameId,
                                   Integer videoId,
                                   Integer addedByUserId,
                                   Integer addedByTeamId){
        this.sportsAssociation = sportsAssociation;
        this.conference = conference;
        this.gender = gender;
        this.sportId = sportId;
        this.gameId = gameId;
        this.videoId = videoId;
        this.addedByUserId = addedByUserId;
        this.addedByTeamId = addedByTeamId;
    }

    /**
     * Same format as FilmExchange.getId, so the keys can be compared as text; e.g. A, C, M, 4
     * gives A+C+M+4.
     */
    public String getId() {
        StringBuilder sb = new StringBuilder();
        sb.append(sportsAssociation).append("+").append(conference).append("+").append(gender).append("+").append(sportId);
        return sb.toString();
    }
}
