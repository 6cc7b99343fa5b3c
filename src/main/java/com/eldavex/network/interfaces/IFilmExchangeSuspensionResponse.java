/*
 * Retrofit endpoints that create a film exchange suspension from a request body and remove one by
 * string id.
 */
package com.eldavex.network.interfaces;

import com.eldavex.network.models.FilmExchangeErrorResponse;
import com.eldavex.network.models.FilmExchangeSuspensionRequest;
import com.eldavex.network.models.SuccessResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IFilmExchangeSuspensionResponse {
    /**
     * A create response is parsed as FilmExchangeErrorResponse, so callers read the outcome from
     * that model rather than from a suspension object.
     */
    @POST("v2/conference-film-exchange-suspensions")
    Call<FilmExchangeErrorResponse> post(@Body FilmExchangeSuspensionRequest filmExchangeSuspensionRequest);

    @DELETE("v2/conference-film-exchange-suspensions/{id}")
    Call<SuccessResponse> delete(@Path("id") String id);
}
