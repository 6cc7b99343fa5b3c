/*
 * Sends a WSCRequest through IWSCResponse.getRequestId on the Retrofit from
 * DataHelper.makeWSCRetrofit, returning the unexecuted Call typed as String.
 */
package com.eldavex.network.apis;

import com.eldavex.network.interfaces.IWSCResponse;
import com.eldavex.network.models.WSCRequest;

import retrofit2.Call;

public class WSCAPI {

    public static Call<String> query(WSCRequest request) {
        return DataHelper.makeWSCRetrofit()
                .create(IWSCResponse.class)
                .getRequestId(request);
    }
}
