/*
 * Acts as a started service: given an upload guid in the start intent, it asks UploaderAPI to
 * terminate that upload, then clears local upload data and stops itself whether the request
 * succeeds or fails.
 */
package com.eldavex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.eldavex.network.apis.UploaderAPI;
import com.eldavex.utils.UploaderUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Service to clean external and device resources used by a failed upload attempt.
 */
public class FailedUploadService extends Service {

    public static final String EXTRA_GUID = "extra_guid";

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // When the guid extra is missing, no request is made and stopSelf is never called here.
        String guid = intent.getStringExtra(EXTRA_GUID);
        if (guid != null) {

            // enqueue runs the call asynchronously, so onStartCommand returns before the outcome
            // is known.
            UploaderAPI.terminateUpload(guid).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {

                    // Cleanup runs on any HTTP response, whatever its status code, the same as on
                    // a network failure.
                    UploaderUtils.clearUploadData();
                    stopSelf();
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {

                    UploaderUtils.clearUploadData();
                    stopSelf();
                }
            });
        }

        // If the process is killed before stopSelf, the system restarts the service with this same
        // intent, so the terminate request is sent again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service can only be started.
        return null;
    }
}
