/*
 * Mutable holder of five public String fields with no behaviour.
 */
package com.eldavex.network.models;

public class AWSToken {
    public String id;
    public String region;
    public String loginProvider;
    public String token;
    public String identityPoolId;
}
