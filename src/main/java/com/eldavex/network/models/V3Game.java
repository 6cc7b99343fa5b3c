/*
 * JSON:API "games" resource. Besides single relationships it holds teamHome and teamAway, the
 * gameTeams list that V3GameRelation reads for order-based home and away lookup and scores, and
 * the videos list whose emptiness decides whether a relation counts as scheduled.
 */
package com.eldavex.network.models;

import com.github.jasminb.jsonapi.annotations.Relationship;
import com.github.jasminb.jsonapi.annotations.Type;

import java.util.List;

@Type("games")
public class V3Game extends V3BaseModel {

    @Relationship("sportsAssociationConferenceFilmExchange")
    public V3FilmExchange filmExchange;

    @Relationship("createdByUser")
    public V3User createdByUser;

    @Relationship("createdByTeam")
    public V3Team createdByTeam;

    @Relationship("sport")
    public V3Sport sport;

    public String datePlayed;

    public String createdAt;

    public String updatedAt;

    @Relationship("teamHome")
    public V3Team teamHome;

    @Relationship("teamAway")
    public V3Team teamAway;

    @Relationship("gameTeams")
    public List<V3GameTeam> gameTeams;

    @Relationship("videos")
    public List<V3Video> videos;

    public Integer gameType;

}
