/*
 * Represents a labelled section of body rows: a label plus a list of StatBodyChild rows, reported
 * as two-dimensional so that StatTable treats it as a section. Row header and cell lookups are
 * passed on to the child row at the given index. Parcel support writes a type tag ahead of the
 * fields.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StatNestedChild extends StatAbstractChild {
    public List<StatBodyChild>  children;
    public String               label;

    public StatNestedChild() {
        children = new ArrayList<StatBodyChild>();
    }

    public boolean isTwoDimensional(){
        return true;
    }

    public boolean isEmpty(){
        return children == null || children.isEmpty();
    }

    public int getNumberOfRows(){
        return children == null ? 0 : children.size();
    }

    public String getSectionLabel() {
        return label;
    }

    /**
     * The row number is both the index into children and the row passed to that child, so row 2
     * reads children.get(2).getRowHeader(2). Negative or out-of-range rows give null.
     */
    public String getRowHeader(int row){
        return row >= 0 && children != null && row < children.size() ? children.get(row).getRowHeader(row) : null;
    }

    public String getBody(int row, int column){
        return row >= 0 && column >= 0 && children != null && row < children.size() ? children.get(row).getBody(row, column) : null;
    }

    protected StatNestedChild(Parcel in) {
        super(in);
        if (in.readByte() == 0x00) {
            children = null;
        } else {
            children = in.createTypedArrayList(StatBodyChild.CREATOR);
        }
        label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The NESTED_CHILD tag comes first, then a presence byte, the children and the label. The
        // Parcel constructor reads these fields back in the same order after super(in).
        dest.writeInt(StatAbstractChild.NESTED_CHILD);
        if (children == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeTypedList(children);
        }
        dest.writeString(label);
    }

    public static final Parcelable.Creator<StatNestedChild> CREATOR = new Parcelable.Creator<StatNestedChild>() {
        @Override
        public StatNestedChild createFromParcel(Parcel in) {
            return new StatNestedChild(in);
        }

        @Override
        public StatNestedChild[] newArray(int size) {
            return new StatNestedChild[size];
        }
    };
}
