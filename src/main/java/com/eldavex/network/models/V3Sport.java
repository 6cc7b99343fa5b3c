/*
 * JSON:API "sports" resource; V3GameRelation.getSportId reads its parsed id.
 */
package com.eldavex.network.models;

import com.github.jasminb.jsonapi.annotations.Type;

@Type("sports")
public class V3Sport extends V3BaseModel {

    public String name;

}
