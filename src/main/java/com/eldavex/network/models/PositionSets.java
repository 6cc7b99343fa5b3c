/*
 * Named group of positions that travels between Android components as a Parcelable. The parcel
 * holds the id, the name and the list of positions. A presence byte comes before the id and before
 * the list so that null values survive the round trip. The parcel constructor and writeToParcel
 * must keep the same field order.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PositionSets implements Parcelable {
    public Integer id;
    public String name;
    public ArrayList<Position> positions;

    /**
     * The only constructor builds from a Parcel, and its reads must follow the writeToParcel order
     * exactly.
     */
    protected PositionSets(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        name = in.readString();
        // Positions are read with Position's class loader; writeToParcel only ever writes 0 or 1
        // for this flag.
        if (in.readByte() == 0x01) {
            positions = new ArrayList<Position>();
            in.readList(positions, Position.class.getClassLoader());
        } else {
            positions = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte)0);
        }
        else {
            dest.writeByte((byte)1);
            dest.writeInt(id);
        }
        dest.writeString(name);
        // A null list is written as a lone 0 byte and an empty list as 1 followed by an empty
        // list, so the two stay distinct.
        if (positions == null) {
            dest.writeByte((byte)0);
        }
        else {
            dest.writeByte((byte)1);
            dest.writeList(positions);
        }
    }

    public static final Parcelable.Creator<PositionSets> CREATOR = new Parcelable.Creator<PositionSets>() {
        @Override
        public PositionSets createFromParcel(Parcel in) {
            return new PositionSets(in);
        }

        @Override
        public PositionSets[] newArray(int size) {
            return new PositionSets[size];
        }
    };
}
