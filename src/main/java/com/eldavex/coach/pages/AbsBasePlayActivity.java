/*
 * Hosts a swipeable pager of play videos beside a play-list fragment, sizes both by orientation,
 * tablet and fullscreen state, and keeps them in step. onCreate inflates the subclass layout and
 * binds views, then runs preLoadData and loadData. The list fragment later calls onInitialized
 * with the plays, which builds the adapter and registers this activity as page listener. From then
 * on onPageScrolled stops the video being left and reports the settled page back to the fragment.
 * A bus handler, live only between onResume and onPause, feeds telestration, FAM-toggle and
 * fullscreen events into the layout, and orderHighlight asks a remote service for a request id
 * before opening a built URI.
 */
package com.eldavex.coach.pages;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldavex.coach.R;
import com.eldavex.coach.pages.adapters.VideoPagerAdapter;
import com.eldavex.network.apis.WSCAPI;
import com.eldavex.network.models.League;
import com.eldavex.network.models.Play;
import com.eldavex.network.models.Telestration;
import com.eldavex.network.models.User;
import com.eldavex.network.models.WSCRequest;
import com.eldavex.utils.FullscreenEvent;
import com.eldavex.utils.KOIGeneralConstants;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIUtils;
import com.eldavex.utils.events.TelestrationModeEvent;
import com.eldavex.utils.events.ToggleFamEvent;
import com.eldavex.widgets.FloatingActionsMenu;
import com.eldavex.widgets.VideoControllerView;
import com.eldavex.widgets.VideoViewPager;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public abstract class AbsBasePlayActivity extends AbsBaseActivity
    implements AbsBasePlayFragment.Callbacks, ViewPager.OnPageChangeListener,
    VideoControllerView.VideoControllerListener, FloatingActionsMenu.ToggleListener,
    View.OnTouchListener, View.OnClickListener {
  private static final String TAG = KOILogUtils.makeLogTag(AbsBasePlayActivity.class);
  /**
   * Milliseconds to wait before moving the pager in onPlayEventSelected.
   */
  private static final int DELAY = 300;
  /**
   * WSCSupported returns true only when the current user's sport id, resolved from the team's
   * league, equals one of these ids.
   */
  public static final int[] WSC_SUPPORTED_SPORT_IDS = new int[] {
      KOIGeneralConstants.BASKETBALL_SPORT_ID
  };

  private ProgressDialog mProgressDialog;
  protected AbsBasePlayFragment mAbsBasePlayFragment;
  protected VideoViewPager mPagerView;
  protected VideoPagerAdapter mAdapter;
  protected FrameLayout mFamLayout;
  protected FloatingActionsMenu mFamView;
  protected View mVeilView;

  /**
   * Recreated on every onResume and unregistered in onPause, so bus events reach this activity
   * only while it is in the foreground.
   */
  protected OttoBusEventHandler ottoBusEventHandler;
  /**
   * Set from FullscreenEvent; in landscape it makes updateLayout hide the toolbar and give the
   * play list zero width.
   */
  private boolean mIsFullscreen;

  public enum ListIdType {
    GAME("GameId"), REEL("ReelId");

    public final String name;

    private ListIdType(String s) {
      name = s;
    }

    /**
     * Matches by ordinal, so 0 gives "GameId" and 1 gives "ReelId"; any other value, including a
     * negative one, gives an empty string.
     */
    public static String getName(int value) {
      for (ListIdType e : ListIdType.values()) {
        if (e.ordinal() == value) {
          return e.name;
        }
      }
      return "";
    }
  }

  protected boolean canAddPlaysToReel;
  /**
   * Saved in onSaveInstanceState so a recreated activity does not show the loading bar again once
   * plays have arrived.
   */
  private boolean isLoaded;
  private boolean isTelestrationMode;
  /**
   * Page and offset from the previous onPageScrolled call; an offset of 0 means the pager was at
   * rest. onPause and onResume also use prevPosition to pick the fragment to stop or play.
   */
  private int prevPosition;
  private float prevPositionOffset;
  private Handler handler;
  /**
   * True while the pager rests on the first or last page after it has already been reported, so
   * repeated at-rest callbacks there are skipped.
   */
  private boolean isPlayingAtEnd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The layout must be set before any findById call below, or those lookups find nothing.
    setContentView(getContentViewRes());
    mPagerView = ButterKnife.findById(this, R.id.pager);
    mFamLayout = ButterKnife.findById(this, R.id.fam_layout);
    mFamView = ButterKnife.findById(this, R.id.fam);
    mVeilView = ButterKnife.findById(this, R.id.a_veil);
    mFamView.setListener(this);
    mVeilView.setOnTouchListener(this);

    Toolbar toolbar = getActionBarToolbar();
    toolbar.setNavigationIcon(R.drawable.ic_up);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    // The play fragment must be declared in the subclass layout, because most methods here call it
    // directly.
    mAbsBasePlayFragment = (AbsBasePlayFragment) getSupportFragmentManager().findFragmentById(R.id.play_fragment);

    preLoadData();
    loadData();

    // loadData has already run by this point, so only the loading-bar visibility depends on the
    // restored flag.
    if (savedInstanceState != null) {
      isLoaded = savedInstanceState.getBoolean("isLoaded");
    }

    ButterKnife.findById(this, R.id.loadingbar).setVisibility(isLoaded ? View.GONE : View.VISIBLE);
  }

  @Override
  protected void setOrientation() {
    // Only tablets are locked to landscape; phones keep whatever orientation the configuration
    // gives.
    if (KOIUtils.isTablet()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
  }

  protected void preLoadData() { }

  protected abstract void loadData();

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    boolean result = false;
    // A subclass returns -1 from getMenuId to mean it has no menu, and returning false keeps the
    // menu hidden.
    if (getMenuId() != -1) {
      getMenuInflater().inflate(getMenuId(), menu);
      result = true;
    }
    return result;
  }

  protected abstract int getMenuId();

  protected abstract void setUpDescriptions();

  private void showOnBoarding() {
    ListIdType type = getListIdType();
    // The key uses the enum constant's own name (for example "GAME"), not its name field, so each
    // list type has its own once-only flag.
    String key = "is_onboarding_shown_" + type;
    int layout;
    if (type == ListIdType.GAME) {
      layout = R.layout.wsc_onboarding_breakdowns;
    } else {
      layout = R.layout.wsc_onboarding_reels;
    }

    // Returns early only when the flag exists and is true; the flag is written right after show,
    // so the dialog counts as seen however it is dismissed.
    if (KOIPreference.contains(key) && KOIPreference.get(key, true)) {
      return;
    }

    new MaterialDialog.Builder(this)
        .title(R.string.wsc_onboarding_title)
        .customView(layout, true)
        .positiveText(R.string.action_ok_gotit)
        .callback(new MaterialDialog.ButtonCallback() {
          @Override
          public void onPositive(MaterialDialog dialog) {
            dialog.dismiss();
          }
        })
        .show();

    KOIPreference.put(key, true);
  }

  protected void showWSCButton() {
    showOnBoarding();
    mAbsBasePlayFragment.showWSCButton();
  }

  protected abstract boolean isTelestrationViewable();

  protected abstract boolean isTelestrationEditable();

  protected abstract List<Telestration> getTelestrations();

  protected abstract boolean isUploadedBySameTeam();

  protected abstract boolean getSharingPermission();

  @Override
  protected void onPause() {
    super.onPause();
    eventBus.unregister(ottoBusEventHandler);
    // When the activity goes to the background need to stop playing the content.
    if (mAdapter != null) {
      // Adapter items are cast to VideoFragment, so every page the adapter returns must be one.
      VideoFragment fragment = (VideoFragment) mAdapter.getItem(prevPosition);
      fragment.stopVideo();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    ottoBusEventHandler = new OttoBusEventHandler();
    eventBus.register(ottoBusEventHandler);
    // Relaying out on resume picks up any orientation or fullscreen change made while paused.
    updateLayout();
    if (mAdapter != null) {
      VideoFragment fragment = (VideoFragment) mAdapter.getItem(prevPosition);
      fragment.playVideo();
    }
  }

  protected abstract int getContentViewRes();

  /**
   * Has three cases. In portrait the video is full width, its height is VIDEO_RATIO times that
   * width, and the list sits below it. In tablet landscape without fullscreen the list keeps a
   * fixed width on the right, and the video takes the rest at ratio height; for example, a 1280 px
   * screen with a 400 px list gives an 880 px wide video. In every other case the list width is 0
   * and the video fills the screen height minus the status bar.
   */
  private void updateLayout() {
    RelativeLayout surface = ButterKnife.findById(this, R.id.surface_layout);
    RelativeLayout.LayoutParams surfaceLP = (RelativeLayout.LayoutParams) surface.getLayoutParams();
    View video = ButterKnife.findById(this, R.id.pager);
    RelativeLayout.LayoutParams videoLP = (RelativeLayout.LayoutParams) video.getLayoutParams();
    View play = ButterKnife.findById(this, R.id.play_fragment);
    RelativeLayout.LayoutParams playLP = (RelativeLayout.LayoutParams) play.getLayoutParams();
    if (isPortrait()) {
      getActionBarToolbar().setVisibility(View.VISIBLE);
      int screenWidth = KOIResourceUtils.getScreenSize()[0];
      int height = (int) (KOIGeneralConstants.VIDEO_RATIO * screenWidth);
      videoLP.width = screenWidth;
      surfaceLP.width = screenWidth;
      videoLP.height = height;
      surfaceLP.height = height;

      // Layout params persist across orientation changes, so rules from the other mode are removed
      // before the new ones are added.
      surfaceLP.removeRule(RelativeLayout.LEFT_OF);
      playLP.width = screenWidth;
      playLP.removeRule(RelativeLayout.ALIGN_PARENT_END);
      playLP.addRule(RelativeLayout.BELOW, R.id.surface_layout);
      playLP.addRule(RelativeLayout.ALIGN_PARENT_START);
      playLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    } else {
      if (KOIUtils.isTablet() && !mIsFullscreen) {
        getActionBarToolbar().setVisibility(View.VISIBLE);
        playLP.width = KOIResourceUtils.getDimensionInPx(R.dimen.tablet_playlist_width);
      } else {
        getActionBarToolbar().setVisibility(View.GONE);
        playLP.width = 0;
      }
      playLP.addRule(RelativeLayout.ALIGN_PARENT_END);
      playLP.removeRule(RelativeLayout.BELOW);
      playLP.removeRule(RelativeLayout.ALIGN_PARENT_START);
      playLP.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      int width = KOIResourceUtils.getScreenSize()[0] - playLP.width;
      int height;
      if (KOIUtils.isTablet() && !mIsFullscreen) {
        height = (int) (width * KOIGeneralConstants.VIDEO_RATIO);
      } else {
        height = KOIResourceUtils.getScreenSize()[1] - KOIResourceUtils.getStatusBarHeight();
      }

      videoLP.width = width;
      surfaceLP.width = width;
      videoLP.height = height;
      surfaceLP.height = height;
      surfaceLP.addRule(RelativeLayout.LEFT_OF, R.id.play_fragment);
    }
    // The surface and pager params are changed in place; only the play fragment view is asked to
    // lay out again.
    play.requestLayout();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    updateLayout();
    mFamView.collapse();
    mVeilView.setVisibility(View.GONE);
    // The FAM is hidden on phones in landscape, during bulk selection and during telestration, and
    // shown otherwise.
    mFamLayout.setVisibility(!isPortrait() && !KOIUtils.isTablet()
        || mAbsBasePlayFragment.isSelectionMode()
        || isTelestrationMode? View.GONE : View.VISIBLE);
  }

  private void onTelestrationMode(boolean enabled) {
    isTelestrationMode = enabled;
    // Paging is turned off during telestration so that drawing strokes do not swipe to another
    // video.
    mPagerView.setPagingEnabled(!enabled);
    // Only portrait changes size: the surface grows to full screen height while drawing and
    // returns to ratio height when drawing ends.
    if (isPortrait()) {
      RelativeLayout surface = ButterKnife.findById(this, R.id.surface_layout);
      RelativeLayout.LayoutParams surfaceLP = (RelativeLayout.LayoutParams) surface.getLayoutParams();
      surfaceLP.height = enabled ? KOIResourceUtils.getScreenSize()[1]
          : (int) (KOIResourceUtils.getScreenSize()[0] * KOIGeneralConstants.VIDEO_RATIO);
      surface.setLayoutParams(surfaceLP);
    }
  }

  @Override
  public void onPlayEventSelected(final int position, int playId, int eventId) {
    // Posting with a delay lets the list fragment finish handling the selection before the pager
    // moves.
    mPagerView.postDelayed(new Runnable() {
      @Override
      public void run() {
        mPagerView.setCurrentItem(position);
      }
    }, DELAY);
  }

  @Override
  public void onInitialized(List<Play> plays) {
    List<Telestration> telestrations = null;
    KOILogUtils.LOGD(TAG, "List is initialized");
    // Scroll tracking is reset so that the first callback for the new list counts as a fresh start
    // at page 0.
    prevPosition = 0;
    prevPositionOffset = 0;
    isPlayingAtEnd = false;
    // A null or empty list only detaches the adapter; the loading bar keeps its current state.
    if (plays == null || plays.isEmpty()) {
      mPagerView.setAdapter(null);
    } else {
      if (!isLoaded) {
        ButterKnife.findById(this, R.id.loadingbar).setVisibility(View.GONE);
        isLoaded = true;
      }
      if (isTelestrationViewable() || isTelestrationEditable()) {
        telestrations = getTelestrations();
      }
      mAdapter = new VideoPagerAdapter(getSupportFragmentManager(), getListIdType(), getListId(),
          plays, telestrations, isTelestrationViewable(), isTelestrationEditable(),
          getSharingPermission());
      mPagerView.setAdapter(mAdapter);
      // The listener is removed before it is added so that a second initialization does not
      // register it twice.
      mPagerView.removeOnPageChangeListener(this);
      mPagerView.addOnPageChangeListener(this);
      mPagerView.setCurrentItem(0);
      handler = new Handler();
    }
  }

  protected abstract int getListId();

  protected abstract ListIdType getListIdType();

  @Override
  public void onBulkSelection(boolean active) {
    // The FAM is hidden while bulk selection is active and may return when it ends.
    toggleFam(!active);
  }

  private void toggleFam(boolean display) {
    // Showing the FAM also requires the subclass permission check, so a show request can still
    // leave it hidden.
    mFamLayout.setVisibility(display && hasFAMPermissions() ? View.VISIBLE : View.GONE);
  }

  protected abstract boolean hasFAMPermissions();

  protected abstract void checkPermissions();

  /**
   * When the offset leaves 0 a drag has started. If the reported position equals the previous one,
   * the user is dragging forward, so that page is stopped. If it is one less, the user is dragging
   * back, so position+1 is the page being left; for example, resting on page 2 and dragging right
   * reports position 1, so item 2 is stopped. When the offset returns to 0, the pager has settled:
   * the fragment is told the current item and its controller is shown.
   */
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    int count = mAdapter.getCount();
    // Position 0 counts as an end as well as the last page, because the pager can rest on either
    // without moving.
    boolean isAtEnd = position == 0 || position == count - 1;
    if (prevPositionOffset == 0 && positionOffset != 0) {
      // Scrolling has just started: stop the video being left
      if (position == prevPosition) {
        VideoFragment fragment = (VideoFragment) mAdapter.getItem(position);
        fragment.stopVideo();
      } else if (position == prevPosition - 1) {
        VideoFragment fragment = (VideoFragment) mAdapter.getItem(position + 1);
        fragment.stopVideo();
      }

      if (isAtEnd) {
        isPlayingAtEnd = false;
      }
    } else if (positionOffset == 0 && !(isAtEnd && isPlayingAtEnd)) {
      mAbsBasePlayFragment.updateCurrentlyPlayingVideo(position);
      VideoFragment fragment = (VideoFragment) mAdapter.getItem(position);
      fragment.showController();
      isPlayingAtEnd = isAtEnd;
    }

    prevPositionOffset = positionOffset;
    prevPosition = position;
  }

  @Override
  public void onPageSelected(int position) { }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  public void onShare() {
    mAbsBasePlayFragment.share();
  }

  @Override
  public void onToggle(boolean expand) {
    // The veil appears behind the expanded FAM to catch taps outside it.
    mVeilView.setVisibility(expand ? View.VISIBLE : View.GONE);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    boolean result = false;
    switch (v.getId()) {
      // Touching the veil collapses the FAM and consumes the touch, so views under it do not get
      // it.
      case R.id.a_veil:
        mFamView.collapse();
        result = true;
        break;
    }

    return result;
  }

  protected void showFAM() {
    // Only tablets or portrait show the FAM. After 100 ms it becomes visible and fades from alpha
    // 0 to 1 over 400 ms.
    if (KOIUtils.isTablet() || isPortrait()) {
      mFamLayout.postDelayed(new Runnable() {
        @Override
        public void run() {
          mFamLayout.setVisibility(View.VISIBLE);
          ObjectAnimator ani = ObjectAnimator.ofFloat(mFamLayout, "alpha", 0f, 1f);
          ani.setDuration(400);
          ani.start();
        }
      }, 100);
    }
  }

  @Override
  public void onBackPressed() {
    // The play fragment gets the first chance at back, then an expanded FAM is collapsed, and only
    // after that does the activity finish.
    if (!mAbsBasePlayFragment.onBackPressed()) {
      // If no fragment currently needs to handle the back press then check for any fam visibility.
      if (mFamView.isExpanded()) {
        mFamView.collapse();
        mVeilView.setVisibility(View.GONE);
      } else {
        super.onBackPressed();
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("isLoaded", isLoaded);
    super.onSaveInstanceState(outState);
  }

  /**
   * A separate object holds the subscriptions so it can be registered and unregistered with the
   * activity's lifecycle.
   */
  private class OttoBusEventHandler {
    @Subscribe
    public void onTelestrationModeEvent(TelestrationModeEvent event) {
      onTelestrationMode(event.isTelestrationMode);
    }

    @Subscribe
    public void onToggleFamEvent(ToggleFamEvent event) {
      toggleFam(event.show);
    }

    @Subscribe
    public void onFullscreenEvent(FullscreenEvent event) {
      mIsFullscreen = event.stretch;
      mFamView.setVisibility(event.stretch ? View.GONE : View.VISIBLE);
      // The flag is set before relayout, because updateLayout reads it to pick the landscape case.
      updateLayout();
    }
  }

  protected abstract WSCRequest getWSCRequest();

  protected abstract int getWSCContent();

  protected abstract void WSCTrackAnalytics();

  /**
   * Shows a progress dialog that cannot be cancelled, then sends the subclass request. A non-empty
   * response body is taken as the request id, and an empty body only dismisses the dialog. The
   * built URI carries the id and every request field that is not null.
   */
  public void orderHighlight() {
    final WSCRequest wscRequest = getWSCRequest();
    String message = getString(R.string.progress_preparing);
    mProgressDialog = ProgressDialog.show(this, "", message, true);
    Call<String> requestCall = WSCAPI.query(wscRequest);
    requestCall.enqueue(new Callback<String>() {
      @Override
      public void onResponse(Call<String> call, Response<String> response) {
        String requestId = response.body();
        if (!TextUtils.isEmpty(requestId)) {
          String base = "https://highlights.example/index.aspx";
          Uri.Builder uriBuilder = Uri.parse(base).buildUpon();
          // Each field that is not null is added as a query parameter with the same name; null
          // fields are left out entirely.
          if (wscRequest.userId != null) {
            uriBuilder.appendQueryParameter("userId", wscRequest.userId);
          }
          if (wscRequest.teamId != null) {
            uriBuilder.appendQueryParameter("teamId", wscRequest.teamId);
          }
          if (wscRequest.gameId != null) {
            uriBuilder.appendQueryParameter("gameId", wscRequest.gameId);
          }
          if (wscRequest.reelId != null) {
            uriBuilder.appendQueryParameter("reelId", wscRequest.reelId);
          }
          if (wscRequest.playerId != null) {
            uriBuilder.appendQueryParameter("playerId", wscRequest.playerId);
          }
          if (wscRequest.seasonId != null) {
            uriBuilder.appendQueryParameter("seasonId", wscRequest.seasonId);
          }
          if (wscRequest.leagueId != null) {
            uriBuilder.appendQueryParameter("leagueId", wscRequest.leagueId);
          }
          if (wscRequest.month != null) {
            uriBuilder.appendQueryParameter("month", wscRequest.month);
          }
          uriBuilder.appendQueryParameter("requestId", requestId);
          Uri uri = uriBuilder.build();
          Timber.d("url: " + uri.toString());

          mProgressDialog.dismiss();
          openWSCView(uri);
        } else {
          mProgressDialog.dismiss();
        }
      }

      @Override
      public void onFailure(Call<String> call, Throwable t) {
        // On a network failure the dialog is dismissed and the error is logged; the user gets no
        // message.
        mProgressDialog.dismiss();
        KOILogUtils.LOGE(TAG, "WSC ERROR!");
        t.printStackTrace();
      }
    });
  }

  private void openWSCView(Uri uri) {
    // The URI is handed to whichever app resolves ACTION_VIEW for it.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(uri);
    startActivity(intent);
  }

  /**
   * Maps the current user's team league id to a sport id through the stored leagues map. Returns
   * null when the user, role, team or league id is missing, when the map is missing, or when the
   * league is not in the map.
   */
  public static Integer getCurrentUserSportId() {
    User currentUser = User.getCurrentUser();
    if (currentUser != null && currentUser.currentRole != null && currentUser.currentRole.team != null
        && currentUser.currentRole.team.leagueId != null) {
      HashMap<Integer, Integer> leaguesMap = League.loadLeaguesMap();
      if (leaguesMap != null) {
        return leaguesMap.get(User.currentUser.currentRole.team.leagueId);
      }
    }
    return null;
  }

  protected boolean WSCSupported() {
    boolean result = false;
    Integer sportId = getCurrentUserSportId();
    for (int wscSport : WSC_SUPPORTED_SPORT_IDS) {
      // The null check comes first so the Integer is never unboxed when no sport id was found.
      if (sportId != null && sportId == wscSport) {
        result = true;
        break;
      }
    }

    return result;
  }
}
