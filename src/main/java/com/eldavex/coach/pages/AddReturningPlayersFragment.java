/*
 * Shows one page of players as checkbox rows and reports each check and uncheck to a listener.
 * getInstance stores the page's players, the full player list and the position-name map in the
 * arguments. onCreate reads them, and onCreateView then builds the adapter and list, so the
 * adapter only runs after the arguments are loaded. Rows for players already in the full list
 * appear checked and disabled. Other rows record their picks in mSelectedPlayers so recycled rows
 * show the right state. The listener is set from outside and cleared in onDestroy.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldavex.coach.R;
import com.eldavex.network.models.V3Player;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class AddReturningPlayersFragment extends AbsBaseFragment {

    private static final String TAG = KOILogUtils.makeLogTag(AddReturningPlayersFragment.class);

    /**
     * Fade-in time for the list, in milliseconds.
     */
    private static final int ANIM_DURATION = 500;

    /**
     * AddReturningPlayerActivity implements this interface. addPlayer fires when a box is checked
     * for a player not in the full list, and removePlayer fires on every uncheck.
     */
    public interface AddReturningPlayerListener {
        public void addPlayer(V3Player player);

        public void removePlayer(V3Player player);
    }

    @Bind(R.id.listview)
    public ListView mListView;

    private ArrayList<V3Player> mFilteredPlayers;
    /**
     * Checked with contains, which relies on V3Player's equals, to lock rows whose player is
     * already on the roster.
     */
    private ArrayList<V3Player> mAllPlayers;
    private ArrayList<V3Player> mSelectedPlayers;
    private V3PlayersAdapter mV3Adapter;
    private HashMap<Integer, String> mPositionsById;

    private AddReturningPlayerListener mAddReturningPlayerListener;

    /**
     * Keeping the data in the argument Bundle lets the system recreate the fragment with the same
     * lists. onCreate reads these same keys.
     */
    public static AddReturningPlayersFragment getInstance(ArrayList<V3Player> allPlayers, ArrayList<V3Player> filteredPlayers, HashMap<Integer, String> positionsById) {
        AddReturningPlayersFragment f = new AddReturningPlayersFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("filtered_players", filteredPlayers);
        args.putSerializable("positions_by_id", positionsById);
        args.putParcelableArrayList("all_players", allPlayers);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Unchecked cast of the map stored with putSerializable in getInstance.
        mPositionsById = (HashMap<Integer, String>) bundle.getSerializable("positions_by_id");
        mFilteredPlayers = bundle.getParcelableArrayList("filtered_players");
        mAllPlayers = bundle.getParcelableArrayList("all_players");
        // Rebuilt empty in onCreate, so it mirrors only the checks made since this fragment
        // instance was created.
        mSelectedPlayers = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_team, container, false);
        ButterKnife.bind(this, v);

        mV3Adapter = new V3PlayersAdapter();

        // The header is added before setAdapter, which older Android versions require. The false
        // flag keeps the header from being selectable.
        View header = inflater.inflate(R.layout.r_add_returning_header, mListView, false);
        mListView.addHeaderView(header, null, false);
        mListView.setAdapter(mV3Adapter);

        // Starts the list transparent and fades it in with a decelerating curve. The animator
        // starts on its own, with no call to start().
        mListView.setAlpha(0f);
        mListView.animate().alpha(1.0f)
                .setDuration(ANIM_DURATION)
                .setInterpolator(new DecelerateInterpolator());

        return v;
    }

    public void setAddReturningPlayerListener(AddReturningPlayerListener listener) {
        this.mAddReturningPlayerListener = listener;
    }

    @Override
    public void onDestroy() {
        // Drops the activity reference. The activity's instantiateItem sets it again on a restored
        // fragment.
        mAddReturningPlayerListener = null;
        super.onDestroy();
    }

    /**
     * Joins the known position names in id order. For ids [1, 2] with map {1: "G", 2: "F"} it
     * returns "G, F". It returns null when the player has no ids or the positions did not load.
     */
    private String getPositionString(V3Player player) {
        String positionString = null;
        if(mPositionsById != null && player.positionIds != null && player.positionIds.size() > 0) {
            StringBuilder builder = new StringBuilder();
            int positionSize = player.positionIds.size();
            for(int i=0; i<positionSize; i++) {
                Integer id = player.positionIds.get(i);
                String position = mPositionsById.get(id);
                // Ids missing from the map or mapped to empty names are skipped. So a player whose
                // ids all lack names gets an empty string, not null.
                if(!TextUtils.isEmpty(position)) {
                    if(builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(position);
                }
            }
            positionString = builder.toString();
        }
        return positionString;
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findById lookups.
     */
    private static class ViewHolder {
        CheckBox selected;
        TextView jerseyView;
        TextView nameView;
        TextView positionView;

    }

    /**
     * Lists mFilteredPlayers as checkbox rows and acts as the change listener for every row's box,
     * finding the player through the position stored in the box's tag. SectionIndexer support
     * comes from the initial-letter index built in the constructor.
     */
    private class V3PlayersAdapter extends BaseAdapter implements SectionIndexer, CompoundButton.OnCheckedChangeListener {
        private HashMap<String, Integer> mapIndex;
        private String[] sections;

        public V3PlayersAdapter() {
            mapIndex = new LinkedHashMap<String, Integer>();

            for(int i=0; i<mFilteredPlayers.size(); i++) {
                V3Player player = mFilteredPlayers.get(i);
                String name = player.lastName;

                if( ! TextUtils.isEmpty(name) ) {
                    // Takes the first letter of the last name, uppercased with Locale.US so case
                    // does not split sections. Players with an empty last name get no section.
                    String ch = name.substring(0, 1);
                    ch = ch.toUpperCase(Locale.US);

                    // Keeps the first list index seen for each letter. For example, [Baker, adams,
                    // Brown] gives B→0 and A→1.
                    if (!mapIndex.containsKey(ch)) {
                        mapIndex.put(ch, i);
                    }
                }
            }
            Set<String> sectionLetters = mapIndex.keySet( );

            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
            // Sorting makes sections [A, B] for the example above, even though A was seen second.
            Collections.sort(sectionList);

            sections = new String[ sectionList.size( ) ];

            sectionList.toArray(sections);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            final LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.r_returning_player, parent, false);

                viewHolder.jerseyView = (TextView) ButterKnife.findById(view, R.id.jersey_number);
                viewHolder.nameView = (TextView) ButterKnife.findById(view, R.id.name);
                viewHolder.positionView = (TextView) ButterKnife.findById(view, R.id.position);
                viewHolder.selected = (CheckBox) ButterKnife.findById(view, R.id.add_returning_player_checkbox);
                view.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final V3Player player = (V3Player) getItem(position);
            viewHolder.jerseyView.setText(player.jerseyNumber);
            viewHolder.nameView.setTypeface(mBoldTypeFace);
            viewHolder.nameView.setText(player.getFullNameFormattedFirstInitial());

            // The text is cached on the player, including the no_positions fallback, so the lookup
            // runs only the first time that player is drawn.
            if(TextUtils.isEmpty(player.positionString)) {
                player.positionString = getPositionString(player);
                if(TextUtils.isEmpty((player.positionString))) {
                    player.positionString = getString(R.string.no_positions);
                }
            }

            viewHolder.positionView.setText(player.positionString);

            // The tag is set before the setChecked calls below so that any callback they trigger
            // reads this row's position, not the recycled row's. Because the listener is attached
            // first, each setChecked that changes the box also runs onCheckedChanged.
            viewHolder.selected.setTag(position);
            viewHolder.selected.setOnCheckedChangeListener(this);

            // Restore the checked state of selected players
            viewHolder.selected.setChecked(mSelectedPlayers.contains(player));

            // This overrides the selection state set just above. Players already in mAllPlayers
            // show checked and locked.
            if(mAllPlayers.contains(player)) {
                viewHolder.selected.setChecked(true);
                viewHolder.selected.setEnabled(false);
            }
            else {
                viewHolder.selected.setEnabled(true);
            }

            return view;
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

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public int getPositionForSection(int section) {
            // Every section comes from mapIndex's keys, so the lookup always finds an index. In
            // the example above, section 0 ("A") returns list index 1.
            return mapIndex.get(sections[section]);
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag set in getView maps the box back to its row in mFilteredPlayers.
            int position = (Integer) buttonView.getTag();
            V3Player player = mFilteredPlayers.get(position);

            if(player != null && mAddReturningPlayerListener != null) {
                // A checked player already in mAllPlayers or mSelectedPlayers is not reported.
                // This also absorbs the setChecked(true) calls that getView makes while binding
                // rows.
                if(isChecked && !mAllPlayers.contains(player) && !mSelectedPlayers.contains(player)) {
                    mAddReturningPlayerListener.addPlayer(player);
                    mSelectedPlayers.add(player);
                }
                else if(!isChecked) {
                    mAddReturningPlayerListener.removePlayer(player);
                    mSelectedPlayers.remove(player);
                }
            }
            else {
                // Shown when the player is null or no listener is attached, for example after
                // onDestroy has cleared it.
                KOIToastUtils.toast(getActivity(), getString(R.string.error_adding_player));
            }
        }
    }
}
