/*
 * Retrofit service for the upload endpoints. getUploaderConfig posts a form-encoded part count and
 * returns an UploadConfig, while the other two calls address an existing upload by the guid placed
 * in the URL path.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.UploadConfig;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IUploaderResponse {

    @FormUrlEncoded
    @POST("v1/upload")
    Call<UploadConfig> getUploaderConfig(@Field("partCount") int partCount);

    @POST("v1/upload/{guid}/terminate")
    Call<Object> terminateUpload(@Path("guid") String guid);

    @FormUrlEncoded
    @POST("v1/upload/file/{guid}")
    Call<String> triggerTranscoding(@Path("guid") String guid, @Field("identifier") String identifier, @Field("sequence") int sequence);

}
