package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Abstract class for the second level of a statistics parcelable object.
 */
public abstract class StatAbstractChild implements Parcelable {

    /**
     * An integer constant indicating that the first level of the object is also the body of the table.
     */
    public static final int BODY_CHILD = 1;
    /**
     * An integer constant indicating that the first level of the object is a header and not the body of the table.
     */
    public static final int NESTED_CHILD = 2;

    public StatAbstractChild() {

    }

    public StatAbstractChild(Parcel in) {
        // skips the child type marker
        in.readInt();
    }

    /**
     * Reads the leading int marker to pick the subclass: BODY_CHILD builds StatBodyChild and
     * NESTED_CHILD builds StatNestedChild. Any other value returns null, so createFromParcel can
     * yield null.
     */
    public static StatAbstractChild getChildClass(Parcel in) {
        int position = in.dataPosition();
        int childClass = in.readInt();
        in.setDataPosition(position);
        switch (childClass) {
            case BODY_CHILD:
                return new StatBodyChild(in);
            case NESTED_CHILD:
                return new StatNestedChild(in);
            default:
                return null;
        }
    }


    /**
     * @return whether or not the object is a 2 dimensional array.
     */
    public abstract boolean isTwoDimensional();

    /**
     * An empty object usually contains null children.
     *
     * @return whether or not the object is empty.
     */
    public abstract boolean isEmpty();

    /**
     * @return the number of children in the parcelable object.
     */
    public abstract int getNumberOfRows();

    /**
     * @param row The index of the row that the caller is requesting.
     * @return the requested header value for the given parameter.
     */
    public abstract String getRowHeader(int row);

    /**
     * @param row    The index of the requested row.
     * @param column The index of the requested column.
     * @return The requested body value for the given parameters or null if there was no such object.
     */
    public abstract String getBody(int row, int column);

    /**
     * Lets a field typed as the abstract class be read from a Parcel without knowing the concrete
     * subclass. Dispatch relies on the marker each subclass writes first.
     */
    public static final Creator<StatAbstractChild> CREATOR = new Creator<StatAbstractChild>() {
        @Override
        public StatAbstractChild createFromParcel(Parcel source) {
            return StatAbstractChild.getChildClass(source);
        }

        @Override
        public StatAbstractChild[] newArray(int size) {
            return new StatAbstractChild[size];
        }
    };

}
