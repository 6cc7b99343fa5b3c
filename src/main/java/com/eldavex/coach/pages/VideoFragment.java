/*
 * Plays one play's MP4 video through the Player wrapper and lets the user view and edit
 * telestration drawings on top of it. newInstance chooses the film or reel subclass and packs the
 * arguments. onCreateView unpacks them, builds the marker map and wires the toolbar and colour
 * menu. The player is created only in onAudioCapabilitiesChanged, which the receiver registered in
 * onResume drives. onPause releases the player and keeps its position for the next one. A play
 * request made before the player is ready is stored and carried out on the first READY state.
 * Saving a drawing passes the absolute time and glyphs to the subclass, and the subclass's result
 * goes back through updateViewAfterSaving.
 */
package com.eldavex.coach.pages;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.eldavex.network.models.Glyph;
import com.eldavex.network.models.Telestration;
import com.eldavex.player.EventLogger;
import com.eldavex.player.ExtractorRendererBuilder;
import com.eldavex.player.Player;
import com.eldavex.utils.FullscreenEvent;
import com.eldavex.utils.KOIBus;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;
import com.eldavex.utils.events.ToggleFamEvent;
import com.eldavex.utils.internal.BusProvider;
import com.eldavex.widgets.TelestrationLayout;
import com.eldavex.widgets.TelestrationView;
import com.eldavex.widgets.VideoControllerView;
import com.eldavex.widgets.telestration_color_chooser.ColorChooserButton;
import com.eldavex.widgets.telestration_color_chooser.ColorChooserMenu;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is itself the listener for the surface, the player, clicks, the audio receiver, the
 * telestration layout and the controller. Every callback in this class therefore shares the fields
 * below.
 */
abstract public class VideoFragment extends AbsBaseFragment
        implements SurfaceHolder.Callback, Player.Listener, View.OnClickListener,
        AudioCapabilitiesReceiver.Listener, TelestrationLayout.OnTelestratedItemSelectedListener, VideoControllerView.OnTelestrationListener {

    private static final String TAG = KOILogUtils.makeLogTag(VideoFragment.class);

    /**
     * These fields are filled by ButterKnife.bind in onCreateView. They are public so the binder
     * can assign them, and they stay null until then.
     */
    @Bind(R.id.status) public TextView mStatusView;
    @Bind(R.id.debug) public TextView mDebugTextView;
    @Bind(R.id.tel_canvas) public TelestrationView mSurface;
    @Bind(R.id.tel_layout) public TelestrationLayout mTelestrationLayout;
    @Bind(R.id.tel_container) public RelativeLayout mSurfaceContainer;
    @Bind(R.id.loading) public LinearLayout mLoading;
    @Bind(R.id.toolbar) public LinearLayout mToolbarLayout;

    private View mRootView;
    private Player mPlayer;
    /**
     * Becomes true on the first READY state after the controller is attached to the player.
     * onPause and surfaceDestroyed reset it, so the next READY attaches the controller again.
     */
    private boolean mIsPrepared;
    /**
     * Records a playVideo call that came before the player was prepared. The READY branch of
     * onStateChanged consumes it.
     */
    private boolean mIsPlayTriggered;
    /**
     * Set by stopVideo and cleared by playVideo. When it is true at READY time, a stored play
     * request is dropped.
     */
    private boolean mIsStopTriggered;
    private VideoControllerView mControllerView;

    private EventLogger eventLogger;

    /**
     * True after a player is created or after an error. The next preparePlayer then calls prepare
     * once and clears it.
     */
    private boolean mPlayerNeedsPrepare;

    /**
     * Playback position in milliseconds, saved in releasePlayer. The next player seeks to it
     * before prepare.
     */
    private long mPlayerPosition;

    private Uri mContentUri;

    private AudioCapabilities audioCapabilities;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;

    @Bind(R.id.tel_arrow) public ImageButton mArrowButton;
    @Bind(R.id.tel_tbar) public ImageButton mTBarButton;
    @Bind(R.id.tel_freehand) public ImageButton mFreehandButton;
    @Bind(R.id.tel_ellipse) public ImageButton mEllipseButton;
    @Bind(R.id.tel_spot_shadow) public ImageButton mSpotShadowButton;
    @Bind(R.id.tel_cone_shadow) public ImageButton mConeShadowButton;
    @Bind(R.id.tel_text) public ImageButton mTextButton;
    @Bind(R.id.tel_color_picker) public ColorChooserMenu mColorPickerMenu;
    @Bind(R.id.tel_cancel) public ImageButton mCancelButton;
    @Bind(R.id.tel_done) public ImageButton mDoneButton;
    @Bind(R.id.tel_undo) public ImageButton mUndoButton;
    @Bind(R.id.tel_clear) public ImageButton mClearButton;

    private ImageButton mCurrentButton;

    /**
     * These are the four swatches of the colour menu. selectedColor is the one shown on the menu's
     * main button, and it is left out of the expanded list.
     */
    private ColorChooserButton greenColor, pinkColor, blueColor, yellowColor;
    private View selectedColor;
    private List<View> colorPalette;

    /**
     * newInstance writes these argument keys and onCreateView reads them back. Both sides must
     * keep using the same constant.
     */
    private static final String EXTRA_START_TIME = "start_time";
    private static final String EXTRA_LIST_ID = "list_id";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TELESTRATIONS = "telestrations";
    private static final String EXTRA_TELESTRATION_VIEWABLE = "telestration_viewable";
    private static final String EXTRA_TELESTRATION_EDITABLE = "telestration_editable";
    private static final String EXTRA_LIST_ID_TYPE = "list_id_type";
    private static final String EXTRA_PLAY_TEAMNAME = "play_desc";
    private static final String EXTRA_PLAY_TITLE = "play_title";
    private static final String EXTRA_SHARING_PERMISSION = "sharing_permission";
    private static final String EXTRA_PAGE = "page";
    private static final String EXTRA_PLAY_ID = "play_id";

    private int mCurrentPage;
    protected int mPlayId;
    private int mListId;
    private String mListIdType;
    /**
     * Uses the same unit as Telestration.time. (telestration.time - mStartTime) * 1000 gives
     * milliseconds from the start of the play.
     */
    private double mStartTime;
    private ArrayList<Telestration> mTelestrations;
    private boolean mIsTelestrationViewable;
    private boolean mIsTelestrationEditable;
    private String mPlayTitle;
    private String mPlayTeamName;

    /**
     * Duration of both toolbar fade animations, in milliseconds.
     */
    private static final int FADE_TIME = 220;
    private Animation mFadeInAnimation, mFadeOutAnimation;

    /**
     * The resolved colour value passed to the layout, not a resource id.
     */
    private int mSelectedColor;

    protected OttoBusEventHandler ottoBusEventHandler;
    private KOIBus mBus;

    private boolean mIsFullscreen;

    /**
     * The marker-map key of the glyphs currently loaded, or -1 when none are shown. Done saves
     * under this key, and updateViewAfterSaving stores the result under it.
     */
    private int mCurrentShowingMarkerTimeMs;

    /**
     * Telestration markers keyed by their time in milliseconds relative to the play start.
     */
    private Map<Integer, List<Glyph>> mMarkerMap;

    /**
     * Passed to Util.getUserAgent to build the user-agent string for the renderer builder.
     */
    private static final String PLAYER_NAME = "ExoPlayer";

    /**
     * Creates a film or reel video fragment depending on the list type.
     */
    public static VideoFragment newInstance(int page, String playTitle, String playDesc, int playId,
                                            AbsBasePlayActivity.ListIdType listIdType, int listId,
                                            String url, double startTime,
                                            ArrayList<Telestration> telestrations,
                                            boolean isTelestrationViewable, boolean isTelestrationEditable,
                                            boolean hasSharingPermission) {
        VideoFragment videoFragment;
        // Only the GAME list type gets a FilmVideoFragment. Every other type gets a
        // ReelVideoFragment.
        if (listIdType == AbsBasePlayActivity.ListIdType.GAME) {
            videoFragment = new FilmVideoFragment();
        } else {
            videoFragment = new ReelVideoFragment();
        }
        Bundle args = new Bundle();
        args.putInt(EXTRA_PAGE, page);
        args.putString(EXTRA_PLAY_TITLE, playTitle);
        args.putString(EXTRA_PLAY_TEAMNAME, playDesc);
        args.putInt(EXTRA_PLAY_ID, playId);
        // The enum is stored by its ordinal and mapped back with ListIdType.getName. Reordering
        // the enum constants would change how saved arguments are read.
        args.putInt(EXTRA_LIST_ID_TYPE, listIdType.ordinal());
        args.putInt(EXTRA_LIST_ID, listId);
        args.putString(EXTRA_URL, url);
        args.putDouble(EXTRA_START_TIME, startTime);
        args.putParcelableArrayList(EXTRA_TELESTRATIONS, telestrations);
        args.putBoolean(EXTRA_TELESTRATION_VIEWABLE, isTelestrationViewable);
        args.putBoolean(EXTRA_TELESTRATION_EDITABLE, isTelestrationEditable);
        args.putBoolean(EXTRA_SHARING_PERMISSION, hasSharingPermission);
        videoFragment.setArguments(args);
        return videoFragment;
    }

    private class OttoBusEventHandler {
        @Subscribe
        public void onFullscreenEvent(FullscreenEvent event) {
            mIsFullscreen = event.stretch;
            onConfigurationChanged(getResources().getConfiguration());
            mTelestrationLayout.onConfigurationChanged(event.stretch);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ottoBusEventHandler = new OttoBusEventHandler();
        mBus = new BusProvider().get();
        // Registered here and unregistered in onDestroy. The handler's lifetime matches the
        // fragment's, not its view's.
        mBus.register(ottoBusEventHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.f_video, container, false);
        // Binding must come before any use of the annotated fields below.
        ButterKnife.bind(this, mRootView);

        Bundle extras = getArguments();
        mCurrentPage = extras.getInt(EXTRA_PAGE);
        mPlayTitle = extras.getString(EXTRA_PLAY_TITLE);
        mPlayTeamName = extras.getString(EXTRA_PLAY_TEAMNAME);
        mPlayId = extras.getInt(EXTRA_PLAY_ID);
        mListIdType = AbsBasePlayActivity.ListIdType.getName(extras.getInt(EXTRA_LIST_ID_TYPE));
        mListId = extras.getInt(EXTRA_LIST_ID);
        String videoUrl = extras.getString(EXTRA_URL);
        // A missing URL leaves mContentUri null. In that case no surface callback or container
        // click is registered further down, and a toast is shown.
        mContentUri = videoUrl == null ? null : Uri.parse(videoUrl);
        mStartTime = extras.getDouble(EXTRA_START_TIME);
        // This may be null. The marker block below checks for null and for an empty list.
        mTelestrations = extras.getParcelableArrayList(EXTRA_TELESTRATIONS);

        mIsTelestrationViewable = extras.getBoolean(EXTRA_TELESTRATION_VIEWABLE);
        mIsTelestrationEditable = extras.getBoolean(EXTRA_TELESTRATION_EDITABLE);
        boolean hasSharingPermission = extras.getBoolean(EXTRA_SHARING_PERMISSION);

        //
        // Animation
        //
        mFadeOutAnimation = new AlphaAnimation(1f, 0f);
        mFadeOutAnimation.setDuration(FADE_TIME);
        mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                mToolbarLayout.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        mFadeInAnimation = new AlphaAnimation(0f, 1f);
        mFadeInAnimation.setDuration(FADE_TIME);
        mFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                mToolbarLayout.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        // The controller gets this fragment as its telestration listener. That is how
        // showTelestration, hideTelestration and toggleToolbar get called.
        mControllerView = new VideoControllerView(mActivity, false, false, mPlayTitle, mPlayTeamName, this, hasSharingPermission);
        mControllerView.setTelestrationEditPermission(mIsTelestrationEditable);
        // -1 means no marker is loaded.
        mCurrentShowingMarkerTimeMs = -1;
        // The status and debug text views are only visible when Config.DEBUGGABLE is true.
        mStatusView.setVisibility(Config.DEBUGGABLE ? View.VISIBLE : View.GONE);
        mDebugTextView.setVisibility(Config.DEBUGGABLE ? View.VISIBLE : View.GONE);
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(mActivity.getApplicationContext(), this);
        if (mContentUri != null) {
            mSurface.getHolder().addCallback(this);
            mSurfaceContainer.setOnClickListener(this);
        } else {
            KOIToastUtils.toast(mActivity, R.string.video_unavailable);
        }

        // Video Telestration Initializing
        // Initialize all markers.
        if (mTelestrations != null && mTelestrations.size() > 0) {
            mMarkerMap = new HashMap<>();
            for (Telestration telestration : mTelestrations) {
                if (!telestration.glyphs.isEmpty()) {
                    // The (int) cast truncates toward zero. A difference between 0 and -1 ms, such
                    // as -0.4 ms, becomes 0 and is kept.
                    int timeMs = (int) ((telestration.time - mStartTime) * 1000);
                    if (timeMs >= 0) {
                        mMarkerMap.put(timeMs, telestration.glyphs);
                    }
                }
            }
            // If every telestration was skipped, the map exists but is empty, and the controller
            // is not given a marker map.
            if (!mMarkerMap.isEmpty()) {
                mControllerView.setMarkerMap(mMarkerMap);
            }
        }
        mTelestrationLayout.init();
        mTelestrationLayout.setRawVideo(false);
        mTelestrationLayout.setOnModeChangeListener(this);

        mArrowButton.setOnClickListener(this);
        mTBarButton.setOnClickListener(this);
        mFreehandButton.setOnClickListener(this);
        mEllipseButton.setOnClickListener(this);
        mSpotShadowButton.setOnClickListener(this);
        mConeShadowButton.setOnClickListener(this);
        mTextButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mDoneButton.setOnClickListener(this);
        mUndoButton.setOnClickListener(this);
        mClearButton.setOnClickListener(this);
        mDoneButton.setOnClickListener(this);
        // Done is enabled only while there are unsaved changes (onTelestrationUpdated), so it starts
        // disabled; the layout's ImageButton takes no enabled attribute.
        mDoneButton.setEnabled(false);
        // The arrow tool starts highlighted. mCurrentButton must never be null, because
        // onModeChanged and onClick change its background without checking.
        mCurrentButton = mArrowButton;
        mArrowButton.setBackgroundResource(R.drawable.tel_palette_button_selected);

        colorPalette = new ArrayList<>();
        // The palette is built in the order green, pink, blue, yellow. Yellow starts selected, so
        // the main button shows yellow and the expanded menu lists the other three.
        greenColor = new ColorChooserButton(mActivity);
        greenColor.setIcon(R.drawable.tel_green_color_button);
        greenColor.setOnClickListener(this);
        colorPalette.add(greenColor);
        pinkColor = new ColorChooserButton(mActivity);
        pinkColor.setIcon(R.drawable.tel_pink_color_button);
        pinkColor.setOnClickListener(this);
        colorPalette.add(pinkColor);
        blueColor = new ColorChooserButton(mActivity);
        blueColor.setIcon(R.drawable.tel_blue_color_button);
        blueColor.setOnClickListener(this);
        colorPalette.add(blueColor);
        yellowColor = new ColorChooserButton(mActivity);
        yellowColor.setIcon(R.drawable.tel_yellow_color_button);
        yellowColor.setOnClickListener(this);
        colorPalette.add(yellowColor);
        selectedColor = yellowColor;
        updateColorPalette(R.drawable.tel_yellow_color_button);

        // Sizes the telestration layout for the current orientation now, at creation time.
        onConfigurationChanged(getResources().getConfiguration());
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering the receiver lets onAudioCapabilitiesChanged run, and that is the only place
        // in this class that calls preparePlayer.
        audioCapabilitiesReceiver.register();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping first hides the controller and cancels any stored play request. Releasing then
        // saves the position for the next player.
        stopVideo();
        releasePlayer();
        if (audioCapabilitiesReceiver != null) {
            try {
                // Any exception from unregister is printed and ignored, so the rest of onPause
                // still runs.
                audioCapabilitiesReceiver.unregister();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        // Forces the controller to be attached again to the player that the next onResume creates.
        mIsPrepared = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If onPause already released the player, mPlayer is null here and this call does nothing.
        releasePlayer();
        mBus.unregister(ottoBusEventHandler);
    }

    // Internal methods.
    private Player.RendererBuilder getRendererBuilder() {
        // The renderer reads mContentUri with an Mp4Extractor only, and uses a user agent built
        // from the activity and PLAYER_NAME.
        String userAgent = Util.getUserAgent(mActivity, PLAYER_NAME);
        return new ExtractorRendererBuilder(mActivity, userAgent, mContentUri, new Mp4Extractor());
    }

    /**
     * A player is created only when none exists. The new player seeks to the saved position before
     * prepare. The surface is set on every call. Because play-when-ready is always false, playback
     * starts only through playVideo or the controller.
     */
    private void preparePlayer() {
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
            mPlayerPosition = mPlayer.getCurrentPosition();
            // Rewinds 10 ms and clamps at zero. For example, 5230 becomes 5220, and 8 becomes 0.
            mPlayerPosition = mPlayerPosition > 10L ? mPlayerPosition - 10L : 0L;
            mPlayer.release();
            mPlayer = null;
            eventLogger.endSession();
            eventLogger = null;
        }
    }
    // Player.Listener

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // The ready state is cleared on every change and set again only in the READY branch.
        mControllerView.setReadyState(false);
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                mControllerView.setBuffering(true);
                mLoading.setVisibility(View.VISIBLE);
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                mControllerView.onCompletion();
                mLoading.setVisibility(View.GONE);
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                break;
            case ExoPlayer.STATE_READY:
                text += "ready";
                mControllerView.setReadyState(true);
                mControllerView.setBuffering(false);
                mLoading.setVisibility(View.GONE);
                // The first READY after preparation attaches the controller to the player. It then
                // carries out a stored play request, unless stopVideo ran after that request.
                if (!mIsPrepared && mPlayer != null) {
                    mIsPrepared = true;
                    mControllerView.setMediaPlayer(mPlayer.getPlayerControl());
                    mControllerView.setEnabled(true);
                    mControllerView.setAnchorView(mSurfaceContainer);
                    mControllerView.show();
                    if (mIsPlayTriggered) {
                        mIsPlayTriggered = false;
                        if (!mIsStopTriggered) {
                            playVideo();
                        }
                    }
                }
                break;
            default:
                text += "unknown";
                break;
        }
        // Shows the state in the debug text view, which is visible only in debuggable builds.
        mDebugTextView.setText(text);
    }

    @Override
    public void onError(Exception e) {
        // Marks the player for prepare again, so the next preparePlayer call re-prepares the
        // existing instance instead of creating a new one.
        mPlayerNeedsPrepare = true;
        mControllerView.show();
        KOIUtils.printStackTrace(e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthAspectRatio) {
    }

    public void showController() {
        if (mControllerView != null) {
            mControllerView.show();
        }
    }

    public void playVideo() {
        // A visible toolbar means telestration editing is in progress, so a play request is
        // ignored.
        if (mToolbarLayout != null && mToolbarLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        mIsStopTriggered = false;
        // When the player is prepared, playback goes through the controller. Otherwise the request
        // is stored for the READY branch of onStateChanged.
        if (mIsPrepared) {
            mStatusView.setText("STARTED @ " + (mCurrentPage + 1));
            mControllerView.show();
            mControllerView.doPauseResume();
        } else {
            mIsPlayTriggered = true;
        }
    }

    public void stopVideo() {
        // The stop flag is set first, so a stored play request is cancelled even when the player
        // is not yet prepared.
        mIsStopTriggered = true;
        // The null checks allow stopVideo to run before onCreateView has bound the views and
        // created the controller.
        if (Config.DEBUGGABLE && mStatusView != null) {
            mStatusView.setText("STOPPED @ " + (mCurrentPage + 1));
        }
        if (mIsPrepared && mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.setPlayWhenReady(false);
        }
        if (mControllerView != null) {
            mControllerView.hide();
            mControllerView.pausePlayTimer();
            mControllerView.stopRefreshing();
        }
    }
    // SurfaceHolder.Callback

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        KOILogUtils.LOGD(TAG, "Callback: surfaceCreated @ " + mCurrentPage);
        if (mPlayer != null) {
            // A recreated surface is handed to the existing player. Without a player, only the
            // controller is shown.
            mPlayer.setSurface(holder.getSurface());
        } else {
            mControllerView.show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        KOILogUtils.LOGD(TAG, "Callback: surfaceChanged @ " + mCurrentPage);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        KOILogUtils.LOGD(TAG, "Callback: surfaceDestroyed @ " + mCurrentPage);
        if (mPlayer != null) {
            // The surface is cleared synchronously, so the player stops drawing into it before
            // this callback returns.
            mPlayer.blockingClearSurface();
        }
        // The next READY state attaches the controller again.
        mIsPrepared = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        mControllerView.setOrientation(isPortrait);
        // getVideoSize returns {width, height}. The cast below requires the telestration layout's
        // parent to be a RelativeLayout.
        int[] videoSize = KOIUtils.getVideoSize(isPortrait, mIsFullscreen);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTelestrationLayout.getLayoutParams();
        params.width = videoSize[0];
        params.height = videoSize[1];
        mTelestrationLayout.setLayoutParams(params);
        mTelestrationLayout.onConfigurationChanged(mIsFullscreen);
    }

    /**
     * Methods implemented Controller view listener
     **/
    @Override
    public void showTelestration(final int time) {
        // There is nothing to show when no markers exist.
        if (mMarkerMap == null || mMarkerMap.isEmpty()) {
            return;
        }

        // The view updates are posted with runOnUiThread, so they run on the UI thread whichever
        // thread calls this method.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // time must match a key exactly. If no marker matches, for example -1 after a
                // Cancel with nothing shown, glyphs is null, the clear button is disabled and null
                // is passed to loadGlyphs.
                List<Glyph> glyphs = mMarkerMap.get(time);
                mClearButton.setEnabled(glyphs != null && !glyphs.isEmpty());
                mTelestrationLayout.loadGlyphs(glyphs);
                mCurrentShowingMarkerTimeMs = time;
                mControllerView.updateMarkerBackgroundAtTime(time);
            }
        });
    }

    @Override
    public void hideTelestration() {
        mTelestrationLayout.clearAll(true);
        mControllerView.resetMarkerBackground();
        // Resetting to -1 makes the next Done save at the current playback position.
        mCurrentShowingMarkerTimeMs = -1;
    }

    @Override
    public void toggleToolbar(boolean isVisible) {
        // The toolbar's visibility also serves as the edit-mode flag. While it is visible,
        // playVideo is ignored and a tap on the container does not show the controller.
        mToolbarLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mTelestrationLayout.setEditable(isVisible);
    }

    @Override
    public void onVolumeChanged(boolean muted) {
        if (mPlayer != null) {
            // Muting disables the audio track rather than changing the volume. It does nothing
            // when no player exists.
            mPlayer.selectTrack(Player.TYPE_AUDIO, muted ? ExoPlayer.TRACK_DISABLED : ExoPlayer.TRACK_DEFAULT);
        }
    }

    /**
     * The main button takes the chosen colour's drawable. All four swatches are removed and then
     * every one except selectedColor is added back. The menu therefore never holds a swatch twice
     * and always lists the other three in palette order. selectedColor must be set before this
     * call.
     */
    private void updateColorPalette(int colorResDrawableNum) {
        mColorPickerMenu.changeButtonColor(colorResDrawableNum);
        for (View colorAction : colorPalette) {
            mColorPickerMenu.removeButton((ColorChooserButton) colorAction);
        }
        for (View colorAction : colorPalette) {
            if (selectedColor != colorAction) {
                mColorPickerMenu.addButton((ColorChooserButton) colorAction);
            }
        }
    }
    /**
     * Methods implemented by Telestration listener
     **/
    @Override
    public void onModeChanged(TelestrationView.DrawingMode mode) {
        ImageButton button = null;
        // Maps the layout's drawing mode to its toolbar button. A mode with no case here leaves
        // the current highlight unchanged.
        switch (mode) {
            case KOIGlyphTypeArrow:
                button = mArrowButton;
                break;
            case KOIGlyphTypeT:
                button = mTBarButton;
                break;
            case KOIGlyphTypeFreeHand:
                button = mFreehandButton;
                break;
            case KOIGlyphTypeEllipse:
                button = mEllipseButton;
                break;
            case KOIGlyphTypeSpot:
                button = mSpotShadowButton;
                break;
            case KOIGlyphTypeCone:
                button = mConeShadowButton;
                break;
            case KOIGlyphTypeText:
                button = mTextButton;
                break;
        }
        if (button != null) {
            mCurrentButton.setBackgroundResource(R.drawable.tel_palette_button_not_selected);
            mCurrentButton = button;
            button.setBackgroundResource(R.drawable.tel_palette_button_selected);
        }
    }

    @Override
    public void onTelestrationViewTouched(boolean itemSelected) {
        // Any touch on the drawing collapses the colour menu. The clear button's icon then
        // reflects whether a single item is selected.
        if (mColorPickerMenu.isExpanded()) {
            mColorPickerMenu.collapse();
        }
        if (itemSelected) {
            mClearButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_tel_delete));
        } else {
            mClearButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_tel_clear_selector));
        }
    }

    @Override
    public void onTelestrationUpdated(boolean hasChanges, boolean hasGlyphs, boolean glyphsChanged) {
        // The three action buttons follow the change flags reported by the telestration layout.
        mDoneButton.setEnabled(hasChanges);
        mClearButton.setEnabled(hasGlyphs);
        mUndoButton.setEnabled(glyphsChanged);
    }

    @Override
    public void onTelestrationDrawing(boolean isDrawing) {
        // The toolbar fades out while a stroke is drawn and fades back in when it ends. reset
        // makes each animation start from its beginning.
        if (isDrawing) {
            mFadeOutAnimation.reset();
            mToolbarLayout.startAnimation(mFadeOutAnimation);
        } else {
            mFadeInAnimation.reset();
            mToolbarLayout.startAnimation(mFadeInAnimation);
        }
    }

    @Override
    public void onShadowSelected(boolean selected) {
        // While a shadow is selected, the colour menu is collapsed and disabled. It is enabled
        // again when nothing is selected.
        if (selected && mColorPickerMenu.isExpanded()) {
            mColorPickerMenu.collapse();
        }
        mColorPickerMenu.setEnabled(!selected);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tap on the video container toggles the controller. The controller is shown only when
        // nothing is loading and the toolbar is hidden.
        if (id == R.id.tel_container) {
            if (mControllerView.isShowing()) {
                mControllerView.hide();
            } else if (mLoading.getVisibility() != View.VISIBLE &&
                    mToolbarLayout.getVisibility() != View.VISIBLE ) {
                mControllerView.show();
            }
        } else {
            // Before any toolbar click is handled, focus moves to the tapped view and the
            // on-screen keyboard is hidden.
            view.requestFocus();
            mTelestrationLayout.toggleKeyboard(false, null);
            // Only drawing-tool buttons take the highlight. Colour swatches and the clear, undo,
            // cancel and done buttons do not.
            if (view instanceof ImageButton && !(view instanceof ColorChooserButton) &&
                    id != R.id.tel_clear && id != R.id.tel_undo && id != R.id.tel_cancel && id != R.id.tel_done) {
                mCurrentButton.setBackgroundResource(R.drawable.tel_palette_button_not_selected);
                mCurrentButton = (ImageButton) view;
                view.setBackgroundResource(R.drawable.tel_palette_button_selected);
            }
            // Any click other than a colour swatch collapses the colour menu.
            if (mColorPickerMenu.isExpanded() && view != yellowColor && view != greenColor && view != blueColor && view != pinkColor) {
                mColorPickerMenu.collapse();
            }
            // Arrow
            if (id == R.id.tel_arrow) {
                mTelestrationLayout.selectArrow(false);
            }
            // T-Bar
            else if (id == R.id.tel_tbar) {
                mTelestrationLayout.selectTbar(false);
            }
            // Free hand
            else if (id == R.id.tel_freehand) {
                mTelestrationLayout.selectFreehand();
            }
            // Ellipse
            else if (id == R.id.tel_ellipse) {
                mTelestrationLayout.selectEllipse();
            }
            // Spot shadow
            else if (id == R.id.tel_spot_shadow) {
                mTelestrationLayout.selectSpot();
            }
            // Cone shadow
            else if (id == R.id.tel_cone_shadow) {
                mTelestrationLayout.selectCone();
            }
            // Text
            else if (id == R.id.tel_text) {
                mTelestrationLayout.selectText();
            }
            // Cancel
            else if (id == R.id.tel_cancel) {
                // Done is disabled when there are no unsaved changes, so Cancel closes editing at
                // once. With unsaved changes, Cancel first asks for confirmation.
                if (!mDoneButton.isEnabled()) {
                    mControllerView.toggleTelestrationView(false);
                    mTelestrationLayout.selectCancel();
                    // Reloads the glyphs of the marker being shown, which replaces the unsaved
                    // drawing on screen.
                    showTelestration(mCurrentShowingMarkerTimeMs);
                    mDoneButton.setEnabled(false);
                } else {
                    final MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity)
                            .content(R.string.discard_changes_content)
                            .positiveText(R.string.action_yes)
                            .negativeText(R.string.action_cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    mControllerView.toggleTelestrationView(false);
                                    mTelestrationLayout.selectCancel();
                                    showTelestration(mCurrentShowingMarkerTimeMs);
                                    mDoneButton.setEnabled(false);
                                    mBus.post(new ToggleFamEvent(true));
                                }
                            });
                    builder.show();
                }
            }
            // Done
            else if (id == R.id.tel_done) {
                mTelestrationLayout.deselectAll();
                // When no marker is loaded, the current playback position becomes the new key.
                // This path reads mPlayer, so a player must exist.
                if (mCurrentShowingMarkerTimeMs == -1) {
                    mCurrentShowingMarkerTimeMs = (int) mPlayer.getCurrentPosition();
                }
                List<Glyph> glyphs = mTelestrationLayout.save();
                // Converts the key back to the telestration time unit. For example, a start of
                // 12.5 and key 2750 give 15.25.
                double time = mStartTime + (mCurrentShowingMarkerTimeMs / 1000.0);

                updateTelestrationObject(time, glyphs);

                new BusProvider().get().post(new ToggleFamEvent(true));
            }
            // Undo
            else if (id == R.id.tel_undo) {
                mTelestrationLayout.selectUndo();
            }
            // Clear all
            else if (id == R.id.tel_clear) {
                mTelestrationLayout.selectClear();
            } else {
                // Any click that matches none of the buttons above is treated as a colour swatch.
                // Only the four known swatches set a non-zero colour resource.
                int colorResDrawableNum = 0;
                int colorResNum = 0;
                selectedColor = view;
                if (view == yellowColor) {
                    colorResDrawableNum = R.drawable.tel_yellow_color_button;
                    colorResNum = R.color.tel_fab_color_yellow;
                } else if (view == blueColor) {
                    colorResDrawableNum = R.drawable.tel_blue_color_button;
                    colorResNum = R.color.tel_fab_color_blue;
                } else if (view == pinkColor) {
                    colorResDrawableNum = R.drawable.tel_pink_color_button;
                    colorResNum = R.color.tel_fab_color_pink;
                } else if (view == greenColor) {
                    colorResDrawableNum = R.drawable.tel_green_color_button;
                    colorResNum = R.color.tel_fab_color_green;
                }

                // The colour is applied only for a recognised swatch. The resource is resolved to
                // a colour value, the selection is dropped and the palette is rebuilt.
                if (colorResNum != 0) {
                    mSelectedColor = KOIResourceUtils.getColor(colorResNum);
                    mTelestrationLayout.selectColor(mSelectedColor);
                    mTelestrationLayout.deselectAll();
                    updateColorPalette(colorResDrawableNum);
                    mColorPickerMenu.collapse();
                }
            }
        }
    }

    /**
     * Updates the markers and toolbar state once the telestration has been saved.
     *
     * @param glyphs         the saved glyphs
     * @param progressDialog the dialog shown while saving, dismissed here
     */
    protected void updateViewAfterSaving(List<Glyph> glyphs, MaterialDialog progressDialog) {
        // An empty save removes the marker at the current key, and a non-empty save stores the
        // glyphs under that key. The map is created here if none was built in onCreateView.
        mControllerView.toggleTelestrationView(false);
        if (mMarkerMap == null) {
            mMarkerMap = new HashMap<>();
        }
        if (glyphs.isEmpty()) {
            mMarkerMap.remove(mCurrentShowingMarkerTimeMs);
        } else {
            mMarkerMap.put(mCurrentShowingMarkerTimeMs, glyphs);
        }
        // The controller gets the updated map and redraws its markers.
        mControllerView.setMarkerMap(mMarkerMap);
        mControllerView.updateMarkers();
        mDoneButton.setEnabled(false);
        mClearButton.setEnabled(glyphs != null && !glyphs.isEmpty());
        mUndoButton.setEnabled(false);
        // The progress dialog passed in is dismissed here, and the layout's change tracking is
        // reset.
        progressDialog.dismiss();
        mTelestrationLayout.resetChanges();
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // On the first call the stored capabilities are null, so they count as changed. The player
        // is then rebuilt, and releasePlayer keeps the position. Otherwise an existing player is
        // only set to the foreground.
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        if (mPlayer == null || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;
            releasePlayer();
            preparePlayer();
        } else if (mPlayer != null) {
            mPlayer.setBackgrounded(false);
        }
    }

    /**
     * Receives the absolute telestration time and the glyphs returned by the layout's save.
     * updateViewAfterSaving, which reads the same mCurrentShowingMarkerTimeMs key, is the matching
     * method for refreshing the view after a save.
     */
    abstract void updateTelestrationObject(double time, List<Glyph> glyphs);
}
