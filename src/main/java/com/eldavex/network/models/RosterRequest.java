/*
 * Request body carrying a roster's id, team id and per-player info map.
 */
package com.eldavex.network.models;

import java.util.HashMap;

public class RosterRequest {

    public Integer id;
    public Integer teamId;
    public HashMap<String, PlayerInfoData> playerInfo;
}
