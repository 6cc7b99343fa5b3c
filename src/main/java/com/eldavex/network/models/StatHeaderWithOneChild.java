/*
 * Header whose columns are the labels of a single StatHeaderChild: the column count is that
 * child's label count, and each column heading is one of its labels. In a Parcel it is stored as a
 * presence byte followed by the child's own fields written inline rather than as a typed object,
 * so the constructor reads the child directly through its CREATOR.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The first level of a nested Statistics parcelable object.
 */
public class StatHeaderWithOneChild extends StatAbstractHeader implements Parcelable {

    /**
     * The child element that the parcelable contains.
     */
    public StatHeaderChild children;

    public StatHeaderWithOneChild() {
    }

    public StatHeaderWithOneChild(Parcel in) {
        // Must match writeToParcel: after a 0x01 byte the child's fields follow with no extra
        // header.
        children = in.readByte() == 0x00 ? null : StatHeaderChild.CREATOR.createFromParcel(in);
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
        return false;
    }

    @Override
    public int getNumberOfColumns() {
        return children == null ? 0 : children.getNumberOfRows();
    }

    @Override
    public String getColumnHeader(int column) {
        // A null child, a null or empty label list, or an index outside 0..size-1 yields null.
        return children == null || children.isEmpty() || column < 0 || column >= children.children.size() ? null : children.children.get(column).label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (children == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            children.writeToParcel(dest, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StatHeaderWithOneChild> CREATOR = new Creator<StatHeaderWithOneChild>() {
        @Override
        public StatHeaderWithOneChild createFromParcel(Parcel in) {
            return new StatHeaderWithOneChild(in);
        }

        @Override
        public StatHeaderWithOneChild[] newArray(int size) {
            return new StatHeaderWithOneChild[size];
        }
    };
}
