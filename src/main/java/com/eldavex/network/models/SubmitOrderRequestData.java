/*
 * Holds the payment method nonce that SubmitOrderRequest nests under its data field.
 */
package com.eldavex.network.models;

public class SubmitOrderRequestData {

    public String paymentMethodNonce;

    public SubmitOrderRequestData(String paymentMethodNonce) {
        this.paymentMethodNonce = paymentMethodNonce;
    }

}
