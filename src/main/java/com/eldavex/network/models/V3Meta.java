/*
 * Paging meta; the JSON keys total-pages and total-count fill pages and count.
 */
package com.eldavex.network.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class V3Meta {

    @JsonProperty("total-pages")
    public int pages;

    @JsonProperty("total-count")
    public int count;

}
