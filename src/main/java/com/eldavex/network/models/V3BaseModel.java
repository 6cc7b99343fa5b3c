/*
 * Shared base for JSON:API resources. The converter fills id, meta and links, and getId parses the
 * string id.
 */
package com.eldavex.network.models;

import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Links;
import com.github.jasminb.jsonapi.annotations.Meta;

public class V3BaseModel {

    @Id
    public String id;

    @Meta
    public V3Meta meta;

    @Links
    public com.github.jasminb.jsonapi.Links links;

    public Integer getId() {
        return Integer.parseInt(this.id);
    }
}
