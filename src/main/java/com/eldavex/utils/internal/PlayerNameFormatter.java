/*
 * Builds a player's display name, prefixed with the jersey number when one is recorded for that
 * game. getNameWithJerseyNumber asks getPlayerInfo for the player's roster entry. getPlayerInfo
 * searches the rosters that getRelatedRosters collects from the game.
 */
package com.eldavex.utils.internal;

import android.text.TextUtils;

import com.eldavex.network.models.Game;
import com.eldavex.network.models.Player;
import com.eldavex.network.models.PlayerInfoData;
import com.eldavex.network.models.Roster;

import java.util.ArrayList;
import java.util.List;

public class PlayerNameFormatter {

    private static PlayerNameFormatter instance;

    private PlayerNameFormatter() {
    }

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    static public PlayerNameFormatter getInstance() {
        if (instance == null) {
            instance = new PlayerNameFormatter();
        }
        return instance;
    }

    public String getNameWithJerseyNumber(Player player, Game game) {
        StringBuilder result = new StringBuilder();
        if (player != null) {
            PlayerInfoData playerInfoData = null;
            if (game != null) {
                // Roster maps are keyed by the id's string form, so the numeric id is converted
                // before lookup; a null game skips the lookup entirely.
                playerInfoData = getPlayerInfo(String.valueOf(player.id), game);
            }
            // No roster entry and an empty jersey number both count as no jersey; with jersey "12"
            // the result starts "#12 " before the name.
            boolean hasJersey = !TextUtils.isEmpty(playerInfoData != null ? playerInfoData.jerseyNumber : "");
            if (hasJersey) {
                result.append("#").append(playerInfoData.jerseyNumber).append(" ");
            }
            // The name is appended with or without a jersey, while a null player yields an empty
            // string.
            result.append(player.getFullNameFormattedFirstInitial());
        }

        return result.toString();
    }

    public PlayerInfoData getPlayerInfo(String playerId, Game game) {
        // The team roster is checked before the opponent's, so an id found in both returns the
        // team entry.
        for (Roster roster : getRelatedRosters(game)) {
            if (roster.playerInfo.containsKey(playerId)) {
                return roster.playerInfo.get(playerId);
            }
        }
        return null;
    }

    /**
     * The game must not be null; null rosters are skipped, so a game with neither gives an empty
     * list and getPlayerInfo returns null.
     */
    private List<Roster> getRelatedRosters(Game game) {
        List<Roster> result = new ArrayList<>();
        if (game.getTeamRoster() != null) {
            result.add(game.getTeamRoster());
        }
        if (game.getOpponentTeamRoster() != null) {
            result.add(game.getOpponentTeamRoster());
        }

        return result;
    }
}
