/*
 * Retrofit endpoints for stats: one game's stats as a raw string, and a personalized athlete stats
 * search posted as a request body.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.PersonalStatsRequest;
import com.eldavex.network.models.StatsReport;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IStatsResponse {
    @GET("v1/games/{id}/stats")
    Call<String> get(@Path("id") int gameId);

    @POST("v3/stats/search")
    Call<StatsReport> getPersonalizedAthleteStats(@Body PersonalStatsRequest personalStatsRequest);
}
