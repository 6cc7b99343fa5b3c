/*
 * JSON:API "game-teams" resource joining a team to a game. V3GameRelation treats teamOrder 1 as
 * the home side and falls back from finalScore to indexedScore.
 */
package com.eldavex.network.models;

import com.github.jasminb.jsonapi.annotations.Relationship;
import com.github.jasminb.jsonapi.annotations.Type;

@Type("game-teams")
public class V3GameTeam extends V3BaseModel {

    @Relationship("team")
    public V3Team teams;

    @Relationship("game")
    public V3Game game;

    public Integer indexedScore;

    public Integer finalScore;

    public String legacySide;

    public Integer teamOrder;

    public String primaryJerseyColor;

    public String secondaryJerseyColor;

}
