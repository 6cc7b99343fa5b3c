/*
 * Pairs a type string with an untyped value; code that reads it must check type before using
 * value.
 */
package com.eldavex.network.models;

public class VariableValue {
    public String type;
    public Object value;
}
