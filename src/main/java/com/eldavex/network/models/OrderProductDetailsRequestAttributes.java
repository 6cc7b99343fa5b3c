/*
 * Holds the product id and quantity of one order line, boxing the int arguments into Integer
 * fields.
 */
package com.eldavex.network.models;

public class OrderProductDetailsRequestAttributes {
    public Integer productId;
    public Integer quantity;

    public OrderProductDetailsRequestAttributes(int product, int quant) {
        productId = product;
        quantity = quant;
    }
}
