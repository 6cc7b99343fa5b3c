/*
 * Header for a table whose columns are grouped: each StatHeaderChild is one top-level column with
 * its own label and its own sub-labels. Column methods index into children and return null or 0
 * for an out-of-range index or a missing list. The sub-column helpers reach one level down into
 * the chosen child. In a Parcel it is stored as a presence byte plus the typed child list, which
 * the constructor reads back in the same order.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the first level of the header request in the {@link StatTable#header} variable.
 */
public class StatHeaderWithMultipleChildren extends StatAbstractHeader implements Parcelable {

    /**
     * This stores the second level of the stats table.
     */
    public List<StatHeaderChild> children;

    public StatHeaderWithMultipleChildren() {
        children = new ArrayList<>();
    }

    public StatHeaderWithMultipleChildren(Parcel in) {

        children = in.readByte() == 0x00 ? null : in.createTypedArrayList(StatHeaderChild.CREATOR);
    }

    @Override
    public boolean isNestedHeader() {
        return true;
    }

    @Override
    public boolean isNestedRowHeader() {
        // True only when the first group holds more than one sub-label: a first group with labels
        // FG and 3FG gives true, and a single label gives false. Only the first group is checked.
        return children != null && !children.isEmpty() && children.get(0).children != null && !children.get(0).children.isEmpty() && children.get(0).children.size() > 1;
    }

    @Override
    public boolean isChildlessHeader() {
        return false;
    }

    @Override
    public int getNumberOfColumns() {
        return children == null ? 0 : children.size();
    }

    public List<StatLabel> getSubHeadersForColumn(int column) {
        return children == null || children.isEmpty() || column < 0 || column >= children.size() ? null : children.get(column).children;
    }

    public int getNumberOfSubColumns(int column) {
        // Delegates to the child's row count, so a group whose label list is null or empty gives
        // 0.
        return children == null || children.isEmpty() || column < 0 || column >= children.size() ? 0 : children.get(column).getNumberOfRows();
    }

    @Override
    public String getColumnHeader(int column) {
        return children == null || children.isEmpty() || column < 0 || column >= children.size() ? null : children.get(column).label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (children == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeTypedList(children);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StatHeaderWithMultipleChildren> CREATOR = new Creator<StatHeaderWithMultipleChildren>() {
        @Override
        public StatHeaderWithMultipleChildren createFromParcel(Parcel in) {
            return new StatHeaderWithMultipleChildren(in);
        }

        @Override
        public StatHeaderWithMultipleChildren[] newArray(int size) {
            return new StatHeaderWithMultipleChildren[size];
        }
    };
}
