/*
 * Shows the analytics chooser: a team entry that opens team analytics, and a list of the current
 * team's known players sorted by last name, each of which opens that player's analytics. fetchData
 * sets a counter to two and starts two independent loads, the roster and the league's position
 * set. Every success and failure path of both loads ends in displayPlayers, which decrements the
 * counter and reveals the list only when it reaches zero. Position names are looked up by id for
 * each row and cached on the Player. A roster update event or an account change repeats the load,
 * and search opens only after loading has finished.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldavex.coach.R;
import com.eldavex.network.apis.LeaguesAPI;
import com.eldavex.network.apis.PlayersAPI;
import com.eldavex.network.apis.PositionsAPI;
import com.eldavex.network.models.League;
import com.eldavex.network.models.Player;
import com.eldavex.network.models.Position;
import com.eldavex.network.models.PositionSets;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.events.RosterUpdateEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * AnalyticsDeciderActivity lets user decide which player or group of player analytics to view
 */
public class AnalyticsDeciderActivity extends AbsBaseActivity implements View.OnClickListener,
                                                                         AdapterView.OnItemClickListener {
    private static final String TAG = KOILogUtils.makeLogTag(AnalyticsDeciderActivity.class);
    /**
     * Bus subscriber that reloads on roster updates. The same instance must be kept, because
     * onCreate registers it and onDestroy unregisters it.
     */
    private OttoBusEventHandler ottoBusEventHandler;

    @Bind(R.id.analytics_decider_layout) LinearLayout mDeciderLayout;
    @Bind(R.id.analytics_team_layout) LinearLayout mTeamLayout;
    @Bind(R.id.loading) LinearLayout mLoadingView;
    @Bind(R.id.analytics_player_header) TextView mPlayerHeader;
    @Bind(R.id.empty_text) TextView mEmptyTextView;
    @Bind(R.id.analytics_player_listview) ListView mPlayersListView;

    /**
     * Set true only when displayPlayers sees both loads finish. fetchData resets it, so the search
     * item is ignored while a reload runs.
     */
    private boolean isLoaded;
    private PlayersAdapter mAdapter;
    /**
     * Known players in last-name order. The adapter and onItemClick both read this field directly,
     * so a list position is an index into it.
     */
    private ArrayList<Player> mPlayers;
    /**
     * Maps position id to display name. It is rebuilt from mPositionSets at the end of every
     * positions load and is empty when no position set is available.
     */
    private HashMap<Integer, String> mPositionsById;
    /**
     * Last position set received. Only a PositionSets response replaces it, so a failed league or
     * position call during a reload keeps the previous set.
     */
    private PositionSets mPositionSets;

    /**
     * Starts this screen with no extras; everything it shows is loaded here.
     */
    public static void callMe(Context context) {
        Intent intent = new Intent(context, AnalyticsDeciderActivity.class);
        context.startActivity(intent);
    }

    /**
     * Guards apiCallingCount, the number of loads still outstanding from the latest fetchData.
     */
    private final Object mSynchronizedObject = new Object();
    private int apiCallingCount;

    /**
     * The counter must be set before either request goes out, so that the first reply decrements
     * from two and not from a stale value.
     */
    private void fetchData() {
        // We need to wait until all API calls return
        synchronized (mSynchronizedObject) {
            apiCallingCount = 2;
        }
        isLoaded = false;
        displayLoading();
        getPlayers();
        getPositions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(ottoBusEventHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_analytics_decider);
        // Fills the @Bind fields through the generated binder; every view field used below is null
        // until this runs.
        ButterKnife.bind(this);

        getActionBarToolbar().setTitle(R.string.analytics_title);
        findViewById(R.id.headerbar).setBackgroundColor(KOIResourceUtils.getColor(R.color.theme_primary));

        mTeamLayout.setOnClickListener(this);

        // Passing 0 for both animations shows this screen without a transition.
        overridePendingTransition(0, 0);

        ottoBusEventHandler = new OttoBusEventHandler();
        eventBus.register(ottoBusEventHandler);

        // The list and adapter start empty so the ListView has an adapter before any data arrives;
        // getPlayers replaces the adapter later.
        mPlayers = new ArrayList<>();
        mAdapter = new PlayersAdapter();
        mPlayersListView.setAdapter(mAdapter);
        mPlayersListView.setOnItemClickListener(this);

        fetchData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.analytics_decider_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean result;
        switch (id) {
            // The search item is always consumed, but it opens search only after data has loaded.
            // A tap during loading does nothing.
            case R.id.menu_search:
                if (isLoaded) {
                    launchSearch();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void launchSearch() {
        synchronized (mSynchronizedObject) {
            // Checked under the lock in addition to isLoaded. Passes the players, the id-to-name
            // map and the raw position list, or null positions when no set was loaded.
            if (apiCallingCount == 0) {
                AnalyticsSearchActivity.callMe(this, mPlayers, mPositionsById, mPositionSets != null ? mPositionSets.positions : null);
            }
        }
    }

    @Override
    protected void logScreen() {

    }

    @Override
    protected void onAccountChangeRequested(Role role) {
        super.onAccountChangeRequested(role);
        // Clearing first means that if the new roster call returns no body, the list shows as
        // empty instead of keeping the previous account's players.
        mPlayers.clear();
        fetchData();
    }

    @Override protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_ANALYTICS;
    }

    @Override
    public void onClick(View v) {
        TeamAnalyticsActivity.callMe(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mPlayers, the same list the adapter shows. Item ids are not used,
        // because the adapter returns 0 for every row.
        Player player = mPlayers.get(position);
        PlayerAnalyticsActivity.callMe(this, player);
    }

    private void displayPlayers() {
        synchronized (mSynchronizedObject) {
            // Runs once per finished load, and every call except the last returns here. The first
            // reply takes the counter from 2 to 1 and returns; the second takes it to 0 and falls
            // through to show the result.
            if (--apiCallingCount != 0) {
                return;
            }
        }
        isLoaded = true;

        mLoadingView.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.GONE);
        mDeciderLayout.setVisibility(View.VISIBLE);

        if (mPlayers == null || mPlayers.isEmpty()) {
            mPlayersListView.setVisibility(View.GONE);
            mPlayerHeader.setVisibility(View.GONE);
            mEmptyTextView.setVisibility(View.VISIBLE);
            mEmptyTextView.setText(R.string.analytics_no_players_message);
        }
        else {
            mPlayerHeader.setVisibility(View.VISIBLE);
            mPlayersListView.setVisibility(View.VISIBLE);
            mEmptyTextView.setVisibility(View.GONE);
        }
    }

    private void displayLoading() {
        mDeciderLayout.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }


    private void getPlayers() {
        // Requires a current user with a role; the team id is sent as a string query option.
        String teamId = String.valueOf(User.getCurrentUser().currentRole.teamId);
        Map<String, String> options = new HashMap<>();
        // Asks for up to 1000 players starting at offset 0 in a single request, so players beyond
        // that count are not loaded.
        options.put("count", "1000");
        options.put("start", "0");
        options.put("teamId", teamId);
        PlayersAPI.query(options).enqueue(new Callback<List<Player>>() {
            @Override
            public void onResponse(Call<List<Player>> call, Response<List<Player>> response) {
                List<Player> players = response.body();
                if (players != null) {
                    mPlayers = new ArrayList<>();
                    // Sort before dropping unknown players, so mPlayers keeps last-name order. The
                    // section index in PlayersAdapter depends on that order. A missing lastName
                    // sorts first.
                    Collections.sort(players, new Comparator<Player>() {
                        @Override
                        public int compare(Player lhs, Player rhs) {
                            if (lhs.lastName == null) {
                                return rhs.lastName == null ? 0 : -1;
                            }
                            if (rhs.lastName == null) {
                                return 1;
                            }
                            return lhs.lastName.compareToIgnoreCase(rhs.lastName);
                        }
                    });
                    // Players flagged isUnknown are dropped after sorting, which keeps the
                    // remaining players in order.
                    for (Player player : players) {
                        if (!player.isUnknown) {
                            mPlayers.add(player);
                        }
                    }
                }

                // A new adapter is built even when the body is null, because the adapter computes
                // its section index only once, in its constructor, from the current mPlayers.
                mAdapter = new PlayersAdapter();
                mPlayersListView.setAdapter(mAdapter);
                displayPlayers();
            }

            @Override
            public void onFailure(Call<List<Player>> call, Throwable t) {
                // A failed roster call still counts as finished; mPlayers keeps whatever it held
                // before.
                t.printStackTrace();
                displayPlayers();
            }
        });
    }

    private void getPositions() {
        // Two chained calls: the team's league supplies the position set id, which then loads the
        // positions. Each branch, including both failures and a null league, rebuilds the map and
        // calls displayPlayers once, so the counter can reach zero.
        LeaguesAPI.get(User.getCurrentUser().currentRole.team.leagueId).enqueue(new Callback<League>() {
            @Override
            public void onResponse(Call<League> call, Response<League> response) {
                League league = response.body();
                if (league != null) {

                    PositionsAPI.get(league.positionSetId).enqueue(new Callback<PositionSets>() {
                        @Override
                        public void onResponse(Call<PositionSets> call, Response<PositionSets> response) {
                            // A null body sets mPositionSets to null, which leaves the rebuilt map
                            // empty.
                            mPositionSets = response.body();
                            createPositionsById();
                            displayPlayers();
                        }

                        @Override
                        public void onFailure(Call<PositionSets> call, Throwable t) {
                            t.printStackTrace();
                            createPositionsById();
                            displayPlayers();
                        }
                    });
                }
                else {
                    KOILogUtils.LOGE(TAG, "League is null");
                    createPositionsById();
                    displayPlayers();
                }
            }

            @Override
            public void onFailure(Call<League> call, Throwable t) {
                t.printStackTrace();
                // Only a failed league request shows a toast; later failures in the chain are only
                // printed.
                KOIToastUtils.toast(getBaseContext(), KOIResourceUtils.getString(R.string.error_failed_to_load_positions));
                createPositionsById();
                displayPlayers();
            }
        });
    }

    private void createPositionsById() {
        // A fresh map each time, so names from an earlier position set do not linger. If two
        // positions share an id, the later one's name wins.
        mPositionsById = new HashMap<>();
        if (mPositionSets != null) {
            for (Position position : mPositionSets.positions) {
                mPositionsById.put(position.id, position.name);
            }
        }
    }

    /**
     * Keeps a row's text views in the row's tag, so recycled rows skip the id lookups.
     */
    private static class ViewHolder {
        TextView jerseyView;
        TextView nameView;
        TextView positionView;
    }

    /**
     * Joins the names of the player's positions with ", " in positionIds order and skips ids that
     * have no name in mPositionsById. For ids [3, 7, 9] with names only for 3 (Forward) and 9
     * (Goalie), the result is "Forward, Goalie". Returns null when there are no ids and an empty
     * string when no id resolves.
     */
    private String getPositionString(Player player) {
        String result;
        if (player.positionIds != null && player.positionIds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            int positionSize = player.positionIds.size();
            for (int i = 0; i < positionSize; i++) {
                Integer id = player.positionIds.get(i);
                String position = mPositionsById.get(id);
                if (!TextUtils.isEmpty(position)) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(position);
                }
            }
            result = sb.toString();
        }
        else {
            result = null;
        }
        return result;
    }

    /**
     * Reads the activity's mPlayers on every call, so the count and items follow the current list.
     * Only the section index is fixed when the adapter is built.
     */
    private class PlayersAdapter extends BaseAdapter implements SectionIndexer {
        private HashMap<String, Integer> mapIndex = new LinkedHashMap<>();
        private String[] sections;

        /**
         * For each uppercase first letter of a last name, records the index of the first player
         * with that letter and skips null or empty names. For Adams, baker, Brown, Cole this gives
         * A to 0, B to 1 and C to 3, and the sorted letters become the section labels. The result
         * relies on mPlayers being in last-name order.
         */
        public PlayersAdapter() {
            for (int i = 0; i < mPlayers.size(); i++) {
                Player player = mPlayers.get(i);
                String lastName = player.lastName;
                if (!TextUtils.isEmpty(lastName)) {
                    String ch = lastName.substring(0, 1);
                    ch = ch.toUpperCase(Locale.US);
                    if (!mapIndex.containsKey(ch)) {
                        mapIndex.put(ch, i);
                    }
                }
            }

            Set<String> sectionLetters = mapIndex.keySet();
            ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
            Collections.sort(sectionList);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView;
            if (convertView == null) {
                holder = new AnalyticsDeciderActivity.ViewHolder();
                rowView = inflater.inflate(R.layout.r_analytics_player, parent, false);
                holder.jerseyView = ButterKnife.findById(rowView, R.id.jersey_number);
                holder.nameView = ButterKnife.findById(rowView, R.id.name);
                holder.positionView = ButterKnife.findById(rowView, R.id.position);
                rowView.setTag(holder);
            }
            else {
                rowView = convertView;
                holder = (AnalyticsDeciderActivity.ViewHolder) rowView.getTag();
            }

            Player player = (Player) getItem(position);

            holder.jerseyView.setText(player.jerseyNumber);
            holder.nameView.setText(player.getFullName());

            // The position text is computed once and stored on the Player. The no-positions
            // fallback is non-empty, so that text is not recomputed either.
            if (TextUtils.isEmpty(player.positionString)) {
                player.positionString = getPositionString(player);
                if (TextUtils.isEmpty(player.positionString)) {
                    player.positionString = getString(R.string.no_positions);
                }
            }
            holder.positionView.setText(player.positionString);

            return rowView;
        }

        @Override
        public int getCount() {
            return mPlayers.size();
        }

        @Override
        public Object getItem(int position) {
            return mPlayers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Maps a section label back to the first index stored for it; sectionIndex must be
            // within sections.
            return mapIndex.get(sections[sectionIndex]);
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }
    }

    private class OttoBusEventHandler {
        /**
         * A roster update triggers the same full reload that onCreate starts.
         */
        @Subscribe public void onRosterRefreshed(RosterUpdateEvent event) {fetchData();}
    }
}
