/*
 * Shows a full-screen dialog where the user edits who a game is shared with, either individual
 * users or a team's coaching staff. setShares and setGameRelation supply the current shares and
 * the game before the view is created, and the arguments carry the breakdown flag; onCreateView
 * then lists the existing recipients. Typing three or more characters schedules a typeahead search
 * after a half-second pause, and tapping a result adds that recipient if isUserSelectable allows
 * it. Additions and removals are kept in separate id lists, and Done turns them into share
 * deletions and creations that it hands to V3SharingManager.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.eldavex.managers.V3SharingManager;
import com.eldavex.network.apis.UserRoleTypeaheadAPI;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.User;
import com.eldavex.network.models.UserRoleTypeahead;
import com.eldavex.network.models.V3Game;
import com.eldavex.network.models.V3GameRelation;
import com.eldavex.network.models.V3Share;
import com.eldavex.network.models.V3Team;
import com.eldavex.network.models.V3User;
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

public class V3EldavexSharingFragment extends DialogFragment implements TextWatcher, View.OnClickListener
{
    /**
     * Argument key for a boolean that marks new shares as breakdown shares and picks the content
     * type reported to analytics.
     */
    public static String EXTRA_BREAKDOWN_SHARED = "extra_breakdown_shared";

    @Bind(R.id.selected_user_layout)
    public RelativeLayout mSelectedUserLayout;
    @Bind(R.id.search_user_layout)
    public RelativeLayout mSearchUserLayout;
    @Bind(R.id.search_loading)
    public ProgressBar mLoadingView;
    @Bind(R.id.search_user)
    public EditText mSearchView;
    @Bind(R.id.search_clear)
    public ImageButton mClearView;
    @Bind(R.id.selected_entity_list_view)
    public ListView mSelectedEntityListview;
    @Bind(R.id.searched_user_list_view)
    public ListView mSearchUserListView;
    @Bind(R.id.empty_users)
    public TextView mEmptyUsersView;
    @Bind(R.id.cancel)
    public Button mCancelView;
    @Bind(R.id.done)
    public Button mDoneView;
    @Bind(R.id.empty_view)
    public View mEmptyView;

    /**
     * Typeahead results shown in the search list. Each new search resets it to empty, and each
     * accepted response replaces it.
     */
    private List<UserRoleTypeahead> mSearchedUsers;
    /**
     * Recipients shown in the selected list. Users take the first positions and teams follow them,
     * as SelectedUserListAdapter.getItem orders them.
     */
    private List<V3User> mSelectedUsers;
    private List<V3Team> mSelectedTeams;
    private V3GameRelation mGameRelation;
    /**
     * The list passed to setShares. Done removes the deleted shares from this same list before
     * handing them on.
     */
    private List<V3Share> mShares;
    private V3SharingManager mSharingManager;
    /**
     * Static, so one typeface is shared by all instances; it is reloaded each time a view is
     * created.
     */
    private static Typeface mSectionTitleTypeface;
    /**
     * Ids of every recipient present when the dialog opened, plus those added since.
     * isUserSelectable checks rows against these ids.
     */
    private List<String> mSelectedUserIds;
    private List<String> mSelectedTeamIds;

    /**
     * Ids added in this session and not yet saved; Done turns each one into a new share.
     */
    private List<String> mAddedUserIds;
    private List<String> mAddedTeamIds;

    /**
     * Ids of recipients deleted in this session; Done deletes the existing shares that match them.
     */
    private List<String> mRemovedUserIds;
    private List<String> mRemovedTeamIds;

    /**
     * Trimmed text last handled by onTextChanged. It is null until the first change, so the first
     * text always counts as a different search.
     */
    private String mSearchString = null;
    /**
     * One timer and one task per pending search. Both are replaced on each new search and
     * cancelled on dismiss or destroy.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Guards mSearchString and the search results, which onTextChanged on the UI thread and the
     * search response both read and write.
     */
    private final Object synchronizedObject = new Object();

    private SearchedUserListAdapter mSearchedUserListAdapter;
    private SelectedUserListAdapter mSelectedUserListAdapter;
    private boolean mShareBreakdown;

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.f_eldavex_sharing, container, false);
        // The bound fields are used below, so binding has to happen first.
        ButterKnife.bind(this, view);

        // A window feature has to be requested before the dialog's content is set, so this runs
        // here. ADJUST_RESIZE lets the lists shrink above the soft keyboard.
        getDialog().getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mSectionTitleTypeface = TypefaceUtils.load(getActivity().getAssets(), "KODIN-Bold.otf");

        // The change-tracking lists start empty each time the view is created, so edits from an
        // earlier view are not kept.
        mAddedUserIds = new ArrayList<String>();
        mAddedTeamIds = new ArrayList<String>();
        mRemovedUserIds = new ArrayList<String>();
        mRemovedTeamIds = new ArrayList<String>();

        List<Integer> currentUserOtherTeamIds = new ArrayList<Integer>();
        User currentUser = User.getCurrentUser();

        for (Role role : currentUser.roles)
        {
            if (!role.id.equals(currentUser.currentRole.id))
            {
                currentUserOtherTeamIds.add(role.teamId);
            }
        }

        mSearchedUserListAdapter = new SearchedUserListAdapter();
        mSelectedUserListAdapter = new SelectedUserListAdapter();

        mSearchUserListView.setAdapter(mSearchedUserListAdapter);
        mSearchUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // Rows map one to one onto mSearchedUsers.
                UserRoleTypeahead typeaheadUser = mSearchedUsers.get(position);

                // Passing true shows a toast that explains why a row cannot be picked.
                if (isUserSelectable(typeaheadUser, true))
                {
                    // A coaching staff row adds the whole team as a recipient; any other role adds
                    // the single user.
                    if (typeaheadUser.role.isCoachingStaff())
                    {
                        V3Team team = V3Team.convertTeam(typeaheadUser.team);

                        mSelectedTeamIds.add(team.id);
                        mAddedTeamIds.add(team.id);
                        mSelectedTeams.add(team);
                    }
                    else
                    {
                        V3User user = V3User.convertUser(typeaheadUser.user);

                        mSelectedUserIds.add(user.id);
                        mAddedUserIds.add(user.id);
                        mSelectedUsers.add(user);
                    }

                    // Clearing the text fires onTextChanged with empty text, which hides the
                    // search list and shows the selected list again.
                    mSearchView.setText("");
                    mDoneView.setEnabled(true);
                    mSelectedUserListAdapter.notifyDataSetChanged();
                }
            }
        });

        mSearchView.addTextChangedListener(this);
        mClearView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the text by hand also resets the search state through onTextChanged.
                // The layouts are then switched back directly.
                mSearchView.setText("");
                v.setVisibility(View.GONE);
                mSelectedUserLayout.setVisibility(View.VISIBLE);
                mSearchUserLayout.setVisibility(View.GONE);
            }
        });

        mCancelView.setTypeface(mSectionTitleTypeface);
        mCancelView.setOnClickListener(this);
        mDoneView.setTypeface(mSectionTitleTypeface);
        mDoneView.setOnClickListener(this);

        // Read from the arguments, so the fragment must be created with a Bundle.
        mShareBreakdown = getArguments().getBoolean(EXTRA_BREAKDOWN_SHARED);

        // Uses mShares, so setShares has to be called before the view is created; without it the
        // selected list starts empty.
        displaySelectedUsers();

        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Created here so it exists before Done. addShares and deleteShares create it again if it
        // is still null.
        mSharingManager = new V3SharingManager(getActivity());
    }

    public void setShares(List<V3Share> shares)
    {
        mShares = shares;
    }

    public void setGameRelation(V3GameRelation gameRelation)
    {
        mGameRelation = gameRelation;
    }

    @Override
    public void onResume()
    {
        // Stretches the dialog window to fill the screen each time the dialog resumes, before the
        // superclass call.
        android.view.ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

        super.onResume();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.done:
                // With nothing added or removed, Done does nothing and the dialog stays open.
                if (!mRemovedTeamIds.isEmpty() || !mRemovedUserIds.isEmpty() || !mAddedTeamIds.isEmpty() || !mAddedUserIds.isEmpty())
                {
                    List<V3Share> sharesToRemove = new ArrayList<V3Share>();
                    List<V3Share> sharesToAdd = new ArrayList<V3Share>();

                    // Matches each existing share against the removed ids. A share with a user is
                    // checked only against user ids; otherwise it is checked against team ids.
                    // Example: removed user ids ["7"] and a share with user "7" put that share in
                    // sharesToRemove.
                    for (V3Share share : mShares)
                    {
                        if (share.sharedWithUser != null)
                        {
                            for (String userId : mRemovedUserIds)
                            {
                                if (userId.equals(share.sharedWithUser.id))
                                {
                                    sharesToRemove.add(share);
                                }
                            }
                        }
                        else if (share.sharedWithTeam != null)
                        {
                            for (String teamId : mRemovedTeamIds)
                            {
                                if (teamId.equals(share.sharedWithTeam.id))
                                {
                                    sharesToRemove.add(share);
                                }
                            }
                        }
                    }

                    // mShares holds the list given to setShares, so the caller's list loses the
                    // deleted shares too.
                    mShares.removeAll(sharesToRemove);

                    // New shares are built only when a game is set; without a game, additions are
                    // dropped and only deletions run.
                    if (mGameRelation != null)
                    {
                        for (String userId : mAddedUserIds)
                        {
                            V3Share newShare = new V3Share();

                            // Each new share gets the id "-1". It is owned by the current user,
                            // points at the game and carries the breakdown flag from the
                            // arguments.
                            newShare.id = "-1";
                            newShare.user = new V3User();
                            newShare.user.id = User.currentUser.id.toString();
                            newShare.game = new V3Game();
                            newShare.game.id = mGameRelation.id;
                            newShare.sharedWithUser = new V3User();
                            newShare.sharedWithUser.id = userId;
                            newShare.isBreakdownShared = mShareBreakdown;

                            sharesToAdd.add(newShare);
                        }

                        for (String teamId : mAddedTeamIds)
                        {
                            V3Share newShare = new V3Share();

                            newShare.id = "-1";
                            newShare.user = new V3User();
                            newShare.user.id = User.currentUser.id.toString();
                            newShare.game = new V3Game();
                            newShare.game.id = mGameRelation.id;
                            newShare.sharedWithTeam = new V3Team();
                            newShare.sharedWithTeam.id = teamId;
                            newShare.isBreakdownShared = mShareBreakdown;

                            sharesToAdd.add(newShare);
                        }

                        // This event is tracked once per Done whenever a game is set, even if only
                        // removals were made.
                        Map<String, Object> params = new HashMap<String, Object>();

                        params.put("Audience", "Eldavex User");
                        params.put("Content Type", mShareBreakdown ? "Breakdown" : "Raw Film");
                        params.put("Media Type", "");
                        params.put("Film Exchange ID", "");
                        params.put("Film Exchange Name", "");

                        KOIAnalytics.getInstance().trackMap("Content Shared", params);
                    }

                    // Deletions are sent before additions. Each call is made only when it has
                    // shares to send.
                    if (!sharesToRemove.isEmpty())
                    {
                        deleteShares(sharesToRemove);
                    }

                    if (!sharesToAdd.isEmpty())
                    {
                        addShares(sharesToAdd);
                    }

                    // Dismisses right after handing the shares to the manager, without waiting for
                    // any result.
                    dismiss();
                }

                break;
            default:
                break;
        }
    }

    private void displaySelectedUsers()
    {
        // Rebuilds the selection from mShares alone and discards any earlier selected lists.
        mSelectedUserIds = new ArrayList<String>();
        mSelectedTeamIds = new ArrayList<String>();
        mSelectedUsers = new ArrayList<V3User>();
        mSelectedTeams = new ArrayList<V3Team>();

        if (mShares != null)
        {
            for (V3Share share : mShares)
            {
                if (share.sharedWithUser != null)
                {
                    mSelectedUserIds.add(share.sharedWithUser.id);
                    mSelectedUsers.add(share.sharedWithUser);
                }
                else if (share.sharedWithTeam != null)
                {
                    mSelectedTeamIds.add(share.sharedWithTeam.id);
                    mSelectedTeams.add(share.sharedWithTeam);
                }
            }
        }

        // Only users are sorted, by full name. Teams keep the order they had in mShares.
        Collections.sort(mSelectedUsers, new Comparator<V3User>()
        {
            public int compare(final V3User user1, final V3User user2)
            {
                return (user1.getFullName(false).compareTo(user2.getFullName(false)));
            }
        });

        mSelectedEntityListview.setAdapter(mSelectedUserListAdapter);
    }

    private void addShares(List<V3Share> shares)
    {
        // Created again here when onAttach has not yet run or its instance is gone.
        if (mSharingManager == null)
        {
            mSharingManager = new V3SharingManager(getActivity());
        }

        mSharingManager.addShares(shares, mGameRelation);
    }

    private void deleteShares(List<V3Share> shares)
    {
        if (mSharingManager == null)
        {
            mSharingManager = new V3SharingManager(getActivity());
        }

        mSharingManager.deleteShares(shares, mGameRelation);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count)
    {
        // Leading and trailing spaces are ignored, so "joh " searches the same text as "joh".
        String searchText = s.toString().trim();
        boolean isDifferentSearch = false;

        // Empty text swaps back to the selected list. Any text hides the empty placeholder and
        // shows the clear button.
        if (searchText.isEmpty())
        {
            mClearView.setVisibility(View.GONE);
            mSelectedUserLayout.setVisibility(View.VISIBLE);
            mSearchUserLayout.setVisibility(View.GONE);
        }
        else
        {
            mEmptyView.setVisibility(View.GONE);
            mClearView.setVisibility(View.VISIBLE);
        }

        synchronized (synchronizedObject)
        {
            // A search counts as different only when its trimmed text changed, so adding a
            // trailing space does not start a new one.
            if (mSearchString == null || !mSearchString.equals(searchText))
            {
                isDifferentSearch = true;
            }

            mSearchString = s.toString().trim();

            // Only three or more characters start a search. Example: "jo" does not, "joh" does.
            if (isDifferentSearch && !TextUtils.isEmpty(mSearchString) && mSearchString.length() > 2)
            {
                // Cancelling the previous task and timer spreads out the requests while typing. If
                // "joh" and then "john" are typed within 500 ms, only the search for "john" runs.
                if (mTimerTask != null)
                {
                    mTimerTask.cancel();
                }

                // Old results are cleared at once, so rows from the previous text are not shown
                // while the new search waits.
                mSearchedUsers = new ArrayList<UserRoleTypeahead>();
                mSearchedUserListAdapter.notifyDataSetChanged();

                if (mTimer != null)
                {
                    mTimer.cancel();
                }

                mTimer = new Timer();
                mTimerTask = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // The task runs on the timer's background thread, so view changes are
                        // posted to the UI thread.
                        getActivity().runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                mLoadingView.setVisibility(View.VISIBLE);
                                mSearchUserLayout.setVisibility(View.VISIBLE);
                                mSelectedUserLayout.setVisibility(View.GONE);
                            }
                        });

                        // Searches only coaches, assistant coaches and athletes, with role types
                        // sent as strings.
                        List<String> roles = new ArrayList<String>();

                        roles.add(String.valueOf(Role.KOIRoleType.KOIRoleTypeCoach.roleType));
                        roles.add(String.valueOf(Role.KOIRoleType.KOIRoleTypeAssistantCoach.roleType));
                        roles.add(String.valueOf(Role.KOIRoleType.KOIRoleTypeAthlete.roleType));

                        Map<String, String> options = new HashMap<String, String>();

                        // s is read when the task runs, after the delay, and this value is what
                        // the response check later compares against.
                        options.put("fullName", s.toString().trim());

                        Call<List<UserRoleTypeahead>> getUserRoleTypeaheadCall = UserRoleTypeaheadAPI.getUserRoleTypeahead(roles, options);

                        getUserRoleTypeaheadCall.enqueue(new Callback<List<UserRoleTypeahead>>()
                        {
                            @Override
                            public void onResponse(Call<List<UserRoleTypeahead>> call, final Response<List<UserRoleTypeahead>> response)
                            {
                                // The body is null when the response was not successful, and the
                                // empty-result branch handles that case.
                                List<UserRoleTypeahead> users = response.body();

                                mLoadingView.setVisibility(View.GONE);
                                mSelectedUserLayout.setVisibility(View.GONE);

                                // For an empty or missing body, the empty message is shown and the
                                // list keeps whatever it already held.
                                if (users != null && !users.isEmpty())
                                {
                                    mEmptyUsersView.setVisibility(View.GONE);

                                    synchronized (synchronizedObject)
                                    {
                                        // Only show results that belong to the current search text
                                        String requestSearchString = response.raw().request().url().queryParameter("fullName");

                                        // For the text "john sm" the request must carry the
                                        // fullName "john sm". A reply to an earlier request for
                                        // "joh" carries a different value and is dropped.
                                        if (mSearchString.equals(requestSearchString))
                                        {
                                            mSearchedUsers = users;
                                            Collections.sort(mSearchedUsers);
                                            mSearchedUserListAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                else
                                {
                                    mEmptyUsersView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onFailure(Call<List<UserRoleTypeahead>> call, Throwable t)
                            {
                                // On failure the search list is hidden and the selected list comes
                                // back.
                                mSearchUserLayout.setVisibility(View.GONE);
                                mSelectedUserLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                };

                // Runs the search once, 500 ms after the last qualifying change.
                mTimer.schedule(mTimerTask, 500);
            }
            else if (TextUtils.isEmpty(mSearchString))
            {
                // Empty text cancels any pending search and clears the results.
                if (mTimerTask != null)
                {
                    mTimerTask.cancel();
                }

                mSearchedUsers = new ArrayList<UserRoleTypeahead>();
                mSearchedUserListAdapter.notifyDataSetChanged();
            }
            else if (isDifferentSearch && mTimerTask != null)
            {
                // Text of 1 or 2 characters must not be searched by a task still pending.
                mTimerTask.cancel();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    /**
     * Adapter for the typeahead results, read straight from mSearchedUsers.
     */
    private class SearchedUserListAdapter extends BaseAdapter
    {
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;
            SearchedViewHolder holder;

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A recycled row keeps its holder in the tag, so its views are not looked up again.
            if (convertView == null)
            {
                holder = new SearchedViewHolder();
                view = inflater.inflate(R.layout.r_eldavex_sharing_searched_users, parent, false);

                holder.userFullName = (TextView) ButterKnife.findById(view, R.id.full_name);
                holder.userSchoolAndRole = (TextView) ButterKnife.findById(view, R.id.school);

                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (SearchedViewHolder) view.getTag();
            }

            UserRoleTypeahead user = getItem(position);
            // Rows that cannot be picked are drawn in the dimmer color. Passing false keeps toasts
            // from showing while rows are drawn.
            boolean isSelectable = isUserSelectable(user, false);
            int textColor = KOIResourceUtils.getColor(isSelectable ? R.color.body_text_1 : R.color.body_text_3);

            holder.userFullName.setText(user.getFullName());
            holder.userFullName.setTextColor(textColor);
            holder.userSchoolAndRole.setText(user.getSchoolAndRole());
            holder.userSchoolAndRole.setTextColor(textColor);

            return view;
        }

        @Override
        public int getCount()
        {
            // Zero before any search has returned results.
            return (mSearchedUsers != null ? mSearchedUsers.size() : 0);
        }

        @Override
        public UserRoleTypeahead getItem(int position)
        {
            return mSearchedUsers.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }
    }

    /**
     * Adapter for the selected list. It shows users and then teams, each with a delete button.
     */
    private class SelectedUserListAdapter extends BaseAdapter
    {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = null;
            SelectedViewHolder holder;

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null)
            {
                holder = new SelectedViewHolder();
                view = inflater.inflate(R.layout.r_eldavex_sharing_selected_users, parent, false);

                holder.userFullName = (TextView) ButterKnife.findById(view, R.id.full_name);
                holder.deleteButton = (ImageButton) ButterKnife.findById(view, R.id.delete);

                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (SelectedViewHolder) view.getTag();
            }

            Object object = getItem(position);

            // getItem returns a V3User for the first positions and a V3Team after them.
            if (object instanceof V3User)
            {
                final V3User user = (V3User) object;
                String userName = user.getFullName(false);

                // Debug builds append the id to the name.
                if (Config.DEBUGGABLE)
                {
                    userName += " (userId: " + user.id + ")";
                }

                holder.userFullName.setText(userName);
                // A new listener is set each time the row is bound, so a recycled row's button
                // acts on the item it now shows.
                holder.deleteButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mDoneView.setEnabled(true);

                        // Deleting a user added in this session only undoes the pending addition.
                        // Deleting a user who was already shared records the id for deletion.
                        // Example: a user added and then deleted ends up in neither mAddedUserIds
                        // nor mRemovedUserIds.
                        if (mAddedUserIds.contains(user.id))
                        {
                            mAddedUserIds.remove(user.id);
                            mSelectedUserIds.remove(user.id);
                        }
                        else
                        {
                            mRemovedUserIds.add(user.id);
                        }

                        mSelectedUsers.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
            else if (object instanceof V3Team)
            {
                final V3Team team = (V3Team) object;
                // The team row is labelled through a string resource that takes the team name.
                String teamCoachingStaffText = getString(R.string.team_coaching_staff, team.name);

                if (Config.DEBUGGABLE)
                {
                    teamCoachingStaffText += " (teamId: " + team.id + ")";
                }

                holder.userFullName.setText(teamCoachingStaffText);
                holder.deleteButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mDoneView.setEnabled(true);

                        // Follows the same rule as users: undo a pending addition, or record an
                        // existing team for deletion.
                        if (mAddedTeamIds.contains(team.id))
                        {
                            mAddedTeamIds.remove(team.id);
                            mSelectedTeamIds.remove(team.id);
                            mSelectedTeams.remove(team);
                        }
                        else
                        {
                            mRemovedTeamIds.add(team.id);
                        }

                        mSelectedTeams.remove(team);
                        notifyDataSetChanged();
                    }
                });
            }

            return view;
        }

        @Override
        public int getCount()
        {
            // The count covers both lists, matching the split in getItem.
            return (mSelectedUsers.size() + mSelectedTeams.size());
        }

        @Override
        public Object getItem(int position)
        {
            // Example: with 2 users and 1 team, position 2 maps to mSelectedTeams.get(0).
            return (position < mSelectedUsers.size() ? mSelectedUsers.get(position) : mSelectedTeams.get(position - mSelectedUsers.size()));
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports 0 as its id.
            return 0;
        }
    }

    /**
     * Holds a search row's views so recycled rows can reuse them.
     */
    private static class SearchedViewHolder
    {
        TextView userFullName;
        TextView userSchoolAndRole;
    }

    /**
     * Holds a selected row's name and delete button.
     */
    private static class SelectedViewHolder
    {
        TextView userFullName;
        ImageButton deleteButton;
    }

    /**
     * Checks the cases in order: the current user in their current team; anyone in the current
     * role's team; an athlete who is selected and not removed, or already added; a coaching staff
     * row whose team is selected and not removed, or any row whose team is being added. The last
     * two cases show their toasts only when a game is set.
     */
    private boolean isUserSelectable(UserRoleTypeahead user, boolean displayToast)
    {
        boolean isSelectable = true;
        User currentUser = User.getCurrentUser();
        boolean isUserTeamCoach = user.role.isCoachingStaff();
        // Team ids are turned into strings before lookup, because the tracking lists hold strings.
        boolean isAddingTeam = mAddedTeamIds.contains(String.valueOf(user.team.id));
        boolean isSelectedTeam = mSelectedTeamIds.contains(String.valueOf(user.team.id));
        boolean isRemovedTeam = mRemovedTeamIds.contains(String.valueOf(user.team.id));

        // Matches the current user only within the team of their current role. The same user
        // listed under another team falls through to the later checks.
        if (currentUser.id.equals(user.user.id) && currentUser.currentRole.teamId.equals(user.team.id))
        {
            isSelectable = false;

            if (displayToast)
            {
                KOIToastUtils.toast(getActivity(), R.string.cannot_share_with_yourself);
            }
        }
        else if (currentUser.currentRole.teamId.equals(user.team.id))
        {
            isSelectable = false;

            if (user.role.isCoachingStaff())
            {
                if (displayToast)
                {
                    KOIToastUtils.toast(getActivity(), R.string.games_automatically_shared_with_coaching_staff);
                }
            }
            else if (user.role.isAthlete())
            {
                if (displayToast)
                {
                    KOIToastUtils.toast(getActivity(), R.string.games_automatically_shared_with_team_players);
                }
            }
        }
        else if (user.role.isAthlete() &&
                ((mSelectedUserIds.contains(String.valueOf(user.user.id)) && !mRemovedUserIds.contains(String.valueOf(user.user.id))) ||
                        mAddedUserIds.contains(String.valueOf(user.user.id))))
        {
            isSelectable = false;

            if (mGameRelation != null && displayToast)
            {
                KOIToastUtils.toast(getActivity(), R.string.game_already_shared_with_user);
            }
        }
        else if ((isUserTeamCoach && isSelectedTeam && !isRemovedTeam) || isAddingTeam)
        {
            isSelectable = false;

            if (mGameRelation != null && displayToast)
            {
                KOIToastUtils.toast(getActivity(), R.string.game_already_shared_with_coaching_staff);
            }
        }

        return isSelectable;
    }

    @Override
    public void onDestroy()
    {
        // Stops any pending search, so its task cannot run after the fragment is destroyed.
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }

        super.onDestroy();
    }

    @Override
    public void dismiss()
    {
        // Also stops a pending search when the dialog is closed.
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }

        super.dismiss();
    }
}
