package com.eldavex.network.models;

/**
 * Holds two message Strings and an Integer error code.
 */
public class FilmExchangeErrorResponse {
    public String userMessage;
    public String internalMessage;
    public Integer errorCode;
}
