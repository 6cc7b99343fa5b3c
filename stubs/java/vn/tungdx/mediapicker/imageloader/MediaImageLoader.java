/*
 * Stand-in for the tungdx media picker's MediaImageLoader (vn.tungdx.mediapicker.imageloader),
 * written for this project: shows a media item's thumbnail in an image view.
 */
package vn.tungdx.mediapicker.imageloader;

import android.net.Uri;
import android.widget.ImageView;

public interface MediaImageLoader {
    void displayImage(Uri uri, ImageView imageView);
}
