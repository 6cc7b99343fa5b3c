package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * This object contains the Arraylist that again reflects the criteria that were requested from the header object.
 */
public class StatHeaderChild implements Parcelable {

    /**
     * The {@link List} of {@link StatLabel} that the class's parent (the {@link StatHeaderWithMultipleChildren}) contains.
     */
    public List<StatLabel> children;
    /**
     * The main {@link String} label of the category that contains the labels in {@link StatHeaderChild#children}.
     */
    public String label;

    public StatHeaderChild() {
        children = new ArrayList<>();
    }

    protected StatHeaderChild(Parcel in) {
        // Read order matches writeToParcel: presence byte, label list, then the label string.
        // StatHeaderWithOneChild embeds this layout inline, so both depend on it.
        children = in.readByte() == 0x00 ? null : in.createTypedArrayList(StatLabel.CREATOR);
        label = in.readString();
    }

    public boolean isEmpty() {
        return children == null || children.isEmpty();
    }

    public int getNumberOfRows() {
        // Null and empty lists both give 0.
        return children == null || children.isEmpty() ? 0 : children.size();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (children == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeTypedList(children);
        }
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StatHeaderChild> CREATOR = new Creator<StatHeaderChild>() {
        @Override
        public StatHeaderChild createFromParcel(Parcel in) {
            return new StatHeaderChild(in);
        }

        @Override
        public StatHeaderChild[] newArray(int size) {
            return new StatHeaderChild[size];
        }
    };
}
