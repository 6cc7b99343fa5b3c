/*
 * Stand-in for ExoPlayer r1's player implementation, written for this project; ExoPlayer.java says
 * what it does and does not do. Its position is a clock: positionMs holds the position at
 * clockStartMs, and while the clock runs the time since then is added, up to the duration.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {

    private final Handler handler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final int[] selectedTracks;
    private final Runnable endOfClip = new Runnable() {
        @Override
        public void run() {
            synchronized (ExoPlayerImpl.this) {
                positionMs = durationMs;
                clockStartMs = -1;
                setState(STATE_ENDED);
            }
        }
    };

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    private long positionMs;
    private long clockStartMs = -1;
    // Counts preparations, so the result of one that was released or superseded is dropped.
    private int preparation;

    ExoPlayerImpl(int rendererCount) {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        selectedTracks = new int[rendererCount];
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void prepare(final TrackRenderer... renderers) {
        final int thisPreparation = ++preparation;
        positionMs = getCurrentPosition();
        setState(STATE_PREPARING);
        runClock();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long durationUs = UNKNOWN_TIME;
                ExoPlaybackException error = null;
                try {
                    durationUs = renderers[0].getDurationUs();
                } catch (ExoPlaybackException e) {
                    error = e;
                }
                final long readDurationUs = durationUs;
                final ExoPlaybackException readError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPrepared(thisPreparation, readDurationUs, readError);
                    }
                });
            }
        }, "ExoPlayerImpl:prepare").start();
    }

    private synchronized void onPrepared(int thisPreparation, long durationUs, ExoPlaybackException error) {
        if (thisPreparation != preparation) {
            return;
        }
        if (error != null) {
            setState(STATE_IDLE);
            for (Listener listener : listeners) {
                listener.onPlayerError(error);
            }
            return;
        }
        durationMs = durationUs / 1000;
        positionMs = Math.min(positionMs, durationMs);
        setState(positionMs < durationMs ? STATE_READY : STATE_ENDED);
        runClock();
    }

    @Override
    public synchronized void setSelectedTrack(int rendererIndex, int trackIndex) {
        // Nothing is decoded, so a disabled track changes nothing seen or heard.
        selectedTracks[rendererIndex] = trackIndex;
    }

    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            this.playWhenReady = playWhenReady;
            runClock();
            notifyState();
        }
    }

    @Override
    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public synchronized void seekTo(long positionMs) {
        this.positionMs = durationMs == UNKNOWN_TIME
                ? Math.max(positionMs, 0) : Math.max(Math.min(positionMs, durationMs), 0);
        if (state == STATE_READY || state == STATE_ENDED) {
            setState(this.positionMs < durationMs ? STATE_READY : STATE_ENDED);
        }
        runClock();
    }

    @Override
    public synchronized void release() {
        preparation++;
        positionMs = getCurrentPosition();
        clockStartMs = -1;
        state = STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public synchronized long getDuration() {
        return durationMs;
    }

    @Override
    public synchronized long getCurrentPosition() {
        if (clockStartMs == -1) {
            return positionMs;
        }
        return Math.min(positionMs + SystemClock.elapsedRealtime() - clockStartMs, durationMs);
    }

    @Override
    public synchronized int getBufferedPercentage() {
        // Nothing is loaded ahead: once the duration is known the whole clip counts as there.
        return durationMs == UNKNOWN_TIME ? 0 : 100;
    }

    /**
     * Starts the clock when ready and set to play, and stops it otherwise. positionMs must hold
     * the current position when this is called.
     */
    private void runClock() {
        handler.removeCallbacks(endOfClip);
        if (state == STATE_READY && playWhenReady) {
            clockStartMs = SystemClock.elapsedRealtime();
            handler.postDelayed(endOfClip, durationMs - positionMs);
        } else {
            clockStartMs = -1;
        }
    }

    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            notifyState();
        }
    }

    /**
     * Posts the change, so listeners hear of it after the call that made it has returned.
     */
    private void notifyState() {
        final boolean playWhenReady = this.playWhenReady;
        final int state = this.state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }
}
