/*
 * Shows the current team's roster for its current season and offers ways to add players. fetchData
 * resets the screen, bumps a generation number and sets apiCallingCount to 2 before starting two
 * request chains, roster and positions. Each chain's normal outcome decrements the counter, and
 * whichever reaches zero calls onDataFinishedLoading. That method shows a welcome panel, an
 * expired-season panel, or a two-tab pager of active and inactive players. Add-player and
 * returning-player screens report back through onActivityResult, which leads to another fetch.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.github.jasminb.jsonapi.JSONAPIDocument;
import com.eldavex.coach.R;
import com.eldavex.network.apis.LeaguesAPI;
import com.eldavex.network.apis.PositionsAPI;
import com.eldavex.network.apis.TeamRosterAPI;
import com.eldavex.network.apis.TeamsAPI;
import com.eldavex.network.models.League;
import com.eldavex.network.models.Position;
import com.eldavex.network.models.PositionSets;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.User;
import com.eldavex.network.models.V3AddReturningPlayersRequest;
import com.eldavex.network.models.V3Player;
import com.eldavex.network.models.V3TeamRoster;
import com.eldavex.network.models.V3TeamSeason;
import com.eldavex.utils.KOIBus;
import com.eldavex.utils.KOIDateUtils;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.events.RosterUpdateEvent;
import com.eldavex.utils.internal.BusProvider;
import com.eldavex.widgets.SlidingTabLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Page to view a current Team Roster
 */
public class V3TeamActivity extends AbsBaseActivity implements View.OnClickListener {

    /**
     * Passed to V3CreatePlayerActivity and matched in onActivityResult to recognise that screen's
     * result.
     */
    public static final int REQUEST_CODE = 133;
    private static final String TAG = KOILogUtils.makeLogTag(V3TeamActivity.class);

    @Bind(R.id.view_pager)
    public ViewPager mViewPager;
    @Bind(R.id.sliding_tabs)
    public SlidingTabLayout mSlidingTabLayout;
    @Bind(R.id.loading)
    public View mLoadingView;
    @Bind(R.id.empty)
    public View mEmptyView;
    @Bind(R.id.new_season_auto_started)
    public View mNewSeasonAutoStarted;
    @Bind(R.id.new_season_auto_started_welcome)
    public TextView mNewSeasonAutoStartedWelcome;
    @Bind(R.id.empty_text)
    public TextView mEmptyTextView;
    @Bind(R.id.add_returning_players_button)
    public Button mAddReturningPlayersButton;
    @Bind(R.id.new_season_auto_started_text)
    public TextView mNewSeasonAutoStartedMessage;
    @Bind(R.id.season_messaging_text_view)
    public TextView mSeasonMessagingTV;
    @Bind(R.id.player_list_header)
    public LinearLayout mPlayerListHeader;
    @Bind(R.id.new_season_auto_started_logo)
    public ImageView mWelcomeImageView;

    /**
     * The first three lists hold the current-season roster: all shown players, then those split by
     * isActive. All three are rebuilt by getRoster on each fetch.
     */
    private ArrayList<V3Player> mActiveV3Players;
    private ArrayList<V3Player> mInactiveV3Players;
    private ArrayList<V3Player> mAllV3Players;
    /**
     * The same split as above, but for the roster at index 1 after date sorting, filled only when
     * the team has more than one roster.
     */
    private ArrayList<V3Player> mActiveLastSeasonPlayers;
    private ArrayList<V3Player> mInactiveLastSeasonPlayers;
    private ArrayList<V3Player> mAllLastSeasonPlayers;

    private OttoBusEventHandler ottoBusEventHandler;
    private ViewPagerAdapter mViewPagerAdapter;
    private String mRosterId;
    /**
     * Stays null until the positions chain succeeds; launchSearch and the add-player paths do
     * nothing while it is null.
     */
    private PositionSets mPositionSets;
    /**
     * Maps position id to position name, built from mPositionSets by createPositionsById.
     */
    private HashMap<Integer, String> mPositionsById;
    /**
     * Controls the add-player menu item; __onFailure clears it and resetVisuals sets it again.
     */
    private boolean mIsAddingAllowed = true;
    private V3TeamSeason mCurrentSeason;
    /**
     * Static, so it is shared by every instance of the class. onCreate, resetVisuals and onDestroy
     * reset it, and getRoster sets it when the current season is expired.
     */
    public static boolean mSeasonExpired = false;
    /**
     * True when the roster request returned more than one roster; it decides whether
     * previous-season players are loaded and whether adding offers a choice.
     */
    private boolean mHasMultipleSeasons;

    // Async Calls tracker to know when to finish loading views
    private int apiCallingCount;
    // Incremented on each fetch so callbacks from an earlier fetch are ignored
    private int mFetchGeneration;

    /**
     * Starts the screen with no extras; everything shown is fetched from the current user's role.
     */
    public static void callMe(Context context) {
        final Intent intent = new Intent(context, V3TeamActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void logScreen() {
    }

    /**
     * The event handler is registered before fetchData, so a RosterUpdateEvent arriving during
     * loading already triggers a refetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_v3team);
        ButterKnife.bind(this);

        final Toolbar toolbar = getActionBarToolbar();
        toolbar.setTitle(getString(R.string.title_activity_team));
        findViewById(R.id.headerbar).setBackgroundColor(KOIResourceUtils.getColor(R.color.theme_primary));
        // Zero animation ids turn off the transition animation when this activity opens.
        overridePendingTransition(0, 0);
        mSeasonExpired= false;
        ottoBusEventHandler = new OttoBusEventHandler();
        eventBus.register(ottoBusEventHandler);
        fetchData();
    }

    @Override
    public void onDestroy() {
        // Unregisters the handler registered in onCreate, so bus events stop reaching a destroyed
        // activity.
        eventBus.unregister(ottoBusEventHandler);
        super.onDestroy();
        mSeasonExpired = false;
    }

    @Override
    public void onClick(View v) {
        // The listener is attached only by onDataFinishedLoading, on the returning-players button,
        // which leads either to creating a player or to picking returning ones.
        switch(v.getId()) {
            case R.id.add_returning_players_button:
                // With no previous-season players there is nothing to bring over, so the button
                // opens player creation, and only once positions have loaded.
                if(mAllLastSeasonPlayers == null || mAllLastSeasonPlayers.isEmpty()) {
                    // No players from last season, so create a new one
                    if (mPositionSets != null) {
                        V3CreatePlayerActivity.callMe(this, mPositionSets.positions, mAllV3Players, REQUEST_CODE, mRosterId);
                    }
                } else {
                    // Players from last season exist. Let them bring em' over
                openReturningPlayers();
                }
                break;
        }
    }

    /**
     * Order matters. resetVisuals clears the screen, and the generation bump makes callbacks from
     * any earlier fetch return early. The counter must be 2 before either request starts, because
     * either callback may finish first.
     */
    private void fetchData() {
        resetVisuals();
        mFetchGeneration++;
        apiCallingCount = 2;
        getRoster();
        getPositions();
    }

    /**
     * Returns every panel to the loading state. Only the loading view stays visible, and the image
     * and message text are restored to their defaults because the expired-season branch changes
     * them.
     */
    private void resetVisuals() {
        mIsAddingAllowed = true;
        mSeasonExpired = false;
        mLoadingView.setVisibility(View.VISIBLE);
        mHasMultipleSeasons = false;
        mSlidingTabLayout.setVisibility(View.GONE);
        mSeasonMessagingTV.setVisibility(View.GONE);
        mWelcomeImageView.setImageResource(R.drawable.empty_roster);
        mNewSeasonAutoStartedMessage.setText(R.string.expired_season_verbiage);
        showWelcome(false, false);
        mEmptyView.setVisibility(View.GONE);
        mPlayerListHeader.setVisibility(View.GONE);
        if(mViewPager != null) { mViewPager.setVisibility(View.GONE);}
    }

    /**
     *
     * @param showWholeView determines if watermark/welcome message and button are visible
     * @param showAddPlayer determines if watermark/message component and button are visible
     */
    private void showWelcome(boolean showWholeView, boolean showAddPlayer) {
        // With (true, true) every part is visible; with (false, true) all parts except the welcome
        // line are visible; with (false, false) everything is hidden.
        mNewSeasonAutoStarted.setVisibility(showWholeView || showAddPlayer ? View.VISIBLE : View.GONE);
        mWelcomeImageView.setVisibility(showWholeView || showAddPlayer ? View.VISIBLE : View.GONE);
        mNewSeasonAutoStartedWelcome.setVisibility(showWholeView ? View.VISIBLE : View.GONE);
        mNewSeasonAutoStartedMessage.setVisibility(showWholeView || showAddPlayer ? View.VISIBLE : View.GONE);
        mAddReturningPlayersButton.setVisibility(showWholeView || showAddPlayer ? View.VISIBLE : View.GONE);
    }

    /**
     * invalidateOptionsMenu elsewhere re-runs this method, so the item visibility below follows
     * the latest loaded data.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.team_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // Search is offered only when the current season has at least one shown player; before any
        // roster has loaded the list is null and the item is hidden.
        item.setVisible(mAllV3Players == null ? false : !mAllV3Players.isEmpty());
        item = menu.findItem(R.id.menu_add_player);
        item.setVisible(mIsAddingAllowed);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.menu_search:
                launchSearch();
                break;
            case R.id.menu_add_player:
                if (mPositionSets != null){
                    // Goes straight to player creation unless there is a previous roster with
                    // shown players; in that case a bottom sheet offers new or returning players.
                    if(!mHasMultipleSeasons || mAllLastSeasonPlayers == null || mAllLastSeasonPlayers.isEmpty()) {
                        V3CreatePlayerActivity.callMe(this, mPositionSets.positions, mAllV3Players, REQUEST_CODE, mRosterId);
                    } else {
                        createBottomSheetForAddingPlayer();
                    }
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        return false;
    }

    @Override
    protected void onAccountChangeRequested(final Role requestedRole) {
        super.onAccountChangeRequested(requestedRole);
        fetchData();
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_TEAM;
    }

    /**
     * Wraps the subscriber so the bus registers this object rather than the activity. Any
     * RosterUpdateEvent, including the one posted from onActivityResult, leads to a full refetch.
     */
    private class OttoBusEventHandler {
        @Subscribe
        public void onRosterRefreshed(final RosterUpdateEvent event) {
            fetchData();
        }
    }

    private void launchSearch() {
        // Waits until both request chains have finished and positions exist. Page 0 of the pager
        // is the active list and page 1 the inactive list, so the open tab decides which players
        // are searched.
        if(apiCallingCount == 0 && mPositionSets != null) {
            V3TeamSearchActivity.callMe(this,
                    mViewPager.getCurrentItem() == 0 ? mActiveV3Players : mInactiveV3Players,
                    mPositionsById, mPositionSets.positions, mAllV3Players, mRosterId);
        }
    }

    /**
       Related to the Custom Tab Adapter for Roster
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Titles are indexed by page position, so the order here must match the cases in getItem.
         */
        private int pageTitles[] = {R.string.active, R.string.inactive};

        public ViewPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Fragments are built from the lists as they are when the adapter asks for a page. A new
         * adapter is created in displayViewPager after each load, which picks up new lists.
         */
        @Override
        public Fragment getItem(final int position) {
            final Fragment fragment;
            switch (position) {
                case 0:
                    fragment = V3TeamFragment.getV3Instance(mActiveV3Players, mPositionsById, mAllV3Players, mRosterId);
                    break;

                case 1:
                    fragment = V3TeamFragment.getV3Instance(mInactiveV3Players, mPositionsById, mAllV3Players, mRosterId);
                    break;

                default:
                    fragment = null;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return getString(pageTitles[position]);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * A null year gives just the roster text; otherwise the year and a space are prefixed, so a
     * short name "S" produces "S " followed by the roster string.
     */
    private void setToolbarTitle(String year) {

        String formattedYear = year == null ? "" : year + " ";
        final Toolbar toolbar = getActionBarToolbar();
        toolbar.setTitle(formattedYear + getString(R.string.roster));
        findViewById(R.id.headerbar).setBackgroundColor(KOIResourceUtils.getColor(R.color.theme_primary));
    }

    /**
     * Chained requests: the user's league gives positionSetId, which then loads the position set.
     * Each outcome of this chain counts down apiCallingCount once.
     */
    private void getPositions() {
        // The chain needs the league id of the current role's team. When any link is missing, no
        // request is made and the counter is not decremented.
        User currentUser = User.getCurrentUser();
        if (currentUser != null && currentUser.currentRole != null && currentUser.currentRole.team != null
                && currentUser.currentRole.team.leagueId != null) {

            // Each callback compares this captured number with the current one and returns early
            // if a newer fetch has started.
            final int generation = mFetchGeneration;
            LeaguesAPI.get(User.getCurrentUser().currentRole.team.leagueId).enqueue(new Callback<League>() {
                @Override
                public void onResponse(Call<League> call, Response<League> response) {
                    if (generation != mFetchGeneration) {
                        return;
                    }
                    League league = response.body();
                    if (league != null) {
                        // The league supplies positionSetId, so the position set can only be
                        // requested once the league has arrived.
                        PositionsAPI.get(league.positionSetId).enqueue(new Callback<PositionSets>() {

                                    @Override
                                    public void onResponse(Call<PositionSets> call, Response<PositionSets> response) {
                                        if (generation != mFetchGeneration) {
                                            return;
                                        }
                                        // An unsuccessful response leaves the body null, so
                                        // mPositionSets becomes null and the map is not rebuilt.
                                        // The counter still goes down, letting loading finish.
                                        mPositionSets = response.body();
                                        if (mPositionSets != null) {
                                            createPositionsById();
                                        }
                                        apiCallingCount--;
                                        if(apiCallingCount == 0) {
                                            onDataFinishedLoading();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<PositionSets> call, Throwable t) {
                                        t.printStackTrace();
                                        if (generation != mFetchGeneration) {
                                            return;
                                        }
                                        apiCallingCount--;
                                        if(apiCallingCount == 0) {
                                            onDataFinishedLoading();
                                        }
                                    }
                                }
                        );
                    } else {
                        // A missing league body still counts down once, so the roster chain can
                        // complete the load on its own.
                        KOILogUtils.LOGE(TAG, "League is null");
                        apiCallingCount--;
                        if(apiCallingCount == 0) {
                            onDataFinishedLoading();
                        }
                    }
                }

                @Override
                public void onFailure(Call<League> call, Throwable t) {
                    t.printStackTrace();
                    if (generation != mFetchGeneration) {
                        return;
                    }
                    KOIToastUtils.toast(getBaseContext(), KOIResourceUtils.getString(R.string.error_failed_to_load_positions));
                    apiCallingCount--;
                    if(apiCallingCount == 0) {
                        onDataFinishedLoading();
                    }
                }
            });
        }

    }

    /**
     * Rebuilds the map from scratch each time. For duplicate position ids, the later position's
     * name replaces the earlier one.
     */
    private void createPositionsById() {
        mPositionsById = new HashMap<>();
        for (Position position : mPositionSets.positions) {
            mPositionsById.put(position.id, position.name);
        }
    }

    /**
     * Shows the error text in the empty view and hides the add item. It does not touch
     * apiCallingCount, so onDataFinishedLoading does not follow from this path.
     */
    private void __onFailure() {
        mIsAddingAllowed = false;
        mEmptyTextView.setText(KOIResourceUtils.getString(R.string.error_loading_roster));
        mEmptyView.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    /**
     * Asks for every roster of the current team with its team and team season included. Only the
     * first two rosters after sorting are used.
     */
    private void getRoster() {
        User currentUser = User.getCurrentUser();
        if (currentUser != null && currentUser.currentRole != null && currentUser.currentRole.team != null
                && currentUser.currentRole.team.leagueId != null) {
            Map<String, String> options = new HashMap<>();
            // Both keys are JSON:API query parameters: include embeds the related team and
            // teamSeason resources, and filter[teamId] limits the rosters to this team.
            options.put("include", "team,teamSeason");
            options.put("filter[teamId]", currentUser.currentRole.team.id.toString());

            final int generation = mFetchGeneration;
            TeamRosterAPI.getTeamRoster(options, V3TeamRoster.class).enqueue(
                    new Callback<JSONAPIDocument<List<V3TeamRoster>>>() {
                        @Override
                        public void onResponse(Call<JSONAPIDocument<List<V3TeamRoster>>> call, Response<JSONAPIDocument<List<V3TeamRoster>>> response) {
                            if (generation != mFetchGeneration) {
                                return;
                            }
                            if (response.isSuccessful()) {
                                if (response.body().get() != null && !response.body().get().isEmpty()) {
                                    final List<V3TeamRoster> rosters = response.body().get();
                                    if(rosters == null || rosters.isEmpty()) {
                                        KOIToastUtils.toast(V3TeamActivity.this, "Rosters null or empty!");
                                        KOILogUtils.LOGD(TAG, "Roster is null or empty");
                                        __onFailure();
                                    }
                                    // Sort rosters by start date so latest season is first in list
                                    Collections.sort(rosters, new Comparator<V3TeamRoster>() {
                                        @Override
                                        public int compare(V3TeamRoster lhs, V3TeamRoster rhs) {

                                            if(lhs.teamSeason == null) {
                                                return 1;
                                            } else if(rhs.teamSeason == null) {
                                                return -1;
                                            } else {
                                                String lDate = lhs.teamSeason.mStartDate;
                                                String rDate = rhs.teamSeason.mStartDate;
                                                return rDate.compareTo(lDate);
                                            }
                                        }
                                    });
                                    // Every roster is scanned without stopping early. If several
                                    // are marked current, the one latest in the sorted list wins,
                                    // which is the one with the smallest start-date string.
                                    V3TeamSeason tempCurrentSeason = null;
                                    V3TeamRoster tempCurrentRoster = null;
                                    mHasMultipleSeasons = rosters.size() > 1;
                                    for(V3TeamRoster roster : rosters) {
                                        // use the roster whose season is marked as current
                                        if(roster.teamSeason != null) {
                                            if (roster.teamSeason.mIsCurrent) {
                                                KOILogUtils.LOGD(TAG, "Start Date: " + KOIDateUtils.convertDate(roster.teamSeason.mStartDate));
                                                tempCurrentRoster = roster;
                                                tempCurrentSeason = roster.teamSeason;
                                            }
                                        }
                                    }
                                    // No roster marked as current means nothing can be displayed,
                                    // so the error view is shown and this chain does not count
                                    // down.
                                    if(tempCurrentRoster == null) {
                                        KOILogUtils.LOGD(TAG, "No current roster.");
                                        __onFailure();
                                    } else {
                                        final V3TeamSeason currentSeason = tempCurrentSeason;
                                        mCurrentSeason = currentSeason;
                                        boolean legitSeason = false;
                                        if (currentSeason == null) {
                                            KOILogUtils.LOGD(TAG, "Current Season is NULL");
                                        } else {
                                            legitSeason = true;
                                        }
                                        if(mHasMultipleSeasons) {
                                            KOILogUtils.LOGD(TAG, "Has MULTIPLE seasons");
                                        } else {
                                            KOILogUtils.LOGD(TAG, "Has ONE season");
                                        }
                                        if (legitSeason && !TextUtils.isEmpty(currentSeason.mShortName)) {
                                            setToolbarTitle(currentSeason.mShortName);
                                        }
                                        if (legitSeason && currentSeason.mIsCurrent) {
                                            KOILogUtils.LOGD(TAG, "Season is CURRENT");
                                        } else {
                                            KOILogUtils.LOGD(TAG, "Season is NOT CURRENT");
                                        }
                                        // setSpan colours fixed character offsets 85 to 93 of the
                                        // season_ended text. That text must be at least 93
                                        // characters long or setSpan throws, and rewording it
                                        // moves the coloured range.
                                        if (legitSeason && currentSeason.mIsExpired) {
                                            String seasonEnded = KOIResourceUtils.getString(R.string.season_ended);
                                            SpannableStringBuilder ssb = new SpannableStringBuilder(seasonEnded);
                                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(KOIResourceUtils.getColor(R.color.eldavex_blood_orange));
                                            ssb.setSpan(colorSpan, 85, 93, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                            mSeasonMessagingTV.setText(ssb);
                                            // Tapping the expired-season message offers to start a
                                            // new season for the current team.
                                            mSeasonMessagingTV.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    openSeasonDialog(currentSeason);
                                                }
                                            });
                                            mSeasonMessagingTV.setVisibility(View.VISIBLE);
                                            mSeasonExpired = true;
                                            KOILogUtils.LOGD(TAG, "Season is EXPIRED");
                                        } else {
                                            KOILogUtils.LOGD(TAG, "Season is NOT EXPIRED");
                                        }
                                        if (legitSeason && currentSeason.mIsActive) {
                                            KOILogUtils.LOGD(TAG, "Season is ACTIVE");
                                        } else {
                                            KOILogUtils.LOGD(TAG, "Season is NOT ACTIVE");
                                        }

                                        if (tempCurrentRoster == null) {
                                            KOILogUtils.LOGD(TAG, "Current roster is null");
                                        } else if (tempCurrentRoster.players == null) {
                                            KOILogUtils.LOGD(TAG, "Players on current roster is null");
                                        } else if (tempCurrentRoster.players.isEmpty()) {
                                            KOILogUtils.LOGD(TAG, "Players on current roster is empty");
                                        }

                                        // Start formatting rosters in their correct categories: new season vs. old season, active vs. inactive
                                        mRosterId = tempCurrentRoster.id;
                                        mAllV3Players = new ArrayList<>();
                                        mActiveV3Players = new ArrayList<>();
                                        mInactiveV3Players = new ArrayList<>();
                                        mAllLastSeasonPlayers = new ArrayList<>();
                                        mActiveLastSeasonPlayers = new ArrayList<>();
                                        mInactiveLastSeasonPlayers = new ArrayList<>();

                                        boolean noPlayers = (tempCurrentRoster == null || tempCurrentRoster.players == null || tempCurrentRoster.players.isEmpty());
                                        if (!noPlayers) {
                                            sortAndAddPlayersToLists(tempCurrentRoster.players, true);
                                        }
                                        if(mHasMultipleSeasons) {
                                            // After the date sort, index 1 is the roster with the
                                            // second-greatest start-date string; its players
                                            // become the previous-season lists used for returning
                                            // players.
                                            V3TeamRoster previousRoster = rosters.get(1);
                                            if (previousRoster == null) {
                                                KOILogUtils.LOGD(TAG, "previous roster is null");
                                            } else if (previousRoster.players == null) {
                                                KOILogUtils.LOGD(TAG, "Players on previous roster is null");
                                            } else if (previousRoster.players.isEmpty()) {
                                                KOILogUtils.LOGD(TAG, "Players on previous roster is empty");
                                            }
                                            noPlayers = (previousRoster == null || previousRoster.players == null || previousRoster.players.isEmpty());
                                            if (!noPlayers) {
                                                sortAndAddPlayersToLists(previousRoster.players, false);
                                            }
                                        }
                                        // This is the roster chain's only countdown. If the
                                        // positions chain already finished, the count reaches zero
                                        // here and the screen is built.
                                        apiCallingCount--;
                                        if(apiCallingCount == 0) {
                                            onDataFinishedLoading();
                                        }
                                    }

                                } else {
                                    KOILogUtils.LOGD(TAG, "Empty response getting roster");
                                    __onFailure();
                                }
                            } else {
                                // An unsuccessful HTTP status shows the error view instead of
                                // counting down.
                                KOILogUtils.LOGD(TAG, "FAILED: " + response.message());
                                __onFailure();
                            }
                        }

                        @Override
                        public void onFailure(Call<JSONAPIDocument<List<V3TeamRoster>>> call, Throwable t) {
                            // The message is logged before the generation check, so failures from
                            // stale fetches are logged too.
                            KOILogUtils.LOGD(TAG, "On FAILED: " + t.getMessage());
                            if (generation != mFetchGeneration) {
                                return;
                            }
                            __onFailure();
                        }
                    });
        } else {
            __onFailure();
        }
    }

    /**
     * Runs once both chains have counted down. mCurrentSeason is required, and position names are
     * attached before anything is shown.
     */
    private void onDataFinishedLoading() {
        if(mCurrentSeason == null) {
            __onFailure();
        } else {
            boolean noPlayers = mAllV3Players == null ? true : mAllV3Players.size() == 0;
            addPositionStringsToPlayers();
            mLoadingView.setVisibility(View.GONE);
            // Three cases: an open season with no players shows the full welcome; an expired
            // season with no players shows the panel without the welcome line; otherwise the pager
            // is shown. In both empty cases the button text depends on whether previous-season
            // players exist.
            if (!mSeasonExpired && noPlayers) {
                // Season has not expired but has no players yet
                showWelcome(true, true);
                mNewSeasonAutoStartedWelcome.setText(getString(R.string.auto_started_season_message, mCurrentSeason.mName));
                if(mAllLastSeasonPlayers == null || mAllLastSeasonPlayers.isEmpty()) {
                    // No players from last season
                    mNewSeasonAutoStartedMessage.setText(getString(R.string.new_season_no_players_loaded));
                    mAddReturningPlayersButton.setText(getString(R.string.add_new_player));
                } else {
                    mNewSeasonAutoStartedMessage.setText(getString(R.string.new_season_no_players_loaded_multiple_seasons_exist));
                    mAddReturningPlayersButton.setText(getString(R.string.add_returning_players));
                }
                mAddReturningPlayersButton.setVisibility(View.VISIBLE);
                mAddReturningPlayersButton.setOnClickListener(this);
            } else if (mSeasonExpired && noPlayers) {
                // Season expired with no players, give them an option to add some
                mWelcomeImageView.setImageResource(R.drawable.eldavex_gray_logo);
                mNewSeasonAutoStartedMessage.setText(R.string.no_players_season_expired);
                if(mAllLastSeasonPlayers == null || mAllLastSeasonPlayers.isEmpty()) {
                    // No players from last season
                    mAddReturningPlayersButton.setText(getString(R.string.add_new_player));
                } else {
                    mAddReturningPlayersButton.setText(getString(R.string.add_returning_players));
                }
                showWelcome(false,true);
                mAddReturningPlayersButton.setOnClickListener(this);
            } else {
                // There are players
                mPlayerListHeader.setVisibility(View.VISIBLE);
                displayViewPager();
            }
            // Players and adding permission may have changed, so the menu is rebuilt.
            invalidateOptionsMenu();
        }
    }

    /**
     * Sorts the given list in place, then copies players that are neither hidden nor unknown into
     * the current or previous-season lists chosen by isCurrent.
     */
    private void sortAndAddPlayersToLists(List<V3Player> players, boolean isCurrent) {
        // Numbered players come first in ascending number; with "7" and "12", 7 sorts first, while
        // plain string order would put "12" first. Equal numbers, and players without numbers, are
        // ordered by last name, with null treated as empty. Every non-empty jersey number must
        // parse as an int or the sort throws NumberFormatException.
        Collections.sort(players, new Comparator<V3Player>() {
                    @Override
                    public int compare(V3Player lhs, V3Player rhs) {
                        if (TextUtils.isEmpty(lhs.jerseyNumber) && TextUtils.isEmpty(rhs.jerseyNumber)) {
                            // Sort by last name
                            return (lhs.lastName == null ? "" : lhs.lastName).compareTo(rhs.lastName == null ? "" : rhs.lastName);
                        } else if (TextUtils.isEmpty(lhs.jerseyNumber)) {
                            // Empty is greater than not empty (we want not empty first)
                            return 1;
                        } else if (TextUtils.isEmpty(rhs.jerseyNumber)) {
                            return -1;
                        } else {
                            // Sort by number
                            Integer lNum = Integer.parseInt(lhs.jerseyNumber);
                            Integer rNum = Integer.parseInt(rhs.jerseyNumber);
                            if (lNum.equals(rNum)) {
                                // Sort by last name if numbers are equal
                                return (lhs.lastName == null ? "" : lhs.lastName).compareTo(rhs.lastName == null ? "" : rhs.lastName);
                            }
                            return lNum.compareTo(rNum);
                        }
                    }
                }
        );
        if(isCurrent) {
            for (V3Player player : players) {
                if (!player.isHidden && !player.isUnknown) {
                    mAllV3Players.add(player);
                    if (player.isActive) {
                        mActiveV3Players.add(player);
                    } else {
                        mInactiveV3Players.add(player);
                    }
                }
            }
        }  else {
            for (V3Player player : players) {
                if (!player.isHidden && !player.isUnknown) {
                    mAllLastSeasonPlayers.add(player);
                    if (player.isActive) {
                        mActiveLastSeasonPlayers.add(player);
                    } else {
                        mInactiveLastSeasonPlayers.add(player);
                    }
                }
            }
        }
    }

    /**
     * Joins the names of the player's known positions with ", ". For ids [3, 9] where only 3 maps
     * to "A", the result is "A". A player without position ids, or a call before the map exists,
     * leaves positionString unchanged.
     */
    private void getPositionString(V3Player player) {
        if(mPositionsById != null) {
            if(player.positionIds != null && player.positionIds.size() > 0) {
                StringBuilder sb = new StringBuilder();
                final int positionSize = player.positionIds.size();
                String position;
                for (int i = 0; i < positionSize; i++) {
                    Integer id = player.positionIds.get(i);
                    position = mPositionsById.get(id);
                    if(!TextUtils.isEmpty(position)){
                        if(sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(position);
                    }

                }
                player.positionString = sb.toString();
            }
        }
    }

    /**
     * The dialog text is built from the season start date passed through
     * KOIDateUtils.addYearAndConvertDate and the support address string. Offsets 102 to 183 are
     * coloured, so the formatted text must reach 183 characters.
     */
    private void openSeasonDialog(final V3TeamSeason currentSeason) {
        String originalString = getString(R.string.new_roster_content,
                KOIDateUtils.addYearAndConvertDate(currentSeason.mStartDate), getString(R.string.support_email));
        SpannableStringBuilder ssb = new SpannableStringBuilder(originalString);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(KOIResourceUtils.getColor(R.color.eldavex_blood_orange));
        ssb.setSpan(colorSpan, 102, 183, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        MaterialDialog dialog = new MaterialDialog.Builder(this).title(R.string.new_roster_title).content(ssb)
                .positiveText(R.string.create_roster).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // Confirming starts a new season on the server; the dialog closes without waiting
                // for the reply.
                createSeason();
                dialog.dismiss();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onNeutral(MaterialDialog dialog) {
            }
        }).build();
        dialog.show();
    }

    private void createSeason() {
        User currentUser = User.getCurrentUser();
        // Any response, successful or not, triggers a full refetch; only a transport failure shows
        // the error view.
        TeamsAPI.startNewSeason(String.valueOf(currentUser.currentRole.teamId)).enqueue(new Callback<V3TeamSeason>() {
            @Override
            public void onResponse(Call<V3TeamSeason> call, Response<V3TeamSeason> response) {
                fetchData();
            }

            @Override
            public void onFailure(Call<V3TeamSeason> call, Throwable t) {
                __onFailure();
                KOILogUtils.LOGE(TAG, t.getMessage());
            }
        });
    }

    /**
     * Shown only when a previous roster with shown players exists. The chosen menu id decides
     * between creating a new player and picking returning ones.
     */
    private void createBottomSheetForAddingPlayer(){
        BottomSheet.Builder builder = new BottomSheet.Builder(this).sheet(R.menu.bottom_sheet_add_player).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == R.id.add_new_player) {
                    V3CreatePlayerActivity.callMe(V3TeamActivity.this, mPositionSets.positions, mAllV3Players, REQUEST_CODE, mRosterId);
                } else if(which == R.id.add_returning_players){
                    openReturningPlayers();
                }
            }
        });
        BottomSheet bottomSheet = builder.build();
        bottomSheet.show();
    }

    private void openReturningPlayers() {
        // Passes the previous-season lists split by active state, plus the current players and
        // position names, to the picker. Its choice comes back through onActivityResult.
        AddReturningPlayerActivity.callMe(V3TeamActivity.this, mPositionsById, mAllV3Players, mActiveLastSeasonPlayers, mInactiveLastSeasonPlayers);
    }

    /**
     * Sends the chosen players to the current roster as one request. The player count only selects
     * the singular or plural success toast, and success reloads everything.
     */
    private void addReturningPlayers(List<V3Player> players) {
        V3AddReturningPlayersRequest addPlayersRequest = new V3AddReturningPlayersRequest();
        addPlayersRequest.id = mRosterId;
        addPlayersRequest.players = new ArrayList<V3Player>();
        addPlayersRequest.players.addAll(players);
        final boolean isMultiplePlayers = players.size() > 1;
        TeamRosterAPI.addReturningPlayers(mRosterId, addPlayersRequest, V3AddReturningPlayersRequest.class, V3TeamRoster.class).enqueue(new Callback<JSONAPIDocument<List<V3TeamRoster>>>() {
            @Override
            public void onResponse(Call<JSONAPIDocument<List<V3TeamRoster>>> call, Response<JSONAPIDocument<List<V3TeamRoster>>> response) {
                if(response.isSuccessful()) {
                    if(!isMultiplePlayers) {
                        KOIToastUtils.toast(V3TeamActivity.this, "Player added!");
                    } else {
                        KOIToastUtils.toast(V3TeamActivity.this, "Players added!");
                    }
                    fetchData();
                } else {
                    KOIToastUtils.toast(V3TeamActivity.this, getString(R.string.error_adding_player));
                    __onFailure();
                }
            }

            @Override
            public void onFailure(Call<JSONAPIDocument<List<V3TeamRoster>>> call, Throwable t) {
                KOILogUtils.LOGE(TAG, "Failed to add player:" + t.getMessage());
                KOIToastUtils.toast(V3TeamActivity.this, getString(R.string.error_adding_player));
                mLoadingView.setVisibility(View.GONE);
                __onFailure();
            }
        });
    }


    /**
     * Resources.getColor without a theme is deprecated on newer platforms, which the annotation
     * silences.
     */
    @SuppressWarnings("deprecation")
    private void displayViewPager() {
        // A failure while installing the adapter shows the error view instead, but the tab setup
        // below still runs.
        try {
            mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mViewPagerAdapter);
            mViewPager.setVisibility(View.VISIBLE);
            mSlidingTabLayout.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
        } catch(Exception e) {
            __onFailure();
        }

        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        final Resources resources = getResources();
        mSlidingTabLayout.setSelectedIndicatorColors(resources.getColor(R.color.tab_selected_strip));
        mSlidingTabLayout.setDistributeEvenly(true);
        // Called after the adapter is set, so the tab strip can read the pager's page count and
        // titles.
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    /**
     * Both current and previous-season players get their position text. Returning players shown in
     * the picker therefore carry position names too.
     */
    private void addPositionStringsToPlayers() {
            if(mAllV3Players != null && !mAllV3Players.isEmpty()) {
                for (V3Player player : mAllV3Players) {
                    getPositionString(player);
                }
            }
            if(mAllLastSeasonPlayers != null && !mAllLastSeasonPlayers.isEmpty()) {
                for(V3Player player : mAllLastSeasonPlayers) {
                    getPositionString(player);
                }
            }
    }

    /**
     * Null until the position set has loaded.
     */
    public ArrayList<Position> getPositionSets() {
        return mPositionSets == null ? null : mPositionSets.positions;
    }

    /**
     * A result other than RESULT_OK is ignored. Create-player results post a RosterUpdateEvent,
     * the event OttoBusEventHandler reacts to with a refetch. Returning-player results send the
     * picked players to the server.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            if(requestCode == REQUEST_CODE || requestCode == TeamActivity.REQUEST_CODE) {
                BusProvider busProvider = new BusProvider();
                KOIBus eventBus = busProvider.get();
                eventBus.post(new RosterUpdateEvent());
            } else if(requestCode == AddReturningPlayerActivity.REQUEST_CODE) {
                List<V3Player> playersToAdd = data.getParcelableArrayListExtra("players_to_add");
                // An empty or missing selection is reported as an add error, and the current
                // screen is left as it is.
                if(playersToAdd == null || playersToAdd.isEmpty()) {
                    KOIToastUtils.toast(this, getString(R.string.error_adding_player));
                    return;
                }
                // Puts the screen into its loading state while the add request runs; its callbacks
                // later refetch or show the error view.
                resetVisuals();
                addReturningPlayers(playersToAdd);
            }

        }
    }
}
