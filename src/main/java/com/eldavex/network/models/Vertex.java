package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A glyph point as fractions of the video's width and height, so (0.5, 0.5) is the centre.
 */
public class Vertex implements Parcelable
{
    public float x;
    public float y;

    public Vertex(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    protected Vertex(Parcel in)
    {
        x = in.readFloat();
        y = in.readFloat();
    }

    public Vertex getClone()
    {
        return new Vertex(x, y);
    }

    /**
     * Moves this point by the given offset.
     */
    public void transform(Vertex offset)
    {
        x += offset.x;
        y += offset.y;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeFloat(x);
        dest.writeFloat(y);
    }

    public static final Creator<Vertex> CREATOR = new Creator<Vertex>()
    {
        @Override
        public Vertex createFromParcel(Parcel in) { return new Vertex(in); }

        @Override
        public Vertex[] newArray(int size) { return new Vertex[size]; }
    };
}
