/*
 * Stand-in for ExoPlayer r1's ExoPlaybackException, written for this project: the error a player
 * reports when it cannot play its clip.
 */
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
