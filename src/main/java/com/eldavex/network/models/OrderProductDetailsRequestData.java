/*
 * Middle layer of the order product details request: a fixed type string plus attributes built
 * from the constructor's product id and quantity.
 */
package com.eldavex.network.models;

public class OrderProductDetailsRequestData {
    public String type = "order-product-details";
    public OrderProductDetailsRequestAttributes attributes;

    public OrderProductDetailsRequestData(int productId, int quantity) {
        attributes = new OrderProductDetailsRequestAttributes(productId, quantity);
    }
}
