/*
 * Roster calls against IRostersResponse. Every method passes its types varargs to
 * DataHelper.makeV3RetrofitWithAuthHeader and gets results wrapped in JSONAPIDocument, the
 * jsonapi-converter container for JSON:API documents. The three write methods take the roster id
 * as a String and return the same document type as the read.
 */
package com.eldavex.network.apis;

import com.github.jasminb.jsonapi.JSONAPIDocument;
import com.eldavex.network.interfaces.IRostersResponse;
import com.eldavex.network.models.V3AddPlayersRequest;
import com.eldavex.network.models.V3AddReturningPlayersRequest;
import com.eldavex.network.models.V3TeamRoster;
import com.eldavex.network.models.V3UpdatePlayersRequest;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class TeamRosterAPI {

    /**
     * The types given here decide which classes the Retrofit instance is built with; a caller that
     * omits them passes an empty array.
     */
    public static Call<JSONAPIDocument<List<V3TeamRoster>>>  getTeamRoster(Map<String,String> filters, Class<?>... types){
        return DataHelper.makeV3RetrofitWithAuthHeader(types).create(IRostersResponse.class).getTeamRoster(filters);
    }

    public static Call<JSONAPIDocument<List<V3TeamRoster>>> updatePlayers(String rosterId, V3UpdatePlayersRequest addUpdatePlayersRequest, Class<?>... types) {
        return DataHelper.makeV3RetrofitWithAuthHeader(types)
                .create(IRostersResponse.class)
                .updatePlayers(rosterId, addUpdatePlayersRequest);
    }

    public static Call<JSONAPIDocument<List<V3TeamRoster>>> addPlayers(String rosterId, V3AddPlayersRequest addPlayersRequest, Class<?>... types) {
        return DataHelper.makeV3RetrofitWithAuthHeader(types)
                .create(IRostersResponse.class)
                .addPlayers(rosterId, addPlayersRequest);
    }

    /**
     * Same shape as addPlayers, but the body is a V3AddReturningPlayersRequest and the interface
     * method is addReturningPlayers.
     */
    public static Call<JSONAPIDocument<List<V3TeamRoster>>> addReturningPlayers(String rosterId, V3AddReturningPlayersRequest addPlayersRequest, Class<?>... types) {
        return DataHelper.makeV3RetrofitWithAuthHeader(types)
                .create(IRostersResponse.class)
                .addReturningPlayers(rosterId, addPlayersRequest);
    }
}
