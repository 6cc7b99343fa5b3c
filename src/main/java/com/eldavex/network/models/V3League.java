/*
 * Empty JSON:API "leagues" resource with only the inherited id, meta and links.
 */
package com.eldavex.network.models;

import com.github.jasminb.jsonapi.annotations.Type;

@Type("leagues")
public class V3League extends V3BaseModel {

}
