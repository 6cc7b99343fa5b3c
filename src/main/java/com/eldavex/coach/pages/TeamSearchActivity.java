/*
 * Lets the user search the roster by name. The intent carries the filtered players, position-name
 * map, position sets and full roster, and each change to the query text rebuilds the list from the
 * full roster. prepareData and setupSearchView fill SearchActivity's hooks, wiring the adapter,
 * row clicks and the search view listeners. A tapped result opens the player's detail screen on
 * tablets or the edit screen otherwise. When the edit screen returns RESULT_OK for REQUEST_CODE,
 * the activity posts a RosterUpdateEvent on the bus and closes. Start it through callMe so the
 * extras prepareData reads are present.
 */
package com.eldavex.coach.pages;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.eldavex.coach.R;
import com.eldavex.network.models.Player;
import com.eldavex.network.models.Position;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOIBus;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIUtils;
import com.eldavex.utils.events.RosterUpdateEvent;
import com.eldavex.utils.internal.BusProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class TeamSearchActivity extends SearchActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = KOILogUtils.makeLogTag(TeamSearchActivity.class);

    /**
     * Request code for the edit screen; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_CODE = 133;

    /**
     * Extra keys shared by callMe and prepareData.
     */
    public static final String EXTRA_FILTERED_PLAYERS = "filtered_players";
    public static final String EXTRA_POSITIONS_BY_ID = "positions_by_id";
    public static final String EXTRA_POSITIONS = "positions";
    public static final String EXTRA_ALL_PLAYERS = "all_players";

    /**
     * Rows currently listed; filterList replaces it with a new list or with the mAllPlayers list
     * itself.
     */
    private ArrayList<Player> mFilteredPlayers;
    private ArrayList<Player> mAllPlayers;

    private HashMap<Integer, String> mPositionsById;
    private ArrayList<Position> mPositions;

    /**
     * Last query passed to searchFor; setupSearchView applies it again when it is non-empty.
     */
    private String mQuery;

    /**
     * The player and position lists go in as parcelable lists and the position map as a
     * Serializable, matching how prepareData reads them back.
     */
    public static void callMe(Context context, ArrayList<Player> filteredPlayers, HashMap<Integer, String> postionsById, ArrayList<Position> positions, ArrayList<Player> allPlayers) {
        Intent searchIntent = new Intent(context, TeamSearchActivity.class);
        searchIntent.putExtra(EXTRA_FILTERED_PLAYERS, filteredPlayers);
        searchIntent.putExtra(EXTRA_POSITIONS_BY_ID, postionsById);
        searchIntent.putExtra(EXTRA_POSITIONS, positions);
        searchIntent.putExtra(EXTRA_ALL_PLAYERS, allPlayers);
        context.startActivity(searchIntent);
    }

    @Override
    public void logScreen() {
        KOIAnalytics.getInstance().screen("Search Player");
    }

    @Override
    protected void prepareData() {
        // mFilteredPlayers keeps the order it arrived in; only mAllPlayers is sorted below, so
        // rows follow last-name order only once filterList has run.
        mFilteredPlayers = getIntent().getParcelableArrayListExtra(EXTRA_FILTERED_PLAYERS);
        mPositionsById = (HashMap<Integer, String>) getIntent().getSerializableExtra(EXTRA_POSITIONS_BY_ID);
        mPositions = getIntent().getParcelableArrayListExtra(EXTRA_POSITIONS);
        mAllPlayers = getIntent().getParcelableArrayListExtra(EXTRA_ALL_PLAYERS);

        // Sort by last name
        Collections.sort(mAllPlayers, new Comparator<Player>() {
            // A null last name compares as the empty string, so those players sort first; the
            // comparison is case-sensitive String order, so "adams" sorts after "Zed".
            public int compare(Player p1, Player p2) {
                return (p1.lastName == null ? "" : p1.lastName).compareTo(p2.lastName == null ? "" : p2.lastName);
            }
        });

        // The adapter is built only after the lists are read, because its constructor and rows
        // read mFilteredPlayers.
        mDivider.setVisibility(View.VISIBLE);
        mSearchResults.setVisibility(View.VISIBLE);
        mSearchResults.setAdapter(new PlayersAdapter());
        mSearchResults.setOnItemClickListener(this);
    }

    @Override
    protected void setupSearchView() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getString(R.string.search_hint));
        // Filtering runs on every text change, so submitting has nothing left to do.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterList(newText);
                return true;
            }
        });

        // Closing the search view also dismisses the activity; returning false keeps the view's
        // own close handling.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                dismiss(null);
                return false;
            }
        });

        // Submits a stored query again; mQuery is set only in searchFor.
        if (!TextUtils.isEmpty(mQuery)) {
            mSearchView.setQuery(mQuery, true);
        }
    }

    @Override
    protected void searchFor(String query) {
        // A null query is stored as empty text, so the check in setupSearchView skips it.
        mQuery = (query == null) ? "" : query;
        // Dismiss self
        dismiss(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // There is no header here, so the list position indexes mFilteredPlayers directly; that
        // list must be the one the current adapter was built from.
        Player item = mFilteredPlayers.get(i);
        if (KOIUtils.isTablet()) {
            PlayerDetailActivity.callMe(this, item, mPositions, mAllPlayers);
        } else {
            EditPlayerActivity.callMe(this, item, mPositions, REQUEST_CODE, mAllPlayers);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code or without RESULT_OK are ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            // Refresh the roster
            KOIBus bus = new BusProvider().get();
            // The event tells bus listeners that the roster changed, and this search screen then
            // closes.
            bus.post(new RosterUpdateEvent());
            finish();
        }
    }

    private void filterList(String s) {
        // Lower-casing uses the default locale, as does the match below. The query is trimmed only
        // for the emptiness test, so a leading space must match a space in the name; for example,
        // " sm" matches "John Smith".
        String query = s.toLowerCase();

        // Blank or whitespace-only text shows the whole sorted roster by sharing the mAllPlayers
        // list itself.
        if(!TextUtils.isEmpty(query.trim())) {
            mFilteredPlayers = new ArrayList<>();

            for(Player player : mAllPlayers) {
                // Case-insensitive substring match on the full name, so "ohn" matches "John
                // Smith"; matches keep the sorted roster order.
                if(player.getFullName().toLowerCase().contains(query)) {
                    mFilteredPlayers.add(player);
                }
            }
        } else {
            mFilteredPlayers = mAllPlayers;
        }
        // A fresh adapter is set each time, which also recomputes its letter index from the new
        // list.
        mSearchResults.setAdapter(new PlayersAdapter());
    }

    /**
     * Same joining rule as the roster fragment: the names for the player's positionIds are
     * separated by ", " and unmapped ids are skipped, so ids [4, 5] where only 4 maps to Forward
     * give "Forward". Returns null when there are no ids and an empty string when none of them
     * map.
     */
    private String getPositionString(Player player) {
        String ret = null;

        if (player.positionIds != null && player.positionIds.size() > 0) {
            StringBuilder sb = new StringBuilder();

            int positionSize = player.positionIds.size();
            for (int x = 0; x < positionSize; x++) {
                Integer positionId = player.positionIds.get(x);
                String positionName = mPositionsById.get(positionId);

                if (!TextUtils.isEmpty(positionName)) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(positionName);
                }
            }
            ret = sb.toString();
        }
        return ret;
    }


    /**
     * Rows for mFilteredPlayers; its constructor also records the first index for each upper-cased
     * last-name initial and builds a sorted letter array.
     */
    private class PlayersAdapter extends BaseAdapter {

        private HashMap<String, Integer> mapIndex;
        private String[] sections;

        public PlayersAdapter() {
            mapIndex = new LinkedHashMap<>();

            for (int x = 0; x < mFilteredPlayers.size(); x++) {

                Player player = mFilteredPlayers.get(x);
                String name = player.lastName;
                if (!TextUtils.isEmpty(name)) {
                    String ch = name.substring(0, 1);
                    // Upper case
                    ch = ch.toUpperCase(Locale.US);

                    // Keep only the first index for each letter
                    if(!mapIndex.containsKey(ch)) {
                        mapIndex.put(ch, x);
                    }
                }
            }

            Set<String> sectionLetters = mapIndex.keySet();

            // create a list from the set to sort
            ArrayList<String> sectionList = new ArrayList<>(sectionLetters);

            Collections.sort(sectionList);

            sections = new String[sectionList.size()];

            sectionList.toArray(sections);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();

                // Inflate layout
                view = inflater.inflate(R.layout.r_player, viewGroup, false);

                // Views
                holder.jerseyView = ButterKnife.findById(view, R.id.jersey_number);
                holder.nameView = ButterKnife.findById(view, R.id.name);
                holder.positionView = ButterKnife.findById(view, R.id.position);
                holder.lastLoginView = ButterKnife.findById(view, R.id.last_login);

                // Tag
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final Player item = (Player) getItem(i);

            // Populate data
            holder.jerseyView.setTypeface(mBoldTypeFace);
            holder.jerseyView.setText(item.jerseyNumber);

            holder.nameView.setTypeface(mBoldTypeFace);
            holder.nameView.setText(item.getFullNameFormattedFirstInitial());

            // Built once per Player and kept on it; a player with no named positions keeps the
            // no_positions string.
            if (TextUtils.isEmpty(item.positionString)) {
                // Cheaper to store the position string instead of doing the work each time it's redrawn
                item.positionString = getPositionString(item);
                if (TextUtils.isEmpty(item.positionString)) {
                    item.positionString = getString(R.string.no_positions);
                }
            }
            holder.positionView.setText(item.positionString);
            // An empty or missing last-access date shows not_applicable; this screen has no
            // resend-invite button.
            holder.lastLoginView.setText((TextUtils.isEmpty(item.lastAccessedDate)) ?
                    getString(R.string.not_applicable) :
                    item.lastAccessedDate);

            return view;
        }

        @Override
        public int getCount() {
            return mFilteredPlayers.size();
        }

        @Override
        public Object getItem(int i) {
            return mFilteredPlayers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }
    }

    /**
     * Holds a row's four text views so that recycled rows skip the view lookups.
     */
    private static class ViewHolder {
        TextView jerseyView;
        TextView nameView;
        TextView positionView;
        TextView lastLoginView;
    }
}
