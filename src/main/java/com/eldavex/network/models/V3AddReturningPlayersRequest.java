/*
 * Sends a list of returning players as a JSON:API "team-rosters" resource.
 */
package com.eldavex.network.models;

import java.util.List;

@com.github.jasminb.jsonapi.annotations.Type("team-rosters")
public class V3AddReturningPlayersRequest extends V3BaseModel{
    public List<V3Player> players;
}
