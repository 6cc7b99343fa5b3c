/*
 * Pairs a list of game ids with one user id to narrow a stats query; the list is stored as passed,
 * not copied.
 */
package com.eldavex.network.models;

import java.util.List;

public class PersonalStatsSearchCriteria {
    List<String> gameIds;
    Integer userId;

    public PersonalStatsSearchCriteria(List<String> games, Integer user) {
        gameIds = games;
        userId = user;
    }


}
