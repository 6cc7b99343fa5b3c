/*
 * Retrofit endpoints for buying products: reading purchasable breakdowns, then creating an order,
 * attaching product details to it by order id, and submitting it.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.NewOrderRequest;
import com.eldavex.network.models.NewOrderResponse;
import com.eldavex.network.models.OrderProductDetailsRequest;
import com.eldavex.network.models.OrderProductDetailsResponse;
import com.eldavex.network.models.PurchasableBreakdowns;
import com.eldavex.network.models.SubmitOrderRequest;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface IProductsResponse {
    @GET("v3/products")
    Call<PurchasableBreakdowns> getPurchasableBreakdowns(@QueryMap Map<String, String> options);

    @POST("v3/orders")
    Call<NewOrderResponse> createOrder(@Body NewOrderRequest orderRequest);

    /**
     * Takes the same string order id that the later submitOrder call uses.
     */
    @POST("v3/orders/{id}/products")
    Call<OrderProductDetailsResponse> setOrderProductDetails(@Path("id") String orderID, @Body OrderProductDetailsRequest productDetailsRequest);

    /**
     * The submit result is returned as a raw String body, not a model.
     */
    @POST("v3/orders/{id}/submit")
    Call<String> submitOrder(@Path("id") String orderID, @Body SubmitOrderRequest submitOrderRequest);
}
