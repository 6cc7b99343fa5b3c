/*
 * Queries TagSet lists by forwarding the caller's parameter map unchanged to ITagSetsResponse on a
 * new auth-header Retrofit; the Call is returned unexecuted.
 */
package com.eldavex.network.apis;

import com.eldavex.network.interfaces.ITagSetsResponse;
import com.eldavex.network.models.TagSet;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class TagSetsAPI {

    public static Call<List<TagSet>> query(Map<String, String> params) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ITagSetsResponse.class)
                .query(params);
    }
}
