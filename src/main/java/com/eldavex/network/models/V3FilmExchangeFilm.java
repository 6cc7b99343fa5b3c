/*
 * JSON:API "film-exchange-films" resource for one film entry, pointing to its sport, game and
 * video and to the team and user that added it, plus filter attributes and unparsed timestamp
 * strings.
 */
package com.eldavex.network.models;

import com.github.jasminb.jsonapi.annotations.Relationship;
import com.github.jasminb.jsonapi.annotations.Type;

@Type("film-exchange-films")
public class V3FilmExchangeFilm extends V3BaseModel {

    @Relationship("sport")
    public V3Sport sport;

    @Relationship("game")
    public V3Game game;

    @Relationship("addedByTeam")
    public V3Team addedByTeam;

    @Relationship("addedByUser")
    public V3User addedByUser;

    @Relationship("video")
    public V3Video video;

    public String gender;

    public String sportsAssociation;

    public String conference;

    public String createdAt;

    public String updatedAt;

}
