/*
 * Team requests through ITeamsResponse, each returned as an unexecuted Call. Most methods build a
 * new DataHelper.makeRetrofitWithAuthHeader instance per call, but the two season methods use
 * makeV3RetrofitWithAuthHeader fixed to V3TeamSeason.class. Team ids arrive in several forms: a
 * String for lookups, an int for rotation settings, an Integer array or options map for queries,
 * and the model's id field for updates.
 */
package com.eldavex.network.apis;

import com.github.jasminb.jsonapi.JSONAPIDocument;
import com.eldavex.network.interfaces.ITeamsResponse;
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

public class TeamsAPI {

    public static Call<Team> create(Team request) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ITeamsResponse.class)
                .create(request);
    }

    /**
     * The overload is picked by static type. A Team here yields a Call<Team>, while the
     * TeamRequest version below sends team.id and yields a raw ResponseBody. Both read the id
     * while building, so a null argument throws NullPointerException.
     */
    public static Call<Team> update(Team request) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ITeamsResponse.class)
                .update(request.id, request);
    }

    /**
     * Looks teams up by an id array; the map overload below filters by query options instead.
     */
    public static Call<List<Team>> query(Integer[] ids) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ITeamsResponse.class)
                .query(ids);
    }

    public static Call<List<Team>> query(Map<String, String> options) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ITeamsResponse.class)
                .query(options);
    }

    /**
     * Takes the same options map shape as query but calls the interface's separate v2Query method.
     */
    public static Call<List<Team>> v2Query(Map<String, String> options) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ITeamsResponse.class)
                .v2Query(options);
    }

    public static Call<Team> get(String id) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ITeamsResponse.class)
                .get(id);
    }

    public static Call<DataObject.DataObjectList> getVBRotationSettings(String teamId) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ITeamsResponse.class)
                .getVBRotationSettings(teamId);
    }

    /**
     * teamId and settingsId are both ints passed in that order, so swapping them still compiles
     * but changes the request.
     */
    public static Call<DataObject.DataObjectObject> setVBRotationSettings(int teamId, int settingsId, RequestObject requestObject) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ITeamsResponse.class)
                .setVBRotationSettings(teamId, settingsId, requestObject);
    }

    public static Call<List<FilmExchange>> getFilmExchanges(String teamId) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ITeamsResponse.class)
                .queryFilmExchanges(teamId);
    }

    public static Call<ResponseBody> update(TeamRequest team) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ITeamsResponse.class)
                .update(team.id, team);
    }

    public static Call<KOIPlanAndPackage> getPlanAndPackageInfo(String teamId) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(ITeamsResponse.class)
                .getPlanAndPackageInfo(teamId);
    }
    /**
     * The type set is fixed to V3TeamSeason.class rather than taken from the caller, and the
     * filters are forwarded as given.
     */
    public static Call<JSONAPIDocument<List<V3TeamSeason>>> getTeamSeasons(String teamId, Map<String,String> filters) {
        return DataHelper.makeV3RetrofitWithAuthHeader(V3TeamSeason.class)
                .create(ITeamsResponse.class)
                .getTeamSeasons(teamId,filters);
    }

    public static Call<V3TeamSeason> startNewSeason(String teamId) {
        return DataHelper.makeV3RetrofitWithAuthHeader(V3TeamSeason.class)
                .create(ITeamsResponse.class)
                .startNewSeason(teamId);
    }

}
