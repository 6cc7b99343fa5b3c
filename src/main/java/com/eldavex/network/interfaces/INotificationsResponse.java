/*
 * Retrofit endpoints for one user's push notification setup: registering a device push token,
 * removing one, and setting a preference of a given type.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.RequestObject;
import com.eldavex.network.models.TokenUnregisteration;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface INotificationsResponse {
    @POST("v3/users/{userId}/push-tokens")
    Call<RequestObject> registerToken(@Path("userId") int userId, @Body RequestObject body);

    /**
     * Removal is a POST to a delete sub-path, and the token string itself is a path segment, so
     * Retrofit percent-encodes it.
     */
    @POST("v3/users/{userId}/push-tokens/{token}/delete")
    Call<TokenUnregisteration> unregisterToken(@Path("userId") int userId, @Path("token") String token);

    @PUT("v3/users/{userId}/preferences/{preference-type}")
    Call<RequestObject> setPreference(@Path("userId") int userId, @Path("preference-type") String type, @Body RequestObject body);
}
