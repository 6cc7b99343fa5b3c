/*
 * Upload calls built on DataHelper.makeAuthRetrofit, a different factory from the auth-header one
 * used elsewhere. getUploaderConfig takes a part count. triggerTranscoding names an upload by
 * guid, identifier and sequence, and terminateUpload names it by guid alone, with its Call typed
 * Object.
 */
package com.eldavex.network.apis;

import com.eldavex.network.interfaces.IUploaderResponse;
import com.eldavex.network.models.UploadConfig;

import retrofit2.Call;

public class UploaderAPI {

    public static Call<UploadConfig> getUploaderConfig(int partCount) {
        return DataHelper.makeAuthRetrofit()
                .create(IUploaderResponse.class)
                .getUploaderConfig(partCount);
    }

    public static Call<String> triggerTranscoding(String guid, String identifier, int sequence) {
        return DataHelper.makeAuthRetrofit()
                .create(IUploaderResponse.class)
                .triggerTranscoding(guid, identifier, sequence);
    }

    public static Call<Object> terminateUpload(String guid) {
        return DataHelper.makeAuthRetrofit()
                .create(IUploaderResponse.class)
                .terminateUpload(guid);
    }
}
