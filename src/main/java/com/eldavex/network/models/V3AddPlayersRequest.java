/*
 * Sends a list of new players as a JSON:API "team-rosters" resource.
 */
package com.eldavex.network.models;

import java.util.List;

@com.github.jasminb.jsonapi.annotations.Type("team-rosters")
public class V3AddPlayersRequest extends V3BaseModel {

    public List<V3AddPlayerRequest> players;

}
