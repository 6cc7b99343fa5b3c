/*
 * JSON:API "film-exchanges" resource tied to one sport; exchange type, gender, association and
 * conference stay as raw strings, and timestamps are unparsed text.
 */
package com.eldavex.network.models;

import com.github.jasminb.jsonapi.annotations.Relationship;
import com.github.jasminb.jsonapi.annotations.Type;

@Type("film-exchanges")
public class V3FilmExchange extends V3BaseModel {

    public String exchangeType;

    @Relationship("sport")
    public V3Sport sport;

    public String name;

    public String gender;

    public String sportsAssociation;

    public String conference;

    public Boolean isVisibleToTeams;

    public String createdAt;

    public String updatedAt;

}
