/*
 * Static entry points for player requests. Each method builds a new Retrofit instance through
 * DataHelper.makeRetrofitWithAuthHeader and creates an IPlayersResponse proxy from it. It then
 * returns that proxy's Call without running it, so nothing is sent until the caller executes or
 * enqueues the Call, and each Call runs at most once.
 */
package com.eldavex.network.apis;

import com.eldavex.network.interfaces.IPlayersResponse;
import com.eldavex.network.models.NewPlayerRequest;
import com.eldavex.network.models.Player;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class PlayersAPI {

    /**
     * The overload is chosen by the argument's static type: a NewPlayerRequest yields a Call for
     * one Player, while the List overload below yields a Call for a list.
     */
    public static Call<Player> create(NewPlayerRequest player) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IPlayersResponse.class)
                .create(player);
    }

    public static Call<List<Player>> create(List<Player> player) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IPlayersResponse.class)
                .create(player);
    }

    public static Call<List<Player>> query(Map<String, String> options) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IPlayersResponse.class)
                .roster(options);
    }

    public static Call<List<Player>> queryByRosterId(Integer id) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IPlayersResponse.class)
                .queryByRosterId(id);
    }

    public static Call<List<Player>> queryByRosterIds(Integer[] ids) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IPlayersResponse.class)
                .queryByRosterIds(ids);
    }

    /**
     * player.id is read while the Call is built, so a null player throws NullPointerException
     * here; the raw ResponseBody should be closed by whoever reads it.
     */
    public static Call<ResponseBody> update(Player player) {
        return DataHelper.makeRetrofitWithAuthHeader()
                .create(IPlayersResponse.class)
                .update(player.id, player);
    }
}
