/*
 * Query for one player's per-game stats; the constructor fixes the first page, a page size of 50,
 * version 3 and an abridged report type, and wraps the game ids and user id in search criteria.
 */
package com.eldavex.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PersonalStatsRequest {
    /**
     * SerializedName lets Gson write bracketed keys such as page[number], which are not valid Java
     * identifiers.
     */
    @SerializedName("page[number]")
    Integer pageNumber = 1;

    String sport;

    @SerializedName("page[size]")
    Integer pageSize;

    @SerializedName("search-criteria")
    PersonalStatsSearchCriteria searchCriteria;

    Integer maxVersion;

    String report;

    public PersonalStatsRequest(List<String> gameIds, Integer userId, String sportAbrivation) {
        sport = sportAbrivation;
        pageSize = 50;
        searchCriteria = new PersonalStatsSearchCriteria(gameIds, userId);
        maxVersion = 3;
        report = "abridged-player-game-stats";
    }
}
