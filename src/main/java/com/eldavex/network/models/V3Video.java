/*
 * Models a JSON:API "videos" resource: duration, guid, status, thumbnail and timestamps as
 * attributes, one video info link, and to-many links to breakdowns and film exchange films.
 */
package com.eldavex.network.models;

import com.github.jasminb.jsonapi.annotations.Relationship;
import com.github.jasminb.jsonapi.annotations.Type;

import java.util.List;

@Type("videos")
public class V3Video extends V3BaseModel {

    public Double duration;
    public String guid;
    public Integer status;
    public String thumbnail;
    public String createdAt;
    public String updatedAt;
    public String processedAt;

    /**
     * V3VideoInfo has a video relationship that points back to this type.
     */
    @Relationship("videoInfo")
    public V3VideoInfo videoInfo;

    @Relationship(value = "breakdowns")
    public List<V3Breakdown> breakdowns;

    @Relationship(value = "sportsAssociationConferenceFilmExchangeFilms")
    public List<V3FilmExchangeFilm> sportsAssociationConferenceFilmExchangeFilms;
}
