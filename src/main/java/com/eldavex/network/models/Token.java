/*
 * Holds the fields of an access token response: the access token, its lifetime, its type, its
 * scope and a refresh token. The class extends Error. toString writes every field, both token
 * strings included, one per line.
 */
package com.eldavex.network.models;

public class Token extends Error {

    public String access_token;
    public Integer expires_in;
    public String token_type;
    public String scope;
    public String refresh_token;

    @Override
    public String toString() {
        String tokenStr = "";
        tokenStr += "access_token: " + access_token + "\n";
        tokenStr += "expires_in: " + expires_in + "\n";
        tokenStr += "token_type: " + token_type + "\n";
        tokenStr += "scope: " + scope + "\n";
        tokenStr += "refresh_token: " + refresh_token + "\n";
        return tokenStr;
    }

}
