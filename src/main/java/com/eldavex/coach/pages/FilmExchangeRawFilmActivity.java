/*
 * Shows one game shared in a film exchange: its score header and notes, a video player over a
 * telestration surface, and one action that either removes the film or copies it to the current
 * team. onCreate reads the game and exchange from preferences, fills the header, picks a playable
 * video URL and finishes early when there is none, then fetches notes through loadGame. The player
 * is built in preparePlayer, reached in this class only from onAudioCapabilitiesChanged, and torn
 * down in releasePlayer, which keeps a position that the next preparePlayer seeks back to.
 * onStateChanged wires the controller to the player on the first ready state, and mIsPrepared
 * limits that to once until onPause or surfaceDestroyed clears it.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.util.Util;
import com.eldavex.Config;
import com.eldavex.coach.R;
import com.eldavex.network.apis.DataHelper;
import com.eldavex.network.apis.FilmExchangeGameAPI;
import com.eldavex.network.apis.GamesAPI;
import com.eldavex.network.models.CopyFilmExchangeRequest;
import com.eldavex.network.models.FilmExchange;
import com.eldavex.network.models.FilmExchangeErrorResponse;
import com.eldavex.network.models.FilmExchangeGame;
import com.eldavex.network.models.Game;
import com.eldavex.network.models.NoteData;
import com.eldavex.network.models.User;
import com.eldavex.network.models.VideoTranscodeProfile;
import com.eldavex.player.EventLogger;
import com.eldavex.player.ExtractorRendererBuilder;
import com.eldavex.player.Player;
import com.eldavex.utils.KOIGeneralConstants;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOIDateUtils;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;
import com.eldavex.utils.events.CopyFilmEvent;
import com.eldavex.utils.events.RemoveFilmEvent;
import com.eldavex.widgets.TelestrationLayout;
import com.eldavex.widgets.TelestrationView;
import com.eldavex.widgets.VideoControllerView;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as its own listener for the surface, the player, audio capabilities, clicks and the
 * controller, so all of these callbacks work on the same fields. Several controller callbacks are
 * empty, and onCreate switches telestration editing and sharing off on the controller.
 */
public class FilmExchangeRawFilmActivity extends AbsBaseActivity implements SurfaceHolder.Callback,
        Player.Listener, AudioCapabilitiesReceiver.Listener, View.OnClickListener,
        VideoControllerView.VideoControllerListener,
        VideoControllerView.OnTelestrationListener {

    @SuppressWarnings("FieldCanBeLocal")
    private static final String TAG = KOILogUtils.makeLogTag(FilmExchangeRawFilmActivity.class);

    /**
     * Passed to Util.getUserAgent to build the user agent for video requests.
     */
    private static final String PLAYER_NAME = "ExoPlayer";
    /**
     * Intent key written by callMe and read in onCreate.
     */
    public static final String EXTRA_FILM_EXCHANGE_ID = "film_exchange_id";
    /**
     * Milliseconds, the unit Animation.setDuration takes, for both the fade-in and the fade-out
     * animation.
     */
    private static final int FADE_TIME = 220;

    @Bind(R.id.main_content)
    public LinearLayout mMainContent;
    @Bind(R.id.section_body)
    public RelativeLayout mSectionBody;
    @Bind(R.id.status)
    public TextView mStatusView;
    @Bind(R.id.debug)
    public TextView mDebugTextView;
    @Bind(R.id.tel_canvas)
    public TelestrationView mSurface;
    @Bind(R.id.tel_layout)
    public TelestrationLayout mTelestrationLayout;
    @Bind(R.id.tel_container)
    public RelativeLayout mSurfaceContainer;
    @Bind(R.id.loading)
    public ProgressBar mLoading;
    @Bind(R.id.play_date)
    TextView mPlayDateTextView;
    @Bind(R.id.home_team)
    public TextView mHomeTeamTextView;
    @Bind(R.id.home_team_score)
    public TextView mHomeTeamScore;
    @Bind(R.id.home_win)
    public ImageView mHomeTeamWin;
    @Bind(R.id.home_team_division)
    public TextView mHomeTeamDivisionTextView;
    @Bind(R.id.away_team)
    public TextView mAwayTeamTextView;
    @Bind(R.id.away_team_score)
    public TextView mAwayTeamScore;
    @Bind(R.id.away_win)
    public ImageView mAwayWin;
    @Bind(R.id.away_team_division)
    public TextView mAwayTeamDivisionTextView;
    @Bind(R.id.source)
    public TextView mSourceTextView;
    @Bind(R.id.notes_layout)
    public LinearLayout mNotesLayout;
    @Bind(R.id.action_layout)
    public LinearLayout mActionLayout;
    @Bind(R.id.action)
    public ImageView mActionIV;
    @Bind(R.id.action_text)
    public TextView mActionTV;
    @Bind(R.id.button_line)
    public View mButtonLine;

    private String mFilmExchangeId;
    private FilmExchange mFilmExchange;
    private FilmExchangeGame mGame;
    /**
     * Set once in onCreate from the chosen transcode profile and read by getRendererBuilder for
     * every new player.
     */
    private Uri mContentUri;
    private EventLogger eventLogger;

    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private AudioCapabilities audioCapabilities;

    private Animation mFadeInAnimation;
    private Animation mFadeOutAnimation;
    private Player mPlayer;
    /**
     * True once the controller has been wired to the current player on its first ready state. It
     * is cleared in onPause and surfaceDestroyed so that the next ready state wires it again.
     */
    private boolean mIsPrepared;
    private VideoControllerView mControllerView;
    /**
     * Resume point kept across player rebuilds: releasePlayer writes it and preparePlayer seeks a
     * new player to it.
     */
    private long mPlayerPosition;
    /**
     * Set when a player is new or has reported an error, so that the next preparePlayer call runs
     * prepare on it and then clears the flag.
     */
    private boolean mPlayerNeedsPrepare;

    public interface FilmExchangeFilmRemoveListener {
        void removeFilm(String filmExchangeFilmId);
    }

    /*
     * Static Methods
     */
    public static void callMe(Context context, String filmExchangeId) {
        // Only the exchange id travels in the intent. onCreate takes the game and the exchange
        // from the preference keys pref_film_exchange_game and pref_film_exchange, so a caller
        // must have stored both before starting this screen.
        Intent i = new Intent(context, FilmExchangeRawFilmActivity.class);
        i.putExtra(EXTRA_FILM_EXCHANGE_ID, filmExchangeId);
        context.startActivity(i);
    }

    /*
     * Activity LifeCycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_film_exchange_video);
        ButterKnife.bind(this);
        mFilmExchangeId = getIntent().getStringExtra(EXTRA_FILM_EXCHANGE_ID);
        mGame = KOIPreference.get("pref_film_exchange_game", FilmExchangeGame.class);
        mFilmExchange = KOIPreference.get("pref_film_exchange", FilmExchange.class);

        // Scores count only when both teams have one. Otherwise both teams show a dash and neither
        // win icon is visible.
        boolean isScoreAvailable = false;
        if (mGame.homeTeam.score != null && mGame.awayTeam.score != null) {
            isScoreAvailable = true;
        }

        mPlayDateTextView.setText(KOIDateUtils.convertDate(mGame.datePlayed));
        mHomeTeamTextView.setText(mGame.homeTeam.name);
        mAwayTeamTextView.setText(mGame.awayTeam.name);
        mHomeTeamScore.setText(isScoreAvailable ? mGame.homeTeam.score.toString() : "-");
        mAwayTeamScore.setText(isScoreAvailable ? mGame.awayTeam.score.toString() : "-");

        // Home wins when its score is greater. Unequal scores that are not home-greater mean away
        // wins. For 3 to 1 the home icon shows, for 1 to 3 the away icon, and a tie such as 2 to 2
        // falls to the last branch. equals compares the boxed values by content.
        if (isScoreAvailable && mGame.homeTeam.score > mGame.awayTeam.score) {
            mHomeTeamWin.setVisibility(View.VISIBLE);
            mAwayWin.setVisibility(View.INVISIBLE);
        } else if (isScoreAvailable && !mGame.homeTeam.score.equals(mGame.awayTeam.score)) {
            mHomeTeamWin.setVisibility(View.INVISIBLE);
            mAwayWin.setVisibility(View.VISIBLE);
        } else {
            mHomeTeamWin.setVisibility(View.INVISIBLE);
            mAwayWin.setVisibility(View.INVISIBLE);
        }

        mHomeTeamDivisionTextView.setText(mGame.getHomeDivision());
        mAwayTeamDivisionTextView.setText(mGame.getAwayDivision());

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSourceTextView.setText(getString(R.string.added_by, mGame.addedByUser.getFullName(true)));

        // The action depends on who added the game. The current user's team can remove it, a game
        // from another team that is already copied shows a gray copied state, and any other game
        // offers copy. The click handler repeats the same team check, so both places must change
        // together.
        if (mGame.addedByTeam.id.equals(User.getCurrentUser().currentRole.teamId)) {
            mActionIV.setImageResource(R.drawable.ic_trash_trimmed);
            mActionIV.setColorFilter(Color.argb(255, 255, 0, 0));
            mActionTV.setText(R.string.remove);
            mActionTV.setTextColor(KOIResourceUtils.getColor(R.color.red));
        } else if (mGame.copiedGame) {
            mActionIV.setImageResource(R.drawable.ic_copied);
            mActionIV.setColorFilter(KOIResourceUtils.getColor(R.color.gray));
            mActionTV.setTextColor(KOIResourceUtils.getColor(R.color.gray));
            mActionTV.setText(R.string.copied);
        } else {
            mActionIV.setImageResource(R.drawable.ic_copy);
            mActionIV.setColorFilter(KOIResourceUtils.getColor(R.color.eldavex_blood_orange));
            mActionTV.setText(R.string.copy);
            mActionTV.setTextColor(KOIResourceUtils.getColor(R.color.eldavex_blood_orange));
        }

        // Clicks follow the same three states; in the copied state neither branch runs, so the
        // click does nothing. Because of autoDismiss(false), the dialogs close only through the
        // explicit dismiss calls in their callbacks. cancelable(false) stops them from closing on
        // back press or an outside touch.
        mActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGame.addedByTeam.id.equals(User.getCurrentUser().currentRole.teamId)) {
                    MaterialDialog dialog = new MaterialDialog.Builder(FilmExchangeRawFilmActivity.this)
                            .title(R.string.remove_game)
                            .content(R.string.remove_film_description)
                            .positiveText(R.string.remove)
                            .negativeText(R.string.action_cancel)
                            .autoDismiss(false)
                            .cancelable(false)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // The film id is sent as a string; after a successful delete,
                                    // removeFilm passes mGame.idFilmExchangeFilm to
                                    // RemoveFilmEvent as it is.
                                    removeFilm(mFilmExchange.getId(), mGame.idFilmExchangeFilm.toString());
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .build();
                    dialog.show();
                } else if (!mGame.copiedGame) {
                    MaterialDialog copyDialog = new MaterialDialog.Builder(FilmExchangeRawFilmActivity.this)
                            .title(R.string.copy_dialog_title)
                            .content(mGame.scoutingGame ? R.string.copy_dialog_content_scouting : R.string.copy_dialog_content_regular)
                            .positiveText(R.string.copy)
                            .negativeText(R.string.action_cancel)
                            .autoDismiss(false)
                            .cancelable(false)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    copyFilm();
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .build();
                    copyDialog.show();
                }
            }
        });

        String fetchUrl = null;
        // With no video object the screen closes at once. The return skips the player and layout
        // setup below, which would otherwise run on an activity that is already finishing.
        if (mGame.video == null) {
            KOIToastUtils.toast(this, R.string.video_unavailable);
            finish();
            return;
        }

        // Keeps the last profile whose status is 4 and whose URL is not empty, because the loop
        // does not stop at a match; with two such profiles, the later one in the list wins.
        for (VideoTranscodeProfile profile : mGame.video.videoTranscodeProfiles) {
            if (profile.status == 4 && !TextUtils.isEmpty(profile.videoUrl)) {
                fetchUrl = profile.videoUrl;
            }
        }

        // An empty profile list, or one with no usable profile, leaves fetchUrl null, and the
        // screen closes with the same message as a missing video.
        if (TextUtils.isEmpty(fetchUrl)) {
            KOIToastUtils.toast(this, R.string.video_unavailable);
            finish();
            return;
        } else {
            mContentUri = Uri.parse(fetchUrl);
        }

        // Fade-out goes from full opacity to none over FADE_TIME; the fade-in built below is the
        // reverse.
        mFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        mFadeOutAnimation.setDuration(FADE_TIME);
        mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        mFadeInAnimation.setDuration(FADE_TIME);
        mFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Telestration editing and sharing are switched off on this controller, and the matching
        // callbacks further down are empty.
        mControllerView = new VideoControllerView(this, false, true, this, true);
        mControllerView.setTelestrationEditPermission(false);
        mControllerView.setSharingPermission(false);

        // Status and debug text are visible only in debuggable builds; onStateChanged and
        // playVideo still write to them in other builds.
        mStatusView.setVisibility(Config.DEBUGGABLE ? View.VISIBLE : View.GONE);
        mDebugTextView.setVisibility(Config.DEBUGGABLE ? View.VISIBLE : View.GONE);


        // Registered in onResume and unregistered in onPause; its callback is the path that builds
        // the player.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(getApplicationContext(), this);

        /*
        Surface Add
         */
        SurfaceHolder surfaceHolder = mSurface.getHolder();
        // With these callbacks, the player gets the drawing surface as it is created and loses it
        // before it is destroyed.
        surfaceHolder.addCallback(FilmExchangeRawFilmActivity.this);

        mSurfaceContainer.setOnClickListener(this);

        mTelestrationLayout.init();

        // onConfigurationChanged is called by hand so that the first layout gets the same toolbar,
        // background and video sizing as a later rotation. setRawVideo is applied before that
        // call.
        final Configuration configuration = getResources().getConfiguration();
        mTelestrationLayout.setRawVideo(true);
        onConfigurationChanged(configuration);
        // Notes load asynchronously, and the callback may finish the activity if the game is not
        // found or the request fails.
        loadGame(mGame.id);
    }

    @Override
    protected void setOrientation() {

    }

    @Override
    public void logScreen() {
    }   //we are not doing anything here

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister call in onPause.
        audioCapabilitiesReceiver.register();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Order matters here: stopVideo still needs the player in order to pause it, and
        // releasePlayer then saves the position and drops the player. Any exception from
        // unregister is printed and ignored. mIsPrepared is cleared so that the next ready state
        // wires the controller again.
        stopVideo();
        releasePlayer();
        if (audioCapabilitiesReceiver != null) {
            try {
                audioCapabilitiesReceiver.unregister();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mIsPrepared = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releasePlayer does nothing when onPause has already set the player to null.
        releasePlayer();
    }

    // Internal methods

    private Player.RendererBuilder getRendererBuilder() {
        // Builds an MP4 extractor source for mContentUri, so every rebuilt player streams the same
        // URL.
        String userAgent = Util.getUserAgent(this, PLAYER_NAME);
        return new ExtractorRendererBuilder(this, userAgent, mContentUri, new Mp4Extractor());
    }

    private void preparePlayer() {
        // A new player is made only when none exists. It gets this activity and a fresh event
        // logger as listeners and seeks to the saved position before prepare. An existing player
        // is prepared again only after onError has set the flag. In both cases the surface is
        // attached and playWhenReady stays false, so playback starts from onStateChanged, not
        // here.
        if (mPlayer == null) {
            mPlayer = new Player(getRendererBuilder());
            mPlayer.addListener(this);
            mPlayer.seekTo(mPlayerPosition);
            mPlayerNeedsPrepare = true;
            eventLogger = new EventLogger();
            eventLogger.startSession();
            mPlayer.addListener(eventLogger);
            mPlayer.setInfoListener(eventLogger);
            mPlayer.setInternalErrorListener(eventLogger);
        }
        if (mPlayerNeedsPrepare) {
            mPlayer.prepare();
            mPlayerNeedsPrepare = false;
        }

        mPlayer.setSurface(mSurface.getHolder().getSurface());
        mPlayer.setPlayWhenReady(false);
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            // Saves the position minus 10, floored at 0, so playback resumes slightly before where
            // it stopped: 5000 becomes 4990 and 7 becomes 0.
            mPlayerPosition = mPlayer.getCurrentPosition();
            mPlayerPosition = mPlayerPosition > 10 ? mPlayerPosition - 10 : 0;
            mPlayer.release();
            mPlayer = null;
            // preparePlayer creates eventLogger together with each player, so eventLogger is set
            // whenever mPlayer is.
            eventLogger.endSession();
            eventLogger = null;
        }
    }
    // Implements Player.Listener.

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Ready state is cleared on every change and set again only in the ready case, so any
        // other state leaves the controller not ready.
        mControllerView.setReadyState(false);
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                break;
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                // Buffering shows the spinner, and while the spinner is visible, onClick will not
                // open the controller.
                mControllerView.setBuffering(true);
                mLoading.setVisibility(View.VISIBLE);
                break;
            case ExoPlayer.STATE_READY:
                text += "ready";
                mControllerView.setReadyState(true);
                mControllerView.setBuffering(false);
                mLoading.setVisibility(View.GONE);

                // The first ready state after a prepare hands the player's control to the
                // controller and anchors the controller to the video container. Later ready
                // states, for example after buffering, skip this block.
                if (!mIsPrepared) {
                    // Skip auto-start while the user has the controller paused; the controller is
                    // still wired to this player, so play acts on it.
                    if (mPlayer != null) {
                        mIsPrepared = true;
                        mControllerView.setMediaPlayer(mPlayer.getPlayerControl());
                        mControllerView.setEnabled(true);
                        mControllerView.setAnchorView(mSurfaceContainer);
                        if (!mControllerView.isPaused()) {
                            playVideo();
                        }
                    }
                }
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                // On ended, the controller is told playback is complete and any spinner left from
                // buffering is hidden.
                mControllerView.onCompletion();
                mLoading.setVisibility(View.GONE);
                break;
            default:
                text += "unknown";
                break;
        }
        mDebugTextView.setText(text);
    }

    @Override
    public void onError(Exception e) {
        // Flags the player for a new prepare on the next preparePlayer call and shows the
        // controller.
        mPlayerNeedsPrepare = true;
        mControllerView.show();
        KOIUtils.printStackTrace(e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
    }

    private void playVideo() {
        // Acts only after onStateChanged has wired the controller. It then shows the controller
        // and calls its doPauseResume, the only call in this class that can start playback.
        if (mIsPrepared) {
            mStatusView.setText("STARTED");
            mControllerView.show();
            mControllerView.doPauseResume();
        }
    }

    private void stopVideo() {
        // Pauses only a wired, playing player. The controller is hidden and its timers stopped
        // even when nothing was playing. The null check covers onPause running after onCreate
        // finished early, before the controller existed.
        if (mIsPrepared && mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.setPlayWhenReady(false);
        }
        if (mControllerView != null) {
            mControllerView.hide();
            mControllerView.pausePlayTimer();
            mControllerView.stopRefreshing();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        KOILogUtils.LOGD(TAG, "Callback: surfaceCreated");
        // A player built before the surface existed gets the surface now; with no player yet, only
        // the controller is shown.
        if (mPlayer != null) {
            mPlayer.setSurface(holder.getSurface());
        } else {
            mControllerView.show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        KOILogUtils.LOGD(TAG, "Callback: surfaceChanged");
        //Do nothing
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        KOILogUtils.LOGD(TAG, "Callback: surfaceDestroyed");
        if (mPlayer != null) {
            // Detaches the surface from the player before the surface goes away, and clears
            // mIsPrepared so that the next ready state wires the controller again.
            mPlayer.blockingClearSurface();
        }
        mIsPrepared = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Landscape hides the toolbar and the details section on a black background, leaving only
        // the video; portrait restores both.
        if (!isPortrait) {
            getActionBarToolbar().setVisibility(View.GONE);

            mMainContent.setBackgroundColor(KOIResourceUtils.getColor(R.color.black));
            mSectionBody.setVisibility(View.GONE);
        } else {
            getActionBarToolbar().setVisibility(View.VISIBLE);

            mMainContent.setBackgroundColor(KOIResourceUtils.getColor(R.color.light_gray));
            mSectionBody.setVisibility(View.VISIBLE);
        }

        mControllerView.setOrientation(isPortrait);

        int screenWidth = KOIResourceUtils.getScreenSize()[0];
        // Available height leaves out the status bar.
        int screeHeight = KOIResourceUtils.getScreenSize()[1] - KOIResourceUtils.getStatusBarHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTelestrationLayout.getLayoutParams();

        // Portrait always fills the width and takes the height from VIDEO_RATIO. Landscape fills
        // the width unless that height would overflow, in which case it fills the height and
        // derives the width. If the ratio were 0.5, a width of 2000 with 900 available gives 1000,
        // which is above 900, so the height becomes 900 and the width 1800.
        if (isPortrait) {
            layoutParams.width = screenWidth;
            layoutParams.height = (int) (screenWidth * KOIGeneralConstants.VIDEO_RATIO);
        } else {
            if (screenWidth * KOIGeneralConstants.VIDEO_RATIO > screeHeight) {
                layoutParams.width = (int) (screeHeight / KOIGeneralConstants.VIDEO_RATIO);
                layoutParams.height = screeHeight;
            } else {
                layoutParams.width = screenWidth;
                layoutParams.height = (int) (screenWidth * KOIGeneralConstants.VIDEO_RATIO);
            }
        }

        // The new size is set before the layout is told about the change.
        mTelestrationLayout.setLayoutParams(layoutParams);
        mTelestrationLayout.onConfigurationChanged(true);
    }

    @Override
    public void showTelestration(int duration) {

    }

    @Override
    public void hideTelestration() {

    }

    @Override
    public void toggleToolbar(boolean beginTelestration) {

    }

    @Override
    public void onVolumeChanged(boolean mute) {
        // Unmuting selects the first audio track; muting turns the audio track off.
        mPlayer.selectTrack(Player.TYPE_AUDIO, (mute) ? ExoPlayer.TRACK_DISABLED : ExoPlayer.TRACK_DEFAULT);
    }

    @Override
    public void onClick(View v) {
        // Tapping the video toggles the controller, but the controller will not open while the
        // loading spinner is visible.
        if (v.getId() == R.id.tel_container) {
            if (mControllerView.isShowing()) {
                mControllerView.hide();
            } else if (mLoading.getVisibility() != View.VISIBLE) {
                mControllerView.show();
            }
        }
    }

    @Override
    public void onShare() {

    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // The first call always counts as a change, because the stored capabilities start null and
        // equals(null) is false. Unchanged capabilities with a live player only mark it as
        // foreground. A change, or no player yet, rebuilds the player, and releasePlayer before
        // preparePlayer carries the position over.
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        if (mPlayer != null && !audioCapabilitiesChanged) {
            if (mPlayer != null) {
                mPlayer.setBackgrounded(false);
            }
        } else {
            this.audioCapabilities = audioCapabilities;
            releasePlayer();
            preparePlayer();
        }
    }

    private void removeFilm(String id, String idFilmExchangeFilm) {
        // Success posts RemoveFilmEvent, records the exchange id and name only when they are
        // non-empty, and leaves through onBackPressed. An error status and a network failure show
        // the same error toast and keep the screen open.
        FilmExchangeGameAPI.deleteFilmFromExchange(id, idFilmExchangeFilm).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    eventBus.post(new RemoveFilmEvent(mGame.idFilmExchangeFilm));
                    KOIToastUtils.toast(FilmExchangeRawFilmActivity.this,
                            KOIResourceUtils.getString(R.string.film_removed));

                    Map<String, Object> properties = new HashMap<>();
                    if (!TextUtils.isEmpty(mFilmExchange.getId())) {
                        properties.put("Film Exchange ID", mFilmExchange.getId());
                    }

                    if (!TextUtils.isEmpty(mFilmExchange.name)) {
                        properties.put("Film Exchange Name", mFilmExchange.name);
                    }
                    KOIAnalytics.getInstance().trackMap("Game Removed", properties);
                    onBackPressed();
                } else {
                    KOIToastUtils.toast(FilmExchangeRawFilmActivity.this, R.string.remove_film_error);
                    KOILogUtils.LOGD(TAG, response.code() + ": " + response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                KOIToastUtils.toast(FilmExchangeRawFilmActivity.this, R.string.remove_film_error);
                KOILogUtils.LOGD(TAG, "Fail: " + t.toString());
            }
        });
    }

    private void copyFilm() {
        // Copies the game to the current user's team. The exchange's conference, gender, sport and
        // association go as query values, and the adding team's id and name go in the request
        // body.
        HashMap<String, String> query = new HashMap<>();
        query.put("conference", mFilmExchange.conference);
        query.put("gender", mFilmExchange.gender);
        query.put("sportId", String.valueOf(mFilmExchange.sportId));
        query.put("sportsAssociation", mFilmExchange.sportsAssociation);
        CopyFilmExchangeRequest request = new CopyFilmExchangeRequest(mGame.addedByTeam.id, mGame.addedByTeam.name);
        GamesAPI.copyFilmExchangesToTeam(mGame.id,
                User.getCurrentUser().currentRole.teamId,
                request,
                query).enqueue(new retrofit2.Callback<FilmExchangeErrorResponse>() {
            @Override
            public void onResponse(Call<FilmExchangeErrorResponse> call, Response<FilmExchangeErrorResponse> response) {
                if (response.isSuccessful()) {
                    // Marking mGame as copied and switching the action to the copied look means
                    // later clicks on the action do nothing.
                    mGame.copiedGame = true;
                    mActionIV.setImageResource(R.drawable.ic_copied);
                    mActionIV.setColorFilter(KOIResourceUtils.getColor(R.color.gray));
                    mActionTV.setTextColor(KOIResourceUtils.getColor(R.color.gray));
                    mActionTV.setText(KOIResourceUtils.getString(R.string.copied));

                    eventBus.post(new CopyFilmEvent(true, null));
                    KOIToastUtils.toast(FilmExchangeRawFilmActivity.this, R.string.copy_confirmation);

                    Map<String, Object> properties = new HashMap<>();
                    if (!TextUtils.isEmpty(mFilmExchange.getId())) {
                        properties.put("Film Exchange ID", mFilmExchange.getId());
                    }
                    if (!TextUtils.isEmpty(mFilmExchange.name)) {
                        properties.put("Film Exchange Name", mFilmExchange.name);
                    }
                    KOIAnalytics.getInstance().trackMap("Game Copied", properties);
                } else {

                    // An error status is read through a converter from a newly built Retrofit, so
                    // the error body parses as FilmExchangeErrorResponse. When it parses, the
                    // screen closes and the server's user message goes out in CopyFilmEvent. A
                    // body that cannot be parsed shows the generic copy failure toast instead.
                    Retrofit retrofit = DataHelper.makeRetrofitWithAuthHeader();
                    Converter<ResponseBody, FilmExchangeErrorResponse> errorResponseConverter =
                            retrofit.responseBodyConverter(FilmExchangeErrorResponse.class, new Annotation[0]);

                    try {
                        FilmExchangeErrorResponse errorResponse = errorResponseConverter.convert(response.errorBody());
                        if (errorResponse != null) {
                            finish();
                            eventBus.post(new CopyFilmEvent(false, errorResponse.userMessage));
                        }
                    } catch (Exception ex) {
                        KOIUtils.printStackTrace(ex);
                        KOIToastUtils.toast(FilmExchangeRawFilmActivity.this, R.string.copy_fail);
                    }
                }
            }

            @Override
            public void onFailure(Call<FilmExchangeErrorResponse> call, Throwable t) {
                t.printStackTrace();
                KOIToastUtils.toast(FilmExchangeRawFilmActivity.this, R.string.copy_fail);
            }
        });
    }


    private void loadGame(Integer gameId) {
        GamesAPI.query(gameId).enqueue(new retrofit2.Callback<Game>() {
            @Override
            public void onResponse(Call<Game> call, Response<Game> response) {
                // Only the body is checked, not the status code. An error response has a null
                // body, so it is reported as game not found and the screen closes.
                Game game = response.body();
                if (game == null) {
                    KOIToastUtils.toast(FilmExchangeRawFilmActivity.this, R.string.game_not_found);
                    finish();
                } else {
                    String note = null;
                    // Notes come from the list under key "1", and only the first entry with
                    // noteTypeId 1 is considered. The break runs after that entry whether or not
                    // its content is blank, so a blank first note keeps the notes row hidden even
                    // if a later note has text.
                    List<NoteData> gameNotes = game.notes.get("1");
                    if (gameNotes != null) {
                        for (NoteData data : gameNotes) {
                            if (data.noteTypeId == 1) {
                                String content = data.content;
                                if (!TextUtils.isEmpty(content.trim())) {
                                    note = content;
                                    mNotesLayout.setVisibility(View.VISIBLE);
                                    final String finalNote = note;
                                    mNotesLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Tablets show the note in a dialog; other devices
                                            // open GameNotesActivity with it.
                                            if (KOIUtils.isTablet()) {
                                                new MaterialDialog.Builder(FilmExchangeRawFilmActivity.this)
                                                        .title(R.string.game_notes)
                                                        .content(finalNote)
                                                        .positiveText(R.string.action_ok)
                                                        .show();
                                            } else {
                                                GameNotesActivity.callMe(
                                                        FilmExchangeRawFilmActivity.this,
                                                        finalNote);
                                            }
                                        }
                                    });
                                }
                                break;
                            }
                        }
                        // The divider line is shown only together with a note.
                        if (note != null) {
                            mNotesLayout.setVisibility(View.VISIBLE);
                            mButtonLine.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Game> call, Throwable t) {
                // A network failure closes the screen after a generic error toast, the same
                // outcome as a missing game apart from the message.
                t.printStackTrace();
                KOIToastUtils.toast(getApplicationContext(),
                        KOIResourceUtils.getString(R.string.unknown_error));
                finish();
            }
        });
    }


}
