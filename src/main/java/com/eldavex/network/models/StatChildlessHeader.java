/*
 * Header for a flat statistics table: a single list of labels, where each label is one column
 * heading. Columns are counted and read straight from that list. In a Parcel it is stored as a
 * presence byte followed by the typed list, and the protected constructor reads both back in that
 * same order.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Header object for the statistics when there are not child levels.
 */
public class StatChildlessHeader extends StatAbstractHeader implements Parcelable {

    /**
     * The header labels of the stats parcel.
     */
    public List<StatLabel> labels;

    public StatChildlessHeader() {
        labels = new ArrayList<>();
    }

    protected StatChildlessHeader(Parcel in) {

        // A 0x00 byte means the writer held a null list, so labels stays null and
        // getNumberOfColumns reports 0.
        labels = in.readByte() == 0x00 ? null : in.createTypedArrayList(StatLabel.CREATOR);
    }

    @Override
    public boolean isNestedHeader() {
        return false;
    }

    @Override
    public boolean isNestedRowHeader() {
        return false;
    }

    @Override
    public boolean isChildlessHeader() {
        return true;
    }

    @Override
    public int getNumberOfColumns() {
        return labels == null ? 0 : labels.size();
    }

    @Override
    public String getColumnHeader(int column) {
        // A negative or out-of-range column, or a null list, gives null instead of an index error.
        return labels != null && column >= 0 && column < labels.size() ? labels.get(column).label : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (labels == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeTypedList(labels);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Creator<StatChildlessHeader> CREATOR = new Creator<StatChildlessHeader>() {
        @Override
        public StatChildlessHeader createFromParcel(Parcel in) {
            return new StatChildlessHeader(in);
        }

        @Override
        public StatChildlessHeader[] newArray(int size) {
            return new StatChildlessHeader[size];
        }
    };
}
