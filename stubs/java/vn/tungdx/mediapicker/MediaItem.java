/*
 * Stand-in for the tungdx media picker's MediaItem (vn.tungdx.mediapicker), written for this
 * project, in the variant that carries the item's date and its duration as shown text. A picked
 * video, named by its media store URI.
 */
package vn.tungdx.mediapicker;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import vn.tungdx.mediapicker.utils.MediaUtils;

public class MediaItem implements Parcelable {

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            MediaItem item = new MediaItem(in.<Uri>readParcelable(Uri.class.getClassLoader()));
            long date = in.readLong();
            item.date = date == -1 ? null : new Date(date);
            item.duration = in.readString();
            return item;
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    /**
     * When the video was last changed; null if not known yet.
     */
    public Date date;
    /**
     * The length as shown, made by Utils.makeDurationString; null if not known yet.
     */
    public String duration;
    private final Uri mUriOrigin;

    public MediaItem(Uri uriOrigin) {
        mUriOrigin = uriOrigin;
    }

    public Uri getUriOrigin() {
        return mUriOrigin;
    }

    /**
     * The video's file path, or null if the media store has none for it.
     */
    public String getPathOrigin(Context context) {
        return MediaUtils.getRealVideoPathFromURI(context.getContentResolver(), mUriOrigin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mUriOrigin, flags);
        dest.writeLong(date == null ? -1 : date.getTime());
        dest.writeString(duration);
    }
}
