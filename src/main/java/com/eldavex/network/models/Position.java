/*
 * A named position that Android can pass between components as a Parcelable. The id goes first
 * behind a presence byte so that null survives, followed by name and description as strings.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Position implements Parcelable {
    public Integer id;
    public String name;
    public String description;

    /**
     * Mirrors writeToParcel: a presence byte comes before id.
     */
    protected Position(Parcel in) {
        // A 0 byte means no int follows. Reading an int anyway would shift name and description.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        name = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing this byte first lets the Parcel constructor tell a null id apart from an id of
        // 0.
        if (id == null) {
            dest.writeByte((byte)0);
        }
        else {
            dest.writeByte((byte)1);
            dest.writeInt(id);
        }
        dest.writeString(name);
        dest.writeString(description);
    }

    public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel in) {
            return new Position(in);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };
}
