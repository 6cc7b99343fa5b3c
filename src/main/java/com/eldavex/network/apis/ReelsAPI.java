/*
 * Reel requests through IReelsResponse, each built on a new DataHelper.makeRetrofitWithAuthHeader
 * instance and returned as an unexecuted Call. Reads go through two query overloads, creation
 * through post, and updates through two put overloads that return a raw ResponseBody.
 */
package com.eldavex.network.apis;

import com.eldavex.network.interfaces.IReelsResponse;
import com.eldavex.network.models.Reel;
import com.eldavex.network.models.ReelPlayRequest;
import com.eldavex.network.models.ReelRequest;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ReelsAPI {

    public static Call<List<Reel>> getReels(Map<String, String> params) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IReelsResponse.class)
                .query(params);
    }

    /**
     * The relatedRoleIds array and the options map go together to the two-argument query overload,
     * not the map-only one above.
     */
    public static Call<List<Reel>> getReels(Integer[] relatedRoleIds, Map<String, String> options) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IReelsResponse.class)
                .query(relatedRoleIds, options);
    }

    public static Call<Reel> postReel(ReelRequest request) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IReelsResponse.class)
                .post(request);
    }

    /**
     * Unlike put below, the id is given explicitly and only a ReelPlayRequest is sent, not a whole
     * Reel.
     */
    public static Call<ResponseBody> putReel(int id, ReelPlayRequest request) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IReelsResponse.class)
                .put(id, request);
    }

    /**
     * The id comes from reel.id, so a null reel throws NullPointerException while the Call is
     * built.
     */
    public static Call<ResponseBody> put(Reel reel) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IReelsResponse.class)
                .put(reel.id, reel);
    }
}
