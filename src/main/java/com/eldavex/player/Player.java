package com.eldavex.player;

import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an ExoPlayer for the video pages. A RendererBuilder makes its renderers on prepare, the
 * player's state changes and errors go on to every added Listener, and getPlayerControl gives a
 * controller view a MediaPlayerControl over it. Renderer indices are the TYPE_ constants.
 */
public class Player implements ExoPlayer.Listener {

    public static final int RENDERER_COUNT = 2;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;

    /**
     * Makes the renderers for a player's clip and hands them to Player.onRenderers.
     */
    public interface RendererBuilder {
        void buildRenderers(Player player);
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    /**
     * Told how long the clip is and how long loading it took, once per prepare.
     */
    public interface InfoListener {
        void onLoadCompleted(long durationMs, long loadDurationMs);
    }

    /**
     * Told when the renderers could not start on the clip, before the listeners get the error.
     */
    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);
    }

    private final RendererBuilder mRendererBuilder;
    private final ExoPlayer mPlayer;
    private final PlayerControl mPlayerControl;
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private InfoListener mInfoListener;
    private InternalErrorListener mInternalErrorListener;
    /**
     * The surface for the video renderer; the stand-in renderer draws no frames on it.
     */
    private Surface mSurface;
    /**
     * When the last prepare started, or -1 once the clip has loaded or failed.
     */
    private long mLoadStartMs = -1;

    public Player(RendererBuilder rendererBuilder) {
        mRendererBuilder = rendererBuilder;
        mPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        mPlayer.addListener(this);
        mPlayerControl = new PlayerControl(mPlayer);
    }

    public PlayerControl getPlayerControl() {
        return mPlayerControl;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void setInfoListener(InfoListener listener) {
        mInfoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        mInternalErrorListener = listener;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void blockingClearSurface() {
        mSurface = null;
    }

    /**
     * Turns a renderer's track off with -1, or back on with 0.
     */
    public void selectTrack(int type, int index) {
        mPlayer.setSelectedTrack(type, index);
    }

    /**
     * A backgrounded player keeps playing its clip with the video track turned off.
     */
    public void setBackgrounded(boolean backgrounded) {
        selectTrack(TYPE_VIDEO, backgrounded ? ExoPlayer.TRACK_DISABLED : ExoPlayer.TRACK_DEFAULT);
    }

    public void prepare() {
        mLoadStartMs = SystemClock.elapsedRealtime();
        mRendererBuilder.buildRenderers(this);
    }

    void onRenderers(TrackRenderer[] renderers) {
        mPlayer.prepare(renderers);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayer.setPlayWhenReady(playWhenReady);
    }

    public boolean isPlaying() {
        return mPlayer.getPlayWhenReady();
    }

    public void seekTo(long positionMs) {
        mPlayer.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public void release() {
        mSurface = null;
        mPlayer.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        boolean loaded = playbackState == ExoPlayer.STATE_READY || playbackState == ExoPlayer.STATE_ENDED;
        if (loaded && mLoadStartMs != -1) {
            if (mInfoListener != null) {
                mInfoListener.onLoadCompleted(mPlayer.getDuration(), SystemClock.elapsedRealtime() - mLoadStartMs);
            }
            mLoadStartMs = -1;
        }
        for (Listener listener : mListeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // The stand-in player fails only while it opens the clip, before its renderers start.
        mLoadStartMs = -1;
        if (mInternalErrorListener != null) {
            mInternalErrorListener.onRendererInitializationError(e);
        }
        for (Listener listener : mListeners) {
            listener.onError(e);
        }
    }
}
