package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cell or header text of a stats table; the label string is also its whole parcelled form.
 */
public class StatLabel implements Parcelable {
    public String label;

    public StatLabel() {
    }

    protected StatLabel(Parcel in) {
        label = in.readString();
    }

    public static final Creator<StatLabel> CREATOR = new Creator<StatLabel>() {
        @Override
        public StatLabel createFromParcel(Parcel in) {
            return new StatLabel(in);
        }

        @Override
        public StatLabel[] newArray(int size) {
            return new StatLabel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
    }
}
