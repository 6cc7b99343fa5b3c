/*
 * Retrofit service that posts a WSCRequest body to api/requests and reads the reply body as a
 * String.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.WSCRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IWSCResponse {

    @POST("api/requests")
    Call<String> getRequestId(@Body WSCRequest body);

}
