/*
 * Retrofit endpoint fetching the v3 site configuration, with caller-chosen query options.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.V3SiteConfig;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ISiteConfigResponse {
    @GET("v3/site-config")
    Call<V3SiteConfig> getSiteConfig(@QueryMap Map<String, String> options);
}
