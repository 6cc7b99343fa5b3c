/*
 * Shows one game's film breakdown: a video playlist with category and player filters and, for
 * supported sports, a shot chart drawn over an arena image plus a stats panel. loadData takes the
 * game from a stored preference, or fetches it and then its two teams. onGameLoaded then starts
 * parallel requests whose callbacks each decrement mApiCallingCount once, and the last one builds
 * the PlayManager, fills the playlist fragment and fetches filter sets. The arena-event and stats
 * requests also decrement mShotChartStatsCallingCount, and once both have reported, the video,
 * shot chart and stats tabs are built from whatever data arrived. Shot chart picks are index
 * arrays into label arrays from prepareShotChartFilterData; updateArenaView applies them to each
 * event's isVisible flag and marker, and the tap hit test honors that flag, including the taps
 * that playlist selections replay.
 */
package com.eldavex.coach.pages;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.eldavex.Config;
import com.eldavex.coach.R;
import com.eldavex.managers.PlayManager;
import com.eldavex.managers.SharingManager;
import com.eldavex.network.apis.CustomTagsAPI;
import com.eldavex.network.apis.FilterSetsAPI;
import com.eldavex.network.apis.GamesAPI;
import com.eldavex.network.apis.LeaguesAPI;
import com.eldavex.network.apis.PlayersAPI;
import com.eldavex.network.apis.StatsAPI;
import com.eldavex.network.apis.TagSetsAPI;
import com.eldavex.network.apis.TeamsAPI;
import com.eldavex.network.models.ArenaEvent;
import com.eldavex.network.models.BuildableFilter;
import com.eldavex.network.models.Category;
import com.eldavex.network.models.CustomTag;
import com.eldavex.network.models.Filter;
import com.eldavex.network.models.FilterSet;
import com.eldavex.network.models.Game;
import com.eldavex.network.models.League;
import com.eldavex.network.models.Play;
import com.eldavex.network.models.Player;
import com.eldavex.network.models.StatTable;
import com.eldavex.network.models.Tag;
import com.eldavex.network.models.TagSet;
import com.eldavex.network.models.Team;
import com.eldavex.network.models.Telestration;
import com.eldavex.network.models.User;
import com.eldavex.network.models.WSCRequest;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOICollectionUtils;
import com.eldavex.utils.KOIDateUtils;
import com.eldavex.utils.KOIGeneralConstants;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;
import com.eldavex.utils.internal.Permissioned;
import com.eldavex.utils.internal.PlayerNameFormatter;
import com.eldavex.widgets.ArenaView;
import com.eldavex.widgets.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import retrofit2.Call;

import timber.log.Timber;

/**
 * Implements the tag-picker dismissal callback, which applies a custom tag filter, and the shot
 * chart reset callback from the playlist fragment. The base class's mAbsBasePlayFragment is cast
 * to FilmFragment in many places, so that fragment must be a FilmFragment.
 */
public class FilmActivity extends AbsBasePlayActivity implements FilterTagFragment.DialogDismissListener, FilmFragment.ShotChartFilterResetListener {

    private static final String TAG = KOILogUtils.makeLogTag(FilmActivity.class);

    /**
     * Period value that arena events use for overtime; updateArenaView maps it to the extra last
     * period slot instead of parsing it as a number.
     */
    private static final String STRING_OT = "OT";
    /**
     * Four leading spaces mark a child filter under its parent in the play filter list;
     * openTeamPlayersFilter trims its title, so the indent never reaches the dialog title or the
     * filter description.
     */
    private static final String INDENTATION_FORMAT = "    %s";

    /**
     * Preference key under which the current game is cached; loadData reads it first, while
     * loadGame and the raw film menu action write it.
     */
    public static final String EXTRA_SELECTED_GAME = "selected_game";

    /**
     * Set by loadData or loadGame before onGameLoaded runs; the request callbacks and dialogs
     * below dereference it without null checks.
     */
    private Game mGame;
    private String mFilterDesc;
    /**
     * Categories kept from the first filter set, sorted by sortOrder; null until getFilmFilters
     * succeeds, which is why onClick checks it before opening the video filter.
     */
    private List<Category> mFilterCategories;
    /**
     * Filter, team and player ids picked through the filter dialogs and combined into a
     * BuildableFilter; a team-level pick stores player id 0.
     */
    private int mFilterId;
    private int mFilterTeamId;
    private int mFilterPlayerId;
    /**
     * Built once every playlist request has reported; the category dialog reads custom tags from
     * it, and the shot popup reads players and plays from it.
     */
    private PlayManager mPlayManager;

    /**
     * Keep track of the number of Stats Api & Arena Events Apis.
     * If all completes then go on to setup the tabs
     */
    private int mShotChartStatsCallingCount = 2;

    /**
     * Counts outstanding playlist requests: tag sets, custom tags and the two rosters, raised by
     * two in isCurrentSportSupported for the arena and stats requests. updateViewAndGetFilters
     * builds the playlist when it reaches zero, so every request path must decrement it exactly
     * once.
     */
    private int mApiCallingCount = 4;

    /**
     * Jersey colors parsed in setUpDescriptions, with white and gray fallbacks, and passed to the
     * arena view for the markers.
     */
    private int mAwayTeamColorInt;
    private int mHomeTeamColorInt;

    /**
     * Labels for the shot chart filter dialogs, rebuilt by prepareShotChartFilterData on every
     * open; the player and tag id arrays below share indices with their label arrays.
     */
    private String[] mShotsStringArray;
    private String[] mPeriodsStringArray;
    private String[] mTeamsStringArray;
    private String[] mHomePlayersStringArray;
    private String[] mOpposingPlayersStringArray;
    private String[] mTagsStringArray;
    private Integer[] mHomePlayerIdsIntArray;
    private Integer[] mOpposingPlayerIdsIntArray;
    private Integer[] mTagIdsIntArray;

    /**
     * Indices picked in each shot chart filter dialog, into the matching label array; null or
     * empty means that category does not narrow the shot chart.
     */
    private Integer[] mSelectedShotTypeIndices;
    private Integer[] mSelectedPeriodIndices;
    private Integer[] mSelectedTeamIndices;
    private Integer[] mSelectedHomePlayerIndices;
    private Integer[] mSelectedOpposingPlayerIndices;
    private Integer[] mSelectedTagIndices;

    /**
     * Result of the last prepareShotChartFilterData call; updateArenaView does nothing and returns
     * false while it is false, so filtering works only after the filter dialog has opened once for
     * a sport with shot labels.
     */
    private boolean mIsShotChartFilterDataPrepared;

    private SharingManager mSharingManager;
    /**
     * Tags from the league's first tag set; stays null when no set arrives.
     */
    private List<Tag> mTags;
    /**
     * Active custom tags of the uploading team; null or empty hides the tag row of the shot chart
     * filter and skips the tag test in updateArenaView.
     */
    private List<CustomTag> mCustomTags;

    private FloatingActionButton mFilterView;
    private FloatingActionButton mTagView;
    private FrameLayout mArenaLayout;
    private FrameLayout mStatsLayout;
    private FloatingActionButton mAddToReelView;

    /**
     * Set true when the league loads after arena events, false when arena events fail; combined
     * with mArenaEvents to decide whether tab 1 is the shot chart.
     */
    private boolean mIsShotChartSupported;
    /**
     * Arena events grouped by play id; stays null unless arena events and the league both load and
     * at least one event exists.
     */
    private Map<Integer, Set<ArenaEvent>> mArenaEvents;
    /**
     * True while the arena is shown; routes the filter button and playlist selections to the shot
     * chart.
     */
    private boolean mIsShotChartMode;
    private ArenaView mArenaView;
    /**
     * Source image size in pixels, set in onImageLoaded; event coordinates are fractions of this
     * size, and both stay 0 until the image loads.
     */
    private int mArenaImageWidth;
    private int mArenaImageHeight;
    /**
     * Set while performClickArenaView replays a tap for a playlist selection, so the tap handler
     * does not report that selection back to the fragment.
     */
    private boolean mIsIndirectTouch;

    private List<StatTable> mStats;
    private League mLeague;
    private TextView mShotsText;
    private TextView mPeriodsText;
    private TextView mTeamsText;
    private TextView mPlayerCountText;
    private TextView mOpposingPlayerCountText;
    private TextView mTagsText;
    private RelativeLayout mTagLayout;

    /**
     * Sports for which arena events and stats are requested; the shot chart filter dialog itself
     * only has shot labels for basketball, lacrosse and soccer.
     */
    public static final int[] SHOTCHART_SUPPORTED_SPORT_IDS = {
            KOIGeneralConstants.BASKETBALL_SPORT_ID, KOIGeneralConstants.LACROSSE_SPORT_ID,
            KOIGeneralConstants.FOOTBALL_SPORT_ID, KOIGeneralConstants.VOLLEYBALL_SPORT_ID,
            KOIGeneralConstants.SOCCER_SPORT_ID, KOIGeneralConstants.ICE_HOCKEY_SPORT_ID};

    @Override
    protected AbsBasePlayActivity.ListIdType getListIdType() {
        return AbsBasePlayActivity.ListIdType.GAME;
    }

    @Override
    protected int getListId() {
        // The playlist id is the game id, so the base class must not ask for it before mGame is
        // set.
        return mGame.id;
    }

    /**
     * Starts the screen for a game id; loadData uses the id only when no game is cached under
     * EXTRA_SELECTED_GAME, and a missing or non-positive id ends with a not-found toast.
     */
    public static void callMe(Context context,final Integer gameId){
        Intent i = new Intent(context , FilmActivity.class);
        i.putExtra("game_id_from_film_home", gameId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        KOIAnalytics.getInstance().updatePageViewSuperProperty("Breakdown");
        // Arena touches go through the gesture detector, which turns confirmed single taps into
        // shot selections.
        final GestureDetector detector = getShotChartGestureDetector();
        mArenaView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });

        // Video holder height follows a 16:9 ratio of the width left beside the playlist
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPagerView.getLayoutParams();
        // 0.5625 is 9/16; for example, a 1920 px wide screen with a 480 px playlist gives (1920 -
        // 480) * 0.5625 = 810 px of height.
        params.height = (int)(0.5625 * (KOIResourceUtils.getScreenSize()[0] - KOIResourceUtils.getDimensionPixelSize(R.dimen.tablet_playlist_width)));
    }

    /**
     * Builds the arena tap handler: it finds the visible marker nearest to the tap in image pixels
     * and, if it lies inside the touch area, shows the shot popup, highlights that marker and, for
     * real taps, selects the matching play event in the playlist.
     */
    private GestureDetector getShotChartGestureDetector() {
        return new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Before the image is ready there are no source coordinates or image sizes to
                // compare with, so taps are ignored.
                if (mArenaView.isReady()) {
                    PointF sCoord = mArenaView.viewToSourceCoord(e.getX(), e.getY());
                    // Translate distance to screen pixels to image pixels.
                    float touchArea = KOIGeneralConstants.SHOT_CHART_TOUCH_AREA / mArenaView.getScale();
                    // Example: at scale 2 a touch area of T screen pixels covers T/2 image pixels,
                    // and an event at x = 0.25 on an 800 px wide image sits at image x = 200.
                    // Hidden events are skipped, so shots removed by the filter cannot be tapped.
                    ArenaEvent nearestEvent = null;
                    double minDistance = Double.MAX_VALUE;
                    // Every play is searched, since one play can hold several events and the
                    // nearest may be in any of them.
                    Object[] keys = mArenaEvents.keySet().toArray();
                    for(Object key: keys) {
                        Set<ArenaEvent> eventSet = mArenaEvents.get((Integer) key);
                        for (ArenaEvent event : eventSet) {
                            if (event.isVisible) {
                                float imageX = (float) (mArenaImageWidth * event.x);
                                float imageY = (float) (mArenaImageHeight * event.y);
                                double currentDistance = Math.sqrt(Math.pow(Math.abs(imageX - sCoord.x), 2) + Math.pow(Math.abs(imageY - sCoord.y), 2));
                                if (currentDistance < minDistance) {
                                    minDistance = currentDistance;
                                    nearestEvent = event;
                                }
                            }
                        }
                    }
                    // With no visible events minDistance stays at Double.MAX_VALUE, so this test
                    // fails and nearestEvent is never used while null.
                    if (minDistance < touchArea) {
                        showShotPopup(nearestEvent, e, sCoord);
                        // Replayed taps from performClickArenaView already started in the
                        // playlist, so reporting them back would select the same event again.
                        if (!mIsIndirectTouch) {
                            ((FilmFragment) mAbsBasePlayFragment).selectShotChartPlayEvent(nearestEvent.playId, nearestEvent.eventId);
                        }
                        mArenaView.deselectShot();
                        mArenaView.selectShot(nearestEvent.eventId);
                        // The flag is cleared only after a hit, ending the replay that set it.
                        mIsIndirectTouch = false;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Raw film is blocked off Wi-Fi while the wifi-only preference is on, which is also the
        // case when it was never set. The game is handed over through the shared preference, not
        // the intent.
        if (item.getItemId() == R.id.action_play_raw_film) {
            KOIUtils.NetworkStatus networkStatus = KOIUtils.getConnectivity();
            if (networkStatus != KOIUtils.NetworkStatus.WIFI && KOIPreference.get("pref_key_wifi", true)) {
                KOIToastUtils.toast(this, R.string.raw_film_wifi_warning);
            } else {
                if (mGame != null) {
                    KOIPreference.put(EXTRA_SELECTED_GAME, mGame);
                    RawFilmActivity.callMe(this);
                } else {
                    KOIToastUtils.toast(this, R.string.unknown_error);
                }
            }
        }
        // Every item, the raw film one included, still reaches the base class afterwards.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getContentViewRes() {
        return R.layout.a_film;
    }

    @Override
    protected int getMenuId() {
        return R.menu.film_menu;
    }

    @Override
    protected int getWSCContent() {
        return R.string.create_custom_highlight_for_game_desc;
    }

    @Override
    protected boolean isUploadedBySameTeam() {
        User user = User.getCurrentUser();
        // True only when the user's current role belongs to the team that uploaded the game;
        // onGameLoaded offers the custom highlight button only then.
        return user.currentRole.teamId.equals(mGame.uploaderTeamId);
    }

    @Override
    protected List<Telestration> getTelestrations() {
        return mGame.playTelestrations;
    }

    @Override
    protected boolean isTelestrationViewable() {
        return mGame.hasPermissionsForOption(Permissioned.KOIPermissionOption.KOIPermissionOptionViewingTelestrations.optionValue, User.getCurrentUser());
    }

    @Override
    protected boolean isTelestrationEditable() {
        return mGame.hasPermissionsForOption(Permissioned.KOIPermissionOption.KOIPermissionOptionEditingTelestrations.optionValue, User.getCurrentUser());
    }

    /**
     * Called only from loadTeams, so a game taken from the preference skips it; onGameLoaded
     * separately sets the visibility of the add-to-reel button's parent from the same permission.
     */
    @Override
    protected void checkPermissions() {
        KOILogUtils.LOGD(TAG, "Checking Permission");
        canAddPlaysToReel =
            mGame.hasPermissionsForOption(Permissioned.KOIPermissionOption.KOIPermissionOptionAddingPlaysToReel.optionValue, User.getCurrentUser());
        if(mAddToReelView != null) {
            KOILogUtils.LOGD(TAG, "mAddToReelView is NOT null");
            mAddToReelView.setVisibility(canAddPlaysToReel ? View.VISIBLE : View.GONE);
        } else {
            KOILogUtils.LOGD(TAG, "mAddToReelView is null");
        }
        KOILogUtils.LOGD(TAG, canAddPlaysToReel ? "Can add plays to reel" : "CANNOT add plays to reel");
    }

    /**
     * onCreate attaches the touch listener to mArenaView right after super.onCreate, so the base
     * class must already have run this binding by then. All three floating buttons report their
     * clicks to onClick here.
     */
    @Override
    protected void preLoadData() {
        mSharingManager = new SharingManager(this);

        // Filter
        mFilterView = ButterKnife.findById(this, R.id.fab_filter);
        mFilterView.setOnClickListener(this);

        // Tag
        mTagView = ButterKnife.findById(this, R.id.fab_tag);
        mTagView.setOnClickListener(this);

        // Add To Reel
        mAddToReelView = ButterKnife.findById(this, R.id.fab_add_to_reel);
        mAddToReelView.setOnClickListener(this);

        // Arena
        mArenaLayout = ButterKnife.findById(this, R.id.arena_layout);
        mArenaView = ButterKnife.findById(this, R.id.arena);

        // Stats
        mStatsLayout = ButterKnife.findById(this, R.id.stats_layout);
    }

    @Override
    protected void loadData() {
        // A game cached in the preference takes priority over the intent's game id; only a
        // positive id leads to a fetch.
        mGame = KOIPreference.get(EXTRA_SELECTED_GAME, Game.class);
        int gameId = getIntent().getIntExtra("game_id_from_film_home", -1);
        if (mGame != null) {
            // This path skips loadTeams and checkPermissions; onGameLoaded reads mGame.team and
            // the rosters from the stored object as they are.
            onGameLoaded();
        } else {
            if (gameId > 0) {
                loadGame(gameId);
            } else {
                KOIToastUtils.toast(this, R.string.game_not_found);
                finish();
            }
        }
    }

    /**
     * Fetches the game, caches it under EXTRA_SELECTED_GAME, and continues with its two teams; a
     * missing body or status ends the screen with a toast.
     */
    private void loadGame(int gameId) {
        GamesAPI.query(gameId).enqueue(new retrofit2.Callback<Game>() {

            @Override
            public void onResponse(Call<Game> call, retrofit2.Response<Game> response) {
                mGame = response.body();

                KOIPreference.put(EXTRA_SELECTED_GAME, mGame);
                if (mGame == null || mGame.status == null) {
                    KOIToastUtils.toast(FilmActivity.this, R.string.video_unavailable);
                    finish();
                } else {
                    // Home team first, opposing second; loadTeams matches the reply by id, so the
                    // reply's order does not matter.
                    loadTeams(new Integer[]{ mGame.teamId, mGame.opposingTeamId });
                }
            }

            @Override
            public void onFailure(Call<Game> call, Throwable t) {
                t.printStackTrace();
                KOIToastUtils.toast(FilmActivity.this, R.string.game_not_found);
                finish();
            }
        });
    }

    private void loadTeams(Integer[] teamIds){
        TeamsAPI.query(teamIds).enqueue(new retrofit2.Callback<List<Team>>() {

            @Override
            public void onResponse(Call<List<Team>> call, retrofit2.Response<List<Team>> response) {
                // Teams matching neither id are ignored; if the home and opposing ids are equal,
                // only mGame.team is set because of the else-if.
                List<Team> teams = response.body();
                for(Team team: teams){
                    if(team.id.equals(mGame.teamId)){
                        mGame.team = team;
                    } else if(team.id.equals(mGame.opposingTeamId)){
                        mGame.opposingTeam = team;
                    }
                }

                // Permissions need the loaded game, and onGameLoaded needs both teams for the
                // league id and names, so both wait for this reply.
                checkPermissions();
                onGameLoaded();
            }

            @Override
            public void onFailure(Call<List<Team>> call, Throwable t) {
                t.printStackTrace();
                KOILogUtils.LOGD("Retrofit", "Get teams failed");
                KOIToastUtils.toast(FilmActivity.this, R.string.unknown_error);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Remove Activity name
        super.onDestroy();
        // Clears the page property set in onCreate.
        KOIAnalytics.getInstance().updatePageViewSuperProperty("");
    }
    
    /**
     * For finalized games, starts the four playlist requests and, for supported sports, the arena
     * and stats requests; for any other status nothing decrements mApiCallingCount, so the
     * playlist and filters are never prepared. It then sets button visibility and fills the score
     * header in any case.
     */
    private void onGameLoaded() {
        KOILogUtils.LOGD(TAG, "onGamesLoaded Called");
        if (mGame.status.equals(Game.KOIGameIndexStatus.KOIGameIndexStatusFinalized.ordinal())) {
            getTagSets();
            getTeamCustomTags();
            getTeamPlayers();
            getOpponentTeamPlayers();

            // isCurrentSportSupported also raises mApiCallingCount by two; Retrofit delivers the
            // callbacks later on the main thread, so the raise lands before any of them counts
            // down.
            if (isCurrentSportSupported()) {
                KOILogUtils.LOGD(TAG, "Sport is supported");
                getArenaEvent();
                getStats();
            }
        }

        // The permissions hide the parent container of each button, not only the button.
        boolean canEditCustomTags =
                mGame.hasPermissionsForOption(Permissioned.KOIPermissionOption.KOIPermissionOptionEditingCustomTags.optionValue, User.getCurrentUser());
        ((View) mTagView.getParent()).setVisibility(canEditCustomTags ? View.VISIBLE : View.GONE);

        boolean canAddToReel =
                mGame.hasPermissionsForOption(Permissioned.KOIPermissionOption.KOIPermissionOptionAddingPlaysToReel.optionValue, User.getCurrentUser());
        ((View) mAddToReelView.getParent()).setVisibility(canAddToReel ? View.VISIBLE : View.GONE);


        // The custom highlight button needs both WSC support and an upload by the user's own team.
        if (WSCSupported()) {
            if (isUploadedBySameTeam()) {
                showWSCButton();
            }
        }

        // Runs before any arena callback can arrive, so the parsed jersey colors are ready when
        // setUpArenaView colors the markers.
        setUpDescriptions();

    }

    /**
     * Besides answering, adds two to mApiCallingCount when the sport matches, for the arena and
     * stats requests; calling it twice in one load would leave the count above zero for good.
     */
    private boolean isCurrentSportSupported() {
        boolean isSupported = false;
        Integer sportId = getCurrentUserSportId();
        if (sportId != null) {
            for (int id : SHOTCHART_SUPPORTED_SPORT_IDS) {
                if (sportId.intValue() == id) {
                    mApiCallingCount += 2;
                    isSupported = true;
                    break;
                }
            }
        }
        return isSupported;
    }

    @Override
    public void logScreen() {
    }

    /**
     * Requests tag sets for the home team's league and keeps the tags of the first set; every
     * outcome counts down once, so a failure leaves mTags null and the playlist is built without
     * standard tags.
     */
    private void getTagSets() {
        HashMap<String, String> options = new HashMap<>();
        options.put("leagueId", String.valueOf(mGame.team.leagueId));
        TagSetsAPI.query(options).enqueue(new retrofit2.Callback<List<TagSet>>() {
            @Override
            public void onResponse(Call<List<TagSet>> call, retrofit2.Response<List<TagSet>> response) {
                KOILogUtils.LOGD(TAG, "Sets Loaded");
                List<TagSet> tagSets = response.body();
                if (tagSets.size() > 0) {
                    mTags = tagSets.get(0).tags;
                    updateViewAndGetFilters();
                } else {
                    KOILogUtils.LOGE(TAG, "Failed to get tag sets for rosterId");
                    updateViewAndGetFilters();
                }
            }

            @Override
            public void onFailure(Call<List<TagSet>> call, Throwable t) {
                t.printStackTrace();
                KOILogUtils.LOGE(TAG, "Failed to get tag sets for rosterId");
                updateViewAndGetFilters();
            }
        });
    }

    /**
     * Fetches up to 1000 active custom tags of the uploading team, starting at 0; a failure leaves
     * mCustomTags null, which hides custom tag filtering on the shot chart.
     */
    private void getTeamCustomTags() {
        HashMap<String, String> options = new HashMap<>();
        options.put("teamId", String.valueOf(mGame.uploaderTeamId));
        options.put("isActive", String.valueOf(1)); // Always get active tags
        options.put("start", String.valueOf(0));
        options.put("count", String.valueOf(1000));
        CustomTagsAPI.get(options).enqueue(new retrofit2.Callback<List<CustomTag>>() {
            @Override
            public void onResponse(Call<List<CustomTag>> call, retrofit2.Response<List<CustomTag>> response) {
                KOILogUtils.LOGD(TAG, "Custom Tags Loaded");
                List<CustomTag> customTags = response.body();
                mCustomTags = customTags;
                updateViewAndGetFilters();
            }

            @Override
            public void onFailure(Call<List<CustomTag>> call, Throwable t) {
                t.printStackTrace();
                // Custom tags will not appear.
                updateViewAndGetFilters();
            }
        });
    }

    /**
     * rosters is keyed by the team id as a string; the home roster's players are replaced only
     * when the reply has some, and every path counts down once.
     */
    private void getTeamPlayers() {
        HashMap<String, String> options = new HashMap<>();

        options.put("rosterId", String.valueOf(mGame.rosters.get(String.valueOf(mGame.teamId)).id));
        PlayersAPI.query(options).enqueue(new retrofit2.Callback<List<Player>>() {
            @Override
            public void onResponse(Call<List<Player>> call, retrofit2.Response<List<Player>> response) {
                KOILogUtils.LOGD(TAG, "Team Players Loaded");
                List<Player> players = response.body();
                if (players.size() > 0) {
                    mGame.getTeamRoster().players = players;
                    updateViewAndGetFilters();
                } else {
                    KOILogUtils.LOGE(TAG, "Failed to get team players for rosterId");
                    updateViewAndGetFilters();
                }
            }

            @Override
            public void onFailure(Call<List<Player>> call, Throwable t) {
                // Players will not appear.
                KOILogUtils.LOGE(TAG, "Failed to get team players for rosterId");
                updateViewAndGetFilters();
                t.printStackTrace();
            }
        });
    }

    /**
     * Same flow as getTeamPlayers, for the opposing roster.
     */
    private void getOpponentTeamPlayers() {
        HashMap<String, String> options = new HashMap<>();
        options.put("rosterId", String.valueOf(mGame.rosters.get(String.valueOf(mGame.opposingTeamId)).id));
        PlayersAPI.query(options).enqueue(new retrofit2.Callback<List<Player>>() {
            @Override
            public void onResponse(Call<List<Player>> call, retrofit2.Response<List<Player>> response) {
                List<Player> players = response.body();
                if (players.size() > 0) {
                    mGame.getOpponentTeamRoster().players = players;
                    updateViewAndGetFilters();
                } else {
                    KOILogUtils.LOGE(TAG, "Failed to get opponent players for rosterId");
                    updateViewAndGetFilters();
                }
            }

            @Override
            public void onFailure(Call<List<Player>> call, Throwable t) {
                // Opposing players will not appear.
                updateViewAndGetFilters();
                t.printStackTrace();
            }
        });
    }

    /**
     * Loads arena events, then the league, and builds the event map only after both, since the
     * arena image and period labels come from the league. Each outcome counts down both counters
     * exactly once.
     */
    private void getArenaEvent() {
        // Load Arena & Arena Event
        GamesAPI.getArenaEvent(mGame.id).enqueue(new retrofit2.Callback<List<ArenaEvent>>() {
            @Override
            public void onResponse(Call<List<ArenaEvent>> call, retrofit2.Response<List<ArenaEvent>> response) {
                KOILogUtils.LOGD(TAG, "Arena Event Loaded");
                final List<ArenaEvent> arenaEvents = response.body();

                LeaguesAPI.get(mGame.team.leagueId).enqueue(new retrofit2.Callback<League>() {
                    @Override
                    public void onResponse(Call<League> call, retrofit2.Response<League> response) {
                        KOILogUtils.LOGD(TAG, "League Loaded");
                        League league = response.body();
                        mIsShotChartSupported = true;
                        mLeague = league;

                        // No events leaves mArenaEvents null, so no shot chart tab is created,
                        // even though mIsShotChartSupported is now true.
                        if (arenaEvents == null || arenaEvents.isEmpty()) {
                            KOILogUtils.LOGE(TAG, "Arena Events are null");
                        } else {
                            // Arena Events Map
                            mArenaEvents = new HashMap<>();
                            // Events are grouped by play id into sets and start visible; for
                            // example, events A and B of play 7 and event C of play 9 give {7: {A,
                            // B}, 9: {C}}.
                            for (ArenaEvent arenaEvent : arenaEvents) {
                                arenaEvent.isVisible = true;
                                if (mArenaEvents.containsKey(arenaEvent.playId)) {
                                    Set<ArenaEvent> arenaEventSet = mArenaEvents.get(arenaEvent.playId);
                                    arenaEventSet.add(arenaEvent);
                                } else {
                                    Set<ArenaEvent> arenaEventSet = new HashSet<>();
                                    arenaEventSet.add(arenaEvent);
                                    mArenaEvents.put(arenaEvent.playId, arenaEventSet);
                                }
                            }
                            // Markers are placed later, once the image has loaded, by the listener
                            // installed there.
                            setUpArenaView();
                        }

                        updateViewAndGetFilters();
                        trySetUpActionBarTabs();
                    }

                    @Override
                    public void onFailure(Call<League> call, Throwable t) {
                        // A league failure leaves mArenaEvents null, so the shot chart tab does
                        // not appear.
                        t.printStackTrace();
                        updateViewAndGetFilters();
                        trySetUpActionBarTabs();
                    }
                });
            }

            @Override
            public void onFailure(Call<List<ArenaEvent>> call, Throwable t) {
                mIsShotChartSupported = false;
                updateViewAndGetFilters();
                trySetUpActionBarTabs();
                t.printStackTrace();
            }
        });
    }

    /**
     * Stats are kept only when at least one table has data. Otherwise mStats is reset to null so no
     * Stats tab is created. The fragment is not added once the activity is destroyed.
     */
    private void getStats() {
        StatsAPI.get(mGame.id).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                KOILogUtils.LOGD(TAG, "Stats loaded!!");
                String jsonTables = response.body();
                try {
                    mStats = StatTable.buildTables(jsonTables);
                    if (mStats != null && !mStats.isEmpty()) {
                        boolean isEmpty = true;
                        for (StatTable stat : mStats) {
                            if (!stat.isEmpty()) {
                                isEmpty = false;
                                break;
                            }
                        }

                        if (!isEmpty && !isDestroyed()) {
                            prepareStatsFragment();
                        } else {
                            mStats = null;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (Config.VIEW_STACK_TRACE) {
                        KOILogUtils.LOGD(TAG, e.toString());
                    }
                }

                // Reports to the tab and playlist counters exactly once, whether parsing succeeded or threw.
                updateViewAndGetFilters();
                trySetUpActionBarTabs();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                KOILogUtils.LOGE(TAG, "Failed to get stats data");
                t.printStackTrace();
                updateViewAndGetFilters();
                trySetUpActionBarTabs();
            }
        });
    }

    /**
     * commitAllowingStateLoss lets the transaction run even when the stats reply arrives after the
     * activity has saved its state; the fragment receives mStats through its arguments.
     */
    private void prepareStatsFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("all_stats", (ArrayList) mStats);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        StatsFragment fragment = new StatsFragment();
        fragment.setArguments(bundle);
        transaction.add(R.id.stats_layout, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Called once for each playlist request outcome; only the call that brings the count to zero
     * builds the PlayManager, fills the playlist, fetches filter sets and shows the swipe hint.
     * Example: for a supported sport the count starts at 6, so the sixth reply triggers this.
     */
    private void updateViewAndGetFilters() {
        mApiCallingCount--;
        if (mApiCallingCount == 0) {
            mPlayManager = getConfiguredPlayManager();
            ((FilmFragment)mAbsBasePlayFragment).preparePlaylist(mPlayManager);
            getFilmFilters();

            showGuideForSwipe();
        }
    }

    /**
     * Shows the swipe hint only until pref_swipe is set, fading it out over 2000 ms; the flag is
     * written right away, so later visits skip the hint.
     */
    private void showGuideForSwipe() {
        boolean swiped = KOIPreference.get("pref_swipe", false);
        if (!swiped) {
            View guideSwipe = ButterKnife.findById(this, R.id.guide_swipe);
            guideSwipe.setVisibility(View.VISIBLE);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(guideSwipe, "alpha", 1f, 0f);
            fadeOut.setDuration(2000);
            fadeOut.start();

            KOIPreference.put("pref_swipe", true);
        }
    }

    /**
     * Collects the loaded tags, custom tags, both sorted rosters and this single game; teams are
     * added only when both sides loaded, otherwise an empty team list is passed.
     */
    private PlayManager getConfiguredPlayManager() {
        PlayManager playManager = new PlayManager();
        playManager.addTags(mTags);
        playManager.addCustomTags(mCustomTags);
        playManager.addPlayers(mGame.getTeamRoster().getSortedPlayers());
        playManager.addPlayers(mGame.getOpponentTeamRoster().getSortedPlayers());

        List<Game> games = new ArrayList<>();
        games.add(mGame);
        playManager.addGame(games);

        List<Team> teams = new ArrayList<>();
        if(mGame.team != null &&  mGame.opposingTeam != null) {
            teams.add(mGame.team);
            teams.add(mGame.opposingTeam);
        }
        playManager.addTeam(teams);

        return playManager;
    }

    /**
     * Fetches filter sets for the home team's league and builds mFilterCategories from the first
     * set; there is no retry, so after a failure the video filter stays unavailable and only a
     * toast is shown.
     */
    private void getFilmFilters() {
        FilterSetsAPI.getFilters(mGame.team.leagueId).enqueue(new retrofit2.Callback<List<FilterSet>>() {
            @Override
            public void onResponse(Call<List<FilterSet>> call, retrofit2.Response<List<FilterSet>> response) {
                List<FilterSet> fullFilterSets= response.body();
                // The setter renaming below depends on the current user's volleyball rotation
                // setting.
                boolean isUSRotation = KOIGeneralConstants.isVBRotationUS(User.getCurrentUser().currentRole.team.volleyball_rotation);
                FilterSet filterSet = null;
                if (fullFilterSets.size() > 0) {
                    filterSet = fullFilterSets.get(0);
                }
                if (filterSet != null){
                    if (filterSet.categories != null && filterSet.filters != null) {
                        // Only standard, player and custom tag categories are kept; a filter whose
                        // category was dropped or is not in the set is discarded below.
                        SparseArray<Category> categoryMap = new SparseArray<>(filterSet.categories.size());
                        mFilterCategories = new ArrayList<>();
                        for (Category category : filterSet.categories) {
                            if (category.type == Category.KOIClipCategoryTypeStandard
                                    || category.type == Category.KOIClipCategoryTypePlayers
                                    || category.type == Category.KOIClipCategoryTypeCustomTags) {
                                categoryMap.put(category.id, category);
                                mFilterCategories.add(category);
                            }
                        }
        
                        for (Filter filter : filterSet.filters) {
                            Category category = categoryMap.get(filter.filterCategoryId);
                            if (category != null) {
                                
                                // Swap setter positions for the US rotation numbering
                                if(isUSRotation && filter.name.startsWith("Setter Position")) {
                                    // The else-if chain renames each name at most once, so a swap
                                    // pair cannot undo itself: "Setter Position 6" becomes "Setter
                                    // Position 2", and positions 5 and 3 swap the same way.
                                    if(filter.name.contains("Position 6")){
                                        filter.name = filter.name.replace("Position 6", "Position 2");
                                    } else if(filter.name.contains("Position 5")){
                                        filter.name = filter.name.replace("Position 5", "Position 3");
                                    } else if(filter.name.contains("Position 3")){
                                        filter.name = filter.name.replace("Position 3", "Position 5");
                                    } else if(filter.name.contains("Position 2")){
                                        filter.name = filter.name.replace("Position 2", "Position 6");
                                    }
                                }

                                // Filters are appended to their category in server order;
                                // openPlaysFilter sorts its own grouped copies.
                                category.addFilter(filter);
                            }
                        }
        
                        // Subtracting sortOrder values gives ascending order; for example orders 3
                        // and 1 give 2, so the category with order 1 comes first.
                        Collections.sort(mFilterCategories, new Comparator<Category>() {
                            @Override
                            public int compare(Category category1, Category category2) {
                                return category1.sortOrder - category2.sortOrder;
                            }
                        });
        
                        KOILogUtils.LOGD(TAG, "Filters are fully loaded");
                    }
                }
            }

            @Override
            public void onFailure(Call<List<FilterSet>> call, Throwable t) {
                t.printStackTrace();
                KOIToastUtils.toast(FilmActivity.this.getBaseContext(), KOIResourceUtils.getString(R.string.error_failed_to_load_film_filters));
            }
        });
    }

    /**
     * Lists categories in mFilterCategories order, so a dialog position is a category index.
     * Player categories go straight to the player picker, custom tag categories open the tag
     * picker that reports back through handleDialogDismiss, and all others open the play list.
     */
    public void openVideoFilter() {
        String[] mCategoryTextArray = new String[mFilterCategories.size()];
        for(int i = 0; i < mCategoryTextArray.length; i++)
            mCategoryTextArray[i] = mFilterCategories.get(i).name;

        new MaterialDialog.Builder(this)
                .title(R.string.category)
                .items(mCategoryTextArray)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        Category category = mFilterCategories.get(which);
                        // The first filter's id is the default; the player branch replaces it with
                        // the category's "Player" filter, and the custom tag branch keeps it for
                        // handleDialogDismiss.
                        Filter f = category.filters.get(0);
                        String filterName = category.name;
                        if (f != null) {
                            mFilterId = f.id;
                        }
                        switch (category.type) {
                            case Category.KOIClipCategoryTypePlayers:
                                Filter filter = category.getFilterForName("Player");
                                mFilterId = filter.id;
                                openTeamPlayersFilter(getString(R.string.play), false, true);
                                break;
                            case Category.KOIClipCategoryTypeCustomTags:
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("all_tags", (ArrayList) mPlayManager.getCustomTags());

                                FragmentManager fm = getSupportFragmentManager();
                                FilterTagFragment dialogFragment = new FilterTagFragment();
                                dialogFragment.setArguments(bundle);
                                dialogFragment.show(fm, "FilterTagFragment");
                                break;
                            default:
                                openPlaysFilter(which, text.toString());
                                break;
                        }

                        // GA
                        Map<String, Object> properties = new HashMap<>();
                        // Analytics record the chosen category name, not the later pick inside it.
                        properties.put("Filter Name", filterName);
                        KOIAnalytics.getInstance().trackMap("Filter Applied", properties);
                    }
                })
                .negativeText(R.string.action_cancel)
                .show();
    }
    
    /**
     * Groups filters under their parent, or under their own id when top-level, sorts each group by
     * id and the groups by key, and indents children. Example: ids 5, 9 (parent 5), 7 (parent 5)
     * and 3 list as 3, 5, then 7 and 9 indented.
     */
    private void openPlaysFilter(int position, final String title) {
        List<Filter> playFilters = mFilterCategories.get(position).filters;
        String[] mPlayTextArray = new String[playFilters.size()];
    
        final Map<Integer, List<Filter>> filterMap = new HashMap<>();
        for (Filter filter : playFilters) {
            Integer key;
            if (filter.parent != null) {
                key = filter.parent;
            } else {
                key = filter.id;
            }
    
            if (!filterMap.containsKey(key)) {
                filterMap.put(key, new ArrayList<Filter>());
            }
            filterMap.get(key).add(filter);
        }
    
        for (Integer key : filterMap.keySet()) {
            List<Filter> filters = filterMap.get(key);
            Collections.sort(filters, new Comparator<Filter>() {
                @Override
                public int compare(Filter filter1, Filter filter2) {
                    return filter1.id.compareTo(filter2.id);
                }
            });
        }
        
        // Order the groups by their key
        List<Integer> ordering = new ArrayList<>(filterMap.keySet());
        Collections.sort(ordering);
        
        // sortedFilters follows the order shown, so a dialog position indexes straight into it.
        final List<Filter> sortedFilters = new ArrayList<>(playFilters.size());
        for (Integer intVal : ordering) {
            sortedFilters.addAll(filterMap.get(intVal));
        }
        
        for (int i = 0; i < sortedFilters.size(); i++) {
            String text = sortedFilters.get(i).name;
            if (sortedFilters.get(i).parent != null) {
                text = String.format(INDENTATION_FORMAT, text);
            }
            mPlayTextArray[i] = text;
        }

        new MaterialDialog.Builder(this)
                .title(title)
                .items(mPlayTextArray)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // A top-level filter forms a group keyed by its own id; when that group
                        // holds only itself, its associatePlayer flag decides whether players are
                        // offered, and in every other case they are.
                        mFilterId = sortedFilters.get(which).id;
                        boolean associatePlayer = true;
                        if (filterMap.containsKey(mFilterId) && filterMap.get(mFilterId).size() == 1) {
                            associatePlayer = filterMap.get(mFilterId).get(0).associatePlayer;
                        }
                        // Team choices are always offered after a play pick; the indented text is
                        // trimmed there.
                        openTeamPlayersFilter(text.toString(), true, associatePlayer);
                    }
                })
                .neutralText(R.string.action_previous)
                .negativeText(R.string.action_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        openVideoFilter();
                    }
                })
                .show();
    }

    /**
     * Sections depend on the flags: with teams and players they are teams, home players, opposing
     * players; with players only they are home then opposing players; with teams only there is
     * just the teams section. The selection switch maps section numbers the same way.
     */
    private void openTeamPlayersFilter(String play, final boolean showTeams, boolean showPlayers) {
        List<Pair<String, List<String>>> pinnedItems = new ArrayList<>();
        if (showTeams) {
            List<String> teams = new ArrayList<>();
            teams.add(mGame.team.name);
            teams.add(mGame.opposingTeam.name);
            pinnedItems.add(new Pair<>(getString(R.string.teams), teams));
        }

        if (showPlayers) {
            List<String> playerNames = mGame.getTeamRoster().getSortedPlayerNames(mGame);
            pinnedItems.add(new Pair<>(getString(R.string.team_players, mGame.team.name), playerNames));

            List<String> opposingPlayerNames = mGame.getOpponentTeamRoster().getSortedPlayerNames(mGame);
            pinnedItems.add(new Pair<>(getString(R.string.team_players, mGame.opposingTeam.name), opposingPlayerNames));
        }

        final String finalPlayText = play;

        new MaterialDialog.Builder(this)
                .title(showTeams ? finalPlayText.trim() : getString(R.string.players))
                .pinnedItems(pinnedItems)
                .pinnedItemsCallback(new MaterialDialog.PinnedListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int pinnedSection, int which, CharSequence text) {
                        switch (pinnedSection) {
                            case 0:
                                // Section 0 is the team list when teams are shown (0 = home, 1 =
                                // opposing, with player 0), otherwise the home roster.
                                mFilterTeamId = showTeams ? (which == 0 ? mGame.team.id : mGame.opposingTeam.id) : mGame.team.id;
                                // Positions index getSortedPlayerIds, so that list must be in the
                                // same order as the names from getSortedPlayerNames.
                                mFilterPlayerId = showTeams ? 0 : mGame.getTeamRoster().getSortedPlayerIds().get(which);
                                break;
                            case 1:
                                // Section 1 is the home roster when teams are shown, otherwise the
                                // opposing roster.
                                mFilterTeamId = showTeams ? mGame.team.id : mGame.opposingTeam.id;
                                mFilterPlayerId = showTeams ?
                                        mGame.getTeamRoster().getSortedPlayerIds().get(which) :
                                        mGame.getOpponentTeamRoster().getSortedPlayerIds().get(which);
                                break;
                            case 2:
                                mFilterTeamId = mGame.opposingTeam.id;
                                mFilterPlayerId = mGame.getOpponentTeamRoster().getSortedPlayerIds().get(which);
                                break;
                        }

                        dialog.dismiss();

                        // The description combines the trimmed play title with the picked team or
                        // player text.
                        mFilterDesc = getString(R.string.filter_format, finalPlayText.trim(), text.toString());
                        ((FilmFragment)mAbsBasePlayFragment).performVideoFiltering(mFilterDesc, new BuildableFilter(mGame.id, mFilterId, mFilterTeamId, mFilterPlayerId, null));
                    }
                })
                .neutralText(R.string.action_previous)
                .negativeText(R.string.action_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        openVideoFilter();
                    }
                })
                .show();
    }

    /**
     * Rebuilds the label arrays, then shows the dialog only for sports with shot labels. It
     * neither auto-dismisses nor cancels, so each button decides: Reset clears and refilters while
     * staying open, Cancel clears every selection, earlier ones too, and closes, and Done applies
     * the current picks and closes.
     */
    private void openShotChartFilter() {
        mIsShotChartFilterDataPrepared = prepareShotChartFilterData();

        if (mIsShotChartFilterDataPrepared) {
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title(R.string.shotchart_filters_title)
                    .customView(R.layout.d_shotchart_filter, true)
                    .positiveText(R.string.action_done)
                    .negativeText(R.string.action_cancel)
                    .neutralText(R.string.action_reset)
                    .autoDismiss(false)
                    .cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            resetShotChartFilter();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            resetShotChartFilter();
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            performFilteringShotChart();
                            dialog.dismiss();
                        }
                    }).build();

            // Row views are kept in fields so resetShotChartFilter can clear them; until the first
            // open they are null, which is why that method checks each one.
            View v = dialog.getCustomView();

            mShotsText = ButterKnife.findById(v, R.id.shots_content);
            mPeriodsText = ButterKnife.findById(v, R.id.periods_content);
            mTeamsText = ButterKnife.findById(v, R.id.teams_content);
            mPlayerCountText = ButterKnife.findById(v, R.id.players_count);
            mOpposingPlayerCountText = ButterKnife.findById(v, R.id.opposing_players_count);
            mTagLayout = ButterKnife.findById(v, R.id.tags);
            mTagsText = ButterKnife.findById(v, R.id.tags_content);

            TextView playersTeamText = ButterKnife.findById(v, R.id.players_team);
            playersTeamText.setText(mGame.team.name);
            TextView opposingPlayersTeamText = ButterKnife.findById(v, R.id.opposing_players_team);
            opposingPlayersTeamText.setText(mGame.opposingTeam.name);

            // With no custom tags the tag row is hidden, so the stale or null tag labels are never
            // shown.
            mTagLayout.setVisibility(mCustomTags == null || mCustomTags.isEmpty() ? View.GONE : View.VISIBLE);

            // Restores each row's text from the saved picks, so reopening shows earlier
            // selections.
            setSelectedItemsToView(mSelectedShotTypeIndices, mShotsStringArray, mShotsText, false, R.string.shotchart_select_shots);
            setSelectedItemsToView(mSelectedPeriodIndices, mPeriodsStringArray, mPeriodsText, false, R.string.shotchart_select_periods);
            setSelectedItemsToView(mSelectedTeamIndices, mTeamsStringArray, mTeamsText, false, R.string.shotchart_select_teams);
            setSelectedItemsToView(mSelectedHomePlayerIndices, mHomePlayersStringArray, mPlayerCountText, true, -1);
            setSelectedItemsToView(mSelectedOpposingPlayerIndices, mOpposingPlayersStringArray, mOpposingPlayerCountText, true, -1);
            setSelectedItemsToView(mSelectedTagIndices, mTagsStringArray, mTagsText, false, R.string.shotchart_select_tags);

            // Each row's parent view carries its selected indices as a tag; the click listener
            // reads it from the clicked view's parent to preselect items, and the Done callbacks
            // write the new array back, so each select view and its text must share one parent in
            // d_shotchart_filter.
            View shots = ButterKnife.findById(v, R.id.shots_select);
            ((View)shots.getParent()).setTag(mSelectedShotTypeIndices);
            setShotChartFilterSelectionListener(shots, getString(R.string.shotchart_filter_shots), mShotsStringArray, new MaterialDialog.ButtonCallback() {
                @Override
                public void onNeutral(MaterialDialog dialog) {
                    // Clear empties the picks but keeps the list open, because autoDismiss is off
                    // in setShotChartFilterSelectionListener.
                    dialog.clearSelectedIndices();
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    // Picks only change the shot chart once the outer Done button calls
                    // performFilteringShotChart.
                    mSelectedShotTypeIndices = dialog.getSelectedIndices();
                    ((View)mShotsText.getParent()).setTag(mSelectedShotTypeIndices);
                    setSelectedItemsToView(mSelectedShotTypeIndices, mShotsStringArray, mShotsText, false, R.string.shotchart_select_shots);
                    dialog.dismiss();
                }
            });

            View periods = ButterKnife.findById(v, R.id.periods_select);
            ((View)periods.getParent()).setTag(mSelectedPeriodIndices);
            setShotChartFilterSelectionListener(periods, getString(R.string.shotchart_filter_periods), mPeriodsStringArray, new MaterialDialog.ButtonCallback() {
                @Override
                public void onNeutral(MaterialDialog dialog) {
                    dialog.clearSelectedIndices();
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    mSelectedPeriodIndices = dialog.getSelectedIndices();
                    ((View)mPeriodsText.getParent()).setTag(mSelectedPeriodIndices);
                    setSelectedItemsToView(mSelectedPeriodIndices, mPeriodsStringArray, mPeriodsText, false, R.string.shotchart_select_periods);
                    dialog.dismiss();
                }
            });

            final View teams = ButterKnife.findById(v, R.id.teams_select);
            ((View)teams.getParent()).setTag(mSelectedTeamIndices);
            setShotChartFilterSelectionListener(teams, getString(R.string.shotchart_filter_teams), mTeamsStringArray, new MaterialDialog.ButtonCallback() {
                @Override
                public void onNeutral(MaterialDialog dialog) {
                    dialog.clearSelectedIndices();
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    mSelectedTeamIndices = dialog.getSelectedIndices();
                    ((View)mTeamsText.getParent()).setTag(mSelectedTeamIndices);
                    setSelectedItemsToView(mSelectedTeamIndices, mTeamsStringArray, mTeamsText, false, R.string.shotchart_select_teams);

                    dialog.dismiss();
                }
            });

            final View playersSelectView = ButterKnife.findById(v, R.id.players_select);
            ((View)playersSelectView.getParent()).setTag(mSelectedHomePlayerIndices);
            // Player rows show how many players are picked rather than their names.
            setShotChartFilterSelectionListener(playersSelectView, mGame.team.name + " " + getString(R.string.shotchart_filter_players), mHomePlayersStringArray, new MaterialDialog.ButtonCallback() {
                @Override
                public void onNeutral(MaterialDialog dialog) {
                    dialog.clearSelectedIndices();
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    mSelectedHomePlayerIndices = dialog.getSelectedIndices();

                    ((View)playersSelectView.getParent()).setTag(mSelectedHomePlayerIndices);
                    setSelectedItemsToView(mSelectedHomePlayerIndices, mHomePlayersStringArray, mPlayerCountText, true, -1);

                    dialog.dismiss();
                }
            });

            final View opposingPlayersSelectView = ButterKnife.findById(v, R.id.opposing_players_select);
            ((View)opposingPlayersSelectView.getParent()).setTag(mSelectedOpposingPlayerIndices);
            setShotChartFilterSelectionListener(opposingPlayersSelectView, mGame.opposingTeam.name + " " + getString(R.string.shotchart_filter_players), mOpposingPlayersStringArray, new MaterialDialog.ButtonCallback() {
                @Override
                public void onNeutral(MaterialDialog dialog) {
                    dialog.clearSelectedIndices();
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    mSelectedOpposingPlayerIndices = dialog.getSelectedIndices();

                    ((View)opposingPlayersSelectView.getParent()).setTag(mSelectedOpposingPlayerIndices);
                    setSelectedItemsToView(mSelectedOpposingPlayerIndices, mOpposingPlayersStringArray, mOpposingPlayerCountText, true, -1);

                    dialog.dismiss();
                }
            });

            final View tagsSelectView = ButterKnife.findById(v, R.id.tags_select);
            ((View)tagsSelectView.getParent()).setTag(mSelectedTagIndices);
            setShotChartFilterSelectionListener(tagsSelectView, getString(R.string.shotchart_filter_tags), mTagsStringArray, new MaterialDialog.ButtonCallback() {
                @Override
                public void onNeutral(MaterialDialog dialog) {
                    dialog.clearSelectedIndices();
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    mSelectedTagIndices = dialog.getSelectedIndices();

                    ((View)mTagsText.getParent()).setTag(mSelectedTagIndices);
                    setSelectedItemsToView(mSelectedTagIndices, mTagsStringArray, mTagsText, false, R.string.shotchart_select_tags);

                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    /**
     * Loads the league's arena image, passes the sport id and team colors to the view, and places
     * every marker once the image size is known. Without an image source nothing is set up, so no
     * markers appear.
     */
    private void setUpArenaView() {
        ImageSource is = League.getArenaImageSource(mLeague.arenaId, mGame);
        if (is != null) {
            mArenaView.setImage(is);
            HashMap<Integer, Integer> leagueMap = League.loadLeaguesMap();
            if (leagueMap != null) {
                KOILogUtils.LOGD(TAG, "LeagueMap not null");
                // The sport comes from the current user's team league; a league missing from the
                // map passes a null sport id.
                Integer sportId = leagueMap.get(User.currentUser.currentRole.team.leagueId);
                mArenaView.setSportId(sportId);
            }
            // If either color string is empty, red and black are used; otherwise the parsed
            // colors, or their white and gray fallbacks, are passed.
            if(TextUtils.isEmpty(mGame.primaryJerseyColor) || TextUtils.isEmpty(mGame.opposingPrimaryJerseyColor)){
                KOILogUtils.LOGD(TAG, "Team colors ARE null");
                mArenaView.setColor(Color.RED, Color.BLACK);
            }else{
                KOILogUtils.LOGD(TAG, "Team colors are not null");
                mArenaView.setColor(mHomeTeamColorInt, mAwayTeamColorInt);
            }

            mArenaView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                @Override
                public void onReady() {}

                @Override
                public void onImageLoaded() {
                    // The tap handler and performClickArenaView scale event fractions by these
                    // sizes, so both are 0 until this runs.
                    mArenaImageWidth = mArenaView.getSWidth();
                    mArenaImageHeight = mArenaView.getSHeight();
                    Object[] keys = mArenaEvents.keySet().toArray();
                    for(Object key: keys) {
                        Set<ArenaEvent> eventSet = mArenaEvents.get((Integer) key);
                        for (ArenaEvent event : eventSet) {
                            // Event coordinates are fractions of the image: x = 0.5 on a 1000 px
                            // wide image puts the marker at 500, truncated to whole pixels.
                            PointF vPin = new PointF((int) (mArenaImageWidth * event.x), (int) (mArenaImageHeight * event.y));
                            // Compared against mGame.teamId; every other team id counts as away.
                            boolean isHomeTeam = event.teamId.equals(mGame.teamId);
                            mArenaView.setMarker(event.eventId, vPin, event.getShotType(), isHomeTeam);
                        }
                    }
                    mArenaView.invalidate();

                    showGuideForPinchToZoom();
                }

                @Override
                public void onPreviewLoadError(Exception e) {}

                @Override
                public void onImageLoadError(Exception e) {}

                @Override
                public void onTileLoadError(Exception e) {}
            });
        }
    }

    /**
     * Same one-time fade as the swipe hint, keyed on pref_pinch_to_zoom and shown after the first
     * arena image loads.
     */
    private void showGuideForPinchToZoom() {
        boolean swiped = KOIPreference.get("pref_pinch_to_zoom", false);
        if (!swiped) {
            View guideSwipe = ButterKnife.findById(this, R.id.guide_pinch_to_zoom);
            guideSwipe.setVisibility(View.VISIBLE);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(guideSwipe, "alpha", 1f, 0f);
            fadeOut.setDuration(2000);
            fadeOut.start();

            KOIPreference.put("pref_pinch_to_zoom", true);
        }
    }

    /**
     * Entering shot chart mode hands the event map and the current filter summary to the playlist;
     * leaving passes null and returns the video pager to its first page.
     */
    private void toggleShotChart(boolean isShotChartMode) {
        mIsShotChartMode = isShotChartMode;
        ((FilmFragment)mAbsBasePlayFragment).updatePlaylist(isShotChartMode ? mArenaEvents : null, getShotChartFilterText());
        mArenaLayout.setVisibility(isShotChartMode ? View.VISIBLE : View.GONE);
        if (!isShotChartMode) {
            mPagerView.setCurrentItem(0);
        }
    }

    /**
     * Shows a popup 50 px right of and 70 px below the tap with period, play number, description
     * and player; dismissing it clears the marker highlight, and its play button opens the play's
     * video.
     */
    private void showShotPopup(final ArenaEvent event, MotionEvent e, PointF center) {
        // Get view container of the popup window
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.shot_popup, null);

        // Save to be closure variable for use in listener methods
        final PopupWindow mPopupWindow = new PopupWindow(
                layout,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true
        );

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.showAtLocation(layout, Gravity.TOP | Gravity.LEFT, (int)e.getX() + 50, (int)e.getY() + 70);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mArenaView.deselectShot();
            }
        });

        TextView periodTextView = ButterKnife.findById(layout, R.id.period);
        // Period label plus the raw period, for example "P" and "2" give "P2".
        periodTextView.setText(mLeague.periodAbbreviationLabel + event.period);

        TextView playTextView = ButterKnife.findById(layout, R.id.play_num);
        playTextView.setText(String.valueOf(event.playNumber));

        TextView descriptionTextView = ButterKnife.findById(layout, R.id.description);

        String description = event.description;
        // Debug builds append the play id to the description.
        if (Config.DEBUGGABLE) {
            description += " (" + event.playId + ")";
        }
        descriptionTextView.setText(description);

        TextView playerTextView = ButterKnife.findById(layout, R.id.player);
        Player player = mPlayManager.getPlayer(String.valueOf(event.playerId));
        String playerJerseyName = PlayerNameFormatter.getInstance().getNameWithJerseyNumber(player, mGame);
        playerTextView.setText(playerJerseyName);

        ImageButton playView = ButterKnife.findById(layout, R.id.play);
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                FragmentManager fm = getSupportFragmentManager();
                // Plays are looked up in the PlayManager by id string; a play not found does
                // nothing, and one without a video URL shows a toast.
                Play play = mPlayManager.getPlay(String.valueOf(event.playId));
                if (play != null) {
                    String videoUrl = play.getVideoUrl();
                    if (TextUtils.isEmpty(videoUrl)) {
                        KOIToastUtils.toast(FilmActivity.this, R.string.video_unavailable);
                    } else {
                        VideoDialogFragment dialogFragment = VideoDialogFragment.newInstance(videoUrl);
                        dialogFragment.show(fm, "VideoDialogFragment");
                    }
                }
            }
        });
    }

    /**
     * Clicks from all three floating buttons land here after the menu closes. The filter button
     * opens the shot chart filter in shot chart mode and otherwise the video filter, but only once
     * categories have loaded; the tag and reel buttons start bulk selection in the playlist.
     */
    @Override
    public void onClick(View v) {
        // Collapse the FAM
        mFamView.collapse();
        mVeilView.setVisibility(View.GONE);

        int id = v.getId();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        if (id == R.id.fab_filter) {
            if (mIsShotChartMode) {
                openShotChartFilter();
            } else {
                if (mFilterCategories != null && !mFilterCategories.isEmpty()) {
                    openVideoFilter();
                }
            }
        } else if (id == R.id.fab_tag) {
            mAbsBasePlayFragment.bulkSelect(true, AbsBasePlayFragment.BulkSelectType.CUSTOM_TAG);
        } else if (id == R.id.fab_add_to_reel) {
            mAbsBasePlayFragment.bulkSelect(true, AbsBasePlayFragment.BulkSelectType.ADD_TO_REELS);
        }
    }

    @Override
    public void onInitialized(List<Play> plays) {
        super.onInitialized(plays);

        // This class's hasFAMPermissions returns true, so the floating menu is shown once the
        // playlist initializes.
        if (hasFAMPermissions()) {
            showFAM();
        }
    }

    @Override
    protected boolean hasFAMPermissions() {
        return true;
    }

    /**
     * Called by the tag picker opened from openVideoFilter; mFilterId still holds the first filter
     * of the custom tag category, the team is the home team and no player is set.
     */
    @Override
    public void handleDialogDismiss(CustomTag tag) {
        // Tag selected
        String filterText = getString(R.string.filter_tag_format, tag.name.trim());
        ((FilmFragment)mAbsBasePlayFragment).performVideoFiltering(filterText, new BuildableFilter(mGame.id, mFilterId, mGame.team.id, null, tag.id));

        // GA
        Map<String, Object> properties = new HashMap<>();
        properties.put("Number of Tags Added", 1);
        properties.put("Tag Name", tag.name);
        KOIAnalytics.getInstance().trackMap("Tag Applied", properties);
    }

    /**
     * Fills the header with date, teams, scores and color swatches; the higher score is bold and a
     * tie leaves both medium. It also parses the jersey colors that setUpArenaView later passes to
     * the arena view.
     */
    @Override
    protected void setUpDescriptions() {
        TextView date = ButterKnife.findById(this, R.id.date);
        TextView awayTeam = ButterKnife.findById(this, R.id.away_team);
        TextView awayTeamScore = ButterKnife.findById(this, R.id.away_team_score);
        View awayTeamColor = ButterKnife.findById(this, R.id.away_team_color);
        TextView homeTeam = ButterKnife.findById(this, R.id.home_team);
        TextView homeTeamScore = ButterKnife.findById(this, R.id.home_team_score);
        View homeTeamColor = ButterKnife.findById(this, R.id.home_team_color);

        date.setText(getString(R.string.played_on, KOIDateUtils.convertDate(mGame.datePlayed)));

        homeTeam.setText(mGame.getTeamNameWithScore(false));
        homeTeamScore.setText(String.valueOf(mGame.finalScore));
        homeTeamScore.setTag(mGame.finalScore);
        awayTeam.setText(mGame.getOpponentTeamNameWithScore(false));
        awayTeamScore.setText(String.valueOf(mGame.opposingFinalScore));
        awayTeamScore.setTag(mGame.opposingFinalScore);

        // Scores are read back from the view tags as Integer and unboxed, so both final scores
        // must be non-null.
        int homeTeamFinalScore = (Integer) homeTeamScore.getTag();
        int awayTeamFinalScore = (Integer) awayTeamScore.getTag();
        homeTeam.setTypeface(homeTeamFinalScore > awayTeamFinalScore ? mBoldTypeFace : mMediumTypeFace);
        homeTeamScore.setTypeface(homeTeamFinalScore > awayTeamFinalScore ? mBoldTypeFace : mMediumTypeFace);
        awayTeam.setTypeface(homeTeamFinalScore < awayTeamFinalScore ? mBoldTypeFace : mMediumTypeFace);
        awayTeamScore.setTypeface(homeTeamFinalScore < awayTeamFinalScore ? mBoldTypeFace : mMediumTypeFace);

        try {
            mHomeTeamColorInt = Color.parseColor(mGame.primaryJerseyColor);
        } catch (Exception e) {
            // The `primaryJerseyColor` is invalid.
            // Fall back to white
            mHomeTeamColorInt = KOIResourceUtils.getColor(R.color.white);
        }
        try {
            mAwayTeamColorInt = Color.parseColor(mGame.opposingPrimaryJerseyColor);
        } catch (Exception e) {
            // The `opposingPrimaryJerseyColor` is invalid.
            // Fall back to gray
            mAwayTeamColorInt = KOIResourceUtils.getColor(R.color.gray);
        }

        GradientDrawable homeTeamColorBackground = new GradientDrawable();
        int colorStrokeWidth = KOIResourceUtils.getDimensionInPx(R.dimen.color_stroke_width);
        homeTeamColorBackground.setColor(mHomeTeamColorInt);
        homeTeamColorBackground.setCornerRadius(6.0F);
        homeTeamColorBackground.setStroke(colorStrokeWidth,KOIResourceUtils.getColor(R.color.black));
        homeTeamColor.setBackground(homeTeamColorBackground);

        GradientDrawable awayTeamColorBackground = new GradientDrawable();
        awayTeamColorBackground.setColor(mAwayTeamColorInt);
        awayTeamColorBackground.setCornerRadius(6.0F);
        awayTeamColorBackground.setStroke(colorStrokeWidth , KOIResourceUtils.getColor(R.color.black));
        awayTeamColor.setBackground(awayTeamColorBackground);
    }

    /**
     * In shot chart mode a playlist selection becomes a tap on the event's marker; other
     * selections go to the base class with -1 ids. Plays without events in the map are ignored.
     */
    @Override
    public void onPlayEventSelected(int position, final int playId, final int eventId) {
        if (mIsShotChartMode) {
            Set<ArenaEvent> arenaEventSet = mArenaEvents.get(playId);
            if (arenaEventSet != null && !arenaEventSet.isEmpty()) {
                float initialScale = mArenaView.getMinScale();
                // At minimum scale the marker's view position is final, so the tap is replayed at
                // once; otherwise the view zooms out over 500 ms and the tap is replayed after 510
                // ms, when positions have stopped moving.
                if (mArenaView.getScale() == initialScale) {
                    performClickArenaView(playId, eventId);
                } else {
                    // Zoom out first, then select the shot once the animation is done
                    mArenaView.animateScale(initialScale).withDuration(500).start();
                    mArenaView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            performClickArenaView(playId, eventId);
                        }
                    }, 510);
                }
            }
        } else {
            super.onPlayEventSelected(position, -1, -1);
        }
    }

    /**
     * Finds the event in its play's set, converts its image position to view coordinates and
     * dispatches a down and an up there, so the gesture detector handles it like a user tap on the
     * marker. Nothing happens if the play has no such event.
     */
    private void performClickArenaView(final int playId, int eventId) {
        Set<ArenaEvent> arenaEventSet = mArenaEvents.get(playId);
        if (arenaEventSet == null || arenaEventSet.isEmpty()) {
            return;
        }

        PointF vPinCoord = null;

        for (ArenaEvent event : arenaEventSet) {
            if (event.eventId == eventId) {
                float sPinX = (float) (mArenaImageWidth * event.x);
                float sPinY = (float) (mArenaImageHeight * event.y);
                vPinCoord = mArenaView.sourceToViewCoord(sPinX, sPinY);
                break;
            }
        }

        // The flag is set before dispatch so it is already true whenever the detector confirms the
        // tap.
        if (vPinCoord != null) {
            // Simulate a tap on the marker so the gesture detector handles the selection
            mIsIndirectTouch = true;
            // The down is stamped 100 ms ahead and the up 300 ms ahead, giving a short press at
            // one point.
            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis() + 100;
            int action = MotionEvent.ACTION_DOWN;
            float x = vPinCoord.x;
            float y = vPinCoord.y;
            int metaState = 0;
            MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, action, x, y, metaState);
            mArenaView.dispatchTouchEvent(motionEvent);

            downTime = SystemClock.uptimeMillis() + 200;
            eventTime = SystemClock.uptimeMillis() + 300;
            action = MotionEvent.ACTION_UP;
            //noinspection ConstantConditions
            x = vPinCoord.x;
            //noinspection ConstantConditions
            y = vPinCoord.y;
            metaState = 0;
            motionEvent = MotionEvent.obtain(downTime, eventTime, action, x, y, metaState);
            mArenaView.dispatchTouchEvent(motionEvent);
        }
    }

    /**
     * Clears every selection and row text, marks every event visible, then refilters; because
     * performFilteringShotChart turns the shot chart on when filtering succeeds, onBreakdownClick
     * turns it off again after calling this.
     */
    private void resetShotChartFilter() {
        mSelectedShotTypeIndices = null;
        mSelectedPeriodIndices = null;
        mSelectedTeamIndices = null;
        mSelectedHomePlayerIndices = null;
        mSelectedOpposingPlayerIndices = null;
        mSelectedTagIndices = null;

        // Row views are null until the filter dialog first opens.
        if (mShotsText != null) {
            mShotsText.setText(R.string.shotchart_select_shots);
            ((View)mShotsText.getParent()).setTag(null);
        }

        if (mPeriodsText != null) {
            mPeriodsText.setText(R.string.shotchart_select_periods);
            ((View)mPeriodsText.getParent()).setTag(null);
        }

        if (mTeamsText != null) {
            mTeamsText.setText(R.string.shotchart_select_teams);
            ((View)mTeamsText.getParent()).setTag(null);
        }

        if (mPlayerCountText != null) {
            mPlayerCountText.setText("");
            ((View)mPlayerCountText.getParent()).setTag(null);

        }

        if (mOpposingPlayerCountText != null) {
            mOpposingPlayerCountText.setText("");
            ((View)mOpposingPlayerCountText.getParent()).setTag(null);
        }

        if (mTagsText != null) {
            mTagsText.setText(R.string.shotchart_select_tags);
            ((View)mTagsText.getParent()).setTag(null);
        }

        if (mArenaEvents != null) {
            for (Map.Entry<Integer, Set<ArenaEvent>> mapId : mArenaEvents.entrySet()) {
                Set<ArenaEvent> arenaEventSet = mapId.getValue();
                for (ArenaEvent arenaEvent : arenaEventSet) {
                    arenaEvent.isVisible = true;
                }
            }
        }

        performFilteringShotChart();
    }

    /**
     * Builds label and id arrays for the filter dialogs and returns false for sports without shot
     * labels, which keeps the dialog closed and blocks updateArenaView. Arrays are rebuilt on
     * every open while saved indices are kept, so those indices rely on the same order each time.
     */
    private boolean prepareShotChartFilterData() {
        // Shots
        int shotChartArrayRes = 0;
        HashMap<Integer, Integer> leagueMap = League.loadLeaguesMap();
        // The sport comes from the user's current team league, not the game's; a missing map gives
        // -1, which has no labels.
        Integer sportId = leagueMap != null ? leagueMap.get(User.currentUser.currentRole.team.leagueId) : -1;

        if (sportId == KOIGeneralConstants.BASKETBALL_SPORT_ID) {
            shotChartArrayRes = R.array.shot_basketball;
        } else if (sportId == KOIGeneralConstants.LACROSSE_SPORT_ID || sportId == KOIGeneralConstants.SOCCER_SPORT_ID) {
            shotChartArrayRes = R.array.shot_lacrosse_soccer;
        }

        if (shotChartArrayRes == 0) {
            return false;
        } else {
            mShotsStringArray = KOIResourceUtils.getStringArray(shotChartArrayRes);
        }

        // Periods
        mPeriodsStringArray = new String[mLeague.numberOfPeriods + 1];
        // One slot per period plus a final OT slot: 4 periods labeled "P" give P1, P2, P3, P4, OT,
        // and updateArenaView maps OT events to 5 so that index 4 matches them.
        for (int i = 0; i < mLeague.numberOfPeriods; i++) {
            mPeriodsStringArray[i] = mLeague.periodAbbreviationLabel + (i + 1);
        }

        mPeriodsStringArray[mPeriodsStringArray.length - 1] = KOIResourceUtils.getString(R.string.shotchart_filter_ot);

        // Teams
        mTeamsStringArray = new String[]{ mGame.team.name, mGame.opposingTeam.name };

        // Home Players
        mHomePlayersStringArray = new String[mGame.getTeamRoster().players.size()];
        // Home labels and ids share indices, so a picked index leads straight to the player id
        // compared in updateArenaView.
        mHomePlayerIdsIntArray = new Integer[mGame.getTeamRoster().players.size()];
        for (int i = 0; i < mHomePlayersStringArray.length; i++) {
            mHomePlayersStringArray[i] =  mGame.getTeamRoster().players.get(i).getFullNameFormattedFirstInitial();
            mHomePlayerIdsIntArray[i] = mGame.getTeamRoster().players.get(i).id;
        }

        // Opposing Players
        mOpposingPlayersStringArray = new String[mGame.getOpponentTeamRoster().players.size()];
        mOpposingPlayerIdsIntArray = new Integer[mGame.getOpponentTeamRoster().players.size()];
        for (int i = 0; i < mOpposingPlayersStringArray.length; i++) {
            mOpposingPlayersStringArray[i] =  mGame.getOpponentTeamRoster().players.get(i).getFullNameFormattedFirstInitial();
            mOpposingPlayerIdsIntArray[i] = mGame.getOpponentTeamRoster().players.get(i).id;
        }

        // Tags
        if (mCustomTags != null && !mCustomTags.isEmpty()) {
            // Without custom tags the tag arrays keep their earlier contents; the tag row is then
            // hidden and the tag test skipped, so they are not read.
            mTagsStringArray = new String[mCustomTags.size()];
            mTagIdsIntArray = new Integer[mCustomTags.size()];
            for (int i = 0; i < mCustomTags.size(); i++) {
                mTagsStringArray[i] = mCustomTags.get(i).name;
                mTagIdsIntArray[i] = mCustomTags.get(i).id;
            }
        }

        return true;
    }

    /**
     * Count mode shows the number picked or nothing; list mode joins labels by index with commas,
     * e.g. indices [0, 2] over A, B, C give "A, C", and shows the placeholder when nothing is
     * picked.
     */
    private void setSelectedItemsToView(Integer[] indices, String[] itemStringArray, TextView view, boolean showAsCount, int emptyStringRes) {
        if (showAsCount && emptyStringRes == -1) {
            view.setText(indices == null || indices.length == 0 ? "" : String.valueOf(indices.length));
        } else {
            String emptyString = getString(emptyStringRes);
            StringBuilder sb = new StringBuilder();

            if (!KOICollectionUtils.isEmpty(indices)) {
                int i = 0;
                for (int j : indices) {
                    sb.append(itemStringArray[j]);
                    if (i < indices.length - 1) {
                        sb.append(", ");
                    }
                    i++;
                }
            } else {
                sb.append(emptyString);
            }

            view.setText(sb.toString());
        }
    }

    /**
     * Opens a multi-choice list preselected from the parent view's tag. The selection callback
     * accepts every change, autoDismiss is off, and the given callback handles Done and Clear.
     */
    private void setShotChartFilterSelectionListener(View view, final String title, final String[] items, final MaterialDialog.ButtonCallback callback) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View parent = (View) v.getParent();
                Integer[] selectedItems = (Integer[]) parent.getTag();
                new MaterialDialog.Builder(FilmActivity.this)
                        .title(title)
                        .items(items)
                        .itemsCallbackMultiChoice(selectedItems, new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                return true;
                            }
                        })
                        .callback(callback)
                        .alwaysCallMultiChoiceCallback()
                        .autoDismiss(false)
                        .positiveText(R.string.shotchart_done)
                        .neutralText(R.string.shotchart_clear)
                        .show();
            }
        });
    }

    /**
     * Switches to shot chart mode only when updateArenaView could filter, meaning events exist and
     * filter data was prepared.
     */
    private void performFilteringShotChart() {
        // Toggle ShotChart
        if (updateArenaView()) {
            toggleShotChart(true);
        }
    }

    /**
     * Marks an event visible when it passes every category, where an empty selection passes.
     * Players pass if either roster selection matches, or when no player is picked at all. Tags
     * are tested only when the team has custom tags, and an event without tags then fails any tag
     * selection.
     */
    private boolean updateArenaView() {
        boolean isSucceeded;
        if (mArenaEvents != null && mIsShotChartFilterDataPrepared) {
            for (Map.Entry<Integer, Set<ArenaEvent>> mapId : mArenaEvents.entrySet()) {
                Set<ArenaEvent> arenaEventSet = mapId.getValue();
                for (ArenaEvent arenaEvent : arenaEventSet) {
                    boolean isShotTypeValid = KOICollectionUtils.isEmpty(mSelectedShotTypeIndices);
                    if (!isShotTypeValid) {
                        for (int index : mSelectedShotTypeIndices) {
                            // The shot label array must follow the order of the shot type enum,
                            // since a picked index is compared with its ordinal.
                            if (index == arenaEvent.getShotType().ordinal()) {
                                isShotTypeValid = true;
                                break;
                            }
                        }
                    }

                    boolean isPeriodValid = KOICollectionUtils.isEmpty(mSelectedPeriodIndices);
                    int periodInt = 0;
                    // Numeric periods are used as they are; OT becomes the length of the period
                    // array, and any other text stays 0 and matches no pick. Example: with 4
                    // periods, OT becomes 5 and matches index 4.
                    try {
                        periodInt = Integer.parseInt(arenaEvent.period);
                    } catch (Exception e) {
                        if (TextUtils.equals(arenaEvent.period, STRING_OT)) {
                            periodInt = mPeriodsStringArray.length;
                        }
                    }

                    if (!isPeriodValid) {
                        for (int index : mSelectedPeriodIndices) {
                            if (index + 1 == periodInt) {
                                isPeriodValid = true;
                                break;
                            }
                        }
                    }

                    boolean isTeamValid = KOICollectionUtils.isEmpty(mSelectedTeamIndices);
                    if (!isTeamValid) {
                        // Index 0 is the home team and 1 the opposing team, the same order as
                        // mTeamsStringArray.
                        for (int index : mSelectedTeamIndices) {
                            if ((index == 0 && arenaEvent.teamId.equals(mGame.teamId)) || (index == 1 && arenaEvent.teamId.equals(mGame.opposingTeamId))) {
                                isTeamValid = true;
                                break;
                            }
                        }
                    }

                    boolean homePlayerSelected = !KOICollectionUtils.isEmpty(mSelectedHomePlayerIndices);
                    boolean isHomePlayerValid = false;
                    if (homePlayerSelected) {
                        for (int index : mSelectedHomePlayerIndices) {
                            if (arenaEvent.playerId.equals(mHomePlayerIdsIntArray[index])) {
                                isHomePlayerValid = true;
                                break;
                            }
                        }
                    }

                    boolean opposingPlayerSelected = !KOICollectionUtils.isEmpty(mSelectedOpposingPlayerIndices);
                    boolean isOpposingPlayerValid = false;
                    if (opposingPlayerSelected) {
                        for (int index : mSelectedOpposingPlayerIndices) {
                            if (arenaEvent.playerId.equals(mOpposingPlayerIdsIntArray[index])) {
                                isOpposingPlayerValid = true;
                                break;
                            }
                        }
                    }

                    // With no player picked on either side both flags pass, so the OR below does
                    // not hide every event.
                    if (!homePlayerSelected && !opposingPlayerSelected) {
                        isHomePlayerValid = true;
                        isOpposingPlayerValid = true;
                    }

                    boolean isTagValid = true;
                    if (mCustomTags != null && !mCustomTags.isEmpty()) {
                        isTagValid = KOICollectionUtils.isEmpty(mSelectedTagIndices);
                        if (!isTagValid && arenaEvent.customTagIds != null && !arenaEvent.customTagIds.isEmpty()) {
                            for (int index : mSelectedTagIndices) {
                                if (arenaEvent.customTagIds.contains(mTagIdsIntArray[index])) {
                                    isTagValid = true;
                                    break;
                                }
                            }
                        }
                    }

                    // Example: shot pick [0] and team pick [1] show only opposing-team shots of
                    // the first shot type, from any period or player.
                    boolean isDisplayed = isShotTypeValid && isPeriodValid && isTeamValid && (isHomePlayerValid || isOpposingPlayerValid)
                            && isTagValid;
                    // The marker is updated for drawing and the event's flag for the tap hit test.
                    mArenaView.setFilter(arenaEvent.eventId, isDisplayed);
                    arenaEvent.isVisible = isDisplayed;
                }
            }
            mArenaView.invalidate();
            isSucceeded = true;
        } else {
            isSucceeded = false;
        }
        return isSucceeded;
    }

    /**
     * One line per category with picks, labels joined by commas, with the final newline removed;
     * e.g. shot pick [1] and period pick [4] give the second shot label, a newline, then OT.
     */
    private String getShotChartFilterText() {
        StringBuilder sb = new StringBuilder();

        if (!KOICollectionUtils.isEmpty(mSelectedShotTypeIndices)) {
            for (int i = 0; i < mSelectedShotTypeIndices.length; i++) {
                sb.append(mShotsStringArray[mSelectedShotTypeIndices[i]]);
                if (i < mSelectedShotTypeIndices.length - 1) {
                    sb.append(", ");
                }
            }
            sb.append("\n");
        }

        if (!KOICollectionUtils.isEmpty(mSelectedPeriodIndices)) {
            for (int i = 0; i < mSelectedPeriodIndices.length; i++) {
                sb.append(mPeriodsStringArray[mSelectedPeriodIndices[i]]);
                if (i < mSelectedPeriodIndices.length - 1) {
                    sb.append(", ");
                }
            }
            sb.append("\n");
        }

        if (!KOICollectionUtils.isEmpty(mSelectedTeamIndices)) {
            for (int i = 0; i < mSelectedTeamIndices.length; i++) {
                sb.append(mTeamsStringArray[mSelectedTeamIndices[i]]);
                if (i < mSelectedTeamIndices.length - 1) {
                    sb.append(", ");
                }
            }
            sb.append("\n");
        }

        if (!KOICollectionUtils.isEmpty(mSelectedHomePlayerIndices)) {
            for (int i = 0; i < mSelectedHomePlayerIndices.length; i++) {
                sb.append(mHomePlayersStringArray[mSelectedHomePlayerIndices[i]]);
                if (i < mSelectedHomePlayerIndices.length - 1) {
                    sb.append(", ");
                }
            }
            sb.append("\n");
        }

        if (!KOICollectionUtils.isEmpty(mSelectedOpposingPlayerIndices)) {
            for (int i = 0; i < mSelectedOpposingPlayerIndices.length; i++) {
                sb.append(mOpposingPlayersStringArray[mSelectedOpposingPlayerIndices[i]]);
                if (i < mSelectedOpposingPlayerIndices.length - 1) {
                    sb.append(", ");
                }
            }
            sb.append("\n");
        }

        if (!KOICollectionUtils.isEmpty(mSelectedTagIndices)) {
            for (int i = 0; i < mSelectedTagIndices.length; i++) {
                sb.append(mTagsStringArray[mSelectedTagIndices[i]]);
                if (i < mSelectedTagIndices.length - 1) {
                    sb.append(", ");
                }
            }
            sb.append("\n");
        }

        if (sb.length() > 0) {
            sb = sb.delete(sb.length() - 1, sb.length());
        }

        return sb.toString();
    }

    /**
     * Runs once for the arena request and once for stats; the second call creates the tabs,
     * counting one tab for events and one for stats besides video.
     */
    private void trySetUpActionBarTabs() {
        mShotChartStatsCallingCount--;
        if (mShotChartStatsCallingCount == 0) {
            int availableTabItemCount = 0;
            if (mArenaEvents != null) {
                availableTabItemCount++;
            }

            if (mStats != null) {
                availableTabItemCount++;
            }

            createTabView(availableTabItemCount);
        }
    }

    /**
     * Example: events but no stats give video and shot chart; stats only give video and stats;
     * both give all three. With neither, no tabs are added.
     */
    private void createTabView(final int availableTabItemCount) {
        if (availableTabItemCount > 0) {
            int[] tabTitleRes = new int[availableTabItemCount + 1];
            tabTitleRes[0] = R.string.tab_video;
            // Tab 1 is the shot chart whenever events exist, else stats; onTabSelected makes the
            // same choice.
            tabTitleRes[1] = mIsShotChartSupported && mArenaEvents != null ? R.string.tab_shotchart : R.string.tab_stats;
            if (availableTabItemCount == 2) {
                tabTitleRes[2] = R.string.tab_stats;
            }

            Toolbar toolbar = getActionBarToolbar();
            View v = LayoutInflater.from(this).inflate(R.layout.actionbar_tabs, toolbar, false);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT
            );
            toolbar.addView(v, lp);

            SlidingTabLayout mTabs = (SlidingTabLayout) v.findViewById(R.id.sliding_tabs);
            mTabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
            mTabs.setSelectedIndicatorColors(KOIResourceUtils.getColor(R.color.tab_selected_strip));
            mTabs.setOnTabSelectedListener(new SlidingTabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(int position) {
                    switch (position) {
                        case 0:
                            onBreakdownClick();
                            break;
                        case 1:
                            if (mIsShotChartSupported && mArenaEvents != null) {
                                onShotChartClick();
                            } else if (mStats != null) {
                                onStatsClick();
                            }
                            break;
                        case 2:
                            onStatsClick();
                            break;
                        default:
                            // No Op
                            break;
                    }
                }
                }, tabTitleRes);
            }
    }

    /**
     * Returns to video: shows the floating menu, hides stats, clears shot chart filters, and turns
     * shot chart mode off last because the reset may have turned it on. It also sets
     * pref_tap_shotchart.
     */
    private void onBreakdownClick() {
        mFamLayout.setVisibility(View.VISIBLE);
        mStatsLayout.setVisibility(View.GONE);
        if (mIsShotChartSupported) {
            resetShotChartFilter();
        }
        mAbsBasePlayFragment.onBackPressed();
        toggleShotChart(false);

        KOIPreference.put("pref_tap_shotchart", true);
    }

    /**
     * Stops the video on the current pager page before the arena is shown; when mAdapter is null
     * nothing is stopped.
     */
    private void onShotChartClick() {
        mFamLayout.setVisibility(View.VISIBLE);
        mStatsLayout.setVisibility(View.GONE);
        mAbsBasePlayFragment.onBackPressed();
        toggleShotChart(true);

        if (mAdapter != null) {
            int pagerPosition = mPagerView.getCurrentItem();
            VideoFragment fragment = (VideoFragment) mAdapter.getItem(pagerPosition);
            fragment.stopVideo();
        }
    }

    /**
     * Stats hides the floating menu but leaves shot chart mode as it was.
     */
    private void onStatsClick() {
        mFamLayout.setVisibility(View.GONE);
        mStatsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShotChartFilterReset() {
        resetShotChartFilter();
    }

    /**
     * Debug builds send the fixed user id "999"; scouting and scrimmage games leave out the team
     * id.
     */
    @Override
    protected WSCRequest getWSCRequest() {
        // Add Request body
        WSCRequest request = new WSCRequest();
        User currentUser = User.getCurrentUser();
        request.userId = Config.DEBUGGABLE ? "999" : String.valueOf(currentUser.id);
        request.gameId = String.valueOf(mGame.id);

        if (!isScoutingScrimmages()) {
            request.teamId = String.valueOf(currentUser.currentRole.team.id);
        }

        Timber.d("WSC Request: " + request.toString());
        return request;
    }

    @Override
    protected void WSCTrackAnalytics() {
        KOIAnalytics.getInstance().track("Custom Highlight Requested");
    }

    /**
     * gameType is compared with the ordinals of the game type enum.
     */
    private boolean isScoutingScrimmages() {
        return mGame.gameType == Game.KOIGameType.KOIGameTypeScouting.ordinal() ||
                mGame.gameType == Game.KOIGameType.KOIGameTypeScrimmage.ordinal();
    }

    @Override
    protected boolean getSharingPermission() {
        return mGame.hasPermissionsForOption(Permissioned.KOIPermissionOption.KOIPermissionOptionSharing.optionValue, User.getCurrentUser());
    }
}
