/*
 * Shows a full-screen search dialog where the user types a team name. It finds matching teams and
 * then their schools on the server, and hands the result back to the host activity: either the
 * chosen team, or a request to create a new team with the typed name. Each text change clears the
 * old results. For new trimmed text longer than two characters, it restarts a 500 ms timer whose
 * task calls TeamsAPI, then SchoolAPI for those teams. Results land in mTeams and mSchools, which
 * the adapter reads directly, and the last list row is always the entry for creating a new team.
 * mSearchString, kept under synchronizedObject, lets a team answer for outdated text be dropped.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldavex.coach.R;
import com.eldavex.network.apis.SchoolAPI;
import com.eldavex.network.apis.TeamsAPI;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.School;
import com.eldavex.network.models.Team;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own TextWatcher on the search field, and only onTextChanged does any work.
 */
public class CanonicalTeamSearchFragment extends DialogFragment implements TextWatcher {

    @Bind(R.id.search_school_team_layout)
    public RelativeLayout mSearchSchoolTeamLayout;

    @Bind(R.id.search_loading)
    public ProgressBar mLoadingView;

    @Bind(R.id.search_user)
    public EditText mSearchView;

    @Bind(R.id.search_clear)
    public ImageButton mClearView;

    @Bind(R.id.searched_school_team_listview)
    public ListView mSearchedSchoolTeamListView;

    @Bind(R.id.message_view)
    public View mMessageView;

    /**
     * Holds the last trimmed search text. New text is compared with it to decide whether to
     * search, and a returning query is compared with it to drop outdated answers.
     */
    private String mSearchString = null;
    private SearchedTeamSchoolListAdapter mSearchedTeamSchoolListAdapter;
    /**
     * Holds the teams of the latest search, or null while none are loaded; list row i shows team
     * i.
     */
    private List<Team> mTeams;
    /**
     * Maps school id to school for the current teams; it is filled only after the team answer and
     * is null until then.
     */
    private SparseArray<School> mSchools;
    /**
     * The timer and task always belong to the latest scheduled search, since each new search
     * cancels both before creating fresh ones.
     */
    private Timer timer;
    private TimerTask timerTask;
    private final Object synchronizedObject = new Object();
    private OnTeamSelectionListener teamSelectionListener;

    /**
     * onTeamSelected gets the team plus a school name and description, both null when no school
     * was found for it. onTeamCreated gets the trimmed search text.
     */
    public interface OnTeamSelectionListener {
        void onTeamSelected(Team team, String schoolName, String teamDesc);
        void onTeamCreated(String teamName);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnTeamSelectionListener, or this cast throws
        // ClassCastException.
        teamSelectionListener = (OnTeamSelectionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.f_canonical_team_search, container, false);
        ButterKnife.bind(this, root);

        // hide the title bar
        getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
        // The window resizes for the soft keyboard, so the list shrinks instead of hiding behind
        // it.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mSearchedTeamSchoolListAdapter = new SearchedTeamSchoolListAdapter();
        mSearchedSchoolTeamListView.setAdapter(mSearchedTeamSchoolListAdapter);

        mSearchedSchoolTeamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter count is the number of teams plus one, so the last position is the
                // create entry; with no teams, position 0 is that entry.
                if (position == mSearchedTeamSchoolListAdapter.getCount() - 1) {
                    teamSelectionListener.onTeamCreated(mSearchView.getText().toString().trim());
                } else {
                    // getView stored these tags on the row; they are null when the row's team had
                    // no loaded school.
                    String school = (String) view.getTag(R.id.canonical_school);
                    String desc = (String) view.getTag(R.id.canonical_team_desc);
                    teamSelectionListener.onTeamSelected(mTeams.get(position), school, desc);
                }

                // The dialog closes after either callback, so every row tap ends the search.
                dismiss();
            }
        });
        mSearchView.addTextChangedListener(this);

        mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which clears the results and shows the
                // message view.
                mSearchView.setText("");
                v.setVisibility(View.GONE);
                mSearchSchoolTeamLayout.setVisibility(View.GONE);
            }
        });

        // Forces the soft keyboard open as soon as the dialog is built, so the user can type right
        // away.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        return root;
    }

    @Override
    public void onResume() {
        // On every resume the window attributes are stretched to match the parent in both
        // directions, making the dialog fill the screen.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        super.onResume();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        String searchStr = s.toString().trim();

        // Results are dropped at once on any change, so until a new answer arrives the adapter
        // shows only the create row.
        mSchools = null;
        mTeams = null;
        mSearchedSchoolTeamListView.setVisibility(View.GONE);

        if (searchStr.isEmpty()) {
            mClearView.setVisibility(View.GONE);
            mSearchSchoolTeamLayout.setVisibility(View.GONE);
            mMessageView.setVisibility(View.VISIBLE);
        } else {
            mMessageView.setVisibility(View.GONE);
            mClearView.setVisibility(View.VISIBLE);
        }

        boolean newSearchString = false;

        synchronized (synchronizedObject) {

            // Text counts as new when nothing was searched yet or the trimmed text differs. For
            // example, adding a trailing space to 'abc' does not start a search.
            if ( mSearchString == null || (! mSearchString.equals(searchStr))){
                newSearchString = true;
            }
            mSearchString = s.toString().trim();

            // A search is scheduled only for new text of three or more characters: 'abc' schedules
            // one, while 'ab' does not.
            if (newSearchString && !TextUtils.isEmpty(mSearchString) && mSearchString.length() > 2) {
                // The previous task and timer are cancelled before new ones are made, so only the
                // latest text reaches the server after the 500 ms pause. A request already sent is
                // not stopped, which is why onResponse compares its query.
                if (timerTask != null) {
                    timerTask.cancel();
                }
                mSearchedTeamSchoolListAdapter.notifyDataSetChanged();
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {

                        // This runs on the Timer thread; if the fragment has left its activity by
                        // then, it does nothing.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // The view changes are posted with runOnUiThread because this code runs
                        // off the main thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                mLoadingView.setVisibility(View.VISIBLE);
                                mSearchSchoolTeamLayout.setVisibility(View.VISIBLE);
                                mSearchedSchoolTeamListView.setVisibility(View.GONE);
                            }
                        });

                        List<String> roleFilters = new ArrayList<>();
                        roleFilters.add(String.valueOf(Role.KOIRoleType.KOIRoleTypeCoach.roleType));
                        roleFilters.add(String.valueOf(Role.KOIRoleType.KOIRoleTypeAssistantCoach.roleType));
                        roleFilters.add(String.valueOf(Role.KOIRoleType.KOIRoleTypeAthlete.roleType));

                        HashMap<String, String> options = new HashMap<>();
                        // The request is scoped to the current user's current role team as
                        // conferenceTeamId, with the typed text as opponentTeamName.
                        options.put("conferenceTeamId", String.valueOf(User.getCurrentUser().currentRole.teamId));
                        final String query = s.toString().trim();
                        options.put("opponentTeamName", query);

                        TeamsAPI.v2Query(options).enqueue(new Callback<List<Team>>() {
                            @Override
                            public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {

                                // An answer for outdated text is ignored. For example, a request
                                // for 'abc' that returns after the text became 'abcd' changes
                                // nothing.
                                if (!query.equals(mSearchString)) {
                                    return;
                                }
                                // When Retrofit gets an unsuccessful status, body() is null, so
                                // this takes the empty branch and shows only the create row.
                                mTeams = response.body();

                                if (mTeams != null && !mTeams.isEmpty()) {
                                    // Collects one schoolId per team, which may be null or
                                    // repeated, so loadSchools can fetch all the schools in one
                                    // call.
                                    Integer[] schoolIds = new Integer[mTeams.size()];

                                    for (int i = 0; i < mTeams.size(); i++) {
                                        schoolIds[i] = mTeams.get(i).schoolId;
                                    }
                                    loadSchools(schoolIds);

                                } else {
                                    // With no teams, the list is shown with just the create row.
                                    updateList();
                                    mLoadingView.setVisibility(View.GONE);
                                    mSearchedSchoolTeamListView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onFailure(Call<List<Team>> call, Throwable t) {
                                // On a network failure the whole result area is hidden and the
                                // spinner stops.
                                mSearchSchoolTeamLayout.setVisibility(View.GONE);
                                mLoadingView.setVisibility(View.GONE);
                                mSearchedSchoolTeamListView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                };
                timer.schedule(timerTask, 500);
            } else if (newSearchString || TextUtils.isEmpty(mSearchString)) {
                if (timerTask != null) {
                    timerTask.cancel();
                }
                // A query still in flight is dropped on its return, so its spinner goes now.
                mLoadingView.setVisibility(View.GONE);
                mSearchedTeamSchoolListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Second step of a search: it fetches the schools of the found teams, fills mSchools keyed by
     * school id, and then shows the list.
     */
    private void loadSchools(Integer[] schoolIds) {

        SchoolAPI.query(schoolIds).enqueue(new Callback<List<School>>(){
            @Override
            public void onResponse(Call<List<School>> call, Response<List<School>> response) {
                List<School> result = response.body();
                mSchools = new SparseArray<>();
                // A null body gives an empty map, so every row falls back to showing just the team
                // name.
                for (School school : result != null ? result : new ArrayList<School>()) {
                    mSchools.put(school.id, school);
                }
                updateList();
                mSearchSchoolTeamLayout.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                mSearchedSchoolTeamListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<List<School>> call, Throwable t) {
                // On failure a toast is shown and the teams are listed without their schools.
                t.printStackTrace();
                KOIToastUtils.toast(getActivity(), KOIResourceUtils.getString(R.string.error_failed_to_load_schools));
                updateList();
                mLoadingView.setVisibility(View.GONE);
                mSearchedSchoolTeamListView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The adapter reads mTeams and mSchools directly, so a change notice is all it needs.
     */
    private void updateList() {
        mSearchedTeamSchoolListAdapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Holds a row's two text views in the row's plain tag, so reused rows skip findById.
     */
    private static class SearchedViewHolder {
        TextView school;
        TextView team;
    }

    /**
     * Rows come straight from mTeams, plus one final row offering to create a team named after the
     * search text.
     */
    private class SearchedTeamSchoolListAdapter extends BaseAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView;

            // Use convertView if it is available
            // If not, create a view and a SearchedViewHolder
            if (convertView == null) {
                // no cell to reuse, create a cell and view holder
                SearchedViewHolder holder = new SearchedViewHolder();
                rowView = inflater.inflate(R.layout.r_canonical_school_team, parent, false);
                holder.school = (TextView) ButterKnife.findById(rowView, R.id.school);
                holder.team = (TextView) ButterKnife.findById(rowView, R.id.team);
                rowView.setTag(holder);
            } else {
                // cell can be reused, grab the view holder from the tag
                rowView = convertView;
            }
            // The holder sits in the plain tag; the keyed tags set below are separate and leave it
            // in place.
            SearchedViewHolder viewHolder = (SearchedViewHolder) rowView.getTag();

            // The last row shows the canonical_new_team string filled with the trimmed search
            // text, and hides the second line.
            if (position == getCount() - 1) {
                viewHolder.school.setText(getString(R.string.canonical_new_team, mSearchView.getText().toString().trim()));
                viewHolder.team.setVisibility(View.GONE);
            } else {

                // Some teams have no school, so check for it
                Team team = getItem(position);
                // Both a schoolId and loaded schools are needed; otherwise the row is drawn
                // without a school.
                School school = (team.schoolId != null && mSchools != null) ? mSchools.get(team.schoolId) : null;
                if (school != null) {
                    viewHolder.school.setText(school.name);

                    // Example: team 'Tigers' with city 'Springfield' and region 'IL' gives 'Tigers
                    // - Springfield, IL'.
                    String desc = team.name + " - " + school.address.city + ", " + school.address.regionCode;
                    viewHolder.team.setText(desc);
                    viewHolder.team.setVisibility(View.VISIBLE);

                    rowView.setTag(R.id.canonical_school, school.name);
                    rowView.setTag(R.id.canonical_team_desc, desc);
                } else {
                    viewHolder.school.setText(team.name);
                    // The tags are reset because this row view may be reused from a row that had a
                    // school.
                    rowView.setTag(R.id.canonical_school, null);
                    rowView.setTag(R.id.canonical_team_desc, null);
                    // INVISIBLE keeps the second line's space, unlike GONE on the create row.
                    viewHolder.team.setVisibility(View.INVISIBLE);
                }
            }

            return rowView;
        }

        @Override
        public int getCount() {
            // There is one row even before any search, so the create entry is always offered.
            if (mTeams == null) {
                return 1;
            } else {
                return mTeams.size() + 1;
            }
        }

        @Override
        public Team getItem(int position) {
            // This is valid only below mTeams.size(); the click handler and getView never ask for
            // the last position.
            return mTeams.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click handler works by position instead.
            return 0;
        }
    }
}
