package com.eldavex.network.models;

/**
 * Wraps a source team id and name in a nested CopiedFromTeamId.
 */
public class CopyFilmExchangeRequest {
    public CopiedFromTeamId copiedFromTeamId;
    public boolean copyWithoutTeams;

    public CopyFilmExchangeRequest(Integer id, String name){
        this.copiedFromTeamId =new CopiedFromTeamId(id, name);
        // Starts false; callers that want it true must set it after construction.
        this.copyWithoutTeams = false;
    }

}
