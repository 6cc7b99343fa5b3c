/*
 * Two School lookups by id array through ISchoolsResponse on a new auth-header Retrofit. query
 * takes school ids and queryByTeamIds takes team ids; both return unexecuted Calls for a School
 * list.
 */
package com.eldavex.network.apis;

import com.eldavex.network.interfaces.ISchoolsResponse;
import com.eldavex.network.models.School;

import java.util.List;

import retrofit2.Call;

public class SchoolAPI {

    public static Call<List<School>> query(Integer[] schoolIds) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ISchoolsResponse.class)
                .query(schoolIds);
    }

    public static Call<List<School>> queryByTeamIds(Integer[] teamIds) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ISchoolsResponse.class)
                .queryByTeamIds(teamIds);
    }
}
