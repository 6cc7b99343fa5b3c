/*
 * Retrofit endpoints for one conference film exchange, each addressed by its string id: reading
 * participating teams, competition levels and films, posting a film into the exchange, and
 * deleting one exchange film by its own id.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.CompetitionLevel;
import com.eldavex.network.models.FilmExchangeFilmRequest;
import com.eldavex.network.models.FilmExchangeFilmResponse;
import com.eldavex.network.models.FilmExchangeGame;
import com.eldavex.network.models.FilmExchangeTeam;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface IFilmExchangeGamesResponse {
    /**
     * encoded = false makes Retrofit percent-encode the id, so characters such as a slash stay
     * inside the single path segment.
     */
    @GET("v2/conference-film-exchanges/{id}/teams")
    Call<List<FilmExchangeTeam>> getTeams(@Path(value = "id", encoded = false) String idFilmExchange, @QueryMap Map<String, String> options);

    @GET("v2/conference-film-exchanges/{id}/films")
    Call<List<FilmExchangeGame>> query(@Path(value = "id", encoded = false) String idFilmExchange, @QueryMap Map<String, String> options);

    @POST("v2/conference-film-exchanges/{id}/films")
    Call<FilmExchangeFilmResponse> postFilmExchanges(@Path(value = "id", encoded = false) String idFilmExchange, @Body FilmExchangeFilmRequest filmRequest);

    /**
     * Both ids use the default Path encoding, which matches encoded = false elsewhere; the second
     * id names the exchange film, not the game.
     */
    @DELETE("v2/conference-film-exchanges/{id}/films/{idFilmExchangeFilm}")
    Call<ResponseBody> deleteFilmFromExchange(@Path("id") String idFilmExchange, @Path("idFilmExchangeFilm") String idFilmExchangeFilm);

    @GET("v2/conference-film-exchanges/{id}/competition-levels")
    Call<List<CompetitionLevel>> getCompetitionLevels(@Path(value = "id", encoded = false) String idFilmExchange);
}
