/*
 * Groups a team id, comments and the four fields that identify an exchange. Unlike the other
 * exchange classes, it builds no composite key.
 */
package com.eldavex.network.models;

public class FilmExchangeSuspensionRequest {
    public Integer teamId;
    public String sportsAssociation;
    public String conference;
    public String gender;
    public Integer sportId;
    public String comments;

    /**
     * Leaves every field null.
     */
    public FilmExchangeSuspensionRequest(){}

    /**
     * Arguments put the exchange key first, then teamId and comments, which differs from field
     * declaration order.
     */
    public FilmExchangeSuspensionRequest(String sportsAssociation,
                                  String conference,
                                  String gender,
                                  Integer sportId,
                                  Integer teamId,
                                  String comments){
        this.sportsAssociation = sportsAssociation;
        this.conference = conference;
        this.gender = gender;
        this.sportId = sportId;
        this.teamId = teamId;
        this.comments = comments;
    }
}
