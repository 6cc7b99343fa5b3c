/*
 * Retrofit JSON:API queries for game relations, filtered either by role id or by user id, each
 * limited to a set of game types.
 */
package com.eldavex.network.interfaces;

import com.github.jasminb.jsonapi.JSONAPIDocument;
import com.eldavex.network.models.V3GameRelation;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface IGamesRelationsResponse {
    /**
     * Each element of gameTypes becomes its own filter[gameType][] parameter, so an empty array
     * adds none.
     */
    @GET("v3/game-relations")
    Call<JSONAPIDocument<List<V3GameRelation>>> query(
            @Query("filter[roleId]") int idRole,
            @Query("filter[gameType][]") String[] gameTypes,
            @QueryMap Map<String, String> options
    );

    @GET("v3/game-relations")
    Call<JSONAPIDocument<List<V3GameRelation>>> queryAthlete(
            @Query("filter[userId]") int idUser,
            @Query("filter[gameType][]") String[] gameTypes,
            @QueryMap Map<String, String> options
    );

}
