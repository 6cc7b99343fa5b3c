/*
 * Retrofit lookup of world environments by name, under the 0.1 path prefix rather than v1 to v3.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.Environment;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IEnvironmentsResponse {
    @GET("0.1/world/environments")
    Call<List<Environment>> query(@Query("name") String name);
}
