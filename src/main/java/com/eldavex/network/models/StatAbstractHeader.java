package com.eldavex.network.models;

import android.os.Parcelable;

/**
 * Abstract header for a statistics parcel.
 */
public abstract class StatAbstractHeader implements Parcelable {

    /**
     * @return whether or not the object is a nested header.
     */
    public abstract boolean isNestedHeader();

    /**
     * @return whether or not the row header of the parcel is nested (eg. the row header "Shooting" contains "FG" and
     * "30FG" as children).
     */
    public abstract boolean isNestedRowHeader();

    /**
     * @return whether or not the parcel contains childless children (eg. In a non-nested player stats at the very
     * beginning of the kross stats "G", "GS" and other abbreviations are contained in the child layer of
     * abstract parcel.
     */
    public abstract boolean isChildlessHeader();

    /**
     * @return the number of info columns that the stats contain.
     */
    public abstract int getNumberOfColumns();

    /**
     * @param column The index of the column that the caller is requesting.
     * @return the requested header value for the given parameter.
     */
    public abstract String getColumnHeader(int column);

}
