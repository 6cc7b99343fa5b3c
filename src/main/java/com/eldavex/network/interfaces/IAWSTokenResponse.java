/*
 * Retrofit endpoint fetching an AWSToken from the cognito-token resource.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.AWSToken;

import retrofit2.Call;
import retrofit2.http.GET;

public interface IAWSTokenResponse {
    @GET("v1/cognito-token")
    Call<AWSToken> get();
}
