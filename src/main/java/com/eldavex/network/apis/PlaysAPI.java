/*
 * Builds unexecuted Retrofit Calls for plays through an IPlaysResponse proxy, made on a new
 * DataHelper.makeRetrofitWithAuthHeader instance per call. The two get overloads differ only in
 * whether a BuildableFilter list goes along with the options map.
 */
package com.eldavex.network.apis;

import com.eldavex.network.interfaces.IPlaysResponse;
import com.eldavex.network.models.BuildableFilter;
import com.eldavex.network.models.Play;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class PlaysAPI {

    public static Call<List<Play>> get(Map<String, String> options) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IPlaysResponse.class)
                .query(options);
    }

    public static Call<List<Play>> get(List<BuildableFilter> filterType, Map<String, String> options) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IPlaysResponse.class)
                .queryWithFilters(filterType, options);
    }

    /**
     * The path id is taken from toPut.id and the whole play goes to putPlayWithShare, so a null
     * play throws NullPointerException before any Call exists.
     */
    public static Call<ResponseBody> put(Play toPut) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IPlaysResponse.class)
                .putPlayWithShare(toPut.id, toPut);
    }

    public static Call<List<Play>> createOrUpdate(List<Play> plays) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IPlaysResponse.class)
                .createOrUpdate(plays);
    }
}
