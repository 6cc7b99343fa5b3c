/*
 * Top-level request body that nests one product id and quantity one level down, inside a data
 * object.
 */
package com.eldavex.network.models;

public class OrderProductDetailsRequest {
    OrderProductDetailsRequestData data;

    public OrderProductDetailsRequest(int productId, int quantity) {
        data = new OrderProductDetailsRequestData(productId, quantity);
    }
}
