/*
 * Describes an exchange that a game belongs to and makes it Parcelable. getId builds the same
 * association+conference+gender+sport key as FilmExchange, which FilmExchange.isShared relies on.
 * The two EXCHANGE_TYPE constants classify exchangeType. When parcelled, id and sportId get a
 * presence byte, isVisibleToTeams gets a three-state byte, and Strings are written directly.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FilmExchangeForGame implements Parcelable {

    /**
     * Same literals that FilmExchange compares against in its private fields; changing one set
     * without the other stops types from matching across the classes.
     */
    public static final String EXCHANGE_TYPE_FILM_EXCHANGE = "film_exchange";
    public static final String EXCHANGE_TYPE_BREAKDOWN_LIBRARY = "breakdown_library";

    public Integer id;
    public Boolean isVisibleToTeams;
    public String sportsAssociation;
    public String conference;
    public String gender;
    public Integer sportId;
    public String sportName;
    public String name;
    public String updatedAt;
    public String exchangeType;

    /**
     * Must keep FilmExchange.getId's format for isShared to match; null parts print as null, e.g.
     * A+null+F+5.
     */
    public String getId() {
        StringBuilder sb = new StringBuilder();
        sb.append(sportsAssociation).append("+").append(conference).append("+").append(gender).append("+").append(sportId);
        return sb.toString();
    }

    /**
     * Must mirror writeToParcel's order: id, isVisibleToTeams, three strings, sportId, then four
     * strings.
     */
    protected FilmExchangeForGame(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        byte isVisibleToTeamsVal = in.readByte();
        // 2 restores null and 0 gives false; any other byte reads as true.
        isVisibleToTeams = isVisibleToTeamsVal == 0x02 ? null : isVisibleToTeamsVal != 0x00;
        sportsAssociation = in.readString();
        conference = in.readString();
        gender = in.readString();
        if (in.readByte() == 0) {
            sportId = null;
        } else {
            sportId = in.readInt();
        }
        sportName = in.readString();
        name = in.readString();
        updatedAt = in.readString();
        exchangeType = in.readString();
    }

    public static final Creator<FilmExchangeForGame> CREATOR = new Creator<FilmExchangeForGame>() {
        @Override
        public FilmExchangeForGame createFromParcel(Parcel in) {
            return new FilmExchangeForGame(in);
        }

        @Override
        public FilmExchangeForGame[] newArray(int size) {
            return new FilmExchangeForGame[size];
        }
    };

    /**
     * Calls equals on the constant, so a null exchangeType returns false instead of throwing.
     */
    public boolean isCopiedFromFilmExchangeBreakdownLibrary(){
        return EXCHANGE_TYPE_BREAKDOWN_LIBRARY.equals(exchangeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: id null and isVisibleToTeams true write byte 0 then byte 1, before any string.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        // 2 marks null so it stays distinct from false (0) and true (1).
        if (isVisibleToTeams == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (isVisibleToTeams ? 1 : 0));
        }
        dest.writeString(sportsAssociation);
        dest.writeString(conference);
        dest.writeString(gender);
        if (sportId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(sportId);
        }
        dest.writeString(sportName);
        dest.writeString(name);
        dest.writeString(updatedAt);
        dest.writeString(exchangeType);
    }
}
