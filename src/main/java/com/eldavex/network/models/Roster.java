/*
 * Holds a team's players and a per-player info map keyed by the player id as a string, and returns
 * the players, their ids or display names ordered by jersey number. Sorting reorders the players
 * list in place, so every sorting getter changes the list callers already hold.
 */
package com.eldavex.network.models;

import android.text.TextUtils;

import com.eldavex.utils.internal.PlayerNameFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Roster {

    public Integer id;
    public Integer teamId;
    public Integer gameId;
    public HashMap<String, PlayerInfoData> playerInfo;
    public List<Player> players;

    public List<Player> getSortedPlayers() {
        if (players != null) {
            // Collections.sort is stable, so players with equal numbers or no numbers keep their
            // relative order.
            Collections.sort(players, new Comparator<Player>() {
                @Override
                public int compare(final Player player1, final Player player2) {
                    Integer number1 = parseJerseyNumber(getJerseyNumber(player1));
                    Integer number2 = parseJerseyNumber(getJerseyNumber(player2));

                    // A missing or non-numeric number counts as no number. "7" against "12" gives
                    // a negative result.
                    if (number1 == null || number2 == null) {
                        // Players with no usable number go after numbered ones: 12, none, 7 sorts
                        // to 7, 12, none.
                        return number1 == null ? (number2 == null ? 0 : 1) : -1;
                    }
                    return number1.compareTo(number2);
                }
            });
        }
        return this.players;
    }

    public ArrayList<String> getSortedPlayerNames(final Game game) {
        ArrayList<String> playerNames;
        // A null players list gives null rather than an empty list; getSortedPlayerIds does the
        // same.
        if (players == null) {
            playerNames = null;
        } else {
            List<Player> sortedPlayers = getSortedPlayers();
            playerNames = new ArrayList<String>();
            for (Player player : sortedPlayers) {
                playerNames.add(PlayerNameFormatter.getInstance().getNameWithJerseyNumber(player, game));
            }
        }
        return playerNames;
    }

    public ArrayList<Integer> getSortedPlayerIds() {
        ArrayList<Integer> playerIds;
        if (players == null) {
            playerIds = null;
        } else {
            List<Player> sortedPlayers = getSortedPlayers();
            playerIds = new ArrayList<Integer>();
            for (Player player : sortedPlayers) {
                playerIds.add(player.id);
            }
        }
        return playerIds;
    }

    private String getJerseyNumber(final Player player) {
        // Looks up info by the player id as a string; a null map or missing entry gives no jersey
        // number.
        PlayerInfoData info = playerInfo == null ? null : playerInfo.get(String.valueOf(player.id));
        return info == null ? null : info.jerseyNumber;
    }

    private static Integer parseJerseyNumber(final String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
