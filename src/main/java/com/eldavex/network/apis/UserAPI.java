/*
 * User account calls through IUsersResponse, each returning an unexecuted Call from a new Retrofit
 * instance. resetPassword is the only method here built with DataHelper.makeRetrofit instead of
 * makeRetrofitWithAuthHeader, so it does not go through the auth-header factory.
 */
package com.eldavex.network.apis;

import com.eldavex.network.interfaces.IUsersResponse;
import com.eldavex.network.models.FilmExchangePrivilege;
import com.eldavex.network.models.NewUserRequest;
import com.eldavex.network.models.ResendInviteRequest;
import com.eldavex.network.models.Type;
import com.eldavex.network.models.User;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class UserAPI {

    /**
     * getUser is overloaded: a username String yields one User, while the Integer id array below
     * yields a list, and both call the interface's get.
     */
    public static Call<User> getUser(String username) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IUsersResponse.class)
                .get(username);
    }

    public static Call<List<User>> getUser(Integer[] ids) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IUsersResponse.class)
                .get(ids);
    }

    /**
     * The parameter map is forwarded unchanged to the interface's query.
     */
    public static Call<List<User>> getUsers(Map<String, String> params) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IUsersResponse.class)
                .query(params);
    }

    public static Call<User> createUser(NewUserRequest newUserRequest) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IUsersResponse.class)
                .create(newUserRequest);
    }

    /**
     * user.id is read for the path, so a null user throws NullPointerException while the Call is
     * built. The returned ResponseBody is raw and should be closed once read.
     */
    public static Call<ResponseBody> update(User user) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IUsersResponse.class)
                .update(user.id,user);
    }

    public static Call<ResponseBody> resetPassword(String email, Type type) {
        return DataHelper.makeRetrofit()
                .create(IUsersResponse.class)
                .resetPassword(email, type);
    }

    public static Call<List<FilmExchangePrivilege>> getFilmExchangePrivileges(String userId) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IUsersResponse.class)
                .getFilmExchangePrivileges(userId);
    }

    /**
     * The userId string and the request object are forwarded unchanged to resendInvite, which
     * returns a raw ResponseBody.
     */
    public static Call<ResponseBody> resendInvite(String userId, ResendInviteRequest resendInviteRequest) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IUsersResponse.class)
                .resendInvite(userId, resendInviteRequest);
    }

}
