/*
 * Top-level response wrapper holding a single order product details data object.
 */
package com.eldavex.network.models;

public class OrderProductDetailsResponse {
    public OrderProductDetailsResponseData data;
}
