/*
 * Shows the current team's roster as two swipeable pages, active and inactive players, after
 * loading players and positions from the network. fetchData starts two independent request chains:
 * players through the team and its roster, and positions through the league and its position set.
 * Each chain decrements apiCallingCount exactly once on every path, and the chain that finishes
 * second looks up user details for players linked to a user and then builds the pager. The player
 * lists, id maps and position set are shared fields read by the pages, the search screen and the
 * create-player screen. A RosterUpdateEvent on the event bus, posted after a successful child
 * result, reruns the whole load.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldavex.coach.R;
import com.eldavex.network.apis.LeaguesAPI;
import com.eldavex.network.apis.PlayersAPI;
import com.eldavex.network.apis.PositionsAPI;
import com.eldavex.network.apis.TeamsAPI;
import com.eldavex.network.apis.UserAPI;
import com.eldavex.network.models.League;
import com.eldavex.network.models.Player;
import com.eldavex.network.models.PlayerInfoData;
import com.eldavex.network.models.Position;
import com.eldavex.network.models.PositionSets;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.Team;
import com.eldavex.network.models.User;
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
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeamActivity extends AbsBaseActivity {
    /**
     * Request code accepted by onActivityResult; an OK result with it triggers a roster reload.
     */
    public static final int REQUEST_CODE = 135;

    private static final String TAG = KOILogUtils.makeLogTag(TeamActivity.class);

    @Bind(R.id.view_pager)
    public ViewPager mViewPager;

    @Bind(R.id.sliding_tabs)
    public SlidingTabLayout mSlidingTabLayout;

    @Bind(R.id.loading)
    public View mLoadingView;

    @Bind(R.id.empty)
    public View mEmptyView;

    /**
     * Players keyed by player id, filled alongside the lists and used to attach user details by
     * id; null until the first player load succeeds.
     */
    private HashMap<Integer, Player> mPlayersById;
    /**
     * Position names keyed by position id; rebuilt on every load and left empty when no position
     * set is available.
     */
    private HashMap<Integer, String> mPositionsById;
    private PositionSets mPositionSets;

    /**
     * Each successful player load replaces these lists with new ones instead of clearing them, so
     * references handed out earlier still point at the previous lists.
     */
    private ArrayList<Player> mAllPlayers = new ArrayList<>();
    private ArrayList<Player> mActivePlayers = new ArrayList<>();
    private ArrayList<Player> mInactivePlayers = new ArrayList<>();

    private TeamActivity.OttoBusEventHandler ottoBusEventHandler;

    private ViewPagerAdapter mViewPagerAdapter;

    /**
     * Number of request chains still running. fetchData sets it to 2 and
     * executeGetPlayerLastAccessedDate counts it down, so the follow-up step runs once both chains
     * have ended.
     */
    private int apiCallingCount;

    public static void callMe(Context context) {
        Intent intent = new Intent(context, TeamActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_team);
        ButterKnife.bind(this);

        Toolbar toolbar = getActionBarToolbar();

        toolbar.setTitle(getString(R.string.title_activity_team));

        findViewById(R.id.headerbar).setBackgroundColor(KOIResourceUtils.getColor(R.color.theme_primary));

        overridePendingTransition(0, 0);

        // A separate handler object is registered, not the activity itself, and onDestroy
        // unregisters it so the bus stops calling into a destroyed activity.
        ottoBusEventHandler = new TeamActivity.OttoBusEventHandler();
        eventBus.register(ottoBusEventHandler);

        fetchData();
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(ottoBusEventHandler);
        super.onDestroy();
    }

    private void fetchData() {
        // The count is set before either request starts because the no-user paths count down
        // synchronously inside getPlayers and getPositions.
        apiCallingCount = 2;
        getPlayers();
        getPositions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.team_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_search:
                launchSearch();
                break;
            case R.id.menu_add_player:
                // The menu item does nothing until positions have loaded, because the create
                // screen is given the position list.
                if (mPositionSets != null) CreatePlayerActivity.callMe(this, mPositionSets.positions, mAllPlayers);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        return false;
    }

    @Override
    protected void onAccountChangeRequested(Role role) {
        super.onAccountChangeRequested(role);
        // Hides the pages and shows the loading view while data for the new role is fetched;
        // displayViewPager reverses this.
        mSlidingTabLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        fetchData();
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_TEAM;
    }

    @Override
    public void logScreen() {
    }
    private void launchSearch() {
        // if all the pages have been loaded
        // its possible that if the api calls have failed that the count
        // is still 0 and the data is null
        if (apiCallingCount == 0 && mPositionSets != null) {
            // Page 0 is the active list and page 1 the inactive list, matching
            // ViewPagerAdapter.getItem.
            TeamSearchActivity.callMe(this,
                    mViewPager.getCurrentItem() == 0 ? mActivePlayers : mInactivePlayers,
                    mPositionsById, mPositionSets.positions, mAllPlayers);
        }
    }

    /**
     * Loads the team, then its roster's players with a count of 1000, sorts them and splits them
     * into active and inactive lists using the roster's per-player info. Every exit, whether a
     * missing user, a null body or a network failure, calls executeGetPlayerLastAccessedDate once
     * so the counter stays in step.
     */
    private void getPlayers() {
        User currentUser = User.getCurrentUser();
        if (currentUser == null || currentUser.currentRole == null || currentUser.currentRole.teamId == null) {
            executeGetPlayerLastAccessedDate();
            return;
        }
        TeamsAPI.get(String.valueOf(User.getCurrentUser().currentRole.teamId)).enqueue(new Callback<Team>() {
            @Override
            public void onResponse(Call<Team> call, Response<Team> response) {
                final Team team = response.body();
                if (team != null) {
                    Map<String, String> options = new HashMap<>();
                    options.put("rosterId", String.valueOf(team.roster.id));
                    options.put("count", "1000");
                    PlayersAPI.query(options).enqueue(new Callback<List<Player>>() {
                        @Override
                        public void onResponse(Call<List<Player>> call, Response<List<Player>> response) {
                            List<Player> players = response.body();
                            if (players != null) {
                                mAllPlayers = new ArrayList<>();
                                mInactivePlayers = new ArrayList<>();
                                mActivePlayers = new ArrayList<>();
                                mPlayersById = new HashMap<>();

                                // Sorting happens before the split, so all three lists keep
                                // last-name order. A missing lastName sorts first.
                                Collections.sort(players, new Comparator<Player>() {
                                    @Override
                                    public int compare(Player lhs, Player rhs) {
                                        if (lhs.lastName == null) {
                                            return rhs.lastName == null ? 0 : -1;
                                        }
                                        if (rhs.lastName == null) {
                                            return 1;
                                        }
                                        return lhs.lastName.compareTo(rhs.lastName);
                                    }
                                });

                                PlayerInfoData playerInfo;

                                for (Player player : players) {
                                    // Jersey number, positions and active flag come from the
                                    // roster's info map, keyed by the player id as a string; for
                                    // example, player 42 is looked up under "42".
                                    playerInfo = team.roster.playerInfo.get(String.valueOf(player.id));
                                    player.jerseyNumber = playerInfo.jerseyNumber;
                                    player.positionIds = playerInfo.positionIds;

                                    mAllPlayers.add(player);
                                    mPlayersById.put(player.id, player);

                                    if (playerInfo.isActive) {
                                        mActivePlayers.add(player);
                                    } else {
                                        mInactivePlayers.add(player);
                                    }
                                }
                            }

                            executeGetPlayerLastAccessedDate();
                        }

                        @Override
                        public void onFailure(Call<List<Player>> call, Throwable t) {
                            executeGetPlayerLastAccessedDate();
                        }
                    });
                } else {
                    executeGetPlayerLastAccessedDate();
                }
            }

            @Override
            public void onFailure(Call<Team> call, Throwable t) {
                executeGetPlayerLastAccessedDate();
            }
        });
    }

    /**
     * Loads the team's league, then the position set that league names. Every path rebuilds
     * mPositionsById from whatever mPositionSets holds before counting down, and a failed league
     * request also shows a toast.
     */
    private void getPositions() {
        User currentUser = User.getCurrentUser();
        if (currentUser == null || currentUser.currentRole == null || currentUser.currentRole.team == null || currentUser.currentRole.team.leagueId == null) {
            createPositionsById();
            executeGetPlayerLastAccessedDate();
            return;
        }
        LeaguesAPI.get(User.getCurrentUser().currentRole.team.leagueId).enqueue(new Callback<League>() {
            @Override
            public void onResponse(Call<League> call, Response<League> response) {
                League league = response.body();
                if (league != null) {
                    PositionsAPI.get(league.positionSetId).enqueue(new Callback<PositionSets>() {
                        @Override
                        public void onResponse(Call<PositionSets> call, Response<PositionSets> response) {
                            // A null body sets mPositionSets to null, which keeps search and
                            // adding players disabled.
                            mPositionSets = response.body();
                            createPositionsById();
                            executeGetPlayerLastAccessedDate();
                        }

                        @Override
                        public void onFailure(Call<PositionSets> call, Throwable t) {
                            t.printStackTrace();
                            createPositionsById();
                            executeGetPlayerLastAccessedDate();
                        }
                    });
                } else {
                    KOILogUtils.LOGE(TAG, "League is null");
                    createPositionsById();
                    executeGetPlayerLastAccessedDate();
                }
            }

            @Override
            public void onFailure(Call<League> call, Throwable t) {
                t.printStackTrace();
                KOIToastUtils.toast(getBaseContext(), getString(R.string.error_failed_to_load_positions));
                createPositionsById();
                executeGetPlayerLastAccessedDate();
            }
        });
    }

    private void createPositionsById() {
        // To convert id -> positions
        mPositionsById = new HashMap<>();
        if (mPositionSets != null) {
            for (Position position : mPositionSets.positions) {
                mPositionsById.put(position.id, position.name);
            }
        }
    }

    /**
     * Called once per request chain: with the count at 2, the first call brings it to 1 and does
     * nothing, and the second brings it to 0 and moves on to the user lookup.
     */
    private void executeGetPlayerLastAccessedDate() {
        apiCallingCount--;
        if (apiCallingCount == 0) {
            getPlayerLastAccessedDateAndEmail();
        }
    }

    /**
     * Maps each linked player's user id, as a string, to the player id. A user id shared by an
     * active and an inactive player keeps the inactive one, because that loop runs second.
     */
    private void getPlayerLastAccessedDateAndEmail() {
        Map<String, Integer> playerIdByUserId = new HashMap<>();

        for (Player player : mActivePlayers) {
            if (player.userId != null) {
                playerIdByUserId.put(String.valueOf(player.userId), player.id);
            }
        }

        for (Player player : mInactivePlayers) {
            if (player.userId != null) {
                playerIdByUserId.put(String.valueOf(player.userId), player.id);
            }
        }

        // If no players with userId exist
        // bypass fetching accessed date, email
        // and immediately show viewpager
        if (playerIdByUserId.size() > 0) {
            getAccessDateAndEmailForPlayersWithDictionary(playerIdByUserId);
        } else {
            displayViewPager();
        }
    }

    /**
     * Requests all linked users in one call and copies each user's last access date, email and id
     * onto the matching player. Example: the map {"7"=42} sends user id 7, and user 7 in the reply
     * updates player 42.
     */
    private void getAccessDateAndEmailForPlayersWithDictionary(final Map<String, Integer> playerIdByUserId) {
        Set<String> userIds = playerIdByUserId.keySet();
        Integer[] ids = new Integer[userIds.size()];
        int index = 0;
        for (String id : userIds) {
            // parseInt cannot fail here, since every key was made by String.valueOf on an Integer.
            ids[index++] = Integer.parseInt(id);
        }

        UserAPI.getUser(ids).enqueue(new Callback<List<User>>() {
            @Override
            public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                final List<User> users = response.body();
                // An error reply has no body; the pager shows without the users' details.
                if (users == null) {
                    displayViewPager();
                    return;
                }
                for (User user : users) {
                    String lastAccessedDate = null;

                    if (user.lastAccessed != null) {
                        lastAccessedDate = KOIDateUtils.convertDate(user.lastAccessed);
                    }
                    String userId = String.valueOf(user.id);
                    Integer playerId = playerIdByUserId.get(userId);

                    // A user missing from the map gives a null player id, which matches no player
                    // and is skipped.
                    Player player = mPlayersById.get(playerId);
                    if (player != null) {
                        player.lastAccessedDate = lastAccessedDate;
                        player.emailAddress = user.email;
                        player.userId = user.id;
                    }

                }
                displayViewPager();
            }

            @Override
            public void onFailure(Call<List<User>> call, Throwable t) {
                // The pager shows without the users' last access dates and emails.
                t.printStackTrace();
                displayViewPager();
            }
        });
    }

    /**
     * Builds a fresh pager adapter so the pages are made from the current lists, then shows the
     * pager and tabs and hides the loading view.
     */
    private void displayViewPager() {
        try {
            mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mViewPagerAdapter);
            mViewPager.setVisibility(View.VISIBLE);
            mSlidingTabLayout.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);

        } catch (Exception e) {
        }

        // The tab strip is configured and attached after the adapter is set, so it takes its two
        // titles from that adapter.
        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);

        Resources res = getResources();
        mSlidingTabLayout.setSelectedIndicatorColors(res.getColor(R.color.tab_selected_strip));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    /**
     * Null until the positions have loaded.
     */
    public ArrayList<Position> getPositionSets() {
        return mPositionSets == null ? null : mPositionSets.positions;
    }

    private class OttoBusEventHandler {
        @Subscribe
        public void onRosterRefreshed(RosterUpdateEvent event) {
            // Reloads everything the same way onCreate does; the pager is rebuilt once the new
            // data is in.
            fetchData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result posts a RosterUpdateEvent, the event the handler above answers by
        // refetching.
        if (resultCode == RESULT_OK && ((requestCode == REQUEST_CODE) || (requestCode == 133))) {
            KOIBus eventBus = new BusProvider().get();
            eventBus.post(new RosterUpdateEvent());
        }
    }

    /**
     * Two fixed pages: position 0 shows active players and position 1 inactive ones, each given
     * the full list and the position names, with the title taken from the matching entry of
     * pageTitles.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private int[] pageTitles = {R.string.active, R.string.inactive};

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            Fragment fragment = null;
            switch (index) {
                case 0:
                    fragment = TeamFragment.getInstance(mActivePlayers, mPositionsById, mAllPlayers);
                    break;
                case 1:
                    fragment = TeamFragment.getInstance(mInactivePlayers, mPositionsById, mAllPlayers);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows pageTitles, so getItem has to handle every index of that
            // array.
            return pageTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(pageTitles[position]);
        }
    }
}
