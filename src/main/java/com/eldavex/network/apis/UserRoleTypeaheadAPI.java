/*
 * Type-ahead lookup that forwards a list of type strings and a parameter map to
 * IUserRoleTypeaheadResponse.query on a new auth-header Retrofit, returning an unexecuted Call for
 * a UserRoleTypeahead list.
 */
package com.eldavex.network.apis;

import com.eldavex.network.interfaces.IUserRoleTypeaheadResponse;
import com.eldavex.network.models.UserRoleTypeahead;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class UserRoleTypeaheadAPI {

    public static Call<List<UserRoleTypeahead>> getUserRoleTypeahead(List<String> types, Map<String, String> params) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IUserRoleTypeaheadResponse.class)
                .query(types, params);
    }
}
