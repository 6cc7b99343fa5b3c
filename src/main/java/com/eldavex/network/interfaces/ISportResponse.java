/*
 * Retrofit endpoint listing sports, taking no parameters.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.Sport;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ISportResponse {
    @GET("v1/sports")
    Call<List<Sport>> query();
}
