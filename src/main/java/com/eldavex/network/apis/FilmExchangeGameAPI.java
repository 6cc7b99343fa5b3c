/*
 * Static builders for the film-exchange calls. Each method makes a new auth-header Retrofit client
 * from DataHelper, binds IFilmExchangeGamesResponse to it and returns the Call unsent, so the
 * caller chooses whether to execute or enqueue it.
 */
package com.eldavex.network.apis;

import com.eldavex.network.interfaces.IFilmExchangeGamesResponse;
import com.eldavex.network.models.FilmExchangeFilmRequest;
import com.eldavex.network.models.FilmExchangeFilmResponse;
import com.eldavex.network.models.FilmExchangeGame;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class FilmExchangeGameAPI {

    /**
     * The exchange id and the options map are handed together to the interface's query method;
     * neither is checked here.
     */
    public static Call<List<FilmExchangeGame>> get(String idFilmExchange, Map<String, String> options) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IFilmExchangeGamesResponse.class)
                .query(idFilmExchange, options);
    }

    /**
     * The exchange is the one the request names, through its "+"-joined id.
     */
    public static Call<FilmExchangeFilmResponse> postGame(FilmExchangeFilmRequest request) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IFilmExchangeGamesResponse.class)
                .postFilmExchanges(request.getId(), request);
    }

    /**
     * Both ids are passed through as given, with no check for null or empty values.
     */
    public static Call<ResponseBody> deleteFilmFromExchange(String idFilmExchange, String idFilmExchangeFilm) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IFilmExchangeGamesResponse.class)
                .deleteFilmFromExchange(idFilmExchange, idFilmExchangeFilm);
    }
}
