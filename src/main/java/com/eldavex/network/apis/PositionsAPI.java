/*
 * Returns an unexecuted Call that fetches the PositionSets for the given int id through an
 * IPositionSetsResponse proxy on a new auth-header Retrofit.
 */
package com.eldavex.network.apis;

import com.eldavex.network.interfaces.IPositionSetsResponse;
import com.eldavex.network.models.PositionSets;

import retrofit2.Call;

public class PositionsAPI {

    public static Call<PositionSets> get(int id) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IPositionSetsResponse.class)
                .get(id);
    }
}
