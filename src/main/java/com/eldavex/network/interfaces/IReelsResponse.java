/*
 * Retrofit endpoints for reels: listing, optionally limited to related role ids, creating from a
 * ReelRequest, and replacing a reel by id.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.Reel;
import com.eldavex.network.models.ReelPlayRequest;
import com.eldavex.network.models.ReelRequest;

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

public interface IReelsResponse {
    @GET("v1/reels")
    Call<List<Reel>> query(@QueryMap Map<String, String> options);

    @GET("v1/reels")
    Call<List<Reel>> query(@Query("relatedRoleId[]") Integer[] roleIds, @QueryMap Map<String, String> options);

    /**
     * Two put overloads share one path; Retrofit serializes whichever body type is passed, so
     * choosing a ReelPlayRequest or a full Reel decides what is sent.
     */
    @PUT("v1/reels/{id}")
    Call<ResponseBody> put(@Path("id") int id, @Body ReelPlayRequest reel);

    @PUT("v1/reels/{id}")
    Call<ResponseBody> put(@Path("id") int id, @Body Reel reel);

    @POST("v1/reels")
    Call<Reel> post(@Body ReelRequest reel);
}
