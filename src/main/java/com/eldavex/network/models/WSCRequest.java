/*
 * Bundles id strings for a user, player, team, season, game, reel and league, plus a month, and
 * renders all of them as one string.
 */
package com.eldavex.network.models;

public class WSCRequest {
    public String userId;
    public String playerId;
    public String teamId;
    public String seasonId;
    public String gameId;
    public String month;
    public String reelId;
    public String leagueId;

    /**
     * Leaves every field null.
     */
    public WSCRequest() {
    }

    /**
     * All eight parameters are Strings, so swapping two arguments still compiles and silently
     * fills the wrong fields.
     */
    public WSCRequest(String userId, String playerId, String teamId, String seasonId, String gameId, String month, String reelId, String leagueId) {
        this.userId = userId;
        this.playerId = playerId;
        this.teamId = teamId;
        this.seasonId = seasonId;
        this.gameId = gameId;
        this.month = month;
        this.reelId = reelId;
        this.leagueId = leagueId;
    }

    @Override
    public String toString() {

        // Appends the eight label/value pairs with no separator, e.g. userId 7 and playerId null
        // give "userId: 7playerId: null".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("userId: " + userId);
        stringBuilder.append("playerId: " + playerId);
        stringBuilder.append("teamId: " + teamId);
        stringBuilder.append("seasonId: " + seasonId);
        stringBuilder.append("gameId: " + gameId);
        stringBuilder.append("month: " + month);
        stringBuilder.append("reelId: " + reelId);
        stringBuilder.append("leagueId: " + leagueId);
        return stringBuilder.toString();
    }
}
