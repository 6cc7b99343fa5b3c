package com.eldavex.network.apis;

import com.github.jasminb.jsonapi.JSONAPIDocument;
import com.eldavex.network.interfaces.IGamesRelationsResponse;
import com.eldavex.network.models.V3GameRelation;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class GameRelationsAPI {

    /**
     * The game relations of a role, on the V3 client built for the caller's types.
     */
    public static Call<JSONAPIDocument<List<V3GameRelation>>> queryV3(int idRole, Map<String, String> options, String[] gameTypes, Class<?>... types) {
        return DataHelper.makeV3RetrofitWithAuthHeader(types)
                .create(IGamesRelationsResponse.class)
                .query(idRole, gameTypes, options);
    }
}
