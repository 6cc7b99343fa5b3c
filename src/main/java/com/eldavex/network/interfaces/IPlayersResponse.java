/*
 * Retrofit endpoints for players: listing by options or by one or many roster ids, updating one
 * player, and creating players singly or in a batch.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.NewPlayerRequest;
import com.eldavex.network.models.Player;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface IPlayersResponse {
    @GET("v1/players")
    Call<List<Player>> roster(@QueryMap Map<String, String> options);

    /**
     * A null rosterId drops the parameter entirely, so the request then carries no roster filter.
     */
    @GET("v1/players")
    Call<List<Player>> queryByRosterId(@Query("rosterId") Integer rosterId);

    @GET("v1/players")
    Call<List<Player>> queryByRosterIds(@Query("rosterId[]") Integer[] rosterIds );

    @PUT("v1/players/{playerId}")
    Call<ResponseBody> update(@Path("playerId") int playerId, @Body Player player);

    /**
     * The batch overload takes a List and returns the created list; the single overload takes a
     * NewPlayerRequest instead.
     */
    @POST("v1/players/batch")
    Call<List<Player>> create(@Body List<Player> players);

    @POST("v1/players")
    Call<Player> create(@Body NewPlayerRequest player);
}
