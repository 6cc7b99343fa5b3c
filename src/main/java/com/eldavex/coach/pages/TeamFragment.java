/*
 * Shows a team roster as a list that fades in under a non-clickable header row, built from the
 * filtered players, position-name map and full roster passed in through the fragment arguments.
 * The inner adapter renders each player's jersey, name and cached position names, plus a
 * last-login cell that may instead become a resend-invite button sending a request through
 * UserAPI. A tapped row is mapped back past the header to a player. Once the host activity has
 * loaded its position sets, the tap opens the player's detail screen on tablets or the edit screen
 * otherwise. The fragment must be created through getInstance so onCreate finds its arguments, and
 * its host must be TeamActivity or V3TeamActivity.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldavex.coach.R;
import com.eldavex.network.apis.UserAPI;
import com.eldavex.network.models.Player;
import com.eldavex.network.models.Position;
import com.eldavex.network.models.ResendInviteRequest;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeamFragment extends AbsBaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = KOILogUtils.makeLogTag(TeamFragment.class);

    /**
     * Fade-in length in milliseconds for the list each time the view is created.
     */
    private static final int ANIM_DURATION = 500;

    @Bind(R.id.listview)
    public ListView mListView;

    /**
     * Players shown as rows. Adapter positions and section-index values are indexes into this
     * list, one less than ListView positions because of the header.
     */
    private ArrayList<Player> mFilteredPlayers;
    /**
     * Full roster, handed on unchanged to the detail and edit screens.
     */
    private ArrayList<Player> mAllPlayers;
    private PlayersAdapter mAdapter;

    /**
     * Maps a position id to its display name; getPositionString reads it to turn a player's
     * positionIds into text.
     */
    private HashMap<Integer, String> mPositionsById;

    /**
     * Stores the three inputs in the argument bundle under the keys onCreate reads back; the
     * player lists go in as parcelable lists and the position map as a Serializable.
     */
    public static TeamFragment getInstance(ArrayList<Player> filteredPlayers,
                                           HashMap<Integer, String> positionById,
                                           ArrayList<Player> allPlayers) {
        TeamFragment fragment = new TeamFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("filtered_players", filteredPlayers);
        args.putSerializable("positions_by_id", positionById);
        args.putParcelableArrayList("all_players", allPlayers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys must match the ones getInstance writes; a fragment created without arguments
        // has a null bundle and fails here.
        mFilteredPlayers = getArguments().getParcelableArrayList("filtered_players");
        mPositionsById = (HashMap<Integer, String>) getArguments().getSerializable("positions_by_id");
        mAllPlayers = getArguments().getParcelableArrayList("all_players");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_team, container, false);
        // Binding right after inflation fills mListView, and every step below depends on it.
        ButterKnife.bind(this, v);

        // Initialize data first
        mAdapter = new PlayersAdapter();

        // Initialize views
        mListView.setOnItemClickListener(this);

        // Add header
        View header = inflater.inflate(R.layout.r_team_header, mListView, false);
        // The header is added as non-selectable and before setAdapter, which older ListView
        // versions require; it takes list position 0, and onItemClick offsets for that.
        mListView.addHeaderView(header, null, false);

        mListView.setAdapter(mAdapter);

        // Animate
        mListView.setAlpha(0f);
        // Starts fully transparent and fades to opaque over ANIM_DURATION on a decelerating curve.
        mListView.animate().alpha(1f).setDuration(ANIM_DURATION).setInterpolator(new DecelerateInterpolator());

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is the header row, so ListView position i maps to player i - 1; for example,
        // a tap on the third row (i = 2) opens mFilteredPlayers[1].
        Player item = mFilteredPlayers.get(i - 1);
        ArrayList<Position> posSets;
        // Any host that is not a TeamActivity is cast to V3TeamActivity, so the fragment must live
        // in one of those two.
        if (mActivity instanceof TeamActivity) {
            TeamActivity teamActivity = (TeamActivity) mActivity;
            posSets = teamActivity.getPositionSets();
        } else {
            V3TeamActivity teamActivity = (V3TeamActivity) mActivity;
            posSets = teamActivity.getPositionSets();
        }
        // Taps are ignored until the positions have loaded.
        if (posSets == null) {
            return;
        }
        // Tablets open PlayerDetailActivity without a request code; other devices open
        // EditPlayerActivity with TeamActivity.REQUEST_CODE.
        if (KOIUtils.isTablet()) {
            PlayerDetailActivity.callMe(mActivity, item, posSets, mAllPlayers);
        } else {
            // The result for this request code returns to the host activity, not to this fragment.
            EditPlayerActivity.callMe(mActivity, item, posSets, TeamActivity.REQUEST_CODE, mAllPlayers);
        }
    }

    /**
     * Joins the names of a player's positions with ", " in positionIds order and skips ids whose
     * name is missing or empty; for example, ids [3, 7, 9] where 3 maps to Guard, 7 is unmapped
     * and 9 maps to Center give "Guard, Center". Returns null when the player has no ids and an
     * empty string when none of them map, and getView treats both results as no positions.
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
                    // The separator goes only between names that were actually appended, so
                    // skipped ids leave no stray commas.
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
     * Supplies player rows and a SectionIndexer over the upper-cased first letters of last names.
     */
    private class PlayersAdapter extends BaseAdapter implements SectionIndexer {

        /**
         * Maps an upper-cased initial to the index in mFilteredPlayers of the first player whose
         * last name starts with it.
         */
        private HashMap<String, Integer> mapIndex;
        /**
         * The same initials in sorted order; section i is sections[i].
         */
        private String[] sections;

        /**
         * Walks the players once, recording the first index for each initial, then sorts the
         * initials; for example, last names Baker, adams, Allen give B→0 and A→1, with sections
         * [A, B]. Players without a last name get no section. The index is built only here and
         * never recomputed, so it reflects mFilteredPlayers as it was at construction.
         */
        public PlayersAdapter() {
            mapIndex = new LinkedHashMap<>();

            for (int x = 0; x < mFilteredPlayers.size(); x++) {

                Player player = mFilteredPlayers.get(x);
                String name = player.lastName;

                if(!TextUtils.isEmpty(name)) {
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

            // Plain String order, so letters sort alphabetically while digits and symbols fall
            // before or after them by character code.
            Collections.sort(sectionList);

             sections = new String[sectionList.size()];

            sectionList.toArray(sections);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(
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
                // A recycled row still shows the previous player's content and styling, which the
                // steps below must overwrite.
                holder = (ViewHolder) view.getTag();
            }

            final Player item = (Player) getItem(i);

            // Populate data
            holder.jerseyView.setText(item.jerseyNumber);

            holder.nameView.setTypeface(mBoldTypeFace);
            holder.nameView.setText(item.getFullNameFormattedFirstInitial());

            // The text is stored on the Player, so it is built on first display only; a player
            // with no named positions stores the non-empty no_positions string, so that player is
            // never recomputed either.
            if (TextUtils.isEmpty(item.positionString)) {
                // Cheaper to store the position string instead of doing the work each time it's redrawn
                item.positionString = getPositionString(item);
                if (TextUtils.isEmpty(item.positionString)) {
                    item.positionString = getString(R.string.no_positions);
                }
            }

            holder.positionView.setText(item.positionString);
            String lastAccessedDate = item.lastAccessedDate;
            // Reset default styles for last login / invite view
            resetLastLoginView(holder.lastLoginView);
            // Three cases, in order: with no email the cell shows a dimmed no_email label, with a
            // last-access date it shows the date as is, and otherwise it becomes a resend-invite
            // button. The reset just above is what clears the button styling and clickability when
            // a recycled row moves into one of the first two cases.
            if (item.emailAddress == null) {
                holder.lastLoginView.setText(R.string.no_email);
                holder.lastLoginView.setAlpha(0.35f);
            } else if (!TextUtils.isEmpty(lastAccessedDate)) {
                holder.lastLoginView.setText(lastAccessedDate);
            } else {
                holder.lastLoginView.setTextColor(KOIResourceUtils.getColor(R.color.eldavex_blood_orange));
                holder.lastLoginView.setBackground(KOIResourceUtils.getDrawable(R.drawable.resend_invite_background));
                holder.lastLoginView.setText(R.string.resend_invite);
                holder.lastLoginView.setClickable(true);
                // The listener captures this row's player; a recycled row gets a new listener each
                // time it lands in this branch again.
                holder.lastLoginView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resendInvite(item);
                    }
                });
            }

            return view;
        }

        /**
         * Sends an asynchronous invite resend for the player's user through UserAPI, naming the
         * current user's team in the request params; the outcome is reported only as a toast.
         */
        private void resendInvite(final Player player) {
            ResendInviteRequest request = new ResendInviteRequest();
            request.unique = player.userId;
            request.setType(2);
            request.setParams(User.getCurrentUser().currentRole.teamId);

            UserAPI.resendInvite(player.userId.toString(), request).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only HTTP 200 counts as success; any other status, including other 2xx
                    // codes, shows the failure toast.
                    if(response.code() == 200) {
                        KOIToastUtils.toast(getActivity(), R.string.resend_invite_success);
                    } else {
                        KOIToastUtils.toast(getActivity(), R.string.resend_invite_fail);
                        KOILogUtils.LOGD(TAG, "failed to resend invite");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    KOIToastUtils.toast(getActivity(), R.string.resend_invite_fail);
                    KOILogUtils.LOGD(TAG, "failed to resend invite");
                }
            });
        }

        /**
         * Resets the cell to plain black, opaque, unpadded, background-free and non-clickable
         * text, undoing both the dimming and the resend-button styling a recycled row may carry.
         */
        private void resetLastLoginView(TextView loginET) {
            loginET.setTextColor(KOIResourceUtils.getColor(R.color.black));
            loginET.setAlpha(1f);
            loginET.setBackground(null);
            loginET.setPadding(0, 0, 0, 0);
            loginET.setClickable(false);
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

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public int getPositionForSection(int i) {
            // i must be a valid index into sections; the result is an index into mFilteredPlayers,
            // so section "B" in the constructor's example gives 0.
            return mapIndex.get(sections[i]);
        }

        @Override
        public int getSectionForPosition(int i) {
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
