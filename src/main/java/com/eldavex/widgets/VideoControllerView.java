/*
 * Builds an on-screen media controller that overlays a PlayerControl-driven video, with
 * play/pause, seek, skip, volume, share, fullscreen and telestration buttons. setAnchorView
 * inflates the layout through getControllerView and initControllerView, and the controller
 * attaches itself to the anchor. After that, show/hide fade it in and out. While playing, a Timer
 * task ticks every REFRESH_RATE ms to move the seek bar and to look for marker positions in
 * mMarkerMap. When it finds one, it posts messages to a MessageHandler, which pauses the video,
 * shows the telestration and schedules a resume. State flags shared between the timer thread and
 * the handler decide whether progress updates and marker detection run.
 */
package com.eldavex.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.exoplayer.util.PlayerControl;
import com.eldavex.Config;
import com.eldavex.R;
import com.eldavex.network.models.Glyph;
import com.eldavex.utils.FullscreenEvent;
import com.eldavex.utils.KOIBus;
import com.eldavex.utils.KOIGeneralConstants;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;
import com.eldavex.utils.events.TelestrationModeEvent;
import com.eldavex.utils.events.ToggleFamEvent;
import com.eldavex.utils.internal.BusProvider;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class VideoControllerView extends FrameLayout implements View.OnClickListener, View.OnTouchListener,
        KOIMarkerSeekBar.KOISeekBarListener {

    private static final String TAG = "VideoControllerView";

    /**
     * Height of the seek bar in dp, subtracted from the computed video height so the toolbar ends
     * where the seek bar starts.
     */
    private static final int SEEKBAR_HEIGHT = 48;
    /**
     * Zero is the sentinel timeout: show(0) keeps the controller up and schedules no fade-out.
     */
    private static final int DEFAULT_TIMEOUT = 0;
    /**
     * Period in ms of the refresh Timer task that updates progress and checks for markers.
     */
    private static final int REFRESH_RATE = 20;
    /**
     * The message codes, MessageHandler's switch and the senders (show, displayTelestration,
     * setProgress) must agree on these values.
     */
    private final static int FADE_OUT_MESSAGE = 1;
    private final static int PLAY_AFTER_MARKER_MESSAGE = 2;
    private final static int MARKER_MESSAGE = 3;
    private final static int UPDATE_TIME_MESSAGE = 4;
    /**
     * Delay in ms between pausing on a marker and the automatic resume.
     */
    private static final int MARKER_PAUSE_TIME = 3000;
    /**
     * Used as the skip step in both directions. A skip only happens when at least this many ms
     * remain on that side.
     */
    private static final int FAST_FORWARD_TIME = 3000;
    /**
     * Tolerance in ms around a marker time. The window is 71 ms wide, so with 20 ms ticks at
     * normal speed at least one tick normally lands inside it.
     */
    private static final int PAUSE_RANGE = 35;
    private static final int FADE_IN_TIME = 110;
    private static final int FADE_OUT_TIME = 220;
    protected KOIBus eventBus = new BusProvider().get();
    private PlayerControl mPlayer;
    private ViewGroup mAnchor;
    /**
     * Only applied when mFromXml is false, and in setOrientation, which shows the fast skip
     * buttons in landscape only when this is set.
     */
    private boolean mUseAdvancedForward;
    private boolean mIsShowing;
    private boolean mDragging;
    private boolean mIsFullscreenMode;
    /**
     * Set by onCompletion. The next toggle in doPauseResume then restarts from 0 instead of
     * pausing.
     */
    private boolean mIsPlayFinished;
    private boolean mIsPaused;
    private boolean mIsVolumeMuted;
    /**
     * Gate read by the timer task. setProgress runs on a tick only while this is true, so dragging
     * and pausing clear it.
     */
    private boolean mIsProgressUpdated;
    /**
     * Enables marker detection in the timer task. stopRefreshing and onStartTrackingTouch clear
     * it, so a caller has to call setReadyState(true) again.
     */
    private boolean mIsReadyState;
    /**
     * Makes the first ready tick fire the marker at time 0 regardless of the position. It is
     * consumed on that tick.
     */
    private boolean mIsMarkerAtBeginning;
    private boolean mIsRawVideo;
    private boolean mHasTelestrationEditPermission;
    private boolean mHasSharingPermission;
    private View mRoot;
    private ImageButton mTelestrationButton;
    private ImageButton mFastForwardButton;
    private ImageButton mSlowForwardButton;
    private ImageButton mFastRewindButton;
    private ImageButton mSlowRewindButton;
    private ImageButton mPauseButton;
    private ImageButton mShareButton;
    private ImageButton mVolumeButton;
    private ImageView mFullscreen;
    private TextView mPlayTeamNameView;
    private TextView mPlayTitleView;
    private TextView mEndTime;
    private TextView mCurrentTime;
    private KOIMarkerSeekBar mSeekBar;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private Timer mRefreshTimer;
    /**
     * Distinguishes the XML-inflated instance. initControllerView then leaves the skip buttons'
     * visibility as the layout defines it.
     */
    private boolean mFromXml;
    private Handler mPlayHandler;
    private Context mContext;
    /**
     * Time of the marker that fired last, or -1 for none. It keeps the same marker from firing on
     * every tick while the position is still inside its range.
     */
    private int mLastMarkerTime;
    private Animation mFadeOutAnimation;
    private Animation mFadeInAnimation;
    private String mPlayDesc;
    private String mPlayTitle;
    private OnTelestrationListener mOnTelestrationListener;
    private TimerTask mRefreshTimerTask;
    /**
     * Keys are marker positions in ms, compared against the player's current position. Values are
     * the glyphs to draw for that marker.
     */
    private Map<Integer, List<Glyph>> mMarkerMap;
    private boolean mIsPreviewLandscape;
    private boolean mIsDialogFragment;

    /**
     * XML constructor: advanced forward on and sharing allowed by default. The dialog flag, title
     * and description keep their defaults.
     */
    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRoot = null;
        mContext = context;
        mUseAdvancedForward = true;
        mFromXml = true;
        mLastMarkerTime = -1;
        mHasSharingPermission = true;
        KOILogUtils.LOGI(TAG, "VideoControllerView");
    }

    /**
     * Convenience constructor with an empty title and description.
     */
    public VideoControllerView(Context context, boolean useAdvancedForward, boolean isRawVideo,
            OnTelestrationListener onTelestrationListener, boolean hasSharingPermission) {
        this(context, useAdvancedForward, isRawVideo, "", "", onTelestrationListener, hasSharingPermission);
    }

    /**
     * The dialog flag is set after delegating, but before setAnchorView. That is where it picks
     * the dialog layout.
     */
    public VideoControllerView(Context context, boolean useAdvancedForward, boolean isRawVideo,
            OnTelestrationListener onTelestrationListener, boolean isDialogFragment, boolean hasSharingPermission) {
        this(context, useAdvancedForward, isRawVideo, "", "", onTelestrationListener, hasSharingPermission);
        mIsDialogFragment = isDialogFragment;
    }

    /**
     * Stores configuration only. Nothing is inflated until setAnchorView is called.
     */
    public VideoControllerView(Context context, boolean useAdvancedForward, boolean isRawVideo, String playTitle,
            String playDesc, OnTelestrationListener onTelestrationListener, boolean hasSharingPermission) {
        super(context);
        mContext = context;
        mUseAdvancedForward = useAdvancedForward;
        mIsRawVideo = isRawVideo;
        mPlayTitle = playTitle;
        mPlayDesc = playDesc;
        mOnTelestrationListener = onTelestrationListener;
        mHasSharingPermission = hasSharingPermission;
        KOILogUtils.LOGI(TAG, "VideoControllerView");
    }

    /**
     * Returns false so touches handed to this listener still reach the view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * If the layout is already inflated, the seek bar range follows the new player's duration.
     * Otherwise initControllerView applies it later from mPlayer.
     */
    public void setMediaPlayer(PlayerControl player) {
        mPlayer = player;
        if (mSeekBar != null) {
            mSeekBar.setMax(player.getDuration());
        }
        updatePauseButton();
    }

    /**
     * Must be called before show or hide does anything, since both check mAnchor.
     */
    public void setAnchorView(ViewGroup view) {
        mAnchor = view;

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Clears any earlier inflated controller so repeated calls do not stack layouts.
        removeAllViews();
        View v = getControllerView();

        addView(v, frameParams);
    }

    /**
     * The controller_layout id that onClick handles as "tap outside the buttons" is expected on
     * this root, because the root gets this class as its click listener.
     */
    private View getControllerView() {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The dialog layout places the toolbar in a RelativeLayout, so setOrientation must cast
        // its layout params to match.
        if (mIsDialogFragment) {
            mRoot = inflate.inflate(R.layout.media_controller_for_dialogfragment, null);
        } else {
            mRoot = inflate.inflate(R.layout.media_controller, null);
        }

        mRoot.setOnClickListener(this);

        initControllerView(mRoot);
        return mRoot;
    }

    public void setTelestrationEditPermission(boolean hasPermission) {
        mHasTelestrationEditPermission = hasPermission;
    }

    public void setSharingPermission(boolean hasPermission) {
        mHasSharingPermission = hasPermission;
    }

    /**
     * Wires up every widget and fades, sets sizes for the current orientation and attaches the
     * controller to the anchor in a hidden state.
     */
    private void initControllerView(View root) {
        mFadeInAnimation = new AlphaAnimation(0f, 1f);
        mFadeInAnimation.setDuration(FADE_IN_TIME);
        mFadeOutAnimation = new AlphaAnimation(1f, 0f);
        mFadeOutAnimation.setDuration(FADE_OUT_TIME);
        // The view becomes INVISIBLE only when the fade-out finishes, so the animation stays
        // visible while it plays.
        mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // do nothing.
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing.
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(INVISIBLE);
            }
        });
        // Created on the thread running this method, so every MessageHandler case runs on that
        // thread, including the ones that timer ticks trigger.
        mPlayHandler = new MessageHandler(this);
        mTelestrationButton = (ImageButton) ButterKnife.findById(root, R.id.telestration);
        if (mTelestrationButton != null) {
            mTelestrationButton.setVisibility(showTelestrationButton() ? VISIBLE : GONE);
            mTelestrationButton.setOnClickListener(this);
        }

        mPauseButton = (ImageButton) ButterKnife.findById(root, R.id.pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(this);
        }

        mSlowForwardButton = (ImageButton) ButterKnife.findById(root, R.id.slow_forward);
        // The skip buttons' visibility is later reset by setOrientation whenever the root exists.
        if (mSlowForwardButton != null && !mFromXml) {
            mSlowForwardButton.setVisibility(mUseAdvancedForward ? VISIBLE : GONE);
        }

        mSlowRewindButton = (ImageButton) ButterKnife.findById(root, R.id.slow_rewind);
        if (mSlowRewindButton != null && !mFromXml) {
            mSlowRewindButton.setVisibility(mUseAdvancedForward ? VISIBLE : GONE);
        }

        mFastForwardButton = (ImageButton) ButterKnife.findById(root, R.id.fast_forward);
        if (mFastForwardButton != null) {
            if (!mFromXml) {
                mFastForwardButton.setVisibility(mUseAdvancedForward ? VISIBLE : GONE);
            }
            mFastForwardButton.setOnClickListener(this);
        }

        mFastRewindButton = (ImageButton) ButterKnife.findById(root, R.id.fast_rewind);
        if (mFastRewindButton != null) {
            if (!mFromXml) {
                mFastRewindButton.setVisibility(mUseAdvancedForward ? VISIBLE : GONE);
            }
            mFastRewindButton.setOnClickListener(this);
        }

        mShareButton = (ImageButton) ButterKnife.findById(root, R.id.share);
        if (mShareButton != null) {
            mShareButton.setOnClickListener(this);
            // The share button is shown or hidden by the permission passed in at construction time
            // or set before inflation.
            mShareButton.setVisibility(mHasSharingPermission ? TextView.VISIBLE : TextView.GONE);
        }

        mVolumeButton = (ImageButton) ButterKnife.findById(root, R.id.volume);
        if (mVolumeButton != null) {
            mVolumeButton.setOnClickListener(this);
        }
        mSeekBar = (KOIMarkerSeekBar) ButterKnife.findById(root, R.id.progress);
        // The seek bar is told the video is raw before the listener and max are set.
        mSeekBar.setRawVideo(mIsRawVideo);
        if (mSeekBar != null) {
            mSeekBar.setKOISeekBarListener(this);
            if (mPlayer != null) {
                mSeekBar.setMax(mPlayer.getDuration());
            }

        }

        mPlayTeamNameView = (TextView) ButterKnife.findById(root, R.id.play_team_name);
        mPlayTeamNameView.setText(mPlayDesc);
        mPlayTitleView = (TextView) ButterKnife.findById(root, R.id.play_title);
        mPlayTitleView.setText(mPlayTitle);

        mEndTime = (TextView) ButterKnife.findById(root, R.id.time);
        mCurrentTime = (TextView) ButterKnife.findById(root, R.id.time_current);
        mFullscreen = (ImageView) ButterKnife.findById(root, R.id.fullscreen);
        mFullscreen.setOnClickListener(this);

        boolean shouldBeVisible = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        // Shown only on a tablet in landscape. setOrientation applies a stricter rule that also
        // excludes raw video.
        mFullscreen.setVisibility((!KOIUtils.isTablet() || !shouldBeVisible) ? View.GONE : View.VISIBLE);

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        // Sizes the toolbar, sets button visibility and queues marker drawing for the current
        // orientation, now that mRoot exists.
        setOrientation(isPortrait());

        LayoutParams options = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // Added only when it has no parent yet, so an XML-inflated instance is not added twice. It
        // starts INVISIBLE until show() is called.
        if (mAnchor != null && getParent() == null) {
            mAnchor.addView(this, options);
            this.setVisibility(INVISIBLE);
        }
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Disables pause and skip when the player reports it cannot do them. It only ever disables;
     * setEnabled re-runs it to undo an enable.
     */
    private void disableUnsupportedButtons() {
        if (mPlayer == null) {
            return;
        }
        try {
            if (mPauseButton != null && !mPlayer.canPause()) {
                mPauseButton.setEnabled(false);
            }
            if (mFastRewindButton != null && !mPlayer.canSeekBackward()) {
                mFastRewindButton.setEnabled(false);
            }
            if (mFastForwardButton != null && !mPlayer.canSeekForward()) {
                mFastForwardButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
            // The player lacks the canPause/canSeek methods; the buttons stay as they are.
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
     * buffering.
     */
    public void setBuffering(boolean buffering) {
        if (mPauseButton != null) {
            mPauseButton.setVisibility(buffering ? INVISIBLE : VISIBLE);
        }
    }

    public void setReadyState(boolean isReadyState) {
        mIsReadyState = isReadyState;
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    /**
     * Show the controller on screen. It will go away automatically after
     * 'timeout' milliseconds of inactivity.
     *
     * @param timeout The timeout in milliseconds. Use 0 to show the controller
     *        until hide() is called.
     */
    public void show(int timeout) {
        KOILogUtils.LOGD("KOI", "SHOWING!");
        // The fade-in only runs on a hidden-to-shown transition. Calls while already shown just
        // refresh the pause icon and the timeout.
        if (!mIsShowing && mAnchor != null) {
            setProgress();
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            disableUnsupportedButtons();

            this.setVisibility(VISIBLE);

            startAnimation(mFadeInAnimation);
            // Stops a running fade-out whose end listener would otherwise make the view INVISIBLE
            // right after this show.
            mFadeOutAnimation.cancel();
            mFadeOutAnimation.reset();
            mIsShowing = true;

        }
        if (!mIsPlayFinished) {
            updatePauseButton();
        }
        // A non-zero timeout replaces any pending auto-hide, so the controller hides timeout ms
        // after the latest show call.
        if (timeout != DEFAULT_TIMEOUT && mPlayHandler != null) {
            Message msg = mPlayHandler.obtainMessage(FADE_OUT_MESSAGE);
            mPlayHandler.removeMessages(FADE_OUT_MESSAGE);
            mPlayHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * mIsShowing drops at once, but the view stays visible until the fade-out listener sets
     * INVISIBLE.
     */
    public void hide() {
        if (mAnchor != null) {
            try {
                mFadeInAnimation.cancel();
                mFadeInAnimation.reset();
                startAnimation(mFadeOutAnimation);
                if (mPlayHandler != null) {
                    mPlayHandler.removeMessages(FADE_OUT_MESSAGE);
                }
            } catch (IllegalArgumentException ex) {
                KOILogUtils.LOGW("MediaController", "already removed");
            }
            // Cleared even when the animation threw, so the next show() runs its full fade-in
            // path.
            mIsShowing = false;

        }
    }

    /**
     * Examples: 3725000 ms gives 3725 s, so hours 1, minutes 2, seconds 5 and "1:02:05"; 65000 ms
     * gives "01:05", because hours are left out when zero.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends to the shared builder, so it is emptied first to return only this
        // call's text.
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Moves the seek bar to the player position unless the user is dragging, and returns that
     * position, or 0 when skipped. Timer ticks call it as well.
     */
    private int setProgress() {
        int position = 0;
        if (mPlayer != null && !mDragging) {
            position = mPlayer.getCurrentPosition();
            int duration = mPlayer.getDuration();
            if (mSeekBar != null) {
                if (duration > 0) {
                    mSeekBar.setProgress(position);
                }
            }
            if (mPlayHandler != null) {
                // The time labels are updated through the handler rather than here, since this can
                // run on the Timer thread.
                mPlayHandler.sendEmptyMessage(UPDATE_TIME_MESSAGE);
            }
        }
        return position;

    }

    /**
     * Any touch on the controller re-shows it with no timeout and consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        show();
        return true;
    }

    /**
     * Needs an inflated root, a pause button and a player. While playing it also clears marker
     * highlights, because a marker is no longer being paused on.
     */
    public void updatePauseButton() {
        if (mRoot == null || mPauseButton == null || mPlayer == null) {
            return;
        }
        int img;
        if (mPlayer.isPlaying()) {
            resetMarkerBackground();
            img = R.drawable.ic_pause;
        } else {
            img = R.drawable.ic_play;
        }
        try {
            mPauseButton.setImageResource(img);
        } catch (Exception e) {
            // ignored
        }
    }

    public void setIsPreviewLandscape(boolean isPreviewLandscape) {
        mIsPreviewLandscape = isPreviewLandscape;
    }

    /**
     * Toggle in three ways: a finished video restarts from 0, a playing one pauses and stops the
     * refresh timer, and a stopped one starts and restarts the timer.
     */
    public void doPauseResume() {
        if (mPlayer == null) {
            return;
        }

        if (mPlayer.isPlaying()) {
            // After completion, the player still reporting playing means replay. The marker memory
            // is reset so earlier markers fire again.
            if (mIsPlayFinished) {
                mIsPaused = false;
                mIsProgressUpdated = true;
                mLastMarkerTime = -1;
                mIsPlayFinished = false;
                mPlayer.seekTo(0);
            } else {
                // Pausing stops the refresh timer, which ends both progress updates and marker
                // detection until the next start.
                mIsPaused = true;
                mIsProgressUpdated = false;
                mPlayer.pause();
                if (Config.DEBUGGABLE) {
                    KOIToastUtils.toast(getContext(), "Paused at: " + mPlayer.getCurrentPosition());
                }
                stopRefreshing();
            }
        } else {
            // Starting cancels any pending automatic resume and hides the telestration before the
            // timer restarts.
            mIsPaused = false;
            if (mPlayHandler != null) {
                mPlayHandler.removeMessages(PLAY_AFTER_MARKER_MESSAGE);
            }
            mIsProgressUpdated = true;
            mPlayer.start();
            mOnTelestrationListener.hideTelestration();
            startRefreshing();

        }
        updatePauseButton();
    }

    /**
     * After the buttons are enabled, disableUnsupportedButtons runs again so capabilities the
     * player lacks stay disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mFastForwardButton != null) {
            mFastForwardButton.setEnabled(enabled);
        }
        if (mFastRewindButton != null) {
            mFastRewindButton.setEnabled(enabled);
        }
        if (mSeekBar != null) {
            mSeekBar.setEnabled(enabled);
        }
        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    /**
     * The ids are matched in order. Skip, rewind and fullscreen use mPlayer and mSeekBar directly,
     * so they assume a player and an inflated layout.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the controller background hides it, if shown.
        if (id == R.id.controller_layout) {
            if (isShowing()) {
                hide();
            }
        } else if (id == R.id.volume) {
            mIsVolumeMuted = !mIsVolumeMuted;
            mOnTelestrationListener.onVolumeChanged(mIsVolumeMuted);
            // The listener is told first, then the icon flips to match the new mute state.
            mVolumeButton.setImageResource(
                    mIsVolumeMuted ? R.drawable.ic_volume_off : R.drawable.ic_volume_on);
        } else if (id == R.id.share) {
            // Share only reaches the host when the Context the view was built with implements
            // VideoControllerListener. Otherwise the click does nothing.
            if (mContext instanceof VideoControllerListener) {
                ((VideoControllerListener) mContext).onShare();
            }
        } else if (id == R.id.telestration) {
            // Enters telestration mode, which hides and pauses, and posts ToggleFamEvent(false) on
            // the bus.
            if (mOnTelestrationListener != null) {
                toggleTelestrationView(true);
                eventBus.post(new ToggleFamEvent(false));
            }
        } else if (id == R.id.pause) {
            doPauseResume();
            show();
        } else if (id == R.id.fast_forward) {
            // Skips only if more than 3000 ms remain. For example, duration 60000 and position
            // 58000 give 58000 < 57000, which is false, so there is no seek.
            int currentPosition = mPlayer.getCurrentPosition();
            if (currentPosition < mPlayer.getDuration() - FAST_FORWARD_TIME) {
                mPlayer.seekTo(mPlayer.getCurrentPosition() + FAST_FORWARD_TIME);
            }
        } else if (id == R.id.fast_rewind) {
            // Rewinds only when the position is past 3000 ms. For example, 2500 stays put and 5000
            // goes to 2000.
            if (mPlayer.getCurrentPosition() > FAST_FORWARD_TIME) {
                mPlayer.seekTo(mPlayer.getCurrentPosition() - FAST_FORWARD_TIME);
            }
        } else if (id == R.id.fullscreen) {
            // Flips the mode, icon and seek bar, announces it with FullscreenEvent and recomputes
            // the toolbar size, since setOrientation treats fullscreen as a full-size video.
            mIsFullscreenMode = !mIsFullscreenMode;
            mFullscreen.setImageResource(mIsFullscreenMode ? R.drawable.ic_media_fullscreen_shrink
                    : R.drawable.ic_media_fullscreen_stretch);
            mSeekBar.setFullScreen(mIsFullscreenMode);
            KOIBus bus = new BusProvider().get();
            bus.post(new FullscreenEvent(mIsFullscreenMode));
            setOrientation(isPortrait());
        }
    }

    /**
     * true hides the controller, cancels the pending resume and auto-hide, and pauses if playing;
     * false re-shows it. Either way the listener and the bus learn the new mode.
     */
    public void toggleTelestrationView(boolean isVisible) {
        if (isVisible) {
            hide();
            if (mPlayHandler != null) {
                mPlayHandler.removeMessages(PLAY_AFTER_MARKER_MESSAGE);
                mPlayHandler.removeMessages(FADE_OUT_MESSAGE);
            }
            if (!mIsPlayFinished && mPlayer.isPlaying()) {
                doPauseResume();
            }
        } else {
            show();
        }
        mOnTelestrationListener.toggleToolbar(isVisible);
        eventBus.post(new TelestrationModeEvent(isVisible));
    }

    /**
     * Keeps playback paused on a marker by cancelling the queued automatic resume. doPauseResume
     * pauses only if the earlier MARKER_MESSAGE did not already pause.
     */
    private void pauseIndefintelyOnMarker() {
        if (mPlayHandler != null) {
            mPlayHandler.removeMessages(PLAY_AFTER_MARKER_MESSAGE);
            mPlayHandler.removeMessages(FADE_OUT_MESSAGE);
        }
        if (!mIsPlayFinished && mPlayer.isPlaying()) {
            doPauseResume();
        }
    }

    /**
     * Returns the first key within PAUSE_RANGE of the position that did not fire last, and records
     * it. For example, keys {5000, 12000} at 4980 give 5000; at 5010 the next tick gives -1.
     * Iteration order follows the map's key set.
     */
    private int isMarkerWithinRange(int currentPosition) {
        if (mMarkerMap != null && !mMarkerMap.isEmpty()) {
            Set<Integer> markerSet = mMarkerMap.keySet();
            for (int markerTime : markerSet) {
                if (Math.abs(markerTime - currentPosition) <= PAUSE_RANGE
                        && markerTime != mLastMarkerTime) {
                    mLastMarkerTime = markerTime;
                    return mLastMarkerTime;
                }
            }
        }
        return -1;
    }

    /**
     * Runs when PLAY_AFTER_MARKER_MESSAGE fires, MARKER_PAUSE_TIME after a marker pause. It hides
     * the drawing and toggles playback back on.
     */
    private void playAfterMarker() {
        if (mOnTelestrationListener != null) {
            mOnTelestrationListener.hideTelestration();
        }
        doPauseResume();
    }

    /**
     * Each call builds a new Timer that fires at once and then every REFRESH_RATE ms.
     * stopRefreshing is the only place shown that cancels it.
     */
    private void startRefreshing() {
        mIsProgressUpdated = true;
        mRefreshTimerTask = new TimerTask() {

            @Override
            public void run() {
                if (mIsProgressUpdated) {
                    setProgress();
                }
                // Marker checks need both the ready flag and active playback. A paused or
                // not-ready player only gets progress updates.
                if (mIsReadyState && mPlayer.isPlaying()) {
                    int time;
                    // A marker at 0 fires on the first ready tick even if the position has moved
                    // slightly past the range.
                    if (mIsMarkerAtBeginning) {
                        time = 0;
                    } else {
                        time = isMarkerWithinRange(mPlayer.getCurrentPosition());
                    }
                    // Cleared unconditionally so the time-0 shortcut is taken at most once per
                    // setMarkerMap.
                    mIsMarkerAtBeginning = false;
                    // On a hit the timer stops so the marker is not re-detected. The handler takes
                    // over pausing and resuming.
                    if (time != -1) {
                        displayTelestration(time);
                        stopRefreshing();
                    }
                }
            }
        };
        // Runs on the Timer's own thread, so the task reaches the UI only through setProgress and
        // the handler messages.
        mRefreshTimer = new Timer("Refresh");
        mRefreshTimer.scheduleAtFixedRate(mRefreshTimerTask, 0, REFRESH_RATE);
    }

    /**
     * Cancels a scheduled automatic resume without changing playback.
     */
    public void pausePlayTimer() {
        if (mPlayHandler != null) {
            mPlayHandler.removeMessages(PLAY_AFTER_MARKER_MESSAGE);
        }
    }

    /**
     * Stops ticks, queued label updates and marker detection. The ready flag is also cleared, so
     * detection stays off until setReadyState(true).
     */
    public void stopRefreshing() {
        if (mPlayHandler != null) {
            mPlayHandler.removeMessages(UPDATE_TIME_MESSAGE);
        }
        mIsProgressUpdated = false;
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
        }
        mRefreshTimer = null;
        mRefreshTimerTask = null;
        // Marker detection stays off after a stop until the caller marks the player ready again.
        mIsReadyState = false;
    }

    /**
     * Highlights the marker view at that time, if the seek bar has one there. updatePauseButton
     * clears it again on playback.
     */
    public void updateMarkerBackgroundAtTime(int time) {
        View view = mSeekBar.getMarkerViewAtTime(time);
        if (view != null) {
            view.setBackground(
                    KOIResourceUtils.getDrawable(R.drawable.telestration_marker_active));
        }
    }

    public void resetMarkerBackground() {
        mSeekBar.resetMarkerBackground();
    }

    /**
     * MARKER_MESSAGE pauses on the handler thread while the listener draws the telestration for
     * time. Negative times, such as the -1 sentinel, are ignored.
     */
    private void displayTelestration(int time) {
        if (mPlayHandler != null && time >= 0) {
            mPlayHandler.sendEmptyMessage(MARKER_MESSAGE);
            if (mOnTelestrationListener != null) {
                mOnTelestrationListener.showTelestration(time);
            }
            // Schedules the automatic resume. pauseIndefintelyOnMarker, pausePlayTimer, seeks and
            // resumes remove it.
            Message msg = mPlayHandler.obtainMessage(PLAY_AFTER_MARKER_MESSAGE);
            mPlayHandler.sendMessageDelayed(msg, MARKER_PAUSE_TIME);
        }
    }

    /**
     * A key of 0 arms the first-tick marker. A null or empty map leaves that flag as it was.
     */
    public void setMarkerMap(final Map<Integer, List<Glyph>> markerMap) {
        mMarkerMap = markerMap;
        if (mMarkerMap != null && !mMarkerMap.isEmpty()) {
            mIsMarkerAtBeginning = mMarkerMap.keySet().contains(0);
        }
    }

    /**
     * Requires a player and a non-null map. An empty map clears the seek bar markers; otherwise
     * the keys are drawn scaled to the duration.
     */
    public void updateMarkers() {
        int duration = mPlayer.getDuration();
        if (mMarkerMap.isEmpty()) {
            mSeekBar.removeMarkers();
        } else {
            Set<Integer> markerSet = mMarkerMap.keySet();
            mSeekBar.drawMarkers(duration, markerSet);
        }

    }

    /**
     * Does nothing before the layout is inflated. VIDEO_RATIO is 9/16, so the toolbar fills the
     * 16:9 video area above the seek bar. For example, a width of 1280 px gives 720 px minus
     * SEEKBAR_HEIGHT dp in pixels.
     */
    public void setOrientation(final boolean orientationIsPortrait) {
        // Called from initControllerView and on fullscreen toggles. Before inflation there are no
        // widgets to size.
        if (mRoot == null) {
            return;
        }
        // The fullscreen toggle appears only on a tablet, for non-raw video, in landscape.
        mFullscreen.setVisibility((KOIUtils.isTablet() && !mIsRawVideo && !orientationIsPortrait)
                ? View.VISIBLE : View.GONE);
        View toolbar = ButterKnife.findById(mRoot, R.id.toolbar);
        if (toolbar != null) {
            // Phones in landscape, raw video and the fullscreen mode all request a full-size video
            // area from KOIUtils.getVideoSize.
            boolean shouldShowFullscreen =
                    (mIsFullscreenMode || mIsRawVideo || !KOIUtils.isTablet() && !orientationIsPortrait);
            int[] parentSize =
                    KOIUtils.getVideoSize(orientationIsPortrait, shouldShowFullscreen,
                            mIsPreviewLandscape);
            int parentViewWidth = parentSize[0];
            int parentViewHeight = parentSize[1];
            // The cast must match the inflated layout's toolbar parent: RelativeLayout in the
            // dialog layout, LinearLayout in the normal one.
            if (mIsDialogFragment) {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
                if (orientationIsPortrait) {
                    // The height is the width times VIDEO_RATIO, truncated, minus the seek bar in
                    // px. For example, if that product truncates to 607 and 48 dp is 144 px, the
                    // toolbar is 463 px.
                    double height16By9 = (int) (parentViewWidth * KOIGeneralConstants.VIDEO_RATIO);
                    params.height = (int) height16By9 - KOIResourceUtils.getPx(SEEKBAR_HEIGHT);
                } else {
                    params.height = parentViewHeight - KOIResourceUtils.getPx(SEEKBAR_HEIGHT);
                }
            } else {
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) toolbar.getLayoutParams();
                if (orientationIsPortrait) {
                    double height16By9 = (int) (parentViewWidth * KOIGeneralConstants.VIDEO_RATIO);
                    params.height = (int) height16By9 - KOIResourceUtils.getPx(SEEKBAR_HEIGHT);
                } else {
                    // The landscape preview shares the screen with the tablet video list, so its
                    // width is the screen width minus the list's width.
                    if (mIsPreviewLandscape) {
                        int screenWidth =
                                KOIResourceUtils.getScreenSize()[0]
                                        - KOIResourceUtils
                                                .getDimensionInPx(R.dimen.tablet_video_list_width);
                        double height16By9 = (int) (screenWidth * KOIGeneralConstants.VIDEO_RATIO);
                        params.height = (int) height16By9 - KOIResourceUtils.getPx(SEEKBAR_HEIGHT);
                    } else {
                        params.height = parentViewHeight - KOIResourceUtils.getPx(SEEKBAR_HEIGHT);
                    }
                }
            }
            if (mTelestrationButton != null) {
                mTelestrationButton.setVisibility(showTelestrationButton() ? VISIBLE : GONE);
            }
            if (mFastForwardButton != null) {
                mFastForwardButton.setVisibility(!orientationIsPortrait && mUseAdvancedForward
                        ? View.VISIBLE : View.GONE);
            }
            if (mFastRewindButton != null) {
                mFastRewindButton.setVisibility(!orientationIsPortrait && mUseAdvancedForward
                        ? View.VISIBLE : View.GONE);
            }
            if (mSlowForwardButton != null) {
                mSlowForwardButton.setVisibility(View.GONE);
            }
            if (mSlowRewindButton != null) {
                mSlowRewindButton.setVisibility(View.GONE);
            }
            // Markers need the seek bar's measured width, so drawing waits for the next layout
            // pass.
            if (mSeekBar != null) {
                mSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                // Removed on the first callback so markers are redrawn once per
                                // setOrientation call, not on every layout.
                                mSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                if (mMarkerMap != null && !mMarkerMap.isEmpty()) {
                                    updateMarkers();
                                }
                            }

                        });
            }
            // The title and team name appear only in landscape.
            mPlayTitleView.setVisibility(orientationIsPortrait ? View.GONE : View.VISIBLE);
            mPlayTeamNameView.setVisibility(orientationIsPortrait ? View.GONE : View.VISIBLE);
        }
    }

    public void onCompletion() {
        // Showing with DEFAULT_TIMEOUT keeps the replay control on screen until the user acts.
        mIsPlayFinished = true;
        if (mPauseButton != null) {
            mPauseButton.setImageResource(R.drawable.ic_replay);
        }
        show(DEFAULT_TIMEOUT);
    }

    /**
     * The telestration button requires edit permission and either a tablet or a debuggable build.
     * The MARKER_MESSAGE handler also uses this check to keep marker pauses indefinite.
     */
    public boolean showTelestrationButton() {
        return (KOIUtils.isTablet() || Config.DEBUGGABLE) && mHasTelestrationEditPermission;
    }

    @Override
    public void markerLayoutPressed() {
        show();
    }

    /**
     * Only user changes act. They hide the drawing, cancel a scheduled resume, seek and refresh
     * the time label at once.
     */
    @Override
    public void seekBarChanged(int progress, boolean fromUser) {
        if (mPlayer != null) {
            if (fromUser) {
                mOnTelestrationListener.hideTelestration();
                // Seeking to or before the last fired marker forgets it so that marker can fire
                // again. For example, last 5000 and seek 4000 gives -1.
                if (progress <= mLastMarkerTime) {
                    mLastMarkerTime = -1;
                }
                if (mPlayHandler != null) {
                    mPlayHandler.removeMessages(PLAY_AFTER_MARKER_MESSAGE);
                }
                mPlayer.seekTo(progress);
                // Any seek short of the end leaves the replay state, so the next toggle pauses
                // instead of restarting.
                if (progress < mPlayer.getDuration()) {
                    mIsPlayFinished = false;
                }
                // Resumes progress updates, refreshes the icon and re-shows the controller after
                // the seek.
                onStopTrackingTouch();
                if (mCurrentTime != null) {
                    mCurrentTime.setText(stringForTime(progress));
                }
            }
        }
    }

    /**
     * While dragging, the controller stays up with no timeout, and the timer neither moves the
     * thumb nor detects markers.
     */
    @Override
    public void onStartTrackingTouch() {
        show(DEFAULT_TIMEOUT);
        mDragging = true;
        mIsProgressUpdated = false;
        mIsReadyState = false;
    }

    /**
     * mDragging is cleared before setProgress, which skips while dragging. Progress updates turn
     * back on last.
     */
    @Override
    public void onStopTrackingTouch() {
        mDragging = false;
        setProgress();
        updatePauseButton();
        show();
        mIsProgressUpdated = true;
    }

    private boolean isPortrait() {
        return getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * A marker tap toggles playback through the same path as the pause button.
     */
    @Override
    public void playForSelectedMarker() {
        doPauseResume();
    }

    /**
     * Pauses only when playing, so it never acts as a resume.
     */
    @Override
    public void pauseVideo() {
        if (mPlayer.isPlaying()) {
            doPauseResume();
        }
    }

    /**
     * Static with a weak reference so delayed messages, such as the 3000 ms resume, do not keep a
     * discarded view alive.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<VideoControllerView> mView;

        MessageHandler(VideoControllerView view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoControllerView view = mView.get();
            // Messages that arrive after the view is collected or destroyed, when mPlayer is null,
            // are dropped.
            if (view == null || view.mPlayer == null) {
                return;
            }
            switch (msg.what) {
                case FADE_OUT_MESSAGE:
                    view.hide();
                    break;
                case PLAY_AFTER_MARKER_MESSAGE:
                    view.playAfterMarker();
                    break;
                // Pauses at the marker and syncs the seek bar. Users who may edit telestrations
                // stay paused until they act.
                case MARKER_MESSAGE:
                    view.doPauseResume();
                    view.setProgress();
                    if (view.showTelestrationButton()) {
                        view.pauseIndefintelyOnMarker();
                    }
                    break;
                // Updates both time labels on the handler thread, on behalf of setProgress.
                case UPDATE_TIME_MESSAGE: {
                    if (view.mEndTime != null) {

                        view.mEndTime.setText(view.stringForTime(view.mPlayer.getDuration()));
                    }
                    if (view.mCurrentTime != null) {

                        view.mCurrentTime.setText(
                                view.stringForTime(view.mPlayer.getCurrentPosition()));
                    }
                }
            }
        }
    }

    /**
     * Stops the timer and drops the player, listener and context. Handler messages still queued
     * are then ignored because mPlayer is null.
     */
    public void destroy() {
        stopRefreshing();
        mContext = null;
        mOnTelestrationListener = null;
        mPlayer = null;
        if (mRoot != null) {
            mRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Host callbacks for showing and hiding telestration drawings, toolbar mode changes and mute
     * toggles. Several methods call it without a null check.
     */
    public interface OnTelestrationListener {
        public void hideTelestration();

        public void showTelestration(int time);

        public void toggleToolbar(boolean isVisible);

        public void onVolumeChanged(boolean isVolumeMuted);
    }

    /**
     * Implemented by the hosting Context to receive share clicks.
     */
    public interface VideoControllerListener {
        public void onShare();
    }
}
