/*
 * One purchasable breakdown entry with its type, id and attributes, passed between Android
 * components as a Parcelable. The parcel holds type, id and the nested attributes in that order.
 * Links are not written, so a rebuilt option has null links.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchasableBreakdownOption implements Parcelable {
    public String type;
    public String id;
    public PurchasableBreakdownAttributes attributes;
    public LinksObject links;

    public PurchasableBreakdownOption() {

    }

    protected PurchasableBreakdownOption(Parcel in) {
        type = in.readString();
        id = in.readString();
        // The attributes' own class loader is needed to find their CREATOR; null attributes
        // round-trip as null.
        attributes = in.readParcelable(PurchasableBreakdownAttributes.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(id);
        // flags are passed on so the nested attributes are written in the same context.
        dest.writeParcelable(attributes, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PurchasableBreakdownOption> CREATOR = new Parcelable.Creator<PurchasableBreakdownOption>() {
        @Override
        public PurchasableBreakdownOption createFromParcel(Parcel in) {
            return new PurchasableBreakdownOption(in);
        }

        @Override
        public PurchasableBreakdownOption[] newArray(int size) {
            return new PurchasableBreakdownOption[size];
        }
    };
}
