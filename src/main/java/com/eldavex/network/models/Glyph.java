/*
 * Drawing shape with a type, colour, text, z-index and a list of vertices, made Parcelable so it
 * can be passed between Android components.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Glyph implements Parcelable
{

    /*
        Scalars
     */
    public Integer      type;
    public String       color;
    public String       text;
    public Integer      zIndex;

    /*
        Relations
     */
    public List<Vertex> vertices;


    /**
     * The empty constructor lets a Glyph be created and filled field by field.
     */
    public Glyph() {}

    protected Glyph(Parcel in)
    {
        // Each nullable Integer comes after a presence byte, with 0 meaning null and no int
        // following.
        type = in.readByte() == 0 ? null : in.readInt();
        color = in.readString();
        text = in.readString();
        zIndex = in.readByte() == 0 ? null : in.readInt();
        // A flag byte tells a null vertex list apart from an empty one. The list is read with the
        // Vertex class loader.
        if (in.readByte() == 1) {
            vertices = new ArrayList<Vertex>();
            in.readList(vertices, Vertex.class.getClassLoader());
        } else {
            vertices = null;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order and flag bytes must match the Parcel constructor exactly, because fields
        // are read back in sequence.
        if (type == null) { dest.writeByte((byte) 0); }
        else {
            dest.writeByte((byte) 1);
            dest.writeInt(type);
        }
        dest.writeString(color);
        dest.writeString(text);
        if (zIndex == null) { dest.writeByte((byte) 0); }
        else {
            dest.writeByte((byte) 1);
            dest.writeInt(zIndex);
        }
        if (vertices == null) { dest.writeByte((byte) 0); }
        else {
            dest.writeByte((byte) 1);
            dest.writeList(vertices);
        }
    }

    public static final Creator<Glyph> CREATOR = new Creator<Glyph>()
    {
        @Override
        public Glyph createFromParcel(Parcel in) { return new Glyph(in); }

        @Override
        public Glyph[] newArray(int size) { return new Glyph[size]; }
    };
}
