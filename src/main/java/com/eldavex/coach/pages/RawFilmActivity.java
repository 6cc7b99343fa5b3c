/*
 * Plays a game's raw video through an ExoPlayer-based Player and lets the user view and draw
 * telestrations at marker times over it. The game comes from stored preferences or, when the
 * intent carries an id, from GamesAPI. onGameLoaded then picks a completed transcode URL, reads
 * the telestration permissions, and builds a map from marker time in milliseconds to glyphs, which
 * the VideoControllerView shows as markers. preparePlayer is only called from
 * onAudioCapabilitiesChanged, and playback starts at the first READY state. Tool and color buttons
 * drive the TelestrationLayout; Done saves its glyphs into the game's raw telestrations and sends
 * the whole game through GamesAPI.update.
 */
package com.eldavex.coach.pages;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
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
import com.eldavex.managers.SharingManager;
import com.eldavex.network.apis.GamesAPI;
import com.eldavex.network.models.Game;
import com.eldavex.network.models.Glyph;
import com.eldavex.network.models.Shares;
import com.eldavex.network.models.Telestration;
import com.eldavex.network.models.User;
import com.eldavex.network.models.Video;
import com.eldavex.network.models.VideoTranscodeProfile;
import com.eldavex.player.EventLogger;
import com.eldavex.player.ExtractorRendererBuilder;
import com.eldavex.player.Player;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOIGeneralConstants;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;
import com.eldavex.utils.events.FilmListUpdateEvent;
import com.eldavex.utils.internal.BusProvider;
import com.eldavex.utils.internal.Permissioned;
import com.eldavex.widgets.TelestrationLayout;
import com.eldavex.widgets.TelestrationView;
import com.eldavex.widgets.VideoControllerView;
import com.eldavex.widgets.telestration_color_chooser.ColorChooserButton;
import com.eldavex.widgets.telestration_color_chooser.ColorChooserMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import static com.eldavex.utils.KOILogUtils.LOGD;

public class RawFilmActivity extends AbsBaseActivity implements SurfaceHolder.Callback, Player.Listener,
    AudioCapabilitiesReceiver.Listener, View.OnClickListener, VideoControllerView.VideoControllerListener,
    TelestrationLayout.OnTelestratedItemSelectedListener, VideoControllerView.OnTelestrationListener, SharingManager.EldavexSharingListener, SharingManager.FilmExchangeSharingListener {

  private static final String        TAG         = KOILogUtils.makeLogTag(RawFilmActivity.class);
  /**
   * Duration in milliseconds of both toolbar fade animations.
   */
  private static final int           FADE_TIME   = 220;
  /**
   * Passed to Util.getUserAgent as the application part of the player's user agent string.
   */
  private static final String        PLAYER_NAME = "ExoPlayer";
  private        AudioCapabilitiesReceiver audioCapabilitiesReceiver;
  private        AudioCapabilities         audioCapabilities;
  private        EventLogger               eventLogger;
  /**
   * Null whenever no player exists: releasePlayer nulls it on pause, and preparePlayer builds a
   * new one.
   */
  private        Player                    mPlayer;
  private        Uri                       mContentUri;
  /**
   * Bound fields are public because the generated binder assigns them directly, and ButterKnife
   * cannot reach private fields.
   */
  @Bind(R.id.tel_layout)             public TelestrationLayout mTelestrationLayout;
  private        VideoControllerView       mControllerView;
  private        View                      mDecorView;
  @Bind(R.id.debug)        public TextView           mDebugTextView;
  @Bind(R.id.status)       public TextView           mStatusView;
  @Bind(R.id.tel_canvas)             public TelestrationView   mSurface;
  @Bind(R.id.tel_container)          public RelativeLayout     mSurfaceContainer;
  @Bind(R.id.loading)                public LinearLayout       mLoading;
  @Bind(R.id.toolbar)                public LinearLayout       mToolbarLayout;
  @Bind(R.id.tel_arrow)              public ImageButton        mArrowButton;
  @Bind(R.id.tel_tbar)               public ImageButton        mTBarButton;
  @Bind(R.id.tel_freehand)           public ImageButton        mFreehandButton;
  @Bind(R.id.tel_ellipse)            public ImageButton        mEllipseButton;
  @Bind(R.id.tel_spot_shadow)        public ImageButton        mSpotShadowButton;
  @Bind(R.id.tel_cone_shadow)        public ImageButton        mConeShadowButton;
  @Bind(R.id.tel_text)               public ImageButton        mTextButton;
  @Bind(R.id.tel_cancel)             public ImageButton        mCancelButton;
  @Bind(R.id.tel_done)               public ImageButton        mDoneButton;
  @Bind(R.id.tel_undo)               public ImageButton        mUndoButton;
  @Bind(R.id.tel_clear)              public ImageButton        mClearButton;
  @Bind(R.id.tel_color_picker)       public ColorChooserMenu   mColorPickerMenu;
  /**
   * The four color buttons are built in code rather than taken from the layout, then placed into
   * mColorPickerMenu by updateColorPalette.
   */
  private        ColorChooserButton        greenColor;
  private        ColorChooserButton        pinkColor;
  private        ColorChooserButton        blueColor;
  private        ColorChooserButton        yellowColor;
  private        Animation                 mFadeOutAnimation;
  private        Animation                 mFadeInAnimation;
  /**
   * Holds the four color buttons in a fixed order, green, pink, blue, yellow; this order sets
   * their order in the menu.
   */
  private        List<View>                colorPalette;
  /**
   * The palette button whose color is current. It is left out of the menu list because the menu's
   * own button already shows that color.
   */
  private        View                      selectedColor;
  /**
   * Resolved color value, not a resource id, as passed to TelestrationLayout.selectColor.
   */
  private        int                       mSelectedColor;
  /**
   * The single tool button drawn with the selected background; it starts as the arrow.
   */
  private        ImageButton               mCurrentButton;
  /**
   * Marker time in ms whose glyphs are currently shown, or -1 when none is. Done saves under this
   * time.
   */
  private        int                       mCurrentShowingMarkerTimeMs;
  private        List<Telestration>        mTelestrations;
  /**
   * Keys are marker times in ms. The map stays null when the game had no viewable telestrations,
   * until the first save creates it.
   */
  private        Map<Integer,List<Glyph>>  mMarkerMap;
  /**
   * Set at the first READY after a prepare. It is cleared on pause and on surface destruction, so
   * the next READY re-attaches the controller.
   */
  private        boolean                   mIsPrepared;
  private        boolean                   mIsTelestrationViewable;
  private        boolean                   mIsTelestrationEditable;
  /**
   * Set when a player is created and after an error, so the next preparePlayer call runs prepare
   * again.
   */
  private        boolean                   mPlayerNeedsPrepare;
  /**
   * Position in ms to resume from, saved by releasePlayer and applied to the next player created.
   */
  private        long                      mPlayerPosition;
  private        SharingManager            mSharingManager;
  private        Game mGame;

  public static void callMe(Context context) {
    Intent intent = new Intent(context, RawFilmActivity.class);
    context.startActivity(intent);
  }

  /**
   * The id goes under the extra key that loadData reads; the no-id overload relies on a stored
   * game only.
   */
  public static void callMe(Context context, Integer gameId) {
    Intent intent = new Intent(context, RawFilmActivity.class);
    intent.putExtra("game_id_from_film_home", gameId);
    context.startActivity(intent);
  }

  // called when the activity is first created
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Views are bound before initialize, which uses them. initialize runs before loadData because
    // onGameLoaded needs mControllerView and audioCapabilitiesReceiver.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.f_video);

    ButterKnife.bind(this);
    mSharingManager = new SharingManager(this);
    mSharingManager.setSharingListener(this);

    // Window.setStatusBarColor exists only from API 21.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window w = getWindow();
      w.setStatusBarColor(getResources().getColor(R.color.black));
    }

    initialize();
    loadData();

    KOIAnalytics.getInstance().updatePageViewSuperProperty("Raw Film");
  }

  @Override protected void onResume() {
    super.onResume();
    // On the first resume the receiver already exists from initialize, so it is not registered
    // here; registration waits for onGameLoaded, which sets the content URI. After onPause has
    // nulled it, a fresh receiver is registered here at once.
    if (audioCapabilitiesReceiver == null) {
      audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(getApplicationContext() , this);
      audioCapabilitiesReceiver.register();
    }
  }

  @Override public void onShare() {
    mSharingManager.shareRawFilmOnly(mGame);
  }

  private void initialize() {

    mDecorView           = getWindow().getDecorView();

    mFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
    mFadeOutAnimation.setDuration(FADE_TIME);
    // An AlphaAnimation only changes drawing, so setting GONE at the end keeps the faded toolbar
    // hidden and out of touch handling.
    mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {}
      @Override public void onAnimationEnd(Animation animation) {
        mToolbarLayout.setVisibility(View.GONE);
      }
      @Override public void onAnimationRepeat(Animation animation) {}
    });

    mFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
    mFadeInAnimation.setDuration(FADE_TIME);
    mFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {}
      @Override public void onAnimationEnd(Animation animation) {
        mToolbarLayout.setVisibility(View.VISIBLE);
      }
      @Override public void onAnimationRepeat(Animation animation) {}
    });

    mControllerView = new VideoControllerView(this, false, true, this, true);
    // -1 marks that no marker's glyphs are shown.
    mCurrentShowingMarkerTimeMs = -1;

    mStatusView.setVisibility(Config.DEBUGGABLE ? View.VISIBLE : View.GONE);
    mDebugTextView.setVisibility(Config.DEBUGGABLE ? View.VISIBLE : View.GONE);

    // Created but not registered here; see onResume and onGameLoaded.
    audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(getApplicationContext(), this);
    // Surface callbacks attach the player to, and detach it from, the drawing surface.
    mSurface.getHolder().addCallback(this);
    mSurfaceContainer.setOnClickListener(this);
    mTelestrationLayout.init();
    mTelestrationLayout.setRawVideo(true);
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

    // The arrow tool starts selected, with the matching highlighted background.
    mCurrentButton = mArrowButton;
    mArrowButton.setBackgroundResource(R.drawable.tel_palette_button_selected);

    colorPalette = new ArrayList<>();

    greenColor = new ColorChooserButton(this);
    greenColor.setIcon(R.drawable.tel_green_color_button);
    greenColor.setOnClickListener(this);
    colorPalette.add(greenColor);

    pinkColor = new ColorChooserButton(this);
    pinkColor.setIcon(R.drawable.tel_pink_color_button);
    pinkColor.setOnClickListener(this);
    colorPalette.add(pinkColor);

    blueColor = new ColorChooserButton(this);
    blueColor.setIcon(R.drawable.tel_blue_color_button);
    blueColor.setOnClickListener(this);
    colorPalette.add(blueColor);

    yellowColor = new ColorChooserButton(this);
    yellowColor.setIcon(R.drawable.tel_yellow_color_button);
    yellowColor.setOnClickListener(this);
    colorPalette.add(yellowColor);

    // Yellow starts selected, so it becomes the menu button's icon and is left out of the expanded
    // list.
    selectedColor = yellowColor;
    updateColorPalette(R.drawable.tel_yellow_color_button);
  }

  private void loadData() {

    // A stored game takes priority over the intent id: with a stored game and id 42, the stored
    // game is used and no request is made. An id of 0 or below, with nothing stored, closes the
    // screen.
    mGame = KOIPreference.get("selected_game", Game.class);
    int gameId = getIntent().getIntExtra("game_id_from_film_home", -1);
    LOGD(TAG, "Game ID: " + gameId);
    if (mGame != null) {
      LOGD(TAG, "Game from preference. No API call needed.");
      onGameLoaded();
    }
    else if (gameId > 0) {
      LOGD(TAG, "Game ID. Making API call.");
      loadGame(gameId);
    }
    else {
      KOIToastUtils.toast(this, R.string.game_not_found);
      finish();
    }
  }

  private void onGameLoaded() {
    if (mGame.video == null) {
      KOIToastUtils.toast(this, R.string.video_unavailable);
      finish();
      return;
    }

    String videoUrl = null;
    // The loop does not break, so the last completed profile with a non-empty URL wins. For
    // profiles [complete A, processing B, complete C], C is played.
    for (VideoTranscodeProfile profile : mGame.video.videoTranscodeProfiles) {
      // transcoded video ready to play
      if (profile.status.intValue() == Video.KOIVideoStatusComplete && !TextUtils.isEmpty(profile.videoUrl)) {
        videoUrl = profile.videoUrl;
      }
    }

    if (TextUtils.isEmpty(videoUrl)) {
      KOIToastUtils.toast(this, R.string.video_unavailable);
      finish();
    }
    else {
      mContentUri = Uri.parse(videoUrl);
      User user = User.getCurrentUser();
      mIsTelestrationViewable = mGame.hasPermissionsForOption(Permissioned.KOIPermissionOption.KOIPermissionOptionViewingTelestrations.optionValue, user);
      mIsTelestrationEditable = mGame.hasPermissionsForOption(Permissioned.KOIPermissionOption.KOIPermissionOptionEditingTelestrations.optionValue, user);
      // Telestrations are kept when either permission holds. Otherwise the list is null and no
      // markers are set.
      mTelestrations = (mIsTelestrationViewable || mIsTelestrationEditable) ? mGame.rawTelestrations : null;
      mControllerView.setTelestrationEditPermission(mIsTelestrationEditable);
      if (mTelestrations != null && mTelestrations.size() > 0) {
        mMarkerMap = new HashMap<>();
        for (Telestration telestration : mTelestrations) {
          if (!telestration.glyphs.isEmpty()) {
            // Converts seconds to ms, truncating: 12.3456 s becomes 12345. Negative times and
            // empty glyph lists are skipped, and a later telestration at the same ms replaces an
            // earlier one.
            int markerTimeMs = (int) (telestration.time * 1000.0);
            if (markerTimeMs >= 0) {
              mMarkerMap.put(markerTimeMs, telestration.glyphs);
            }
          }
        }
        // The controller only gets a map that has at least one entry.
        if (!mMarkerMap.isEmpty()) {
          mControllerView.setMarkerMap(mMarkerMap);
        }
      }
      // Registering the receiver lets it report capabilities to onAudioCapabilitiesChanged, which
      // is where the player gets built.
      audioCapabilitiesReceiver.register();
      // Sizes the telestration layout for the current orientation, as after a rotation.
      onConfigurationChanged(getResources().getConfiguration());
    }
  }

  private void loadGame(int gameId) {

    GamesAPI.query(gameId).enqueue(new retrofit2.Callback<Game>() {
      @Override
      public void onResponse(Call<Game> call, Response<Game> response) {
        // Retrofit gives a null body for non-2xx responses, so HTTP errors also end in the toast
        // and finish.
        mGame = response.body();
        if (mGame == null) {
          LOGD("V3", "Game is null");
          KOIToastUtils.toast(RawFilmActivity.this, R.string.video_unavailable);
          finish();
        }
        else if (!isDestroyed()) {
          onGameLoaded();
        }
      }

      @Override
      public void onFailure(Call<Game> call, Throwable t) {
        t.printStackTrace();
        KOIToastUtils.toast(RawFilmActivity.this, R.string.game_not_found);
        finish();
      }
    });
  }

  @Override protected void setOrientation() {
  }

  @Override public void logScreen() {
  }

  @Override public void onPause() {
    super.onPause();
    // The video is stopped before release so releasePlayer saves the paused position.
    stopVideo();
    releasePlayer();
    if (audioCapabilitiesReceiver != null) {
      try {
        // Nulling the receiver after unregistering makes onResume create and register a new one.
        audioCapabilitiesReceiver.unregister();
        audioCapabilitiesReceiver = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Clearing the flag makes the next READY attach the controller and possibly start playback
    // again.
    mIsPrepared = false;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // releasePlayer does nothing when onPause already released the player, because mPlayer is then
    // null.
    releasePlayer();
    // Clears the page-view property that onCreate set to this screen.
    KOIAnalytics.getInstance().updatePageViewSuperProperty("");
  }

  private Player.RendererBuilder getRendererBuilder() {
    String userAgent = Util.getUserAgent(this, PLAYER_NAME);
    // Media is read through an MP4 extractor only.
    return new ExtractorRendererBuilder(this, userAgent, mContentUri, new Mp4Extractor());
  }

  private void preparePlayer() {
    if (mPlayer == null) {
      mPlayer = new Player(getRendererBuilder());
      mPlayer.addListener(this);
      // A new player seeks to the saved position before prepare, so after a pause it resumes where
      // releasePlayer left off.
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
    // Never plays from here; playback starts at the first READY state through playVideo.
    mPlayer.setPlayWhenReady(false);

  }

  private void releasePlayer() {
    if (mPlayer != null) {
      mPlayerPosition = mPlayer.getCurrentPosition();
      // Steps back 10 ms, flooring at zero: 5000 becomes 4990, and 8 becomes 0.
      mPlayerPosition = (mPlayerPosition > 10) ? (mPlayerPosition - 10) : 0;
      mPlayer.release();
      mPlayer = null;
      // eventLogger is created together with mPlayer in preparePlayer, so it exists whenever the
      // player does.
      eventLogger.endSession();
      eventLogger = null;
    }
  }

  // Player.Listener implementation

  @Override public void onStateChanged(boolean playWhenReady, int playbackState) {
    // Ready state is cleared first so that only the READY case sets it true.
    mControllerView.setReadyState(false);
    String text = "playWhenReady=" + playWhenReady + ", playbackState=";
    switch(playbackState) {
      case ExoPlayer.STATE_IDLE:
        text += "idle";
        break;
      case ExoPlayer.STATE_PREPARING:
        text += "preparing";
        break;
      case ExoPlayer.STATE_BUFFERING:
        text += "buffering";
        mControllerView.setBuffering(true);
        mLoading.setVisibility(View.VISIBLE);
        break;
      case ExoPlayer.STATE_READY:
        text += "ready";
        mControllerView.setReadyState(true);
        mControllerView.setBuffering(false);
        mLoading.setVisibility(View.GONE);
        // Only the first READY state after preparation attaches the controller and, unless the
        // user has it paused, starts playback. Later READY states after buffering or seeks skip
        // this.
        if (!mIsPrepared && mPlayer != null) {
          mIsPrepared = true;
          mControllerView.setMediaPlayer(mPlayer.getPlayerControl());
          mControllerView.setEnabled(true);
          mControllerView.setAnchorView(mSurfaceContainer);
          if (!mControllerView.isPaused()) {
            playVideo();
          }
        }
        break;
      case ExoPlayer.STATE_ENDED:
        text += "ended";
        mControllerView.onCompletion();
        mLoading.setVisibility(View.GONE);
        break;
      default:
        text += "unknown";
        break;
    }
    // Shown only in debuggable builds, where initialize makes this view visible.
    mDebugTextView.setText(text);
  }

  @Override public void onError(Exception e) {
    // Makes the next preparePlayer call prepare the existing player again, and shows the controls.
    mPlayerNeedsPrepare = true;
    mControllerView.show();
    KOIUtils.printStackTrace(e);
  }

  @Override public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {

  }

  // User controls

  private void playVideo() {
    // Does nothing before the first READY, because the controller has no player control until
    // then.
    if (mIsPrepared) {
      mStatusView.setText("STARTED");
      mControllerView.show();
      mControllerView.doPauseResume();
    }
  }

  private void stopVideo() {
    if (mIsPrepared) {
      if (mPlayer != null && mPlayer.isPlaying()) {
        // Pausing through playWhenReady keeps the player and its position until releasePlayer
        // runs.
        mPlayer.setPlayWhenReady(false);
      }
    }
    if (mControllerView != null) {
      mControllerView.hide();
      mControllerView.pausePlayTimer();
      mControllerView.stopRefreshing();
    }
  }

  // SurfaceHolder.Callback implementation

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    LOGD(TAG, "Callback: surfaceCreated");
    // A player created before the surface existed got a surface that was not ready yet, so it is
    // set again here.
    if (mPlayer != null) {
      mPlayer.setSurface(holder.getSurface());
    }
    else {
      mControllerView.show();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    LOGD(TAG, "Callback: surfaceChanged");
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    LOGD(TAG, "Callback: surfaceDestroyed");
    if (mPlayer != null) {
      // Blocks until the player no longer draws to the surface that is going away.
      mPlayer.blockingClearSurface();
    }
    mIsPrepared = false;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

    super.onConfigurationChanged(newConfig);

    boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
    mControllerView.setOrientation(isPortrait);

    // Available height excludes the status bar.
    int screenWidth = KOIResourceUtils.getScreenSize()[0];
    int screenHeight = KOIResourceUtils.getScreenSize()[1] - KOIResourceUtils.getStatusBarHeight();
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTelestrationLayout.getLayoutParams();
    // Portrait uses the full width, with height = width * VIDEO_RATIO. Landscape does the same
    // unless that height exceeds the available height; then the height is pinned and width =
    // height / VIDEO_RATIO, leaving side bars.
    if (isPortrait) {
      params.width = screenWidth;
      params.height = (int) (screenWidth * KOIGeneralConstants.VIDEO_RATIO);
    }
    else {
      if (screenWidth * KOIGeneralConstants.VIDEO_RATIO > screenHeight) {
        params.width = (int) (screenHeight / KOIGeneralConstants.VIDEO_RATIO);
        params.height = screenHeight;
      }
      else {
        params.width = screenWidth;
        params.height = (int) (screenWidth * KOIGeneralConstants.VIDEO_RATIO);
      }
    }

    mTelestrationLayout.setLayoutParams(params);
    mTelestrationLayout.onConfigurationChanged(true);

    // When not editing, with the toolbar hidden, drawn glyphs are cleared and the current marker
    // is redrawn to fit the new size.
    if (mToolbarLayout.getVisibility() != View.VISIBLE) {
      mTelestrationLayout.clearAll(false);
      if (mCurrentShowingMarkerTimeMs != -1) {
        showTelestration(mCurrentShowingMarkerTimeMs);
      }
    }

  }

  @Override
  public void showTelestration(final int time) {
    if (mMarkerMap != null && !mMarkerMap.isEmpty()) {
      // Posted to the UI thread so callers on other threads can trigger it. A time with no marker
      // loads null glyphs and disables Clear.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          List<Glyph> glyphs = mMarkerMap.get(time);
          mClearButton.setEnabled(glyphs != null && !glyphs.isEmpty());
          mTelestrationLayout.loadGlyphs(glyphs);
          mCurrentShowingMarkerTimeMs = time;
          mControllerView.updateMarkerBackgroundAtTime(time);
        }
      });
    }
  }

  @Override
  public void hideTelestration() {
    // Resets marker highlighting and the shown-marker time so Done would save at the playback
    // position.
    mTelestrationLayout.clearAll(true);
    mControllerView.resetMarkerBackground();
    mCurrentShowingMarkerTimeMs = -1;
  }

  @Override
  public void toggleToolbar(boolean show) {
    // Toolbar visibility also serves as the editing flag that onClick and onConfigurationChanged
    // check.
    mToolbarLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    mTelestrationLayout.setEditable(show);
  }

  @Override
  public void onVolumeChanged(boolean mute) {
    // Muting disables the audio track; unmuting selects the default track.
    mPlayer.selectTrack(Player.TYPE_AUDIO, mute ? ExoPlayer.TRACK_DISABLED : ExoPlayer.TRACK_DEFAULT);
  }

  private void updateColorPalette(int colorResDrawableNum) {

    // Sets the menu button to the selected color, removes all four color buttons, then re-adds all
    // except the selected one in palette order. Picking blue gives a blue menu button listing
    // green, pink and yellow.
    mColorPickerMenu.changeButtonColor(colorResDrawableNum);

    for (View colorView : colorPalette) {
      mColorPickerMenu.removeButton((ColorChooserButton) colorView);
    }

    for (View colorView : colorPalette) {
      if (selectedColor != colorView) {
        mColorPickerMenu.addButton((ColorChooserButton) colorView);
      }
    }
  }

  @Override
  public void onModeChanged(TelestrationView.DrawingMode drawingMode) {
    // Mirrors a mode change made inside the layout onto the tool buttons. A mode with no case
    // leaves the current highlight unchanged.
    ImageButton selected = null;
    switch (drawingMode) {
      case KOIGlyphTypeArrow:
        selected = mArrowButton;
        break;
      case KOIGlyphTypeT:
        selected = mTBarButton;
        break;
      case KOIGlyphTypeFreeHand:
        selected = mFreehandButton;
        break;
      case KOIGlyphTypeEllipse:
        selected = mEllipseButton;
        break;
      case KOIGlyphTypeSpot:
        selected = mSpotShadowButton;
          break;
      case KOIGlyphTypeCone:
        selected = mConeShadowButton;
        break;
      case KOIGlyphTypeText:
        selected = mTextButton;
        break;
    }

    if (selected != null) {
      mCurrentButton.setBackgroundResource(R.drawable.tel_palette_button_not_selected);
      mCurrentButton = selected;
      selected.setBackgroundResource(R.drawable.tel_palette_button_selected);
    }
  }

  @Override
  public void onTelestrationViewTouched(boolean selected) {
    // With an item selected, Clear shows a delete icon for that item; otherwise it shows the
    // clear-all icon.
    if (selected) {
      mClearButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_tel_delete));
    }
    else {
      mClearButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_tel_clear_selector));
    }
  }

  @Override
  public void onTelestrationUpdated(boolean updated, boolean clearable, boolean undoable) {
    // Each button's enabled state follows the layout's report; onClick uses Done's state to tell
    // whether there are unsaved changes.
    mDoneButton.setEnabled(updated);
    mClearButton.setEnabled(clearable);
    mUndoButton.setEnabled(undoable);
  }

  @Override
  public void onTelestrationDrawing(boolean isDrawing) {
    // The toolbar fades out while drawing and back in afterwards; reset lets an animation restart
    // from its beginning.
    if (isDrawing) {
      mFadeOutAnimation.reset();
      mToolbarLayout.startAnimation(mFadeOutAnimation);
    }
    else {
      mFadeInAnimation.reset();
      mToolbarLayout.startAnimation(mFadeInAnimation);
    }
  }

@Override public void onShadowSelected(boolean isShown) {
  // The color menu is collapsed and disabled while a shadow is shown, then enabled again when it
  // is hidden.
  if (isShown && mColorPickerMenu.isExpanded()) {
    mColorPickerMenu.collapse();
  }

  mColorPickerMenu.setEnabled(!isShown);
}

  @Override
  public void onClick(View v) {
    int id = v.getId();

    // A tap on the video toggles the controls. Showing is allowed only when not loading and not
    // editing.
    if (id == R.id.tel_container) {
      if (mControllerView.isShowing()) {
        mControllerView.hide();
      }
      else if (mLoading.getVisibility() != View.VISIBLE && mToolbarLayout.getVisibility() != View.VISIBLE) {
        mControllerView.show();
      }
      return;
    }

    v.requestFocus();

    mTelestrationLayout.toggleKeyboard(false, null);

    // Only tool buttons take the selected highlight; color buttons and the Clear, Undo, Cancel and
    // Done actions do not.
    if (v instanceof ImageButton && !(v instanceof ColorChooserButton) && id != R.id.tel_clear && id != R.id.tel_undo && id != R.id.tel_cancel && id != R.id.tel_done) {
      mCurrentButton.setBackgroundResource(R.drawable.tel_palette_button_not_selected);
      mCurrentButton = (ImageButton) v;
      v.setBackgroundResource(R.drawable.tel_palette_button_selected);
    }

    if (id == R.id.tel_arrow) {
      mTelestrationLayout.selectArrow(false);
    }
    else if (id == R.id.tel_tbar) {
      mTelestrationLayout.selectTbar(false);
    }
    else if (id == R.id.tel_freehand) {
      mTelestrationLayout.selectFreehand();
    }
    else if (id == R.id.tel_ellipse) {
      mTelestrationLayout.selectEllipse();
    }
    else if (id == R.id.tel_spot_shadow) {
      mTelestrationLayout.selectSpot();
    }
    else if (id == R.id.tel_cone_shadow) {
      mTelestrationLayout.selectCone();
    }
    else if (id == R.id.tel_text) {
      mTelestrationLayout.selectText();
    }
    else if (id == R.id.tel_cancel) {
      // A disabled Done means nothing is unsaved, so editing ends at once; otherwise the user must
      // confirm the discard. Both paths redraw the current marker's saved glyphs.
      if (!mDoneButton.isEnabled()) {
        mControllerView.toggleTelestrationView(false);
        mTelestrationLayout.selectCancel();
        showTelestration(mCurrentShowingMarkerTimeMs);
        mDoneButton.setEnabled(false);
      }
      else {
        new MaterialDialog.Builder(this)
                .title(R.string.discard_changes_title)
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
                  }
                })
            .show();
      }
    }
    else if (id == R.id.tel_done) {
      mTelestrationLayout.deselectAll();

      // With no marker shown, the new telestration goes at the current playback position.
      if (mCurrentShowingMarkerTimeMs == -1) {
        mCurrentShowingMarkerTimeMs = (int) mPlayer.getCurrentPosition();
      }
      List<Glyph> savedTelestration = mTelestrationLayout.save();
      // Milliseconds to seconds: 2500 becomes 2.5.
      final double time = mCurrentShowingMarkerTimeMs / 1000.0;

      final Dialog savingDialog = new MaterialDialog.Builder(this)
          .title(R.string.telestration_saving)
          .content(R.string.telestration_please_wait)
          .progress(true, 0)
          .progressIndeterminateStyle(false)
          .cancelable(false)
          .show();

      // Removes an existing telestration for this game within 0.001 s of the same time. The break
      // stops the loop right after one removal.
      for (Telestration t : mGame.rawTelestrations) {
        if (t.gameId != null && t.gameId.equals(mGame.id) && Math.abs(t.time - time) < 0.001) {
          mGame.rawTelestrations.remove(t);
          break;
        }
      }
      mGame.rawTelestrations.add(new Telestration(mGame.id, time, null, null, savedTelestration));

      final List<Glyph> finalSavedTelestration = savedTelestration;
      GamesAPI.update(mGame).enqueue(new retrofit2.Callback<Game>() {
        @Override
        public void onResponse(Call<Game> call, Response<Game> response) {
          // Non-2xx responses take the failure path, which dismisses the dialog and shows an
          // error.
          if (!response.isSuccessful()) {
            onFailure(call, new Exception("HTTP " + response.code()));
            return;
          }
          // Stores the updated game so loadData reuses it on the next visit, without a request.
          KOIPreference.put("selected_game", mGame);
          updateViewAfterSaving(finalSavedTelestration, savingDialog);
          BusProvider busProvider = new BusProvider();
          // Posts an event so film lists can refresh after the change.
          busProvider.get().post(new FilmListUpdateEvent());
        }

        @Override
        public void onFailure(Call<Game> call, Throwable t) {
          t.printStackTrace();
          savingDialog.dismiss();
          KOIToastUtils.toast(getBaseContext(), KOIResourceUtils.getString(R.string.error_failed_to_save_telestration));
        }
      });
    }
    else if (id == R.id.tel_undo) {
      mTelestrationLayout.selectUndo();
    }
    else if (id == R.id.tel_clear) {
      mTelestrationLayout.selectClear();
    }
    else {
      int colorResNumber;
      int colorId = 0;
      // selectedColor is set before matching; an unmatched view leaves colorId 0, and then no
      // color is applied.
      selectedColor = v;

      if (v == yellowColor) {
        colorResNumber = R.drawable.tel_yellow_color_button;
        colorId = R.color.tel_fab_color_yellow;
      }
      else if (v == blueColor) {
        colorResNumber = R.drawable.tel_blue_color_button;
        colorId = R.color.tel_fab_color_blue;
      }
      else if (v == pinkColor) {
        colorResNumber = R.drawable.tel_pink_color_button;
        colorId = R.color.tel_fab_color_pink;
      }
      else if (v == greenColor) {
        colorResNumber = R.drawable.tel_green_color_button;
        colorId = R.color.tel_fab_color_green;
      }
      else {
        colorResNumber = 0;
      }

      if (colorId != 0) {

        // Resolves the color resource to a color value before passing it to the layout.
        mSelectedColor = KOIResourceUtils.getColor(colorId);
        mTelestrationLayout.selectColor(mSelectedColor);
        mTelestrationLayout.deselectAll();
        updateColorPalette(colorResNumber);
        mColorPickerMenu.collapse();
      }
    }

  }

  protected void updateViewAfterSaving(List<Glyph> glyphs, Dialog dialog) {
    mControllerView.toggleTelestrationView(false);
    // Creates the map on the first save for a game that had no markers. An empty save removes the
    // marker at that time; otherwise it is replaced.
    if (mMarkerMap == null) {
      mMarkerMap = new HashMap<>();
    }
    if (glyphs.isEmpty()) {
      mMarkerMap.remove(mCurrentShowingMarkerTimeMs);
    }
    else {
      mMarkerMap.put(mCurrentShowingMarkerTimeMs, glyphs);
    }
    mControllerView.setMarkerMap(mMarkerMap);
    mControllerView.updateMarkers();
    // Done and Undo are disabled because the layout's current state now matches what was saved.
    mDoneButton.setEnabled(false);
    mClearButton.setEnabled(glyphs != null && !glyphs.isEmpty());
    mUndoButton.setEnabled(false);
    dialog.dismiss();
    // Tells the layout that its state has been saved.
    mTelestrationLayout.resetChanges();
  }

  @Override
  public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
    // The first call compares against a null field, so it always counts as changed and builds the
    // player. Later it rebuilds only when capabilities differ, and otherwise marks the player as
    // not backgrounded.
    boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
    if (mPlayer == null || audioCapabilitiesChanged) {
      this.audioCapabilities = audioCapabilities;
      releasePlayer();
      preparePlayer();
    }
    else if (mPlayer != null) {
      mPlayer.setBackgrounded(false);
    }
  }

  @Override
  public void openEldavexSharing(Shares shares, boolean shareBreakdown) {
    Bundle bundle = new Bundle();
    // The breakdown flag travels to the fragment in its arguments, and the shares through a
    // setter.
    bundle.putBoolean(EldavexSharingFragment.EXTRA_BREAKDOWN_SHARED, shareBreakdown);

    FragmentManager fm = getSupportFragmentManager();
    EldavexSharingFragment dialogFragment = new EldavexSharingFragment();
    dialogFragment.setArguments(bundle);
    dialogFragment.setShares(shares);
    dialogFragment.show(fm, "EldavexSharingFragment");
  }

  @Override
  public void openFilmExchangeSharing(Shares shares) {
    FragmentManager fm = getSupportFragmentManager();
    FilmExchangeSharingFragment dialogFragment = new FilmExchangeSharingFragment();
    dialogFragment.setShares(shares);
    dialogFragment.show(fm, "FilmExchangeSharingFragment");
  }

}
