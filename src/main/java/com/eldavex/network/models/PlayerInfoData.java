/*
 * Per-player roster entry holding active state, jersey number and position ids.
 */
package com.eldavex.network.models;

import java.util.List;

public class PlayerInfoData {
    public Boolean isActive;
    public String jerseyNumber;
    public List<Integer> positionIds;

    public PlayerInfoData() {

    }
}
