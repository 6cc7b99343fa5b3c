/*
 * Carries one boxed success flag, which can be null as well as true or false.
 */
package com.eldavex.network.models;

public class SuccessResponse {

    public Boolean success;

}
