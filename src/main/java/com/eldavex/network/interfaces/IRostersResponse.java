/*
 * Retrofit JSON:API endpoints for team rosters: reading rosters by query options, and three write
 * methods that all post to the same add-update-players path.
 */
package com.eldavex.network.interfaces;

import com.github.jasminb.jsonapi.JSONAPIDocument;
import com.eldavex.network.models.V3AddPlayersRequest;
import com.eldavex.network.models.V3AddReturningPlayersRequest;
import com.eldavex.network.models.V3TeamRoster;
import com.eldavex.network.models.V3UpdatePlayersRequest;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface IRostersResponse {
    @GET("v3/team-rosters")
    Call<JSONAPIDocument<List<V3TeamRoster>>> getTeamRoster(@QueryMap Map<String, String> options);

    /**
     * The three posts differ only in body type, for new, updated or returning players; the id is a
     * roster import id, and each returns the roster list.
     */
    @POST("v3/team-rosters/{id}/add-update-players")
    Call<JSONAPIDocument<List<V3TeamRoster>>> addPlayers(@Path("id") String rosterImportId, @Body V3AddPlayersRequest v3Request);

    @POST("v3/team-rosters/{id}/add-update-players")
    Call<JSONAPIDocument<List<V3TeamRoster>>> updatePlayers(@Path("id") String rosterImportId, @Body V3UpdatePlayersRequest v3Request);

    @POST("v3/team-rosters/{id}/add-update-players")
    Call<JSONAPIDocument<List<V3TeamRoster>>> addReturningPlayers(@Path("id") String rosterImportId, @Body V3AddReturningPlayersRequest v3Request);
}
