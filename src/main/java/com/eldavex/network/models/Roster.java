package com.eldavex.network.models;

import android.text.TextUtils;

import com.eldavex.utils.internal.PlayerNameFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * playerInfo is keyed by player id in string form.
 */
public class Roster {

    public Integer id;
    public Integer teamId;
    public Integer gameId;
    public HashMap<String, PlayerInfoData> playerInfo;
    public List<Player> players;

    /**
     * Sorts players in place and returns the same list. Numeric jersey numbers go in ascending
     * order, and players without a number go last.
     */
    public List<Player> getSortedPlayers() {
        if (players != null) {
            Collections.sort(players, new Comparator<Player>() {
                @Override
                public int compare(final Player player1, final Player player2) {
                    String playerNumber1 = playerInfo.get(String.valueOf(player1.id)).jerseyNumber;
                    String playerNumber2 = playerInfo.get(String.valueOf(player2.id)).jerseyNumber;
                    int result = 0;

                    // A non-numeric number throws NumberFormatException, which is swallowed so the
                    // pair compares equal. "7" against "12" gives -5.
                    try {
                        boolean hasNumbers = (!TextUtils.isEmpty(playerNumber1) && !TextUtils.isEmpty(playerNumber2));
                        result = hasNumbers ? (Integer.parseInt(playerNumber1) - Integer.parseInt(playerNumber2)) : (TextUtils.isEmpty(playerNumber1) && !TextUtils.isEmpty(playerNumber2)) ? 1 : (!TextUtils.isEmpty(playerNumber1) && TextUtils.isEmpty(playerNumber2)) ? -1 : 0;
                    } catch (Exception ex) {
                    }

                    return result;
                }
            });
        }
        return this.players;
    }

    /**
     * Returns null when players is null. Names follow jersey order.
     */
    public ArrayList<String> getSortedPlayerNames(final Game game) {
        ArrayList<String> playerNames;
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

    /**
     * Returns null when players is null. Ids follow jersey order.
     */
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
}
