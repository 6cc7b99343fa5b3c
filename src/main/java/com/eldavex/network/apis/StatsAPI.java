/*
 * The two methods use different factories. get builds from DataHelper.makeRetrofitForTables and
 * yields the response for a game id as a String, while getPersonalizedAthleteStats uses the
 * auth-header factory and yields a StatsReport.
 */
package com.eldavex.network.apis;

import com.eldavex.network.interfaces.IStatsResponse;
import com.eldavex.network.models.PersonalStatsRequest;
import com.eldavex.network.models.StatsReport;

import retrofit2.Call;

public class StatsAPI {

    public static Call<String> get(int gameId) {
        return DataHelper.makeRetrofitForTables()
                .create(IStatsResponse.class)
                .get(gameId);
    }

    public static Call<StatsReport> getPersonalizedAthleteStats(PersonalStatsRequest request){
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IStatsResponse.class)
                .getPersonalizedAthleteStats(request);
    }
}
