/*
 * Builds the two league reads, one league by id or a list filtered by options. Each uses a new
 * auth-header client from DataHelper and returns its Call unsent.
 */
package com.eldavex.network.apis;

import com.eldavex.network.interfaces.ILeaguesResponse;
import com.eldavex.network.models.League;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class LeaguesAPI {

    public static Call<League> get(int id) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ILeaguesResponse.class)
                .get(id);
    }

    public static Call<List<League>> query(Map<String, String> options) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ILeaguesResponse.class)
                .query(options);
    }
}
