/*
 * Returns an unexecuted Call for the Sport list from ISportResponse.query, which takes no
 * parameters, on a new auth-header Retrofit.
 */
package com.eldavex.network.apis;

import com.eldavex.network.interfaces.ISportResponse;
import com.eldavex.network.models.Sport;

import java.util.List;

import retrofit2.Call;

public class SportAPI {

    public static Call<List<Sport>> query() {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ISportResponse.class)
                .query();
    }
}
