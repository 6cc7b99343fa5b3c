/*
 * Retrofit endpoints for teams across API versions: v1 fetches, lists, creates and updates teams
 * and reads a team's remaining breakdowns, v2 lists teams and their film exchanges, and v3 reads
 * and patches team preferences and manages team seasons. Team ids are strings on some paths and
 * integers on others, so callers convert as each method requires.
 */
package com.eldavex.network.interfaces;

import com.github.jasminb.jsonapi.JSONAPIDocument;
import com.eldavex.network.models.DataObject;
import com.eldavex.network.models.FilmExchange;
import com.eldavex.network.models.KOIPlanAndPackage;
import com.eldavex.network.models.RequestObject;
import com.eldavex.network.models.Team;
import com.eldavex.network.models.TeamRequest;
import com.eldavex.network.models.V3TeamSeason;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ITeamsResponse {
    @GET("v1/teams/{teamId}/remainingBreakdowns")
    Call<KOIPlanAndPackage> getPlanAndPackageInfo(@Path("teamId") String idTeam);

    @GET("v1/teams/{teamId}")
    Call<Team> get(@Path("teamId") String idTeam);

    /**
     * The two update overloads hit the same PUT path; a full Team body returns the parsed Team,
     * while a TeamRequest body returns the raw response.
     */
    @PUT("v1/teams/{id}")
    Call<Team> update(@Path("id") int teamId, @Body Team team);

    @PUT("v1/teams/{teamId}")
    Call<ResponseBody> update(@Path("teamId") int idTeam, @Body TeamRequest newTeamInfo);

    @GET("v1/teams")
    Call<List<Team>> query(@QueryMap Map<String, String> options);

    @GET("v1/teams")
    Call<List<Team>> query(@Query("id[]") Integer[] teamIds);

    @POST("v1/teams")
    Call<Team> create(@Body Team team);

    @GET("v2/teams")
    Call<List<Team>> v2Query(@QueryMap Map<String, String> options);

    @GET("v2/teams/{teamId}/film-exchanges")
    Call<List<FilmExchange>> queryFilmExchanges(@Path("teamId") String idTeam);

    @GET("v3/teams/{teamId}/preferences")
    Call<DataObject.DataObjectList> getVBRotationSettings(@Path("teamId") String idTeam);

    /**
     * Both ids are integers here, although the matching preferences read takes the team id as a
     * string.
     */
    @PATCH("v3/teams/{teamId}/preferences/{id}")
    Call<DataObject.DataObjectObject> setVBRotationSettings(@Path("teamId") int idTeam, @Path("id") int idPref, @Body RequestObject sportsPreferenceRequestObject);

    @GET("v3/teams/{teamId}/team-seasons")
    Call<JSONAPIDocument<List<V3TeamSeason>>> getTeamSeasons(@Path("teamId") String idTeam, @QueryMap Map<String, String> options);

    /**
     * Posts with no body; the new season comes back as a V3TeamSeason.
     */
    @POST("v3/teams/{teamId}/team-seasons/start-next")
    Call<V3TeamSeason> startNewSeason(@Path("teamId") String idTeam);

}
