/*
 * Retrofit GET for typeahead results. Retrofit repeats role[] once per list entry, and each map
 * entry is appended as a further query parameter.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.UserRoleTypeahead;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface IUserRoleTypeaheadResponse {

    @GET("v1/service/user-role-typeahead")
    Call<List<UserRoleTypeahead>> query(@Query ("role[]") List<String> roles,
                                        @QueryMap Map<String, String> options);
}
