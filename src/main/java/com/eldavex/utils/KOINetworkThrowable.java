/*
 * Captures an OkHttp response's status code and reason phrase in an IOException; getMessage()
 * stays null, and the text is kept in the public message field instead.
 */
package com.eldavex.utils;

import java.io.IOException;

import okhttp3.Response;

public class KOINetworkThrowable extends IOException {

    public int statusCode;
    public String message;

    public KOINetworkThrowable(Response response) {
        this.statusCode = response.code();
        this.message = response.message();
    }
}
