/*
 * Retrofit endpoint listing filter sets, with all filtering passed as arbitrary string query
 * parameters.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.FilterSet;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface IFilterSetsResponse {
    @GET("v1/filter-sets")
    Call<List<FilterSet>> query(@QueryMap Map<String, String> options);
}
