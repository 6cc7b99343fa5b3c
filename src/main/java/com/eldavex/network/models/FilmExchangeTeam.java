/*
 * Team record that Android can pass between components by writing its fields to a Parcel and
 * reading them back in the same order.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FilmExchangeTeam implements Parcelable
{

    public Integer      teamId;
    public String       teamName;
    public Boolean      isSuspended;

    protected FilmExchangeTeam(Parcel in)
    {
        // A leading flag byte records whether teamId was present; 0 means null, and in that case
        // no int follows.
        teamId = in.readByte() == 0 ? null : in.readInt();
        teamName = in.readString();
        byte tmpIsSuspended = in.readByte();
        // isSuspended is a three-state byte: 2 means null, 0 means false and any other value means
        // true, which matches what writeToParcel writes.
        isSuspended = tmpIsSuspended == 2 ? null : tmpIsSuspended != 0;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The writes must follow the same order and byte scheme as the Parcel constructor, or
        // every field after a mismatch is read wrongly.
        if (teamId == null) { dest.writeByte((byte) 0); }
        else {
            dest.writeByte((byte) 1);
            dest.writeInt(teamId);
        }
        dest.writeString(teamName);
        if (isSuspended == null) { dest.writeByte((byte) 2); }
        else {dest.writeByte((byte) (isSuspended ? 1 : 0));}
    }

    public static final Parcelable.Creator<FilmExchangeTeam> CREATOR = new Parcelable.Creator<FilmExchangeTeam>()
    {
        @Override
        public FilmExchangeTeam createFromParcel(Parcel in)
        {
            return new FilmExchangeTeam(in);
        }

        @Override
        public FilmExchangeTeam[] newArray(int size)
        {
            return new FilmExchangeTeam[size];
        }
    };
}
