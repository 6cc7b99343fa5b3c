/*
 * Models a "team-rosters" JSON:API resource: timestamp strings plus links to one team, one team
 * season and a list of players.
 */
package com.eldavex.network.models;

import com.github.jasminb.jsonapi.annotations.Relationship;
import com.github.jasminb.jsonapi.annotations.Type;

import java.util.List;

@Type("team-rosters")
public class V3TeamRoster extends V3BaseModel {

    public String createdAt;
    public String deletedAt;
    public String updatedAt;

    @Relationship("team")
    public V3Team team;

    @Relationship("teamSeason")
    public V3TeamSeason teamSeason;

    @Relationship("players")
    public List<V3Player> players;
}
