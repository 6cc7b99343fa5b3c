/*
 * Retrofit endpoints for account access: requesting a password reset by username and obtaining
 * Token objects from the oauth/token form endpoint.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.Token;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IOAuthResponse {
    @GET("v1/password-reset/{username}")
    Call<ResponseBody> resetPassword(@Path("username") String username);

    @POST("oauth/token")
    @FormUrlEncoded
    Call<Token> authorize(@Header("Authorization") String authorizationHeader, @Field("grant_type") String grantType, @Field("username") String username, @Field("password") String password);

    @POST("oauth/token")
    @FormUrlEncoded
    Call<Token> refreshToken(@Header("Authorization") String authorizationHeader, @Field("grant_type") String grantType, @Field("refresh_token") String refreshToken);

}
