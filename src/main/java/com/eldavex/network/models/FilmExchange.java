/*
 * Describes one exchange and makes it Parcelable. getId joins association, conference, gender and
 * sport id into a composite key, and isShared compares it with the key FilmExchangeForGame builds
 * the same way. exchangeType is matched against two fixed strings to tell a film exchange from a
 * breakdown library. When parcelled, nullable Integers get a 0/1 presence byte and the Boolean
 * gets a three-state byte.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class FilmExchange implements Parcelable {

    public String sportsAssociation;
    public String conference;
    public String gender;
    public Integer sportId;
    public String sportName;
    public String name;
    public Boolean isSuspended;
    public String exchangeType;
    public Integer filmExchangeReadOnly;

    /**
     * Not written to the Parcel; field initializers run in every constructor, so Parcel-built
     * instances still get the literal.
     */
    private final String TYPE_FILM_EXCHANGE = "film_exchange";

    /**
     * Null parts appear as the text null; e.g. association A, conference null, gender F and
     * sportId 5 give A+null+F+5.
     */
    public String getId() {
        StringBuilder sb = new StringBuilder();
        sb.append(sportsAssociation).append("+").append(conference).append("+").append(gender).append("+").append(sportId);
        return sb.toString();
    }

    /**
     * Must mirror writeToParcel's order: three strings, sportId, two strings, isSuspended,
     * exchangeType, then filmExchangeReadOnly.
     */
    protected FilmExchange(Parcel in) {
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
        byte isSuspendedVal = in.readByte();
        // 2 restores null and 0 gives false; any other byte reads as true.
        isSuspended = isSuspendedVal == 0x02 ? null : isSuspendedVal != 0x00;
        exchangeType = in.readString();
        if (in.readByte() == 0) {
            filmExchangeReadOnly = null;
        } else {
            filmExchangeReadOnly = in.readInt();
        }
    }

    public static final Creator<FilmExchange> CREATOR = new Creator<FilmExchange>() {
        @Override
        public FilmExchange createFromParcel(Parcel in) {
            return new FilmExchange(in);
        }

        @Override
        public FilmExchange[] newArray(int size) {
            return new FilmExchange[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
        // Uses 2 for null so the reader can tell null apart from false (0) and true (1).
        if (isSuspended == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (isSuspended ? 1 : 0));
        }
        dest.writeString(exchangeType);
        if (filmExchangeReadOnly == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(filmExchangeReadOnly);
        }
    }

    /**
     * Matches when association, conference, gender and sport id agree, even if names differ. A
     * null argument throws when its getId is called.
     */
    public boolean isShared(FilmExchangeForGame filmExchangeForGame) {
        return TextUtils.equals(getId(), filmExchangeForGame.getId());
    }

    public boolean isFilmExchange() {
        // A null or different exchangeType returns false.
        return (exchangeType != null && TextUtils.equals(exchangeType , TYPE_FILM_EXCHANGE));
    }

    private final String TYPE_BREAKDOWN_LIBRARY = "breakdown_library";

    /**
     * Same test as isFilmExchange but against breakdown_library. At most one of the two holds, and
     * neither holds for other or null types.
     */
    public boolean isBreakdownLibrary() {
        return (exchangeType != null && TextUtils.equals(exchangeType , TYPE_BREAKDOWN_LIBRARY));
    }
}
