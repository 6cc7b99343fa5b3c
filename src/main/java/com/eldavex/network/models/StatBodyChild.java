package com.eldavex.network.models;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * The object that contains the main data in the stats tables (with its main data being contained in the 'children'
 * variable of this class).
 */
public class StatBodyChild extends StatAbstractChild {

    /**
     * The 2D array that the rows and column UI adapter have complete access to. The standard format for the 'children'
     * variable is as followed:<br>
     * children[game][column]
     */
    public List<List<StatLabel>> children;
    /**
     * Contains the header value for the top-level body-table with the contents in 'children'.
     */
    public String label;

    public StatBodyChild() {
        children = new ArrayList<>();
    }

    public StatBodyChild(Parcel in) {
        super(in);
        // Layout: a presence byte, then each sub-list preceded by byte 1, and a final byte 0
        // ending the sequence. This mirrors writeToParcel.
        if (in.readByte() == 0x00) {
            children = null;
        } else {
            children = new ArrayList<List<StatLabel>>();
            while (in.readByte() != 0x00) {
                List<StatLabel> subList = in.createTypedArrayList(StatLabel.CREATOR);
                children.add(subList);
            }
        }
        label = in.readString();
    }

    @Override
    public boolean isTwoDimensional() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Only row 0 is inspected. A missing or empty first row makes the child empty even if
        // later rows hold data.
        return children == null || children.isEmpty() || children.get(0) == null || children.get(0).isEmpty();
    }

    @Override
    public int getNumberOfRows() {
        return children == null ? 0 : children.size();
    }

    @Override
    public String getRowHeader(int row) {
        // The same label is returned for every row index.
        return label;
    }

    @Override
    public String getBody(int row, int column) {
        // Only row 0 is read and the row argument is ignored. Returns null for a negative or
        // out-of-range column, a null first row or a null cell.
        return column >= 0 && children != null && !children.isEmpty() && children.get(0) != null && column < children.get(0).size() && children.get(0).get(column) != null ? children.get(0).get(column).label : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The marker goes first so StatAbstractChild.getChildClass can select this class when
        // reading.
        dest.writeInt(StatAbstractChild.BODY_CHILD);
        if (children == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            for (List<StatLabel> subList : children) {
                // A continuation byte precedes each sub-list. For example, two sub-lists write 1,
                // list, 1, list, then the terminating 0.
                dest.writeByte((byte) 0x01);
                dest.writeTypedList(subList);
            }
            dest.writeByte((byte) 0x00);
        }
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Creator<StatBodyChild> CREATOR = new Creator<StatBodyChild>() {
        @Override
        public StatBodyChild createFromParcel(Parcel in) {
            return new StatBodyChild(in);
        }

        @Override
        public StatBodyChild[] newArray(int size) {
            return new StatBodyChild[size];
        }
    };
}
