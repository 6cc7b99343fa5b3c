/*
 * Stand-in for the tungdx media picker's MediaUtils (vn.tungdx.mediapicker.utils), written for
 * this project, with the two helpers the app calls.
 */
package vn.tungdx.mediapicker.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

public final class MediaUtils {

    private MediaUtils() {
    }

    /**
     * The file path the media store keeps for a video (a file URI's own path), or null if it has
     * none.
     */
    public static String getRealVideoPathFromURI(ContentResolver contentResolver, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = contentResolver.query(uri, new String[] {MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * A video file's length in milliseconds, or 0 if it cannot be read. Blocks while the file is
     * read.
     */
    public static long getDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return durationMs == null ? 0 : Long.parseLong(durationMs);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }
}
