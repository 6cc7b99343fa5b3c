/*
 * Wraps a payment method nonce inside a nested data object for submitting an order.
 */
package com.eldavex.network.models;

public class SubmitOrderRequest {

    public SubmitOrderRequestData data;

    public SubmitOrderRequest(String paymentMethodNonce) {
        data = new SubmitOrderRequestData(paymentMethodNonce);
    }

}
