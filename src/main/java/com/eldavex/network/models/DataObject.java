package com.eldavex.network.models;

import java.util.HashMap;
import java.util.List;

/**
 * Holds a typed record with String attribute and link maps. DataObjectList and DataObjectObject
 * wrap a list of records or a single record under a data field.
 */
public class DataObject {
    public String type;
    public HashMap<String, String> attributes;
    public String id;
    public HashMap<String, String> links;

    public DataObject() {

    }

    /**
     * Sets only type and attributes, keeping the given map reference; id and links stay null.
     */
    public DataObject(String type, HashMap<String, String> attributes){
        this.type = type;
        this.attributes = attributes;
    }

    public static class DataObjectList {
        public List<DataObject> data;
    }

    public static class DataObjectObject {
        public DataObject data;
    }
}
