/*
 * Retrofit endpoints for plays: listing by query options, replacing one play by id, batch
 * create-or-update, and searching by a list of filters.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.BuildableFilter;
import com.eldavex.network.models.Play;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface IPlaysResponse {
    @GET("v1/plays")
    Call<List<Play>> query(@QueryMap Map<String, String> options);

    @PUT("v1/plays/{id}")
    Call<ResponseBody> putPlayWithShare(@Path("id") int id, @Body Play play);

    @POST("v1/plays/batch")
    Call<List<Play>> createOrUpdate(@Body List<Play> plays);

    /**
     * Filters go in the POST body as JSON while the options stay in the query string.
     */
    @POST("v1/plays/filter-criteria")
    Call<List<Play>> queryWithFilters(@Body List<BuildableFilter> filters, @QueryMap Map<String, String> options);
}
