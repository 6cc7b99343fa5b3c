/*
 * Order response that returns the created order's id or client token, or null when the nested data
 * is missing.
 */
package com.eldavex.network.models;

public class NewOrderResponse
{

    NewOrderResponseData data;

    public String getClientId(){
        // Returns null if either data or its attributes are missing, instead of throwing.
        return data != null && data.attributes != null ? data.attributes.clientToken : null;
    }

    public String getId(){
        return data != null ? data.id: null;
    }
}
