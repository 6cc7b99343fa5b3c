/*
 * Turns each Player callback into one debug or error line under TAG. It serves as the player's
 * Listener, InfoListener and InternalErrorListener. startSession must run first, because every
 * session timestamp is measured from the time it stores; endSession only logs.
 */
package com.eldavex.player;

import android.os.SystemClock;

import com.google.android.exoplayer.ExoPlayer;
import com.eldavex.utils.KOILogUtils;

/**
 * Logs a player's states, errors and load for debugging, each stamped with the seconds since
 * startSession.
 */
public class EventLogger implements Player.Listener, Player.InfoListener, Player.InternalErrorListener {

    private static final String TAG = KOILogUtils.makeLogTag(EventLogger.class);

    /**
     * This stays 0 until startSession runs, so earlier lines show the seconds since boot instead
     * of since the session began.
     */
    private long mSessionStartTimeMs;

    public void startSession() {
        // elapsedRealtime is not affected by wall-clock changes, so session times never jump
        // backwards.
        mSessionStartTimeMs = SystemClock.elapsedRealtime();
        KOILogUtils.LOGD(TAG, "start [0]");
    }

    public void endSession() {
        KOILogUtils.LOGD(TAG, "end [" + getSessionTimeString() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        KOILogUtils.LOGD(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", "
                + getStateString(playbackState) + "]");
    }

    @Override
    public void onError(Exception e) {
        KOILogUtils.LOGE(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        // Unlike the other lines, this one carries no session time.
        KOILogUtils.LOGD(TAG, "videoSizeChanged [" + width + ", " + height + ", " + pixelWidthHeightRatio + "]");
    }

    @Override
    public void onLoadCompleted(long durationMs, long loadDurationMs) {
        KOILogUtils.LOGD(TAG, "loadCompleted [" + getSessionTimeString() + ", " + durationMs + " ms clip, "
                + loadDurationMs + " ms]");
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        KOILogUtils.LOGE(TAG, "internalError [" + getSessionTimeString() + ", rendererInitError]", e);
    }

    private String getSessionTimeString() {
        // For example, 1500 ms after startSession gives 1.5, which is printed as "1.50". The
        // format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.2f", (SystemClock.elapsedRealtime() - mSessionStartTimeMs) / 1000f);
    }

    private static String getStateString(int state) {
        switch (state) {
            case ExoPlayer.STATE_IDLE:
                return "idle";
            case ExoPlayer.STATE_PREPARING:
                return "preparing";
            case ExoPlayer.STATE_BUFFERING:
                return "buffering";
            case ExoPlayer.STATE_READY:
                return "ready";
            case ExoPlayer.STATE_ENDED:
                return "ended";
            default:
                // Any value other than the five ExoPlayer states is logged as "?".
                return "?";
        }
    }
}
