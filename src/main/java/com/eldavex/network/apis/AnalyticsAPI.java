package com.eldavex.network.apis;

import com.eldavex.network.interfaces.IAnalyticsResponse;

import java.util.Map;

import retrofit2.Call;

/**
 * Analytics come back as raw table JSON, so both calls use makeRetrofitForTables.
 */
public class AnalyticsAPI {

    public static Call<String> getPlayerAnalytics(int playerId, Map<String, String> options) {
        return DataHelper.makeRetrofitForTables()
                .create(IAnalyticsResponse.class)
                .getPlayerAnalytics(playerId, options);
    }

    public static Call<String> getTeamAnalytics(int teamId, Map<String, String> options) {
        return DataHelper.makeRetrofitForTables()
                .create(IAnalyticsResponse.class)
                .getTeamAnalytics(teamId, options);
    }
}
