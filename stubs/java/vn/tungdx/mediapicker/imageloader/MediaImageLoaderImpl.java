/*
 * Stand-in for the tungdx media picker's MediaImageLoaderImpl (vn.tungdx.mediapicker.imageloader),
 * written for this project: loads a video's thumbnail from the media store off the main thread. A
 * view that was given another URI in the meantime keeps that one's thumbnail; a video without a
 * thumbnail leaves the view empty.
 */
package vn.tungdx.mediapicker.imageloader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

public class MediaImageLoaderImpl implements MediaImageLoader {

    private final ContentResolver mContentResolver;
    // The URI each view was last given, read and written on the main thread only.
    private final Map<ImageView, Uri> mRequests = new WeakHashMap<>();

    public MediaImageLoaderImpl(Context context) {
        mContentResolver = context.getContentResolver();
    }

    @Override
    public void displayImage(final Uri uri, final ImageView imageView) {
        imageView.setImageDrawable(null);
        mRequests.put(imageView, uri);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    return MediaStore.Video.Thumbnails.getThumbnail(mContentResolver, ContentUris.parseId(uri),
                            MediaStore.Video.Thumbnails.MINI_KIND, null);
                } catch (RuntimeException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (uri.equals(mRequests.get(imageView))) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
