/*
 * Shows a full-screen dialog in which the current user sees who a game or reel is already shared
 * with, searches for more people, and deletes or adds entries before saving. On creation the
 * existing shares are split into user ids and team ids. Users, teams and the teams' school names
 * are then fetched in a chain of requests before the selected list gets its adapter. Typing three
 * or more characters schedules a delayed typeahead search; a tapped result is checked by
 * isUserSelectable and appended to the selected lists and the added-id lists. Deletions go to the
 * removed-id lists. Done turns the added and removed ids into edits of the shared object's share
 * list, reports an analytics event and saves through SharingManager.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldavex.Config;
import com.eldavex.coach.R;
import com.eldavex.managers.SharingManager;
import com.eldavex.network.apis.SchoolAPI;
import com.eldavex.network.apis.TeamsAPI;
import com.eldavex.network.apis.UserAPI;
import com.eldavex.network.apis.UserRoleTypeaheadAPI;
import com.eldavex.network.models.Game;
import com.eldavex.network.models.Reel;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.School;
import com.eldavex.network.models.Share;
import com.eldavex.network.models.Shareable;
import com.eldavex.network.models.Shares;
import com.eldavex.network.models.Team;
import com.eldavex.network.models.User;
import com.eldavex.network.models.UserRoleTypeahead;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class EldavexSharingFragment extends DialogFragment implements TextWatcher, View.OnClickListener {

    /**
     * Argument key for a boolean read in onCreateView; it decides whether new game shares are
     * marked as breakdown shares.
     */
    public static String EXTRA_BREAKDOWN_SHARED = "extra_breakdown_shared";

    @Bind(R.id.selected_user_layout) public RelativeLayout mSelectedUserLayout;
    @Bind(R.id.search_user_layout) public RelativeLayout mSearchUserLayout;
    @Bind(R.id.search_loading) public ProgressBar mLoadingView;
    @Bind(R.id.search_user) public EditText mSearchView;
    @Bind(R.id.search_clear) public ImageButton mClearView;

    @Bind(R.id.selected_entity_list_view) public ListView mSelectedEntityListview;
    @Bind(R.id.searched_user_list_view) public ListView mSearchUserListView;
    @Bind(R.id.empty_users) public TextView mEmptyUsersView;
    @Bind(R.id.empty_view) public View mEmptyView;
    @Bind(R.id.cancel) public Button mCancelView;
    @Bind(R.id.done) public Button mDoneView;

    /**
     * Static, so it is shared by every instance; each onCreateView loads it again and assigns it
     * to the Cancel and Done buttons.
     */
    private static Typeface mSectionTitleTypeface;
    /**
     * The game or reel being shared, set through setShares. Its shares list is both the source of
     * the initial selection and the list that Done edits in place.
     */
    private Shares mShares;
    private boolean mShareBreakdown;
    private List<UserRoleTypeahead> mSearchedUsers;
    /**
     * Ids of users already shared with when the dialog opened, plus those picked this session. An
     * id stays here after its row is deleted, which is why isUserSelectable pairs it with
     * mRemovedUserIds.
     */
    private List<Integer> mSelectedUserIds;
    /**
     * Pending user changes that Done applies: added ids become new shares, and removed ids drop
     * existing shares with that sharedWithUserId.
     */
    private List<Integer> mAddedUserIds;
    private List<Integer> mRemovedUserIds;
    /**
     * Team counterpart of mSelectedUserIds; coaching-staff picks are stored as teams, not users.
     */
    private List<Integer> mSelectedTeamIds;
    private List<Integer> mAddedTeamIds;
    private List<Integer> mRemovedTeamIds;
    /**
     * Rows of the selected list, users first and then teams; SelectedUserListAdapter indexes
     * across both.
     */
    private List<User> mSelectedUsers;
    private List<Team> mSelectedTeams;
    /**
     * Team id to school name, used for the coaching-staff row label; filled by loadSchools and by
     * each team picked from search.
     */
    private Map<Integer, String> mTeamIdSchoolMap;
    private SearchedUserListAdapter mSearchedUserListAdapter;
    private SelectedUserListAdapter mSelectedUserListAdapter;
    /**
     * Last trimmed search text seen by onTextChanged, guarded by synchronizedObject. It is null
     * until the first change, so the first text always counts as different.
     */
    private String mSearchString = null;
    /**
     * A new Timer is made for each scheduled search and the old one is cancelled, so only the
     * latest delayed search stays pending.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Lock shared by onTextChanged, the typeahead response handler and onDestroyView over
     * mSearchString, timer, timerTask and the searched list.
     */
    private final Object synchronizedObject = new Object();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_eldavex_sharing, container, false);
        // Binding must happen before any @Bind field below is touched; until then those fields are
        // null.
        ButterKnife.bind(this, view);

        // A window feature can only be requested before the dialog's content is set, which a
        // DialogFragment does after onCreateView returns, so this call has to stay here rather
        // than in onResume.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mSectionTitleTypeface = TypefaceUtils.load(getActivity().getAssets(), "KODIN-Bold.otf");

        // The added and removed lists start empty on each view creation, so picks and deletions
        // from an earlier view are not carried over.
        mAddedUserIds = new ArrayList<>();
        mAddedTeamIds = new ArrayList<>();
        mRemovedUserIds = new ArrayList<>();
        mRemovedTeamIds = new ArrayList<>();
        mTeamIdSchoolMap = new HashMap<>();

        List<Integer> currentUserOtherTeamIds = new ArrayList<>();
        User currentUser = User.getCurrentUser();
        for (Role role : currentUser.roles) {
            if (!role.id.equals(currentUser.currentRole.id)) {
                currentUserOtherTeamIds.add(role.teamId);
            }
        }

        mSearchedUserListAdapter = new SearchedUserListAdapter();
        mSelectedUserListAdapter = new SelectedUserListAdapter();
        mSearchUserListView.setAdapter(mSearchedUserListAdapter);
        // A tap on a search result checks it with toasts enabled. A coaching-staff result selects
        // its whole team; any other result selects the single user.
        mSearchUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                UserRoleTypeahead typeaheadUser = mSearchedUsers.get(i);
                if (isUserSelectable(typeaheadUser, true)) {
                    if (typeaheadUser.role.isCoachingStaff()) {
                        mSelectedTeamIds.add(typeaheadUser.team.id);
                        mAddedTeamIds.add(typeaheadUser.team.id);
                        mSelectedTeams.add(typeaheadUser.team);
                        // Records the team's school now, because loadSchools only maps the teams
                        // present when the dialog opened.
                        mTeamIdSchoolMap.put(typeaheadUser.team.id, typeaheadUser.school.name);
                    } else {
                        mSelectedUserIds.add(typeaheadUser.user.id);
                        mAddedUserIds.add(typeaheadUser.user.id);
                        mSelectedUsers.add(typeaheadUser.user);
                    }
                    // Clearing the text re-enters onTextChanged with empty text, which hides the
                    // results, shows the selected list and cancels any pending search.
                    mSearchView.setText("");
                    mDoneView.setEnabled(true);
                    mSelectedUserListAdapter.notifyDataSetChanged();
                }
            }
        });

        mSearchView.addTextChangedListener(this);

        mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text here also drives onTextChanged; the visibility calls below set
                // the same final state directly.
                mSearchView.setText("");
                view.setVisibility(View.GONE);
                mSelectedUserLayout.setVisibility(View.VISIBLE);
                mSearchUserLayout.setVisibility(View.GONE);
            }
        });

        mCancelView.setTypeface(mSectionTitleTypeface);
        mCancelView.setOnClickListener(this);

        mDoneView.setTypeface(mSectionTitleTypeface);
        mDoneView.setOnClickListener(this);

        // Requires arguments to have been set on the fragment; a missing key reads as false.
        mShareBreakdown = getArguments().getBoolean(EXTRA_BREAKDOWN_SHARED);

        // Must run after the adapters and the added and removed lists exist, because with no
        // shared teams loadTeams attaches the selected adapter synchronously.
        displaySelectedUsers();
        return view;
    }

    public void setShares(Shares shares) {
        mShares = shares;
    }

    @Override
    public void onResume() {
        // Widens the dialog window to fill the screen. getAttributes returns
        // WindowManager.LayoutParams, which is why the cast back is valid.
        ViewGroup.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) layoutParams);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Cancelling the timer drops a search still waiting out its delay. A task already running
        // keeps going and relies on its own getActivity check.
        synchronized (synchronizedObject) {
            if (timer != null) {
                timer.cancel();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // Cancel dismisses without saving; mShares is untouched, because only Done edits
                // it.
                dismiss();
                break;
            case R.id.done:
                // When no id was added or removed this session, Done does nothing, not even
                // dismiss.
                if (!mRemovedTeamIds.isEmpty() || !mRemovedUserIds.isEmpty() || !mAddedTeamIds.isEmpty() || !mAddedUserIds.isEmpty()) {
                    // Matches are collected first and removed afterwards, because removing from
                    // mShares.shares while iterating it would throw
                    // ConcurrentModificationException. A user who was deleted and then picked
                    // again appears in both lists, so the old share is dropped here and a fresh
                    // one is added below.
                    List<Share> sharesToRemove = new ArrayList<>();
                    for (Share share : mShares.shares) {
                        for (Integer userId : mRemovedUserIds) {
                            if (userId.equals(share.sharedWithUserId)) {
                                sharesToRemove.add(share);
                            }
                        }
                        for (Integer teamId : mRemovedTeamIds) {
                            if (teamId.equals(share.sharedWithTeamId)) {
                                sharesToRemove.add(share);
                            }
                        }
                    }
                    mShares.shares.removeAll(sharesToRemove);
                    // New shares name the current user as sharer and point at the game or reel id;
                    // only game shares carry the breakdown flag from the arguments.
                    if (mShares instanceof Game) {
                        Game game = (Game) mShares;
                        for (Integer userId : mAddedUserIds) {
                            Share newShare = new Share();
                            newShare.userId = User.getCurrentUser().id;
                            newShare.gameId = game.id;
                            newShare.sharedWithUserId = userId;
                            newShare.isBreakdownShared = mShareBreakdown;
                            mShares.shares.add(newShare);
                        }
                        for (Integer teamId : mAddedTeamIds) {
                            Share newShare = new Share();
                            newShare.userId = User.getCurrentUser().id;
                            newShare.gameId = game.id;
                            newShare.sharedWithTeamId = teamId;
                            newShare.isBreakdownShared = mShareBreakdown;
                            mShares.shares.add(newShare);
                        }
                        Map<String, Object> analyticsProperties = new HashMap<>();
                        analyticsProperties.put("Audience", "Eldavex User");
                        // Content Type follows the breakdown argument: true reports Breakdown and
                        // false reports Raw Film.
                        analyticsProperties.put("Content Type", mShareBreakdown ? "Breakdown" : "Raw Film");
                        analyticsProperties.put("Media Type", "");
                        analyticsProperties.put("Film Exchange ID", "");
                        analyticsProperties.put("Film Exchange Name", "");
                        KOIAnalytics.getInstance().trackMap("Content Shared", analyticsProperties);
                    } else if (mShares instanceof Reel) {
                        Reel reel = (Reel) mShares;
                        for (Integer userId : mAddedUserIds) {
                            Share newShare = new Share();
                            newShare.userId = User.getCurrentUser().id;
                            newShare.reelId = reel.id;
                            newShare.sharedWithUserId = userId;
                            mShares.shares.add(newShare);
                        }
                        for (Integer teamId : mAddedTeamIds) {
                            Share newShare = new Share();
                            newShare.userId = User.getCurrentUser().id;
                            newShare.reelId = reel.id;
                            newShare.sharedWithTeamId = teamId;
                            mShares.shares.add(newShare);
                        }
                        Map<String, Object> analyticsProperties = new HashMap<>();
                        analyticsProperties.put("Audience", "Eldavex User");
                        analyticsProperties.put("Content Type", "Reels");
                        analyticsProperties.put("Media Type", "");
                        analyticsProperties.put("Film Exchange ID", "");
                        analyticsProperties.put("Film Exchange Name", "");
                        KOIAnalytics.getInstance().trackMap("Content Shared", analyticsProperties);
                    }
                    // Saving happens after the list edits above, so SharingManager receives the
                    // updated shares. If mShares is neither a Game nor a Reel, removals are still
                    // applied and saved, but nothing is added.
                    saveShares();
                    dismiss();
                }
                break;
        }
    }

    /**
     * Resets mSelectedUsers, fetches the users and sorts them by full name, then continues with
     * loadTeams. An empty id array skips the request. On failure the chain goes on without users.
     */
    private void loadUsers(Integer[] selectedUserIds, final Integer[] selectedTeamIds) {
        mSelectedUsers = new ArrayList<>();
        if (selectedUserIds.length > 0) {
            UserAPI.getUser(selectedUserIds).enqueue(new Callback<List<User>>() {
                @Override
                public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                    List<User> users = response.body();
                    // A null body, as Retrofit gives for a non-success response, keeps the empty
                    // list and still continues to teams.
                    if (users == null) {
                        loadTeams(selectedTeamIds);
                        return;
                    }
                    mSelectedUsers = users;
                    Collections.sort(mSelectedUsers, new Comparator<User>() {
                        @Override
                        public int compare(User user1, User user2) {
                            return user1.getFullName(false).compareTo(user2.getFullName(false));
                        }
                    });
                    loadTeams(selectedTeamIds);
                }

                @Override
                public void onFailure(Call<List<User>> call, Throwable t) {
                    t.printStackTrace();
                    loadTeams(selectedTeamIds);
                }
            });
        } else {
            loadTeams(selectedTeamIds);
        }
    }

    /**
     * Resets mSelectedTeams, fetches the teams sorted by name, then calls loadSchools. With no
     * team ids the chain ends here by attaching the empty view and the selected adapter. On a null
     * body or a failure a toast is shown and the chain stops before schools.
     */
    private void loadTeams(final Integer[] selectedTeamIds) {
        mSelectedTeams = new ArrayList<>();
        if (selectedTeamIds.length > 0) {
            TeamsAPI.query(selectedTeamIds).enqueue(new Callback<List<Team>>() {
                @Override
                public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {
                    List<Team> teams = response.body();
                    if (teams == null) {
                        KOIToastUtils.toast(getActivity(), KOIResourceUtils.getString(R.string.error_failed_to_load_teams));
                        return;
                    }
                    mSelectedTeams = teams;
                    // Sorted by the team's own name with String's natural order, so uppercase
                    // letters sort before lowercase.
                    Collections.sort(mSelectedTeams, new Comparator<Team>() {
                        @Override
                        public int compare(Team team1, Team team2) {
                            return team1.name.compareTo(team2.name);
                        }
                    });
                    if (selectedTeamIds.length > 0) {
                        loadSchools(selectedTeamIds);
                    }
                }

                @Override
                public void onFailure(Call<List<Team>> call, Throwable t) {
                    t.printStackTrace();
                    KOIToastUtils.toast(getActivity(), KOIResourceUtils.getString(R.string.error_failed_to_load_teams));
                }
            });
        } else {
            mSelectedEntityListview.setEmptyView(mEmptyView);
            mSelectedEntityListview.setAdapter(mSelectedUserListAdapter);
        }
    }

    /**
     * Maps each requested team id to the school at the same index in the response, so it depends
     * on one school per id in request order; for example, ids [7, 9] with schools [A, B] give 7→A
     * and 9→B. Attaching the selected adapter last means team rows render with their school names
     * already known.
     */
    private void loadSchools(final Integer[] selectedTeamIds) {
        SchoolAPI.queryByTeamIds(selectedTeamIds).enqueue(new Callback<List<School>>() {
            @Override
            public void onResponse(Call<List<School>> call, Response<List<School>> response) {
                List<School> schools = response.body();
                if (schools == null) {
                    KOIToastUtils.toast(getActivity(), KOIResourceUtils.getString(R.string.error_failed_to_load_schools));
                    return;
                }
                for (int i = 0; i < selectedTeamIds.length; i++) {
                    mTeamIdSchoolMap.put(selectedTeamIds[i], schools.get(i).name);
                }
                mSelectedEntityListview.setAdapter(mSelectedUserListAdapter);
            }

            @Override
            public void onFailure(Call<List<School>> call, Throwable t) {
                t.printStackTrace();
                KOIToastUtils.toast(getActivity(), KOIResourceUtils.getString(R.string.error_failed_to_load_schools));
            }
        });
    }

    /**
     * Splits the existing shares into user ids and team ids by share type, skipping other types.
     * With no shares set both lists stay empty, and the two id arrays then start the users → teams
     * → schools chain.
     */
    private void displaySelectedUsers() {
        mSelectedUserIds = new ArrayList<>();
        mSelectedTeamIds = new ArrayList<>();
        if (mShares != null && mShares.shares != null) {
            for (Share share : mShares.shares) {
                if (share.getType() == Share.KOIShareType.KOIShareTypeUser) {
                    mSelectedUserIds.add(share.sharedWithUserId);
                } else if (share.getType() == Share.KOIShareType.KOIShareTypeTeam) {
                    mSelectedTeamIds.add(share.sharedWithTeamId);
                }
            }
        }
        Integer[] selectedUserIdsArray = mSelectedUserIds.toArray(new Integer[mSelectedUserIds.size()]);
        Integer[] selectedTeamIdsArray = mSelectedTeamIds.toArray(new Integer[mSelectedTeamIds.size()]);

        loadUsers(selectedUserIdsArray, selectedTeamIdsArray);
    }

    /**
     * Hands the edited shared object, with its changed shares list, to SharingManager for saving.
     */
    private void saveShares() {
        SharingManager sharingManager = new SharingManager(getActivity());
        sharingManager.updateShareable(mShares, false);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
        // A trimmed text of 3 or more characters that differs from the last one cancels any
        // pending search and schedules a new one. Empty text cancels the search and clears the
        // results. Text of 1 or 2 characters that differs cancels any pending search and leaves
        // the results as they are.
        String searchText = charSequence.toString().trim();
        if (searchText.isEmpty()) {
            mClearView.setVisibility(View.GONE);
            mSelectedUserLayout.setVisibility(View.VISIBLE);
            mSearchUserLayout.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mClearView.setVisibility(View.VISIBLE);
        }

        boolean differentSearchString = false;
        // The comparison and the update of mSearchString happen under the lock, so a response
        // handler comparing against it sees a consistent value.
        synchronized (synchronizedObject) {
            if (mSearchString == null || !mSearchString.equals(searchText)) {
                differentSearchString = true;
            }
            mSearchString = charSequence.toString().trim();

            // Example: going from "smi" to "smit" cancels the waiting task and timer, clears the
            // shown results and schedules a search for "smit" 500 ms later. During fast typing,
            // only the last text is sent.
            if (differentSearchString && !TextUtils.isEmpty(mSearchString) && mSearchString.length() > 2) {
                if (timerTask != null) {
                    timerTask.cancel();
                }
                mSearchedUsers = new ArrayList<>();
                mSearchedUserListAdapter.notifyDataSetChanged();
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingView.setVisibility(View.VISIBLE);
                                mSearchUserLayout.setVisibility(View.VISIBLE);
                                mSelectedUserLayout.setVisibility(View.GONE);
                            }
                        });
                        // The search is limited to coach, assistant coach and athlete roles, sent
                        // as their numeric role types converted to strings.
                        List<String> roleTypes = new ArrayList<>();
                        roleTypes.add(String.valueOf(Role.KOIRoleType.KOIRoleTypeCoach.roleType));
                        roleTypes.add(String.valueOf(Role.KOIRoleType.KOIRoleTypeAssistantCoach.roleType));
                        roleTypes.add(String.valueOf(Role.KOIRoleType.KOIRoleTypeAthlete.roleType));
                        Map<String, String> keyValuePairs = new HashMap<>();
                        keyValuePairs.put("fullName", charSequence.toString().trim());
                        UserRoleTypeaheadAPI.getUserRoleTypeahead(roleTypes, keyValuePairs).enqueue(new Callback<List<UserRoleTypeahead>>() {
                            @Override
                            public void onResponse(Call<List<UserRoleTypeahead>> call, final Response<List<UserRoleTypeahead>> response) {
                                List<UserRoleTypeahead> users = response.body();
                                mLoadingView.setVisibility(View.GONE);
                                if (users == null) {
                                    mSearchUserLayout.setVisibility(View.GONE);
                                    mSelectedUserLayout.setVisibility(View.VISIBLE);
                                    return;
                                }
                                mSelectedUserLayout.setVisibility(View.GONE);
                                if (!users.isEmpty()) {
                                    mEmptyUsersView.setVisibility(View.GONE);
                                    // The request's fullName parameter is compared with the
                                    // current text: if the answer for "smi" arrives after the user
                                    // typed "smit", its results are dropped.
                                    synchronized (synchronizedObject) {
                                        // Only show results belonging to the latest search text
                                        if (mSearchString.equals(response.raw().request().url().queryParameter("fullName"))) {
                                            mSearchedUsers = users;
                                            Collections.sort(mSearchedUsers);
                                            mSearchedUserListAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // An empty result shows the no-users message; the list itself
                                    // was already emptied when this search was scheduled.
                                    mEmptyUsersView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onFailure(Call<List<UserRoleTypeahead>> call, Throwable t) {
                                // On a network failure the search panel closes and the selected
                                // list returns, with no message.
                                mSearchUserLayout.setVisibility(View.GONE);
                                mSelectedUserLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                };
                timer.schedule(timerTask, 500);
            } else if (TextUtils.isEmpty(mSearchString)) {
                if (timerTask != null) {
                    timerTask.cancel();
                }
                mSearchedUsers = new ArrayList<>();
                mSearchedUserListAdapter.notifyDataSetChanged();
            } else if (differentSearchString && timerTask != null) {
                timerTask.cancel();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}

    /**
     * Returns true only when the result passes every check; otherwise it returns false and, if
     * showToast is set, explains why with a toast. The checks run in order: the user themself on
     * their current team; anyone else on the current role's team; an athlete already shared or
     * added; and a team whose coaching staff is already shared or added. An entry counts as
     * already shared if its id was selected and not removed, or was added this session.
     */
    private boolean isUserSelectable(UserRoleTypeahead typeaheadUser, boolean showToast) {
        User currentUser = User.getCurrentUser();
        if (currentUser.id.equals(typeaheadUser.user.id) && currentUser.currentRole.teamId.equals(typeaheadUser.team.id)) {
            if (showToast) {
                KOIToastUtils.toast(getActivity(), R.string.cannot_share_with_yourself);
            }
        } else if (currentUser.currentRole.teamId.equals(typeaheadUser.team.id)) {
            if (currentUser.currentRole.isCoachingStaff()) {
                if (showToast) {
                    KOIToastUtils.toast(getActivity(), R.string.games_automatically_shared_with_coaching_staff);
                }
            } else if (currentUser.currentRole.isAthlete()) {
                Shareable shareableItem = (Shareable) mShares;
                int audienceMask = shareableItem.getShareableAudienceMask(currentUser.currentRole);
                // Masks out the team-members audience flag: if the flag were 4, a mask of 6 would
                // give 6 & 4 = 4, equal to the flag, so team members count as already in the
                // audience. Either way the result is not selectable; only the toast differs.
                int setting = audienceMask & Shareable.KOIShareableAudience.KOIShareableAudienceTeamMembers.audienceValue;
                if (setting == Shareable.KOIShareableAudience.KOIShareableAudienceTeamMembers.audienceValue) {
                    if (showToast) {
                        KOIToastUtils.toast(getActivity(), R.string.player_on_your_team);
                    }
                } else {
                    if (showToast) {
                        KOIToastUtils.toast(getActivity(), R.string.games_automatically_shared_with_team_players);
                    }
                }
            }
        } else if (typeaheadUser.role.isAthlete() && ((mSelectedUserIds.contains(typeaheadUser.user.id) && !mRemovedUserIds.contains(typeaheadUser.user.id)) || mAddedUserIds.contains(typeaheadUser.user.id))) {
            if (mShares instanceof Game) {
                if (showToast) {
                    KOIToastUtils.toast(getActivity(), R.string.game_already_shared_with_user);
                }
            } else if (mShares instanceof Reel) {
                if (showToast) {
                    KOIToastUtils.toast(getActivity(), R.string.reel_already_shared_with_user);
                }
            }
        } else if (typeaheadUser.role.isCoachingStaff() && ((mSelectedTeamIds.contains(typeaheadUser.team.id) && !mRemovedTeamIds.contains(typeaheadUser.team.id)) || mAddedTeamIds.contains(typeaheadUser.team.id))) {
            if (mShares instanceof Game) {
                if (showToast) {
                    KOIToastUtils.toast(getActivity(), R.string.game_already_shared_with_coaching_staff);
                }
            } else if (mShares instanceof Reel) {
                if (showToast) {
                    KOIToastUtils.toast(getActivity(), R.string.reel_already_shared_with_coaching_staff);
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Lists typeahead results from mSearchedUsers; getCount reads 0 while no search has filled the
     * list.
     */
    private class SearchedUserListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mSearchedUsers != null ? mSearchedUsers.size() : 0;
        }

        @Override
        public UserRoleTypeahead getItem(int i) {
            return mSearchedUsers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View rowView;
            final SearchedViewHolder searchedViewHolder;
            // Rows are recycled through a holder stored in the view's tag, so the text views are
            // looked up only when a row is first inflated.
            if (view == null) {
                searchedViewHolder = new SearchedViewHolder();
                rowView = layoutInflater.inflate(R.layout.r_eldavex_sharing_searched_users, viewGroup, false);
                searchedViewHolder.userFullName = ButterKnife.findById(rowView, R.id.full_name);
                searchedViewHolder.userSchoolAndRole = ButterKnife.findById(rowView, R.id.school);
                rowView.setTag(searchedViewHolder);
            } else {
                rowView = view;
                searchedViewHolder = (SearchedViewHolder) rowView.getTag();
            }

            UserRoleTypeahead typeaheadUser = getItem(i);
            // Unselectable results are drawn in the dimmer text colour. The check runs without
            // toasts because it happens on every draw.
            boolean isSelectable = isUserSelectable(typeaheadUser, false);
            int color;
            if (isSelectable) {
                color = KOIResourceUtils.getColor(R.color.body_text_1);
            } else {
                color = KOIResourceUtils.getColor(R.color.body_text_3);
            }
            searchedViewHolder.userFullName.setText(typeaheadUser.getFullName());
            searchedViewHolder.userFullName.setTextColor(color);
            searchedViewHolder.userSchoolAndRole.setText(typeaheadUser.getSchoolAndRole());
            searchedViewHolder.userSchoolAndRole.setTextColor(color);

            return rowView;
        }
    }

    /**
     * Holds a search row's two text views so recycled rows skip the id lookups.
     */
    private static class SearchedViewHolder {
        TextView userFullName;
        TextView userSchoolAndRole;
    }

    /**
     * Presents users and teams as one list: positions below the user count are users, and the rest
     * are teams. With 2 users and 3 teams, getCount is 5 and position 3 maps to team index 3 - 2 =
     * 1. getCount needs both lists non-null, which holds once loadTeams or loadSchools attaches
     * this adapter.
     */
    private class SelectedUserListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mSelectedUsers.size() + mSelectedTeams.size();
        }

        @Override
        public Object getItem(int i) {
            if (i < mSelectedUsers.size()) {
                return mSelectedUsers.get(i);
            }
            return mSelectedTeams.get(i - mSelectedUsers.size());
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View rowView;
            SelectedViewHolder selectedViewHolder;
            if (view == null) {
                selectedViewHolder = new SelectedViewHolder();
                rowView = layoutInflater.inflate(R.layout.r_eldavex_sharing_selected_users, viewGroup, false);
                selectedViewHolder.userFullName = ButterKnife.findById(rowView, R.id.full_name);
                selectedViewHolder.deleteButton = ButterKnife.findById(rowView, R.id.delete);
                rowView.setTag(selectedViewHolder);
            } else {
                rowView = view;
                selectedViewHolder = (SelectedViewHolder) rowView.getTag();
            }

            // Each delete listener captures the row's position at bind time; notifyDataSetChanged
            // after a delete rebinds the rows, so the captured positions are refreshed.
            Object selectedEntity = getItem(position);
            if (selectedEntity instanceof User) {
                User user = (User) selectedEntity;
                String name = user.getFullName(false);
                if (Config.DEBUGGABLE) {
                    name += " (userId: " + user.id + ")";
                }
                selectedViewHolder.userFullName.setText(name);
                selectedViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDoneView.setEnabled(true);
                        // The id is an Integer, so List.remove(Object) removes it by value rather
                        // than the element at that index. If the user was added this session, the
                        // pending add is dropped. The removal is recorded so that Done drops any
                        // existing share with this id.
                        mAddedUserIds.remove(mSelectedUsers.get(position).id);
                        mRemovedUserIds.add(mSelectedUsers.get(position).id);
                        mSelectedUsers.remove(position);
                        notifyDataSetChanged();
                    }
                });
            } else if (selectedEntity instanceof Team) {
                // Converts the combined position to an index into mSelectedTeams. When there are
                // no users, the subtraction would also give the position unchanged, so both
                // branches agree.
                final int newPosition = mSelectedUsers.isEmpty() ? position : position - mSelectedUsers.size();
                Team team = (Team) selectedEntity;
                // The label formats the school name from mTeamIdSchoolMap into the coaching-staff
                // string.
                String name = getString(R.string.team_coaching_staff, mTeamIdSchoolMap.get(team.id));
                if (Config.DEBUGGABLE) {
                    name += " (teamId: " + team.id + ")";
                }
                selectedViewHolder.userFullName.setText(name);
                selectedViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDoneView.setEnabled(true);
                        // As with users, the Integer id is removed by value from the pending
                        // additions, then recorded as a removal, and the row is dropped.
                        mAddedTeamIds.remove(mSelectedTeams.get(newPosition).id);
                        mRemovedTeamIds.add(mSelectedTeams.get(newPosition).id);
                        mSelectedTeams.remove(newPosition);
                        notifyDataSetChanged();
                    }
                });
            }
            return rowView;
        }
    }

    /**
     * Holds the row's name label and delete button so recycled rows skip the id lookups.
     */
    private static class SelectedViewHolder {
        TextView userFullName;
        ImageButton deleteButton;
    }
}
