/*
 * Holds one event's position, identifiers and outcome. getShotType derives a ShotType from the
 * outcome code or the isMade flag. toString renders every field except gameId and isVisible as a
 * multi-line string.
 */
package com.eldavex.network.models;

import java.util.List;

public class ArenaEvent {

    /**
     * Constant order is load-bearing: getShotType indexes values() by outcome, so 0 is MADE, 1
     * MISSED, 2 BLOCKED, 3 SAVED and 4 NONE. Reordering or inserting constants changes how every
     * stored outcome is read.
     */
    public enum ShotType {
        MADE,
        MISSED,
        BLOCKED,
        SAVED,
        NONE
    }

    public Double x;
    public Double y;
    public Integer playId;
    public Integer eventId;
    public Integer playerId;
    public Integer teamId;
    public Boolean isMade;
    public Integer outcome;
    public String description;
    public String period;
    public Integer points;
    public Integer playNumber;
    public List<Integer> customTagIds;
    public String type;
    public Integer gameId;
    /**
     * Primitive, so it is false unless set.
     */
    public boolean isVisible;

    /**
     * outcome wins whenever it is non-null. isMade is consulted only when outcome is null, and
     * with both null the result is NONE; e.g. outcome null and isMade false gives MISSED.
     */
    public ShotType getShotType() {
        if (outcome == null) {
            if (isMade != null) {
                return isMade ? ShotType.MADE : ShotType.MISSED;
            }
            return ShotType.NONE;
        }
        // outcome must lie in 0..4; any other value makes the array index throw
        // ArrayIndexOutOfBoundsException.
        return ShotType.values()[outcome];
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("x: " + x + "\n");
        builder.append("y: " + y + "\n");
        builder.append("playId: " + playId + "\n");
        builder.append("eventId: " + eventId + "\n");
        builder.append("playerId: " + playerId + "\n");
        builder.append("teamId: " + teamId + "\n");
        builder.append("isMade: " + isMade + "\n");
        builder.append("outcome: " + outcome + "\n");
        builder.append("description: " + description + "\n");
        builder.append("period: " + period + "\n");
        builder.append("points: " + points + "\n");
        builder.append("playNumber: " + playNumber + "\n");
        builder.append("type: " + type + "\n");
        // Ids are joined with " , " and no trailing separator, e.g. [3 , 7]; a null or empty list
        // prints [].
        builder.append("customTagIds: [");
        if (customTagIds != null) {
            for (int i = 0; i < customTagIds.size(); i++) {
                builder.append(customTagIds.get(i));
                if (i+1 < customTagIds.size()) {
                    builder.append(" , ");
                }
            }
        }
        builder.append("]");
        return builder.toString();
    }
}
