/*
 * Filters a player list, handed over by the decider screen, as the user types, and opens a
 * player's analytics when a row is tapped. prepareData reads the players, the position id-to-name
 * map and the position list from the intent, sorts the players by last name and shows all of them.
 * Each text change in the search view then rebuilds mFilteredPlayers and sets a new adapter over
 * it. Rows show the jersey number, a first-initial name and the player's position names, looked up
 * in the passed map and cached on each Player.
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
import com.eldavex.utils.KOILogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class AnalyticsSearchActivity extends SearchActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = KOILogUtils.makeLogTag(AnalyticsSearchActivity.class);

    /**
     * Last query passed to searchFor; setupSearchView puts it back into the search view when it is
     * non-empty.
     */
    private String mQuery;
    private ArrayList<Player> mAllPlayers;
    /**
     * Either mAllPlayers itself, for an empty query, or a new list of matches. The adapter and
     * onItemClick both read this field.
     */
    private ArrayList<Player> mFilteredPlayers;
    private HashMap<Integer, String> mPositionsById;
    private ArrayList<Position> mPositions;

    public static void callMe(Context context, ArrayList<Player> players, HashMap<Integer, String> positionsById, ArrayList<Position> positions) {
        Intent intent = new Intent(context, AnalyticsSearchActivity.class);
        intent.putExtra("players", players);
        intent.putExtra("positionsById", positionsById);
        intent.putExtra("positions", positions);
        context.startActivity(intent);
    }

    @Override
    public void logScreen() {
        KOIAnalytics.getInstance().screen("Search Player");
    }

    @Override
    protected void prepareData() {
        // The extra keys must match those used in callMe. positionsById arrives as a Serializable,
        // so it is cast back to a HashMap here.
        mAllPlayers = getIntent().getParcelableArrayListExtra("players");
        mPositionsById = (HashMap<Integer, String>) getIntent().getSerializableExtra("positionsById");
        mPositions = getIntent().getParcelableArrayListExtra("positions");

        // Unlike the decider screen, this comparison is case-sensitive, so "Zeta" sorts before
        // "adams". A missing lastName sorts first.
        Collections.sort(mAllPlayers, new Comparator<Player>() {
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
        // Both fields point to the same list until a non-blank query is typed.
        mFilteredPlayers = mAllPlayers;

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
        // Every keystroke filters the list. Submit returns true so the search view skips its
        // default submit handling and the list stays as already filtered.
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
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Returning false lets the search view also run its default close behavior after
                // dismiss.
                dismiss(null);
                return false;
            }
        });

        if (!TextUtils.isEmpty(mQuery)) {
            mSearchView.setQuery(mQuery, true);
        }
    }

    @Override
    protected void searchFor(String query) {
        // A null query is stored as an empty string, which setupSearchView treats as nothing to
        // restore.
        mQuery = (query == null ? "" : query);
        dismiss(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mFilteredPlayers, the same list the current adapter shows.
        Player player = mFilteredPlayers.get(position);
        PlayerAnalyticsActivity.callMe(this, player);
    }

    /**
     * Matches the query as a case-insensitive substring of the full name, lowercasing with the
     * default locale. Trimming is used only for the emptiness test, so "  " shows everyone, while
     * " lee" keeps its space and matches "Anna Lee" but not "Leena Cole".
     */
    private void filterList(String query) {
        query = query.toLowerCase();
        if (!TextUtils.isEmpty(query.trim())) {
            mFilteredPlayers = new ArrayList<>();
            for (Player player : mAllPlayers) {
                if (player.getFullName().toLowerCase().contains(query)) {
                    mFilteredPlayers.add(player);
                }
            }
        } else {
            mFilteredPlayers = mAllPlayers;
        }
        // The new adapter makes the list redraw from the replaced mFilteredPlayers.
        mSearchResults.setAdapter(new PlayersAdapter());
    }

    private static class ViewHolder {
        TextView jerseyView;
        TextView nameView;
        TextView positionView;
        TextView lastLoginView;
    }

    /**
     * Joins position names for positionIds in order, separated by ", ", and skips ids missing from
     * the passed mPositionsById. Returns null with no ids and an empty string when none resolve.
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

    private class PlayersAdapter extends BaseAdapter {
        private HashMap<String, Integer> mapIndex = new LinkedHashMap<>();
        private String[] sections;

        public PlayersAdapter() {
            for (int i = 0; i < mFilteredPlayers.size(); i++) {
                Player player = mFilteredPlayers.get(i);
                if (TextUtils.isEmpty(player.lastName)) {
                    continue;
                }
                String ch = player.lastName.substring(0, 1);
                ch = ch.toUpperCase(Locale.US);

                if (!mapIndex.containsKey(ch)) {
                    mapIndex.put(ch, i);
                }
            }

            Set<String> sectionLetters = mapIndex.keySet();
            ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
            Collections.sort(sectionList);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        }

        /**
         * Uses the r_player layout with bold jersey and name text and a first-initial name. That
         * layout's last-login view is hidden on every row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView;
            if (convertView == null) {
                holder = new ViewHolder();
                rowView = inflater.inflate(R.layout.r_player, parent, false);
                holder.jerseyView = ButterKnife.findById(rowView, R.id.jersey_number);
                holder.nameView = ButterKnife.findById(rowView, R.id.name);
                holder.positionView = ButterKnife.findById(rowView, R.id.position);
                holder.lastLoginView = ButterKnife.findById(rowView, R.id.last_login);
                rowView.setTag(holder);
            }
            else {
                rowView = convertView;
                holder = (ViewHolder) rowView.getTag();
            }

            Player player = (Player) getItem(position);
            holder.jerseyView.setTypeface(mBoldTypeFace);
            holder.jerseyView.setText(player.jerseyNumber);
            holder.nameView.setTypeface(mBoldTypeFace);
            holder.nameView.setText(player.getFullNameFormattedFirstInitial());
            // Caches the position text on the Player, falling back to the no-positions string, so
            // later binds of that object reuse it.
            if (TextUtils.isEmpty(player.positionString)) {
                player.positionString = getPositionString(player);
                if (TextUtils.isEmpty(player.positionString)) {
                    player.positionString = AnalyticsSearchActivity.this.getString(R.string.no_positions);
                }
            }
            holder.positionView.setText(player.positionString);
            holder.lastLoginView.setVisibility(View.GONE);

            return rowView;
        }

        @Override
        public int getCount() {
            return mFilteredPlayers.size();
        }

        @Override
        public Object getItem(int position) {
            return mFilteredPlayers.get(position);
        }

        /**
         * Every row reports id 0; clicks are resolved by position instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
