/*
 * Wraps a single boxed integer type value.
 */
package com.eldavex.network.models;

public class Type {

    public Integer type;

}
