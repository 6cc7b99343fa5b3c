/*
 * Carries a tag between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order: id, name, teamId, isActive, isSelected. CREATOR is
 * the entry point Android uses to rebuild the tag.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A team's own play tag. isSelected is only the pickers' state and is never sent.
 */
public class CustomTag implements Parcelable {
    public Integer id;
    public String name;
    public Integer teamId;
    public boolean isActive;
    /**
     * Even though this field is transient, it is still written as the last parcel byte, so a
     * selection survives being parcelled.
     */
    public transient boolean isSelected;

    public CustomTag(Integer id, String name, Integer teamId, boolean isActive) {
        this.id = id;
        this.name = name;
        this.teamId = teamId;
        this.isActive = isActive;
    }

    /**
     * Mirrors writeToParcel: a presence byte comes before each id.
     */
    protected CustomTag(Parcel in) {
        // Any change of order here must also be made in writeToParcel, or every later field is
        // read from the wrong bytes.
        id = in.readByte() == 0 ? null : in.readInt();
        name = in.readString();
        teamId = in.readByte() == 0 ? null : in.readInt();
        // Booleans travel as single bytes, and only the value 1 reads back as true.
        isActive = in.readByte() == 1;
        isSelected = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For example, id 7 writes byte 1 and then int 7, while a null id writes only byte 0. The
        // reader must therefore check the byte before it reads an int.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(name);
        if (teamId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(teamId);
        }
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    public static final Creator<CustomTag> CREATOR = new Creator<CustomTag>() {
        @Override
        public CustomTag createFromParcel(Parcel in) {
            return new CustomTag(in);
        }

        @Override
        public CustomTag[] newArray(int size) {
            return new CustomTag[size];
        }
    };
}
