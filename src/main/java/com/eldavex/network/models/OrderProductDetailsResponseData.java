/*
 * Pairs an ordered product line's id with its attributes and links.
 */
package com.eldavex.network.models;

public class OrderProductDetailsResponseData {
    public String id;
    public OrderProductDetailsResponseAttributes attributes;
    public LinksObject links;
}
