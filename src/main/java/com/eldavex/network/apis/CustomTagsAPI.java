package com.eldavex.network.apis;

import com.eldavex.network.interfaces.ICustomTagsResponse;
import com.eldavex.network.models.CustomTag;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class CustomTagsAPI {

    public static Call<List<CustomTag>> get(Map<String, String> options) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ICustomTagsResponse.class)
                .query(options);
    }

    public static Call<List<CustomTag>> createOrUpdate(List<CustomTag> customTags) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ICustomTagsResponse.class)
                .createOrUpdate(customTags);
    }
}
