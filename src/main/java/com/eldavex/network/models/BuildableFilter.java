/*
 * Holds five optional integer ids and makes them Parcelable so they can be passed through Android
 * Bundles and Intents. Each nullable Integer is written as a presence byte, 0 for null and 1
 * otherwise, followed by the int only when present. The Parcel constructor reads them back in the
 * same fixed order: gameId, filterId, teamId, playerId, customTagId.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

public class BuildableFilter implements Parcelable {
    public Integer gameId;
    public Integer filterId;
    public Integer teamId;
    public Integer playerId;
    public Integer customTagId;

    /**
     * Leaves every id null.
     */
    public BuildableFilter() {

    }

    public BuildableFilter(Integer gameId, Integer filterId, Integer teamId, Integer playerId, Integer customTagId) {
        this.gameId = gameId;
        this.filterId = filterId;
        this.teamId = teamId;
        this.playerId = playerId;
        this.customTagId = customTagId;
    }

    /**
     * Must read fields in exactly writeToParcel's order; changing one side alone shifts every
     * later read onto the wrong field. Any presence byte other than 0 is treated as present.
     */
    protected BuildableFilter(Parcel in) {
        if (in.readByte() == 0) {
            gameId = null;
        } else {
            gameId = in.readInt();
        }
        if (in.readByte() == 0) {
            filterId = null;
        } else {
            filterId = in.readInt();
        }
        if (in.readByte() == 0) {
            teamId = null;
        } else {
            teamId = in.readInt();
        }
        if (in.readByte() == 0) {
            playerId = null;
        } else {
            playerId = in.readInt();
        }
        if (in.readByte() == 0) {
            customTagId = null;
        } else {
            customTagId = in.readInt();
        }
    }

    /**
     * Android finds this field by name to rebuild instances, so it must stay public static final
     * and be called CREATOR.
     */
    public static final Creator<BuildableFilter> CREATOR = new Creator<BuildableFilter>() {
        @Override
        public BuildableFilter createFromParcel(Parcel in) {
            return new BuildableFilter(in);
        }

        @Override
        public BuildableFilter[] newArray(int size) {
            return new BuildableFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (gameId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(gameId);
        }
        if (filterId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(filterId);
        }
        if (teamId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(teamId);
        }
        if (playerId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(playerId);
        }
        if (customTagId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(customTagId);
        }
    }
}
