/*
 * Retrofit lookups of schools either by school ids or by team ids, each array sent as repeated
 * bracketed query parameters.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.School;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ISchoolsResponse {
    @GET("v1/schools")
    Call<List<School>> query(@Query("id[]") Integer[] ids);

    @GET("v1/schools")
    Call<List<School>> queryByTeamIds(@Query("teamId[]") Integer[] teamIds);

}
