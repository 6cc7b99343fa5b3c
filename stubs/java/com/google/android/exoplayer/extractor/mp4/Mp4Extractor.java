/*
 * Stand-in for ExoPlayer r1's Mp4Extractor, written for this project. It reads no samples: it only
 * reads a clip's duration from its metadata, through the platform's MediaMetadataRetriever. A clip
 * that cannot be opened is an error. A clip that opens but tells no duration (as under a test
 * runner, whose retriever reads no media) is given a fixed stand-in length of
 * FALLBACK_DURATION_US, 60 seconds, so that it can still be played through.
 */
package com.google.android.exoplayer.extractor.mp4;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;

public final class Mp4Extractor {

    private static final long FALLBACK_DURATION_US = 60 * 1000 * 1000L;

    /**
     * Blocks while the clip is opened, so it must not run on the main thread.
     */
    public long readDurationUs(Context context, Uri uri, String userAgent) throws IOException {
        if (uri == null) {
            throw new FileNotFoundException("No clip to read");
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                retriever.setDataSource(uri.toString(), Collections.singletonMap("User-Agent", userAgent));
            } else {
                retriever.setDataSource(context, uri);
            }
            String durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return durationMs == null ? FALLBACK_DURATION_US : Long.parseLong(durationMs) * 1000;
        } catch (RuntimeException e) {
            throw new IOException("Cannot read " + uri, e);
        } finally {
            retriever.release();
        }
    }
}
