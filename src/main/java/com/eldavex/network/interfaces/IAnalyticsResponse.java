/*
 * Retrofit endpoints returning raw analytics bodies as strings for one player or one team, keyed
 * by integer id, with extra filters sent as query parameters.
 */
package com.eldavex.network.interfaces;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface IAnalyticsResponse {

    @GET("v1/players/{id}/analytics")
    Call<String> getPlayerAnalytics(@Path("id") int id, @QueryMap Map<String, String> options);

    @GET("v1/teams/{id}/analytics")
    Call<String> getTeamAnalytics(@Path("id") int id, @QueryMap Map<String, String> options);
}
