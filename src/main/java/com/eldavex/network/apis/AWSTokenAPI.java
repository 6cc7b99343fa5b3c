package com.eldavex.network.apis;

import com.eldavex.network.interfaces.IAWSTokenResponse;
import com.eldavex.network.models.AWSToken;

import retrofit2.Call;

public class AWSTokenAPI {

    public static Call<AWSToken> get() {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IAWSTokenResponse.class)
                .get();
    }
}
