package com.eldavex.network.models;

/**
 * Holds two Strings whose snake_case names are kept as they are.
 */
public class Error {
    public String error;
    public String error_description;
}
