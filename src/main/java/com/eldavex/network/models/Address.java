package com.eldavex.network.models;

/**
 * Mutable holder of an address: an Integer id and five Strings.
 */
public class Address {
    public Integer id;
    public String street1;
    public String city;
    public String postalCode;
    public String regionCode;
    public String countryCode;
}
