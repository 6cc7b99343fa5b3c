package com.eldavex.coach.pages;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.util.Util;
import com.eldavex.coach.R;
import com.eldavex.network.models.FilmExchangeGame;
import com.eldavex.network.models.User;
import com.eldavex.network.models.VideoTranscodeProfile;
import com.eldavex.player.EventLogger;
import com.eldavex.player.ExtractorRendererBuilder;
import com.eldavex.player.Player;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIUtils;

/**
 * Tablet dialog that plays a film exchange game, with the action of the phone screen
 * (FilmExchangeRawFilmActivity): remove the game when the current team added it, else copy it to
 * the current team once. The listener does the removal and the copy after the user confirms, and
 * is told when the dialog shows and goes away. The game is set through newInstance only.
 */
public class FilmExchangeVideoDialogFragment extends DialogFragment
    implements SurfaceHolder.Callback, Player.Listener, AudioCapabilitiesReceiver.Listener {

    private static final double DIALOG_WIDTH_PORTION = 0.95;
    private static final String PLAYER_NAME = "ExoPlayer";

    public interface DialogListener {
        void onDialogShow();
        void onDialogDismiss();
        void onRemoveGame();
        void onCopyGame();
    }

    private SurfaceView mSurface;
    private ProgressBar mLoading;
    private ImageView mActionIV;
    private TextView mActionTV;

    private FilmExchangeGame mGame;
    private DialogListener mListener;
    private Uri mContentUri;
    private Player mPlayer;
    private AudioCapabilities audioCapabilities;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private EventLogger eventLogger;
    private boolean playerNeedsPrepare;

    public static FilmExchangeVideoDialogFragment newInstance(FilmExchangeGame game) {
        FilmExchangeVideoDialogFragment dialogFragment = new FilmExchangeVideoDialogFragment();
        dialogFragment.mGame = game;
        return dialogFragment;
    }

    public void setListener(DialogListener listener) {
        mListener = listener;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_film_exchange_video_dialog, container, false);
        mSurface = ButterKnife.findById(rootView, R.id.video);
        mLoading = ButterKnife.findById(rootView, R.id.loading);
        mActionIV = ButterKnife.findById(rootView, R.id.action);
        mActionTV = ButterKnife.findById(rootView, R.id.action_text);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // As on the phone screen, the last profile with status 4 and a URL is played.
        for (VideoTranscodeProfile profile : mGame.video.videoTranscodeProfiles) {
            if (profile.status == 4 && !TextUtils.isEmpty(profile.videoUrl)) {
                mContentUri = Uri.parse(profile.videoUrl);
            }
        }

        final boolean isAddedByCurrentTeam = mGame.addedByTeam.id.equals(User.getCurrentUser().currentRole.teamId);
        if (isAddedByCurrentTeam) {
            mActionIV.setImageResource(R.drawable.ic_trash_trimmed);
            mActionIV.setColorFilter(Color.argb(255, 255, 0, 0));
            mActionTV.setText(R.string.remove);
            mActionTV.setTextColor(KOIResourceUtils.getColor(R.color.red));
        } else if (mGame.copiedGame) {
            onGameCopied();
        } else {
            mActionIV.setImageResource(R.drawable.ic_copy);
            mActionIV.setColorFilter(KOIResourceUtils.getColor(R.color.eldavex_blood_orange));
            mActionTV.setText(R.string.copy);
            mActionTV.setTextColor(KOIResourceUtils.getColor(R.color.eldavex_blood_orange));
        }

        rootView.findViewById(R.id.action_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAddedByCurrentTeam) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.remove_game)
                            .content(R.string.remove_film_description)
                            .positiveText(R.string.remove)
                            .negativeText(R.string.action_cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    mListener.onRemoveGame();
                                }
                            })
                            .show();
                } else if (!mGame.copiedGame) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.copy_dialog_title)
                            .content(mGame.scoutingGame ? R.string.copy_dialog_content_scouting : R.string.copy_dialog_content_regular)
                            .positiveText(R.string.copy)
                            .negativeText(R.string.action_cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    mListener.onCopyGame();
                                }
                            })
                            .show();
                }
            }
        });

        // The surface sits above the dialog's window with a transparent format, as in
        // VideoDialogFragment.
        mSurface.setZOrderOnTop(true);
        SurfaceHolder surfaceHolder = mSurface.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(this);
        audioCapabilitiesReceiver =
            new AudioCapabilitiesReceiver(getActivity().getApplicationContext(), this);
        audioCapabilitiesReceiver.register();
        return rootView;
    }

    @Override public void onStart() {
        super.onStart();
        mListener.onDialogShow();
    }

    @Override public void onResume() {
        super.onResume();
        resize();
        if (mPlayer == null) {
            preparePlayer();
        } else {
            mPlayer.setBackgrounded(false);
        }
    }

    /**
     * Releases the player and closes the dialog on every pause, as VideoDialogFragment does.
     */
    @Override public void onPause() {
        super.onPause();
        releasePlayer();
        if (audioCapabilitiesReceiver != null) {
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
        releasePlayer();
    }

    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mListener.onDialogDismiss();
    }

    /**
     * Sizes the dialog to 95% of the screen width in the current orientation, with the video at
     * 16:9 above the action row.
     */
    public void resize() {
        int width = (int) (DIALOG_WIDTH_PORTION * KOIResourceUtils.getScreenSize()[0]);
        mSurface.getLayoutParams().height = (int) (width * 0.5625);
        mSurface.requestLayout();
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the copied state; the action does nothing from then on.
     */
    public void onGameCopied() {
        mGame.copiedGame = true;
        mActionIV.setImageResource(R.drawable.ic_copied);
        mActionIV.setColorFilter(KOIResourceUtils.getColor(R.color.gray));
        mActionTV.setTextColor(KOIResourceUtils.getColor(R.color.gray));
        mActionTV.setText(R.string.copied);
    }

    @Override public void surfaceCreated(SurfaceHolder surfaceHolder) {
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
        return new ExtractorRendererBuilder(getActivity(), userAgent, mContentUri, new Mp4Extractor());
    }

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

    /**
     * The spinner shows while buffering. The dialog stays open at the end, so the game can still be
     * copied or removed.
     */
    @Override public void onStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                mLoading.setVisibility(View.VISIBLE);
                break;
            case ExoPlayer.STATE_READY:
            case ExoPlayer.STATE_ENDED:
                mLoading.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override public void onError(Exception e) {
        KOIUtils.printStackTrace(e);
        playerNeedsPrepare = true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            eventLogger.endSession();
            eventLogger = null;
        }
    }

    @Override public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        if (mPlayer == null || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;
            releasePlayer();
            preparePlayer();
        } else {
            mPlayer.setBackgrounded(false);
        }
    }
}
