/*
 * Sends only a players list, under the same "team-rosters" type as V3TeamRoster.
 */
package com.eldavex.network.models;

import com.github.jasminb.jsonapi.annotations.Type;

import java.util.List;

@Type("team-rosters")
public class V3UpdatePlayersRequest extends V3BaseModel {
    public List<V3Player> players;
}
