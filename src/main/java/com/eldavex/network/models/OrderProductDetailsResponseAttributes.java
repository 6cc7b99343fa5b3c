/*
 * Attributes of one ordered product line as received, with every value, including ids, prices,
 * quantity and dates, kept as a string, plus a nested casts object.
 */
package com.eldavex.network.models;

public class OrderProductDetailsResponseAttributes {
    public String productId;
    public String orderId;
    public String quantity;
    public String descriptorJson;
    public String startDate;
    public String expirationDate;
    public String unitPrice;
    public String totalPrice;
    public String discountPct;
    public String lineDescription;
    public String teamId;
    public CastsObject casts;
}
