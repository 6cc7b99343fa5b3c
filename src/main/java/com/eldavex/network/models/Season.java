/*
 * Holds a season's id, start and end date strings and league id, orders seasons by start date and
 * formats the season's years for display. It is also Parcelable, with null markers for its two
 * Integers.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A representation of a Season
 */
public class Season implements Comparable, Parcelable {

    public Integer id;
    public String startDate;
    public String endDate;
    public Integer leagueId;
    public final static String FORMAT_1 = "yyyy-MM-dd'T'HH:mm:ss";

    @Override
    public int compareTo(Object anotherSeason) {
        // Compares raw start date strings, which follows date order for strings in one fixed-width
        // pattern; a null startDate throws, and this season sorts before any non-Season argument.
        if (anotherSeason instanceof Season) {
            return startDate.compareTo(((Season) anotherSeason).startDate);
        } else {
            return -1;
        }
    }

    /**
     * Both dates must match FORMAT_1 or ParseException is thrown. The same year gives the
     * four-digit year alone; differing years give the four-digit start year, a hyphen and the
     * two-digit end year.
     */
    public static String getFormattedDateNames(final Season season) throws ParseException {
        SimpleDateFormat dt = new SimpleDateFormat(FORMAT_1);
        Date beginDate = dt.parse(season.startDate);
        Date endDate = dt.parse(season.endDate);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy");
        SimpleDateFormat format2 = new SimpleDateFormat("yy");
        return (beginDate.compareTo(endDate) == 0 || format1.format(beginDate).equals(format1.format(endDate))) ? format1.format(beginDate) : format1.format(beginDate) + "-" + format2.format(endDate);
    }

    /////////////////////
    /// parcelable /////
    ////////////////////

    protected Season(Parcel in) {
        // Reads in writeToParcel's order: marker and id, the two date strings, then marker and
        // leagueId.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        startDate = in.readString();
        endDate = in.readString();
        if (in.readByte() == 0) {
            leagueId = null;
        } else {
            leagueId = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(id);
        }
        dest.writeString(startDate);
        dest.writeString(endDate);
        if (leagueId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(leagueId);
        }
    }

    public static final Parcelable.Creator<Season> CREATOR = new Parcelable.Creator<Season>() {
        @Override
        public Season createFromParcel(Parcel in) {
            return new Season(in);
        }

        @Override
        public Season[] newArray(int size) {
            return new Season[size];
        }
    };
}
