/*
 * Filters the roster by name as the user types and opens the chosen player's detail or edit
 * screen. callMe packs the players, position maps and roster id into the intent. prepareData reads
 * them back, sorts the full roster by last name and attaches the adapter. setupSearchView connects
 * each query change to filterList, which rebuilds mFilteredPlayers from the sorted roster and
 * swaps in a new adapter. The adapter fills missing position text from mPositionsById. When the
 * edit screen returns RESULT_OK, a roster update event is posted and the search closes.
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
import com.eldavex.network.models.Position;
import com.eldavex.network.models.V3Player;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOIBus;
import com.eldavex.utils.KOIDateUtils;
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

public class V3TeamSearchActivity extends SearchActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = KOILogUtils.makeLogTag(V3TeamSearchActivity.class);

	/**
	 * Request code passed to the edit screen and matched in onActivityResult.
	 */
	private static final int REQUEST_CODE = 133;

	/**
	 * Full roster, sorted by last name in prepareData; filterList always filters from this list.
	 */
	private ArrayList<V3Player> mAllPlayers;
	/**
	 * Rows currently shown; may be the very same list object as mAllPlayers when the query is
	 * blank.
	 */
	private ArrayList<V3Player> mFilteredPlayers;
	private HashMap<Integer, String> mPositionsById;
	private ArrayList<Position> mPositions;
	/**
	 * Text last passed to searchFor; setupSearchView restores it into the search box when it is
	 * not empty.
	 */
	private String mQuery;
	private String mRosterId;

	public static final String EXTRA_FILTERED_PLAYERS = "filtered_players";
	public static final String EXTRA_POSITIONS_BY_ID = "positions_by_id";
	public static final String EXTRA_POSITIONS = "positions";
	public static final String EXTRA_ALL_PLAYERS = "all_players";

	public static void callMe(Context from, ArrayList<V3Player> filteredPlayers, HashMap<Integer, String> positionHash, ArrayList<Position> positions, ArrayList<V3Player> allPlayers, String rosterId) {
		Intent search = new Intent(from, V3TeamSearchActivity.class);
		search.putExtra(EXTRA_FILTERED_PLAYERS, filteredPlayers);
		search.putExtra(EXTRA_POSITIONS_BY_ID, positionHash);
		search.putExtra(EXTRA_POSITIONS, positions);
		search.putExtra(EXTRA_ALL_PLAYERS, allPlayers);
		// This key is a literal string, so prepareData must read it with the same literal.
		search.putExtra("roster_id", rosterId);
		from.startActivity(search);
	}
	@Override
	public void logScreen() {
		KOIAnalytics.getInstance().screen("Search Player");
	}

	@Override
	protected void prepareData() {

		Intent intent = getIntent();
		mFilteredPlayers = intent.getParcelableArrayListExtra(EXTRA_FILTERED_PLAYERS);
		mPositionsById = (HashMap<Integer, String>) intent.getSerializableExtra(EXTRA_POSITIONS_BY_ID);
		mPositions = intent.getParcelableArrayListExtra(EXTRA_POSITIONS);
		mAllPlayers = intent.getParcelableArrayListExtra(EXTRA_ALL_PLAYERS);
		mRosterId = intent.getStringExtra("roster_id");

		// Sort all players a-z
		Collections.sort(mAllPlayers, new Comparator<V3Player>() {
			@Override
			public int compare(V3Player lhs, V3Player rhs) {
				// Null last names compare as empty strings, so those players come first; compareTo
				// is case-sensitive, so "adams" sorts after "Zed".
				return (lhs.lastName == null ? "" : lhs.lastName).compareTo(rhs.lastName == null ? "" : rhs.lastName);
			}
		});

		mDivider.setVisibility(View.VISIBLE);
		mSearchResults.setVisibility(View.VISIBLE);

		mSearchResults.setAdapter(new PlayersAdapter());
		mSearchResults.setOnItemClickListener(this);
	}

	@Override
	protected void setupSearchView() {
		final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		mSearchView.setIconified(false);
		mSearchView.setQueryHint(getString(R.string.search_hint));

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning true marks the submit as handled, so SearchView starts no search of
				// its own; the list already follows every change.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				// Runs on every keystroke, so the list is refiltered as the query changes.
				filterList(query);
				return true;
			}
		});

		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				dismiss(null);
				// Returning false lets SearchView carry out its own close handling after dismiss.
				return false;
			}
		});

		if (!TextUtils.isEmpty(mQuery)) {
			// Passing true submits the restored query as well as showing it.
			mSearchView.setQuery(mQuery, true);
		}
	}

	@Override
	protected void searchFor(String text) {
		// Null is stored as an empty string, so mQuery is never null after a search.
		mQuery = text == null ? "" : text;
		dismiss(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// Indexes the current filtered list, the same list the adapter shows.
		V3Player player = mFilteredPlayers.get(position);

		if (KOIUtils.isTablet()) {

			// Tablet mode
			V3PlayerDetailActivity.callMe(this, player, mPositions, mAllPlayers, mRosterId);

		} else {

			// Phone mode
			V3EditPlayerActivity.callMe(this, player, mPositions, REQUEST_CODE, mAllPlayers, mRosterId);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for this request code posts the update and closes the search; any
		// other result keeps it open.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {

			// Notify listeners that the roster changed
			KOIBus bus = new BusProvider().get();
			bus.post(new RosterUpdateEvent());

			finish();
		}
	}

	private class PlayersAdapter extends BaseAdapter {

		private HashMap<String, Integer> mapIndex;
		private String[] sections;

		/**
		 * Builds a letter-to-first-row map and sorted letter array the same way as the team list:
		 * for Baker, adams, Brown it gives B→0 and A→1.
		 */
		public PlayersAdapter() {
			this.mapIndex = new LinkedHashMap<>();

			for (int i = 0; i < mFilteredPlayers.size(); i++) {
				V3Player player = mFilteredPlayers.get(i);

				if (TextUtils.isEmpty(player.lastName)) {
					continue;
				}
				String ch = player.lastName.substring(0, 1);
				ch = ch.toUpperCase(Locale.US);
				if (!mapIndex.containsKey(ch)) {
					mapIndex.put(ch, i);
				}
			}

			// Convert hash map to ArrayList to sort A-Z
			Set<String> sectionLetters = mapIndex.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View v;

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {
				holder = new ViewHolder();

				v = inflater.inflate(R.layout.r_player, parent, false);

				holder.jerseyView = (TextView) ButterKnife.findById(v, R.id.jersey_number);
				holder.nameView = (TextView) ButterKnife.findById(v, R.id.name);
				holder.positionView = (TextView) ButterKnife.findById(v, R.id.position);
				holder.lastLoginView = (TextView) ButterKnife.findById(v, R.id.last_login);
			
				v.setTag(holder);

			} else {
				v = convertView;

				holder = (ViewHolder) v.getTag();
			}

			V3Player player = (V3Player) getItem(position);

			// Unlike the team list, the jersey number is also bold here.
			holder.jerseyView.setTypeface(mBoldTypeFace);
			holder.jerseyView.setText(player.jerseyNumber);
			holder.
			nameView.setTypeface(mBoldTypeFace);
			holder.
			nameView.setText(player.
					getFullNameFormattedFirstInitial());
			if (TextUtils.isEmpty(player.positionString)) {
				// Builds the text from the player's position ids and stores it on the player, so
				// later binds of this row skip the lookup.
				player.positionString = getPositionString(player);

				// If it's still empty, set it to "No Positions"
				if (TextUtils.isEmpty(player.positionString)) {
					player.positionString = getString(R.string.no_positions);
				}
			}
			holder.positionView.setText(player.positionString);

			if (TextUtils.isEmpty(player.lastAccessed)) {
				// Players with no access time show the not-applicable text instead of a date.
				holder.lastLoginView.setText(getString(R.string.not_applicable));
			} else {
				holder.lastLoginView.setText(KOIDateUtils.convertDate(player.lastAccessed));
			}

			return v;
		}

		@Override
		public int getCount() {
			return mFilteredPlayers.size();
		}

		@Override
		public Object getItem(int position) {
			return mFilteredPlayers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	private static class ViewHolder {
		public TextView jerseyView;
		public TextView nameView;
		public TextView positionView;
		public TextView lastLoginView;
	}

	// Filter all players by full name
	private void filterList(String query) {
		// Lower-cased in the default locale, like each name below, so matching ignores case.
		final String lowerCaseQuery = query.toLowerCase();

		// The trim is used only for the blank test: a query of only spaces shows everyone, but
		// "ann " keeps its trailing space when matched.
		if (!TextUtils.isEmpty(lowerCaseQuery.trim())) {
			mFilteredPlayers = new ArrayList<V3Player>();
			for (V3Player player : mAllPlayers) {
				final String text = player.getFullName().toLowerCase();

				if (text.contains(lowerCaseQuery)) {
					mFilteredPlayers.add(player);
				}
			}
		} else {
			// Points at the sorted roster itself rather than a copy.
			mFilteredPlayers = mAllPlayers;
		}

		// A new adapter on each change rebuilds the letter index for the new list.
		mSearchResults.setAdapter(new PlayersAdapter());
	}

	/**
	 * Joins the names for a player's position ids with commas, skipping ids with no name in
	 * mPositionsById; for ids [3, 7, 9] where only 3→Goalie and 9→Wing are known, it returns
	 * "Goalie, Wing". It returns null when there are no ids and "" when none resolve; getView
	 * treats both as empty.
	 */
	private String getPositionString(V3Player player) {
		String positionString = null;

		if (player.positionIds != null && player.positionIds.size() > 0) {
			StringBuilder formattedString = new StringBuilder();

			int size = player.positionIds.size(); 

			for (int i = 0; i < size; i++) {
				Integer positionId = player.positionIds.get(i);
				String position = mPositionsById.get(positionId);

				if (!TextUtils.isEmpty(position)) {
					// Separator only between known positions
					if (formattedString.length() > 0) {
						formattedString.append(", ");
					}
					formattedString.append(position);
				}
			}

			positionString = formattedString.toString();
		}

		return positionString;
	}
}
