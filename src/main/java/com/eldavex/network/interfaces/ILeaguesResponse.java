/*
 * Retrofit endpoints listing leagues with arbitrary query options or fetching a single league by
 * integer id.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.League;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ILeaguesResponse {
    @GET("v1/leagues")
    Call<List<League>> query(@QueryMap Map<String, String> options);

    @GET("v1/leagues/{id}")
    Call<League> get(@Path("id") int id);
}
