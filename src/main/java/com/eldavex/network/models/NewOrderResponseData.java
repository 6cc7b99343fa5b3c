/*
 * Wraps one order's type, id, attributes and links in package-private fields with no accessors.
 */
package com.eldavex.network.models;

public class NewOrderResponseData {
    String type;
    String id;
    NewOrderResponseAttributes attributes;
    LinksObject links;
}
