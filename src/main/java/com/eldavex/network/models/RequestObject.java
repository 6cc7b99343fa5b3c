package com.eldavex.network.models;

/**
 * An object that maps to a JSON Object with a data key
 */
public class RequestObject {
    public DataObject data;

    public RequestObject() {
    }

    /**
     * The given object becomes the value under the data key.
     */
    public RequestObject(DataObject data) {
        this.data = data;
    }
}
