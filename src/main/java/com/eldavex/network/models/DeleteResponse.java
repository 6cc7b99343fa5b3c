package com.eldavex.network.models;

/**
 * Wraps a Meta object whose primitive success flag starts false.
 */
public class DeleteResponse {
    public Meta meta;
    public class Meta {
        public boolean success;
    }
}
