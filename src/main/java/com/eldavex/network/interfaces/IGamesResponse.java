/*
 * Retrofit endpoints for games across three API versions: v1 reads, creates and updates games by
 * integer id and lists their arena events, v2 lists a game's film exchanges and copies a game to
 * another team, and v3 deletes games and manages their shares by string id. The overloaded query
 * methods share one list path and differ only in which repeated array filters they add ahead of
 * the free-form options.
 */
package com.eldavex.network.interfaces;

import com.github.jasminb.jsonapi.JSONAPIDocument;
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
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface IGamesResponse {
    @GET("v1/games/{id}")
    Call<Game> query(@Path("id") int gameId);

    @GET("v1/games")
    Call<List<Game>> query(@QueryMap Map<String, String> options);

    @GET("v1/games")
    Call<List<Game>> query(
            @Query("gameType[]") String[] gameTypes,
            @QueryMap Map<String, String> options
    );

    /**
     * Both arrays expand to one parameter per element, e.g. roleIds {3, 7} sends
     * relatedRoleId[]=3&relatedRoleId[]=7; a null array is skipped.
     */
    @GET("v1/games")
    Call<List<Game>> query(
            @Query("gameType[]") String[] gameTypes,
            @Query("relatedRoleId[]") Integer[] roleIds,
            @QueryMap Map<String, String> options
    );

    @PUT("v1/games/{id}")
    Call<Game> update(@Path("id") int gameId, @Body Game game);

    @POST("v1/games")
    Call<Game> create(@Body Game game);

    @GET("v1/games/{id}/arena-events")
    Call<List<ArenaEvent>> queryArenaEvents(@Path("id") int gameId);

    @GET("v2/games/{id}/film-exchanges")
    Call<List<FilmExchangeForGame>> queryFilmExchanges(@Path("id") int gameId);

    /**
     * Both ids are path segments, options are appended as query parameters, and the copy outcome
     * is parsed as FilmExchangeErrorResponse.
     */
    @POST("v2/games/{gameId}/copy-to-team/{teamId}")
    Call<FilmExchangeErrorResponse> postFilmExchanges(@Path("gameId") int idGame, @Path("teamId") int idTeam, @Body CopyFilmExchangeRequest copyRequest, @QueryMap Map<String, String> options);

    @DELETE("v3/games/{id}")
    Call<DeleteResponse> deleteGame(@Path("id") String idGame);

    /**
     * Unlike the v1 methods, the v3 methods take the game id as a string.
     */
    @GET("v3/games/{gameId}/shares")
    Call<JSONAPIDocument<List<V3Share>>> getShares(@Path("gameId") String idGame, @QueryMap Map<String, String> options);

    @POST("v3/games/{gameId}/shares")
    Call<V3Share> addShare(@Path("gameId") String gameId, @Body V3Share share);

    @PATCH("v3/games/{gameId}/shares/{shareId}")
    Call<V3Share> patchShare(@Path("gameId") String gameId, @Path("shareId") String shareId, @Body V3Share v3Share);

    @DELETE("v3/games/{gameId}/shares/{shareId}")
    Call<DeleteResponse> deleteShare(@Path("gameId") String gameId, @Path("shareId") String shareId);
}
