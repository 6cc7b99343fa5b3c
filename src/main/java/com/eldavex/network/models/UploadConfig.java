/*
 * Carries upload settings, a guid, a key and a raw bucket name, so they can travel in an Android
 * Parcel. writeToParcel writes the three strings in the same order that the Parcel constructor
 * reads them back.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadConfig implements Parcelable {

    public String guid;
    public String awsKey;
    public String rawBucket;

    /**
     * The reads must keep the order guid, awsKey, rawBucket; a different order would put values
     * into the wrong fields.
     */
    protected UploadConfig(Parcel in) {
        guid = in.readString();
        awsKey = in.readString();
        rawBucket = in.readString();
    }

    public static final Creator<UploadConfig> CREATOR = new Creator<UploadConfig>() {
        @Override
        public UploadConfig createFromParcel(Parcel in) {
            return new UploadConfig(in);
        }

        @Override
        public UploadConfig[] newArray(int size) {
            return new UploadConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No presence bytes are needed because writeString and readString carry null strings
        // themselves.
        dest.writeString(guid);
        dest.writeString(awsKey);
        dest.writeString(rawBucket);
    }
}
