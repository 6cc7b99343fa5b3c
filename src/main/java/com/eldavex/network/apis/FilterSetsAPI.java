/*
 * Builds the call that lists one league's filter sets by turning the league id into the single
 * query option leagueId.
 */
package com.eldavex.network.apis;

import com.eldavex.network.interfaces.IFilterSetsResponse;
import com.eldavex.network.models.FilterSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class FilterSetsAPI {

    /**
     * The filter sets of one league.
     */
    public static Call<List<FilterSet>> getFilters(Integer leagueId) {
        Map<String, String> options = new HashMap<>();
        // String.valueOf on a null Integer yields the text "null", so a null leagueId is sent as
        // that string.
        options.put("leagueId", String.valueOf(leagueId));
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IFilterSetsResponse.class)
                .query(options);
    }
}
