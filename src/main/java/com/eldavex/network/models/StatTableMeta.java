/*
 * Holds a table's display name and parcels it as a single string. The default empty name is what
 * StatTable.getTableName reports as no name, and it is also the fallback when unparcelling fails.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

public class StatTableMeta implements Parcelable {
    public String tableName;

    public StatTableMeta(){
        tableName = "";
    }

    protected StatTableMeta(Parcel in) {
        tableName = in.readString();
    }

    public static final Creator<StatTableMeta> CREATOR = new Creator<StatTableMeta>() {
        @Override
        public StatTableMeta createFromParcel(Parcel in) {
            return new StatTableMeta(in);
        }

        @Override
        public StatTableMeta[] newArray(int size) {
            return new StatTableMeta[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tableName);
    }
}
