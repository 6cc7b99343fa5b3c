/*
 * Attributes of a breakdown product offered for purchase: name, description, product family and
 * inactive date as strings, plus eight nullable Integers for sport, activity, staff availability,
 * quantity, expiry days, price and turnaround bounds. Being Parcelable, the object can be passed
 * between Android components. The Parcel constructor and writeToParcel must handle the fields in
 * the same order. Strings are written directly, and each Integer is preceded by a presence byte so
 * a null comes back as null rather than zero.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchasableBreakdownAttributes implements Parcelable {
    public String name;
    public String description;
    public String productFamily;
    public String inactiveAsOf;
    public Integer sportId;
    /**
     * isActive and availableToStaff are Integers, not booleans, so whatever number they hold
     * survives the parcel unchanged.
     */
    public Integer isActive;
    public Integer availableToStaff;
    public Integer unitQuantity;
    public Integer daysToExpire;
    /**
     * A whole number; PurchasableBreakdowns.getPrice formats such a value with a leading dollar
     * sign.
     */
    public Integer price;
    /**
     * PurchasableBreakdowns.getTurnAroundTime formats a pair of such bounds as "min-max hrs".
     */
    public Integer minTurnaroundTime;
    public Integer maxTurnaroundTime;

    /**
     * Leaves every field null.
     */
    public PurchasableBreakdownAttributes() {

    }


    /**
     * Strings come first, then each Integer as a flag byte with an optional int; any change here
     * must be matched in writeToParcel.
     */
    protected PurchasableBreakdownAttributes(Parcel in) {
        name = in.readString();
        description = in.readString();
        productFamily = in.readString();
        inactiveAsOf = in.readString();
        // Flag 0 restores null, and any other value means an int follows; for example, a price of
        // 500 arrives as byte 1 then int 500, while a null price arrives as a lone 0.
        if (in.readByte() == 0) {
            sportId = null;
        } else {
            sportId = in.readInt();
        }
        if (in.readByte() == 0) {
            isActive = null;
        } else {
            isActive = in.readInt();
        }
        if (in.readByte() == 0) {
            availableToStaff = null;
        } else {
            availableToStaff = in.readInt();
        }
        if (in.readByte() == 0) {
            unitQuantity = null;
        } else {
            unitQuantity = in.readInt();
        }
        if (in.readByte() == 0) {
            daysToExpire = null;
        } else {
            daysToExpire = in.readInt();
        }
        if (in.readByte() == 0) {
            price = null;
        } else {
            price = in.readInt();
        }
        if (in.readByte() == 0) {
            minTurnaroundTime = null;
        } else {
            minTurnaroundTime = in.readInt();
        }
        if (in.readByte() == 0) {
            maxTurnaroundTime = null;
        } else {
            maxTurnaroundTime = in.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings need no flag because writeString records null itself.
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(productFamily);
        dest.writeString(inactiveAsOf);
        // Integer order is sportId, isActive, availableToStaff, unitQuantity, daysToExpire, price,
        // then min and max turnaround; swapping two blocks would shift every later read.
        if (sportId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(sportId);
        }
        if (isActive == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isActive);
        }
        if (availableToStaff == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(availableToStaff);
        }
        if (unitQuantity == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(unitQuantity);
        }
        if (daysToExpire == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(daysToExpire);
        }
        if (price == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(price);
        }
        if (minTurnaroundTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(minTurnaroundTime);
        }
        if (maxTurnaroundTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(maxTurnaroundTime);
        }
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor and sizes typed arrays for
     * Android.
     */
    public static final Parcelable.Creator<PurchasableBreakdownAttributes> CREATOR = new Parcelable.Creator<PurchasableBreakdownAttributes>() {
        @Override
        public PurchasableBreakdownAttributes createFromParcel(Parcel in) {
            return new PurchasableBreakdownAttributes(in);
        }

        @Override
        public PurchasableBreakdownAttributes[] newArray(int size) {
            return new PurchasableBreakdownAttributes[size];
        }
    };
}
