/*
 * Fetches the V3SiteConfig matching the given filters. The types varargs go to
 * DataHelper.makeV3RetrofitWithAuthHeader, so the caller picks the classes that Retrofit is built
 * with, and passing none hands it an empty array.
 */
package com.eldavex.network.apis;

import com.eldavex.network.interfaces.ISiteConfigResponse;
import com.eldavex.network.models.V3SiteConfig;

import java.util.Map;

import retrofit2.Call;

public class SiteConfigAPI {

    public static Call<V3SiteConfig> getSiteConfig(Map<String,String> filters, Class<?>... types) {
        return DataHelper.makeV3RetrofitWithAuthHeader(types)
                .create(ISiteConfigResponse.class)
                .getSiteConfig(filters);
    }
}
