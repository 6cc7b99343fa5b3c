/*
 * Retrofit endpoint listing tag sets, filtered by arbitrary string query options.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.TagSet;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ITagSetsResponse {
    @GET("v1/tag-sets")
    Call<List<TagSet>> query(@QueryMap Map<String, String> options);
}
