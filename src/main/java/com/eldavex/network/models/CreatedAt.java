package com.eldavex.network.models;

/**
 * Holds a date, its timezone and a timezone type, all as Strings.
 */
public class CreatedAt {
    public String date;
    public String timezone;
    public String timezone_type;
}
