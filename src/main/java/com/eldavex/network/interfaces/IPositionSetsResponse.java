/*
 * Retrofit endpoint fetching one PositionSets object by its integer id.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.PositionSets;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface IPositionSetsResponse {
    @GET("v1/position-sets/{id}")
    Call<PositionSets> get(@Path("id") int id);
}
