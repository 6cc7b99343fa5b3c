package com.eldavex.network.apis;

import com.eldavex.network.interfaces.IEnvironmentsResponse;
import com.eldavex.network.models.Environment;

import java.util.List;

import retrofit2.Call;

public class EnvironmentsAPI {

    /**
     * Asks the environments list, not the API server, for the environments matching name.
     */
    public static Call<List<Environment>> get(String name) {
        return DataHelper.makeEnvironmentsRetrofit()
                .create(IEnvironmentsResponse.class)
                .query(name);
    }
}
