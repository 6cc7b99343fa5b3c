package com.eldavex.coach.pages;

import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.exoplayer.ExoPlayer;
import com.eldavex.coach.R;
import com.eldavex.network.models.FilmExchangeGame;
import com.eldavex.network.models.User;
import com.eldavex.network.models.VideoTranscodeProfile;
import com.eldavex.utils.KOIResourceUtils;

/**
 * Tablet dialog that plays a film exchange game, with the action of the phone screen
 * (FilmExchangeRawFilmActivity): remove the game when the current team added it, else copy it to
 * the current team once. The listener does the removal and the copy after the user confirms, and
 * is told when the dialog shows and goes away. The game is set through newInstance only.
 */
public class FilmExchangeVideoDialogFragment extends VideoDialogFragment {

    public interface DialogListener {
        void onDialogShow();
        void onDialogDismiss();
        void onRemoveGame();
        void onCopyGame();
    }

    private ImageView mActionIV;
    private TextView mActionTV;

    private FilmExchangeGame mGame;
    private DialogListener mListener;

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
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mActionIV = ButterKnife.findById(rootView, R.id.action);
        mActionTV = ButterKnife.findById(rootView, R.id.action_text);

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
        return rootView;
    }

    @Override protected int getContentViewRes() {
        return R.layout.f_film_exchange_video_dialog;
    }

    /**
     * As on the phone screen, the last profile with status 4 and a URL is played.
     */
    @Override protected Uri getContentUri() {
        Uri contentUri = null;
        for (VideoTranscodeProfile profile : mGame.video.videoTranscodeProfiles) {
            if (profile.status == 4 && !TextUtils.isEmpty(profile.videoUrl)) {
                contentUri = Uri.parse(profile.videoUrl);
            }
        }
        return contentUri;
    }

    @Override public void onStart() {
        super.onStart();
        mListener.onDialogShow();
    }

    /**
     * The window takes the size of resize, not the fixed 16:9 one VideoDialogFragment gives it.
     */
    @Override public void onResume() {
        super.onResume();
        resize();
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

    /**
     * The spinner is shown and hidden as in VideoDialogFragment, but the dialog stays open at the
     * end, so the game can still be copied or removed.
     */
    @Override public void onStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_ENDED) {
            mLoading.setVisibility(View.GONE);
        } else {
            super.onStateChanged(playWhenReady, playbackState);
        }
    }
}
