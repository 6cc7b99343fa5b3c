/*
 * Holds a meta map from string keys to boolean flags, as returned when a token is unregistered.
 */
package com.eldavex.network.models;

import java.util.HashMap;

public class TokenUnregisteration {

    public HashMap<String, Boolean> meta;

}
