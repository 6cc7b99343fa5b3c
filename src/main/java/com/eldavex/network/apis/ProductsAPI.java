/*
 * Wraps the product and order calls of IProductsResponse; each method builds a new Retrofit from
 * DataHelper.makeRetrofitWithAuthHeader and returns an unexecuted Call. getPurchasableBreakdowns
 * forwards an options map as given. createOrder returns a NewOrderResponse, while
 * setOrderProductDetails and submitOrder are both addressed by an orderId string.
 */
package com.eldavex.network.apis;

import com.eldavex.network.interfaces.IProductsResponse;
import com.eldavex.network.models.NewOrderRequest;
import com.eldavex.network.models.NewOrderResponse;
import com.eldavex.network.models.OrderProductDetailsRequest;
import com.eldavex.network.models.OrderProductDetailsResponse;
import com.eldavex.network.models.PurchasableBreakdowns;
import com.eldavex.network.models.SubmitOrderRequest;

import java.util.Map;

import retrofit2.Call;

public class ProductsAPI {

    public static Call<PurchasableBreakdowns> getPurchasableBreakdowns(Map<String, String> options) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IProductsResponse.class)
                .getPurchasableBreakdowns(options);
    }

    public static Call<NewOrderResponse> createOrder(NewOrderRequest orderRequest) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IProductsResponse.class)
                .createOrder(orderRequest);
    }

    /**
     * orderId and the details request are passed through unchanged, so any formatting of the id is
     * the caller's job.
     */
    public static Call<OrderProductDetailsResponse> setOrderProductDetails(String orderId, OrderProductDetailsRequest orderProductDetailsRequest) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IProductsResponse.class)
                .setOrderProductDetails(orderId, orderProductDetailsRequest);
    }

    /**
     * The Call is typed String, so turning the response into a String depends on the converters
     * the DataHelper factory installs.
     */
    public static Call<String> submitOrder(String orderId, SubmitOrderRequest submitOrderRequest) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IProductsResponse.class)
                .submitOrder(orderId, submitOrderRequest);
    }
}
