/*
 * Plays one MP4 from a URL in a dialog sized to the screen width. newInstance stores the URL in
 * the arguments; onCreateView reads it back, sets up a transparent surface and starts listening
 * for audio capability changes. onResume sizes the window and builds or resumes the player. The
 * surface callbacks attach and detach the output, and player state drives the loading spinner.
 * Pausing releases everything and dismisses the dialog, and reaching the end of the video also
 * dismisses it.
 */
package com.eldavex.coach.pages;

import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.util.Util;
import com.eldavex.coach.R;
import com.eldavex.player.EventLogger;
import com.eldavex.player.ExtractorRendererBuilder;
import com.eldavex.player.Player;
import com.eldavex.utils.KOIGeneralConstants;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIUtils;

public class VideoDialogFragment extends DialogFragment
    implements SurfaceHolder.Callback, Player.Listener, AudioCapabilitiesReceiver.Listener {

    /**
     * Share of the screen width the dialog takes; the height then follows from VIDEO_RATIO.
     */
    protected static final double DIALOG_WIDTH_PORTION = 0.95;
    private static final String EXTRAL_URL = "url";
    private static final String PLAYER_NAME = "ExoPlayer";

    @Bind(R.id.video) public SurfaceView mSurface;
    @Bind(R.id.loading) public ProgressBar mLoading;

    private Uri mContentUri;
    private Player  mPlayer;
    private AudioCapabilities audioCapabilities;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private EventLogger eventLogger;
    /**
     * True when the player must be prepared before use: set when the player is created and after
     * an error, cleared once prepare runs.
     */
    private boolean playerNeedsPrepare;



    public static VideoDialogFragment newInstance(String url) {
        VideoDialogFragment videoFragment = new VideoDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRAL_URL, url);
        videoFragment.setArguments(args);
        return videoFragment;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(getContentViewRes(), container, false);
        ButterKnife.bind(this, rootView);

        // Window features must be requested before the dialog's content is added, so this happens
        // during view creation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mContentUri = getContentUri();
        mSurface.setZOrderOnTop(true);
        SurfaceHolder surfaceHolder = mSurface.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(this);
        audioCapabilitiesReceiver =
            new AudioCapabilitiesReceiver(getActivity().getApplicationContext(), this);
        audioCapabilitiesReceiver.register();
        return rootView;
    }

    /**
     * The layout needs the video and loading views the binder fills.
     */
    protected int getContentViewRes() {
        return R.layout.f_video_dialog;
    }

    protected Uri getContentUri() {
        // Depends on the arguments set in newInstance; without them this throws.
        return Uri.parse(getArguments().getString(EXTRAL_URL));
    }

    @Override public void onResume() {
        super.onResume();
        // Example: if the first screen size entry is 1080, the width is (int)(0.95 × 1080) = 1026,
        // and the height is 1026 × VIDEO_RATIO, truncated.
        int width = (int) (DIALOG_WIDTH_PORTION * KOIResourceUtils.getScreenSize()[0]);
        int height = (int) (width * KOIGeneralConstants.VIDEO_RATIO);
        getDialog().getWindow().setLayout(width, height);
        // After onPause the player is null, so a resumed dialog rebuilds it.
        if (mPlayer == null) {
            preparePlayer();
        } else {
            mPlayer.setBackgrounded(false);
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Releasing here stops playback whenever the dialog is paused, and the dialog is then
        // dismissed.
        releasePlayer();
        if (audioCapabilitiesReceiver != null) {
            // Unregister failures are printed and ignored, so the pause still completes.
            try {
                audioCapabilitiesReceiver.unregister();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dismiss();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // A second release is harmless, because releasePlayer does nothing once mPlayer is null.
        releasePlayer();
    }

    @Override public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The surface can appear before or after the player exists; preparePlayer covers the other
        // order by setting the surface itself.
        if (mPlayer != null) {
            mPlayer.setSurface(surfaceHolder.getSurface());
        }
    }

    @Override public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (mPlayer != null) {
            mPlayer.blockingClearSurface();
        }
    }

    private Player.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(getActivity(), PLAYER_NAME);
        // Always pairs mContentUri with an MP4 extractor.
        return new ExtractorRendererBuilder(getActivity(), userAgent, mContentUri, new Mp4Extractor());
    }

    /**
     * Creates the player once, with this fragment and a fresh event logger as listeners. It then
     * prepares the player if flagged, binds the current surface and asks playback to start as soon
     * as it is ready. Later calls reuse the player and re-prepare it only after an error.
     */
    private void preparePlayer() {
        if (mPlayer == null) {
            mPlayer = new Player(getRendererBuilder());
            mPlayer.addListener(this);
            eventLogger = new EventLogger();
            eventLogger.startSession();
            playerNeedsPrepare = true;
            mPlayer.addListener(eventLogger);
            mPlayer.setInfoListener(eventLogger);
            mPlayer.setInternalErrorListener(eventLogger);
        }
        if (playerNeedsPrepare) {
            mPlayer.prepare();
            playerNeedsPrepare = false;
        }
        mPlayer.setSurface(mSurface.getHolder().getSurface());
        mPlayer.setPlayWhenReady(true);
    }

    @Override public void onStateChanged(boolean playWhenReady, int playbackState) {
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        // Buffering shows the spinner, ready hides it, and ended hides it and closes the dialog;
        // idle and preparing leave the spinner as it is.
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                mLoading.setVisibility(View.VISIBLE);
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                mLoading.setVisibility(View.GONE);
                dismiss();
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                break;
            case ExoPlayer.STATE_READY:
                text += "ready";
                mLoading.setVisibility(View.GONE);
                break;
            default:
                text += "unknown";
                break;
        }
    }

    @Override public void onError(Exception e) {
        KOIUtils.printStackTrace(e);
        // Marks the player for re-preparation on the next preparePlayer call; nothing is retried
        // here.
        playerNeedsPrepare = true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            // eventLogger is set whenever mPlayer is, because preparePlayer creates both together.
            eventLogger.endSession();
            eventLogger = null;
        }
    }

    @Override public void onAudioCapabilitiesChanged(
        AudioCapabilities audioCapabilities) {
        // On the first callback the stored capabilities are null, so equals is false and the
        // player is rebuilt. In general, a missing player or changed capabilities means a full
        // release and rebuild; otherwise the existing player is just taken out of the background.
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        if (mPlayer == null || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;
            releasePlayer();
            preparePlayer();
        } else if (mPlayer != null) {
            mPlayer.setBackgrounded(false);
        }
    }
}
