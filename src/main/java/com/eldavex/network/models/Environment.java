package com.eldavex.network.models;

/**
 * Pairs a name with a url String; the only constructor sets both.
 */
public class Environment {

    public String name;
    public String url;

    public Environment(String name, String url) {
        this.name = name;
        this.url = url;
    }

}
