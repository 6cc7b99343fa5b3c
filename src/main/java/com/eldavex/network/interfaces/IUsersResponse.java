/*
 * Retrofit service for user records. It fetches one user or many, lists film exchange privileges,
 * creates and updates users, and posts email requests. The password reset and the invite resend
 * post to the same emailRequest path and differ only in the path value and the body type.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.FilmExchangePrivilege;
import com.eldavex.network.models.NewUserRequest;
import com.eldavex.network.models.ResendInviteRequest;
import com.eldavex.network.models.Type;
import com.eldavex.network.models.User;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface IUsersResponse {
    @GET("v1/users/{userId}")
    Call<User> get(@Path("userId") String userId);

    @GET("v2/users/{userId}/conference_film_exchange_privileges")
    Call<List<FilmExchangePrivilege>> getFilmExchangePrivileges(@Path("userId") String userId);

    /**
     * Overloads get(String); Retrofit repeats id[] once per array element, so several ids are
     * fetched in one request, e.g. {3, 8} sends id[]=3&id[]=8.
     */
    @GET("v1/users")
    Call<List<User>> get(@Query("id[]") Integer[] id);

    @GET("v1/users")
    Call<List<User>> query(@QueryMap Map<String, String> options);

    @POST("v1/users/{userEmail}/emailRequest")
    Call<ResponseBody> resetPassword(@Path("userEmail") String userEmail, @Body Type type);

    @POST("v1/users/{userId}/emailRequest")
    Call<ResponseBody> resendInvite(@Path("userId") String userId, @Body ResendInviteRequest request);

    /**
     * The path id is an int here but a String in get; Retrofit turns either into text for the URL.
     */
    @PUT("v1/users/{userId}")
    Call<ResponseBody> update(@Path("userId") int userId, @Body User user);

    @POST("v1/users")
    Call<User> create(@Body NewUserRequest newUserRequest);
}
