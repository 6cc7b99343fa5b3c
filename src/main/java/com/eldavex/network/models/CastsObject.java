/*
 * Holds one String, descriptorJson; nothing here parses or checks it.
 */
package com.eldavex.network.models;

public class CastsObject {
    public String descriptorJson;
}
