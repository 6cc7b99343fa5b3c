/*
 * Shows a full-screen dialog that lists teammates from the current user's team, each with a check
 * box, and turns the boxes that changed into added or removed Share entries on the shareable given
 * to setShares. onCreateView starts a chain of network calls (team, its roster's players, their
 * users), and each branch of that chain ends in showPlayers, which fills the list and hides the
 * spinner. filterUsers decides who is listed and pre-checks anyone already shared. Check-box
 * clicks record pending edits in shared sets and lists, and Done applies them to mShares, logs an
 * analytics event and saves through SharingManager.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldavex.Config;
import com.eldavex.coach.R;
import com.eldavex.managers.SharingManager;
import com.eldavex.network.apis.PlayersAPI;
import com.eldavex.network.apis.TeamsAPI;
import com.eldavex.network.apis.UserAPI;
import com.eldavex.network.models.Game;
import com.eldavex.network.models.Player;
import com.eldavex.network.models.PlayerInfoData;
import com.eldavex.network.models.Reel;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.Share;
import com.eldavex.network.models.Shares;
import com.eldavex.network.models.Team;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class TeamSharingFragment extends DialogFragment implements View.OnClickListener {
    @Bind(R.id.team_list_view) public ListView mTeamListView;
    @Bind(R.id.loading) public ProgressBar mLoadingView;
    @Bind(R.id.cancel) public Button mCancelView;
    @Bind(R.id.done) public Button mDoneView;

    /**
     * Static, so every instance shares it; it is reloaded on each onCreateView and used for the
     * Cancel and Done text.
     */
    private static Typeface mSectionTitleTypeface;

    /**
     * Players shown as rows, sorted by jersey number; it stays null when no players came back, and
     * getCount then reports zero.
     */
    private List<Player> mActivePlayers;

    /**
     * User ids that mShares already shares with directly as a single user, filled once in
     * filterUsers.
     */
    private Set<Integer> mSharedUserIds;
    /**
     * Ids whose box is checked right now; getView reads it so that recycled rows show the right
     * state.
     */
    private Set<Integer> mCheckedPlayerUserIds;
    /**
     * Listed players whose user was shared before the dialog opened; checking one of these never
     * counts as an addition.
     */
    private Set<Integer> mAlreadySharedPlayerUserIds;

    /**
     * Pending edits from check-box clicks, read when Done is pressed; unchecking any box puts its
     * id here, whether or not it was shared before.
     */
    private List<Integer> mRemovedUserIds;
    private List<Integer> mAddedUserIds;

    /**
     * The shareable whose shares list supplies the starting state and is edited on Done; onClick
     * handles the Reel and Game subclasses.
     */
    private Shares mShares;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_team_sharing, container, false);
        ButterKnife.bind(this, v);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mSectionTitleTypeface = TypefaceUtils.load(getActivity().getAssets(), "KODIN-Bold.otf");

        // The edit lists and id sets are created before loadPlayers because its callbacks and the
        // adapter write to them.
        mAddedUserIds = new ArrayList<Integer>();
        mRemovedUserIds = new ArrayList<Integer>();
        mSharedUserIds = new HashSet<Integer>();
        mAlreadySharedPlayerUserIds = new HashSet<Integer>();
        mCheckedPlayerUserIds = new HashSet<Integer>();

        mCancelView.setTypeface(mSectionTitleTypeface);
        mCancelView.setOnClickListener(this);

        mDoneView.setTypeface(mSectionTitleTypeface);
        mDoneView.setOnClickListener(this);

        // Asynchronous chain of three requests (team, roster players, users). The spinner stays
        // and the list stays empty until it finishes. Any failure logs and hides the spinner.
        loadPlayers();
        return v;
    }

    /**
     * Must be called before the load chain finishes and before Done is pressed, since filterUsers
     * and onClick both read mShares.shares.
     */
    public void setShares(Shares shares) {
        mShares = shares;
    }

    @Override public void onResume() {
        // Change the size of the dialog
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The cast back holds because getAttributes already returns WindowManager.LayoutParams;
        // setAttributes applies the MATCH_PARENT width and height.
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        super.onResume();
    }

    private void loadPlayers() {
        // The team id comes from the current user's active role, and the team response later
        // supplies both the roster id for the player query and the per-player roster info.
        TeamsAPI.get(String.valueOf(User.getCurrentUser().currentRole.teamId)).enqueue(new Callback<Team>() {
            @Override public void onResponse(Call<Team> call, Response<Team> response) {
                final Team team = response.body();
                // A null body, such as from an error status, ends the chain with an empty list.
                if (team != null) {
                    Map<String, String> options = new HashMap<>();
                    options.put("rosterId", String.valueOf(team.roster.id));
                    PlayersAPI.query(options).enqueue(new Callback<List<Player>>() {
                        @Override public void onResponse(Call<List<Player>> call, Response<List<Player>> response) {
                            // A null players body is passed on as it is, and loadUsersForPlayers
                            // ends the chain on it.
                            loadUsersForPlayers(team, response.body());
                        }

                        @Override public void onFailure(Call<List<Player>> call, Throwable t) {
                            t.printStackTrace();
                            showPlayers();
                        }
                    });
                } else {
                    showPlayers();
                }
            }

            @Override public void onFailure(Call<Team> call, Throwable t) {
                t.printStackTrace();
                showPlayers();
            }
        });
    }

    private void loadUsersForPlayers(final Team team, final List<Player> players) {
        if (players == null) {
            showPlayers();
            return;
        }
        // Players without a user id are left out of the request; for example, players with user
        // ids 7, null and 9 request users [7, 9].
        List<Integer> userIds = new ArrayList<Integer>();
        for (Player player: players) {
            if (player.userId != null) {
                userIds.add(player.userId);
            }
        }

        Integer[] userIdsArr = userIds.toArray(new Integer[userIds.size()]);
        UserAPI.getUser(userIdsArr).enqueue(new Callback<List<User>>() {
            @Override public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                // A null body still reaches filterUsers, where it leaves the user map empty, so no
                // player gets listed.
                List<User> users = response.body();
                filterUsers(team, players, users);
            }

            @Override public void onFailure(Call<List<User>> call, Throwable t) {
                t.printStackTrace();
                showPlayers();
            }
        });
    }

    private void filterUsers(Team team, List<Player> players, List<User> users) {
        // Keys users by int id so each player finds its user in one lookup; a repeated id keeps
        // the last user.
        SparseArray<User> userMap = new SparseArray<User>();
        if (users != null) {
            for (User user: users) {
                userMap.put(user.id, user);
            }
        }

        // With no players, mActivePlayers keeps its previous value, which is null on a first load,
        // and the list shows no rows.
        if (players != null && !players.isEmpty()) {
            mActivePlayers = new ArrayList<Player>();
            if (mShares.shares != null) {
                for (Share share: mShares.shares) {
                    // Only shares aimed at a single user count here; a share that carries a
                    // sharedWithTeamId is skipped.
                    if (share.sharedWithTeamId == null && share.sharedWithUserId != null) {
                        mSharedUserIds.add(share.sharedWithUserId);
                    }
                }
            }

            for (Player player: players) {
                // Jersey and positions are copied after the skip check. A player with no playerInfo
                // entry keyed by its id as a string is skipped.
                boolean isCurrentUser = User.getCurrentUser().id.equals(player.userId);
                // Skipping the current user keeps them out of the list, so they cannot pick
                // themselves as a recipient.
                if (player.id == null || player.userId == null || isCurrentUser) {
                    continue;
                }
                PlayerInfoData playerInfo = team.roster.playerInfo.get(String.valueOf(player.id));
                if (playerInfo == null) {
                    continue;
                }
                player.jerseyNumber = playerInfo.jerseyNumber;
                player.positionIds = playerInfo.positionIds;

                User userForPlayer = userMap.get(player.userId);
                if (userForPlayer != null) {
                    boolean isPlayerActive = player.isActive();
                    boolean hasLastAccessed = !TextUtils.isEmpty(userForPlayer.lastAccessed);

                    // A player is listed only if the model marks them active and their user has a
                    // non-empty lastAccessed; an active player whose user has a blank lastAccessed
                    // is dropped.
                    if (isPlayerActive && hasLastAccessed) {
                        mActivePlayers.add(player);
                        // An already shared player starts checked and is recorded as already
                        // shared, so unchecking and then re-checking them leaves both edit lists
                        // empty.
                        if (mSharedUserIds.contains(player.userId)) {
                            mAlreadySharedPlayerUserIds.add(player.userId);
                            mCheckedPlayerUserIds.add(player.userId);
                        }
                    }
                }
            }

            // Rows are ordered by the jersey number copied from playerInfo above, using that
            // value's own compareTo.
            Collections.sort(mActivePlayers, new Comparator<Player>() {
                @Override public int compare(Player lhs, Player rhs) {
                    return lhs.jerseyNumber.compareTo(rhs.jerseyNumber);
                }
            });
        }

        showPlayers();
    }

    private void showPlayers() {
        // A fresh adapter reads mActivePlayers and mCheckedPlayerUserIds while it draws; Retrofit
        // on Android delivers its callbacks on the main thread, so touching views here is allowed.
        mTeamListView.setAdapter(new TeamListAdapter());
        mLoadingView.setVisibility(View.GONE);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;

            case R.id.done:
                // When nothing changed, Done does nothing and the dialog stays open; otherwise
                // mShares is edited in place, saved, and the dialog is dismissed.
                if (!mRemovedUserIds.isEmpty() || !mAddedUserIds.isEmpty()) {
                    List<Share> sharesToRemove = new ArrayList<Share>();
                    if (mShares.shares == null) {
                        mShares.shares = new ArrayList<Share>();
                    }
                    // Every share whose sharedWithUserId matches a removed id is collected and
                    // then removed after the loop, because removing during iteration would throw
                    // ConcurrentModificationException.
                    for (Share share: mShares.shares) {
                        for (Integer userId: mRemovedUserIds) {
                            if (userId.equals(share.sharedWithUserId)) {
                                sharesToRemove.add(share);
                            }
                        }
                    }

                    mShares.shares.removeAll(sharesToRemove);
                    // check for the current user's role
                    Role role = User.getCurrentUser().currentRole;
                    // Telestrations are shared when the sharer is an athlete, or is coaching staff
                    // sharing a Reel; coaching staff sharing a Game gets false.
                    boolean shouldShareTelestrations = false;
                    if (role.isAthlete()) {
                        shouldShareTelestrations = true;
                    } else if (role.isCoachingStaff() && mShares instanceof Reel){
                        shouldShareTelestrations = true;
                    }

                    // grab shareable kind to show appropriate tracking message
                    if (mShares instanceof  Reel) {
                        Reel reel = (Reel) mShares;
                        // Each added id becomes a new Share owned by the current user, tied to
                        // this reel and pointed at that user.
                        for (Integer userId: mAddedUserIds) {
                            Share share = new Share();
                            share.userId = User.getCurrentUser().id;
                            share.reelId = reel.id;
                            share.sharedWithUserId = userId;
                            share.isTelestrationsShared = shouldShareTelestrations;
                            mShares.shares.add(share);
                        }
                        // track analytics
                        Map<String, Object> properties = new HashMap<String, Object>();
                        properties.put("Audience", "Your Team");
                        properties.put("Content Type", "Reels");
                        properties.put("Media Type", "");
                        properties.put("Film Exchange ID", "");
                        properties.put("Film Exchange Name", "");
                        KOIAnalytics.getInstance().trackMap("Content Shared", properties);
                    }
                    else if(mShares instanceof Game){
                        // Mirrors the reel branch but sets gameId and reports the content type as
                        // Raw Film.
                        Game game = (Game) mShares;
                        for (Integer userId: mAddedUserIds) {
                            Share share = new Share();
                            share.userId = User.getCurrentUser().id;
                            share.gameId = game.id;
                            share.sharedWithUserId = userId;
                            share.isTelestrationsShared = shouldShareTelestrations;
                            mShares.shares.add(share);
                        }
                        // track analytics
                        Map<String, Object> properties = new HashMap<String, Object>();
                        properties.put("Audience", "Your Team");
                        properties.put("Content Type", "Raw Film");
                        properties.put("Media Type", "");
                        properties.put("Film Exchange ID", "");
                        properties.put("Film Exchange Name", "");
                        KOIAnalytics.getInstance().trackMap("Content Shared", properties);
                    }

                    // The whole edited mShares is handed to the save, not just the changed ids;
                    // dismiss runs as soon as that call returns.
                    saveShares();
                    dismiss();
                }
                break;
        }

    }

    private void saveShares() {
        // A new SharingManager is made for each save and bound to the hosting activity.
        SharingManager sharingManager = new SharingManager(getActivity());
        sharingManager.updateShareable(mShares, false);
    }

    /**
     * Rows map by position onto mActivePlayers and take their check state from
     * mCheckedPlayerUserIds.
     */
    private class TeamListAdapter extends BaseAdapter {
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder holder;
            View view = null;
            Player player = getItem(position);
            // The click listener is attached once per inflated row and reads its player from the
            // check box tag, which the binding below refreshes, so a recycled row always acts on
            // the player it currently shows.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.r_team_sharing_users, parent, false);
                holder.userFullName = (TextView) ButterKnife.findById(view, R.id.full_name);
                holder.isShared = (CheckBox) ButterKnife.findById(view, R.id.is_shared);
                view.setTag(holder);

                holder.isShared.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        CheckBox cbx = (CheckBox) v;
                        Player player = (Player) cbx.getTag();
                        // For one user, a toggle removes the id from one list and adds it to the
                        // other, except that an already shared user is never added. Done is
                        // enabled only while either list has entries.
                        if (cbx.isChecked()) {
                            mCheckedPlayerUserIds.add(player.userId);
                            if (!mAlreadySharedPlayerUserIds.contains(player.userId)) {
                                mAddedUserIds.add(player.userId);
                            }
                            // Because userId is an Integer, remove uses the remove(Object)
                            // overload and deletes by value, not by index.
                            mRemovedUserIds.remove(player.userId);
                        } else {
                            mCheckedPlayerUserIds.remove(player.userId);
                            mRemovedUserIds.add(player.userId);
                            mAddedUserIds.remove(player.userId);
                        }
                        boolean change = !mRemovedUserIds.isEmpty() || !mAddedUserIds.isEmpty();
                        mDoneView.setEnabled(change);
                    }
                });
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Jersey number, a space, then the full name, for example jersey 12 gives "12 "
            // followed by the name; debuggable builds also append the user id in parentheses.
            String playerInfo = player.jerseyNumber + " " + player.getFullName();
            if (Config.DEBUGGABLE) {
                playerInfo += " (" + player.userId + ")";
            }
            holder.userFullName.setText(playerInfo);
            // setChecked does not fire the click listener, so restoring state on a recycled row
            // leaves the edit lists untouched.
            holder.isShared.setChecked(mCheckedPlayerUserIds.contains(player.userId));
            holder.isShared.setTag(player);
            return view;
        }

        @Override public int getCount() {
            // Zero when filterUsers never built the list, so the adapter that showPlayers sets on
            // a failed load shows an empty list.
            return mActivePlayers == null ? 0 : mActivePlayers.size();
        }

        @Override public Player getItem(int position) {
            return mActivePlayers.get(position);
        }

        @Override public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * Holds a row's two views in the row's tag so that recycled rows skip the findById lookups.
     */
    private static class ViewHolder {
        TextView userFullName;
        CheckBox isShared;
    }
}
