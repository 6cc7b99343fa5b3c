/*
 * Stand-in for ExoPlayer r1's TrackRenderer, written for this project: one track of a clip. It
 * decodes and draws nothing; the stand-in player only asks it for the clip's duration, which its
 * extractor reads from the clip.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;

import java.io.IOException;

public class TrackRenderer {

    private final Context context;
    private final Uri uri;
    private final String userAgent;
    private final Mp4Extractor extractor;

    public TrackRenderer(Context context, Uri uri, String userAgent, Mp4Extractor extractor) {
        this.context = context;
        this.uri = uri;
        this.userAgent = userAgent;
        this.extractor = extractor;
    }

    /**
     * Blocks while the clip is read, so the player calls it off the main thread.
     */
    long getDurationUs() throws ExoPlaybackException {
        try {
            return extractor.readDurationUs(context, uri, userAgent);
        } catch (IOException e) {
            throw new ExoPlaybackException(e);
        }
    }
}
