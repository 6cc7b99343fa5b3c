/*
 * Stand-in for the tungdx media picker's MediaOptions (vn.tungdx.mediapicker), written for this
 * project: what MediaPickerActivity lets the user pick, and what it starts with selected.
 */
package vn.tungdx.mediapicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MediaOptions implements Parcelable {

    public static final Creator<MediaOptions> CREATOR = new Creator<MediaOptions>() {
        @Override
        public MediaOptions createFromParcel(Parcel in) {
            return new MediaOptions(in.readInt() == 1, in.readInt() == 1, in.createTypedArrayList(MediaItem.CREATOR));
        }

        @Override
        public MediaOptions[] newArray(int size) {
            return new MediaOptions[size];
        }
    };

    /**
     * Only these video flags and the starting selection are kept and parcelled; the library's
     * MediaOptions also carries photo, cropping and video length options.
     */
    private final boolean mCanSelectVideo;
    private final boolean mCanSelectMultiVideo;
    private final ArrayList<MediaItem> mMediaListSelected;

    private MediaOptions(boolean canSelectVideo, boolean canSelectMultiVideo, ArrayList<MediaItem> mediaListSelected) {
        mCanSelectVideo = canSelectVideo;
        mCanSelectMultiVideo = canSelectMultiVideo;
        mMediaListSelected = mediaListSelected;
    }

    public boolean canSelectVideo() {
        return mCanSelectVideo;
    }

    public boolean canSelectMultiVideo() {
        return mCanSelectMultiVideo;
    }

    public ArrayList<MediaItem> getMediaListSelected() {
        return mMediaListSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCanSelectVideo ? 1 : 0);
        dest.writeInt(mCanSelectMultiVideo ? 1 : 0);
        dest.writeTypedList(mMediaListSelected);
    }

    public static class Builder {

        private boolean mCanSelectVideo;
        private boolean mCanSelectMultiVideo;
        private final ArrayList<MediaItem> mMediaListSelected = new ArrayList<>();

        /**
         * Lists the device's videos to pick from.
         */
        public Builder selectVideo() {
            mCanSelectVideo = true;
            return this;
        }

        public Builder canSelectMultiVideo(boolean canSelectMultiVideo) {
            mCanSelectMultiVideo = canSelectMultiVideo;
            return this;
        }

        public Builder setMediaListSelected(List<MediaItem> mediaListSelected) {
            mMediaListSelected.clear();
            mMediaListSelected.addAll(mediaListSelected);
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(mCanSelectVideo, mCanSelectMultiVideo, mMediaListSelected);
        }
    }
}
