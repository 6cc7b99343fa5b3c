/*
 * Maps game operations onto IGamesResponse. Every method builds a new client, creates the
 * interface proxy on it and passes its arguments straight through. Nothing is cached between
 * calls, so the calls can be made in any order. Only getShares wraps its list in a
 * JSONAPIDocument.
 */
package com.eldavex.network.apis;

import com.github.jasminb.jsonapi.JSONAPIDocument;
import com.eldavex.network.interfaces.IGamesResponse;
import com.eldavex.network.models.ArenaEvent;
import com.eldavex.network.models.CopyFilmExchangeRequest;
import com.eldavex.network.models.DeleteResponse;
import com.eldavex.network.models.FilmExchangeErrorResponse;
import com.eldavex.network.models.FilmExchangeForGame;
import com.eldavex.network.models.Game;
import com.eldavex.network.models.V3Share;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Game calls. The v1 and v2 calls use the auth-header client; the share calls use the V3 client
 * for V3Share. Each method returns an unsent Call.
 */
public class GamesAPI {

    public static Call<Game> query(int gameId) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IGamesResponse.class)
                .query(gameId);
    }

    /**
     * The options map is handed to the interface as the filter for a list of games.
     */
    public static Call<List<Game>> query(Map<String, String> options) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IGamesResponse.class)
                .query(options);
    }

    /**
     * The whole game is sent as the body, and no id is read from it, unlike in update.
     */
    public static Call<Game> create(Game game) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IGamesResponse.class)
                .create(game);
    }

    /**
     * Reads game.id, so a null game throws NullPointerException before any Call exists.
     */
    public static Call<Game> update(Game game) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IGamesResponse.class)
                .update(game.id, game);
    }

    public static Call<List<ArenaEvent>> getArenaEvent(int gameId) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IGamesResponse.class)
                .queryArenaEvents(gameId);
    }

    public static Call<List<FilmExchangeForGame>> getFilmExchanges(int gameId) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IGamesResponse.class)
                .queryFilmExchanges(gameId);
    }

    /**
     * The game id, the team id, the request body and the options all go through together. The
     * reply is read as FilmExchangeErrorResponse.
     */
    public static Call<FilmExchangeErrorResponse> copyFilmExchangesToTeam(int gameId, int teamId, CopyFilmExchangeRequest request, Map<String, String> options) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IGamesResponse.class)
                .postFilmExchanges(gameId, teamId, request, options);
    }

    /**
     * This call takes gameId as a String, unlike the int ids of the query calls, and passes it on
     * unchanged.
     */
    public static Call<DeleteResponse> deleteGame(String gameId) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IGamesResponse.class)
                .deleteGame(gameId);
    }

    public static Call<JSONAPIDocument<List<V3Share>>> getShares(String gameId, Map<String, String> options) {
        return DataHelper.makeV3RetrofitWithAuthHeader(V3Share.class)
                .create(IGamesResponse.class)
                .getShares(gameId, options);
    }

    /**
     * The new share is sent as the body. Only patchShare and deleteShare need a share id.
     */
    public static Call<V3Share> addShare(String gameId, V3Share share) {
        return DataHelper.makeV3RetrofitWithAuthHeader(V3Share.class)
                .create(IGamesResponse.class)
                .addShare(gameId, share);
    }

    /**
     * The share id comes from share.id.
     */
    public static Call<V3Share> patchShare(String gameId, V3Share share) {
        // share.id is read before the call is built, so a null share throws NullPointerException
        // here.
        return DataHelper.makeV3RetrofitWithAuthHeader(V3Share.class)
                .create(IGamesResponse.class)
                .patchShare(gameId, share.id, share);
    }

    /**
     * Only the two ids are sent; no share body goes with a delete.
     */
    public static Call<DeleteResponse> deleteShare(String gameId, String shareId) {
        return DataHelper.makeV3RetrofitWithAuthHeader(V3Share.class)
                .create(IGamesResponse.class)
                .deleteShare(gameId, shareId);
    }
}
