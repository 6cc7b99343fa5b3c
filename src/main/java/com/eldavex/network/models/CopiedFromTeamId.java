package com.eldavex.network.models;

/**
 * Pairs a team id with a name; built by CopyFilmExchangeRequest.
 */
public class CopiedFromTeamId {
    public Integer id;
    public String name;

    public CopiedFromTeamId(Integer id, String name){
        this.id = id;
        this.name = name;
    }
}
