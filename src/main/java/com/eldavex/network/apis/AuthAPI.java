package com.eldavex.network.apis;

import com.eldavex.network.interfaces.IOAuthResponse;
import com.eldavex.network.models.Token;

import retrofit2.Call;

public class AuthAPI {

    /**
     * Password grant on the plain client. The code names no client credentials, so no
     * Authorization header is sent (Retrofit drops a null header).
     */
    public static Call<Token> authorizeUser(String username, String password) {
        return DataHelper.makeRetrofit()
                .create(IOAuthResponse.class)
                .authorize(null, "password", username, password);
    }
}
