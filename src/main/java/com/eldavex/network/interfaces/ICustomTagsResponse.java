/*
 * Retrofit endpoints for custom tags: a filtered list read, and a batch write that sends the whole
 * list in one POST body and returns the resulting tags.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.CustomTag;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ICustomTagsResponse {
    @GET("v1/custom-tags")
    Call<List<CustomTag>> query(@QueryMap Map<String, String> options);

    @POST("v1/custom-tags/batch")
    Call<List<CustomTag>> createOrUpdate(@Body List<CustomTag> customTags);
}
