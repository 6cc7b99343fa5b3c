/*
 * Lists a game's plays in an expandable list, one group per play, with the play's events as
 * children and an optional trailing row of custom tags. preparePlaylist sets the game and play
 * manager, and loadPlays fetches plays through PlaysAPI, either all of them or through a
 * BuildableFilter. The plays pass through PlayManager and reach the inner adapter via updateList.
 * mPlays holds the full list, mFilteredPlays the last filter result, and mPlaysToDisplay whichever
 * is shown; a non-null mArenaEvents switches the list into shot-chart mode, where only plays with
 * visible arena events appear. Tagging runs from addCustomTags through the dialog result in
 * onActivityResult, optional tag creation, prepareCustomTagApi and addCustomTagsToSelectedPlays,
 * which saves the plays and refreshes or reloads the list.
 */
package com.eldavex.coach.pages;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.dpizarro.autolabel.library.AutoLabelUISettings;
import com.eldavex.coach.R;
import com.eldavex.managers.PlayManager;
import com.eldavex.managers.SharingManager;
import com.eldavex.network.apis.CustomTagsAPI;
import com.eldavex.network.apis.PlaysAPI;
import com.eldavex.network.models.ArenaEvent;
import com.eldavex.network.models.BuildableFilter;
import com.eldavex.network.models.CustomTag;
import com.eldavex.network.models.Event;
import com.eldavex.network.models.Game;
import com.eldavex.network.models.Play;
import com.eldavex.network.models.Shares;
import com.eldavex.network.models.Sport;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIDateUtils;
import com.eldavex.utils.KOIGeneralConstants;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;
import com.eldavex.utils.internal.Permissioned;
import com.eldavex.utils.internal.PermissionsCache;
import com.eldavex.widgets.AnimatedExpandableListView;
import com.eldavex.widgets.ColoredSnackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for the Film page, listing the plays of a game.
 */
public class FilmFragment extends AbsBasePlayFragment implements SharingManager.FilmExchangeSharingListener {

    /**
     * Implemented by the host activity. In shot-chart mode the filter's delete button calls it, so
     * the activity can clear its own filter instead of this fragment reloading plays.
     */
    public interface ShotChartFilterResetListener {
        void onShotChartFilterReset();
    }


    /**
     * Request code given to setTargetFragment for the custom tag dialog. onActivityResult ignores
     * results that carry any other code.
     */
    public static final int REQUEST_CODE = 100;

    /**
     * Intent extra keys read in onActivityResult: the chosen tags as a parcelable list, names of
     * tags still to be created, and whether an empty choice is accepted.
     */
    public static final String EXTRA_SELECTED_TAGS = "selected_tags";
    public static final String EXTRA_NEW_CUSTOM_TAGS = "new_custom_tags";
    public static final String EXTRA_ALLOW_EMPTY_TAGS = "allow_empty_tags";

    private static final String TAG = KOILogUtils.makeLogTag(FilmFragment.class);

    /**
     * Duration in milliseconds of the fade from the shot-chart selected color back to light gray.
     */
    private static final int COLOR_CHANGE_DURATION = 750;

    private SwipeRefreshLayout mRefreshingView;
    private PlayEventExpandableListAdapter mAdapter;
    private View mVeilView;
    private RelativeLayout mSelectedFilterView;

    /**
     * mFilteredPlays is null whenever no filter result applies. mPlaysToDisplay points at
     * whichever of mPlays or mFilteredPlays is currently bound, and share and the select-all logic
     * read it.
     */
    private List<Play> mFilteredPlays;
    private List<Play> mPlaysToDisplay;

    /**
     * Filter passed to the last loadPlays call, or null for the unfiltered list. It is kept so a
     * tag change can repeat the same filtered request.
     */
    private BuildableFilter mFilterTag;

    /**
     * Arena events keyed by play id. When non-null the list is in shot-chart mode, which changes
     * group click handling, child row rendering and which plays are listed.
     */
    private Map<Integer, Set<ArenaEvent>> mArenaEvents;

    private Game mGame;
    private String mFilterDesc;
    /**
     * Event id chosen through selectShotChartPlayEvent. A child row whose event id matches gets
     * the animated highlight each time it is bound.
     */
    private int selectedEventId;

    /**
     * True when the tag dialog was opened without a preselection, so chosen tags are appended to
     * each play's tags. False means the chosen list replaces the tags of the play whose label was
     * tapped.
     */
    private boolean addCustomTags;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        mRefreshingView = ButterKnife.findById(root, R.id.progress_refreshing);
        // The swipe layout is disabled for gestures and serves only as a progress spinner through
        // setRefreshing.
        mRefreshingView.setEnabled(false);

        mVeilView = ButterKnife.findById(root, R.id.f_veil);

        mSelectedFilterView = ButterKnife.findById(mListHeaderView, R.id.selected_filter);
        ButterKnife.findById(mSelectedFilterView, R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In video mode, clearing the filter calls loadPlays(null), which rebinds the
                // cached mPlays without a network call once they are loaded. In shot-chart mode
                // the reset goes to the activity, and only if it implements the listener.
                if (mArenaEvents == null) {
                    loadPlays(null);
                } else {
                    if (mActivity instanceof ShotChartFilterResetListener) {
                        ((ShotChartFilterResetListener) mActivity).onShotChartFilterReset();
                    }
                }
            }
        });

        return root;
    }

    @Override
    protected int getContentViewRes() {
        return R.layout.f_film;
    }

    @Override
    protected int getHeaderViewRes() {
        return R.layout.r_film_header;
    }

    /**
     * Must run before any loading, because loadPlays, setHeader and the adapter all read mGame and
     * mPlayManager. Any exception, such as from a null manager, shows a generic error and finishes
     * the activity if the fragment is still attached.
     */
    public void preparePlaylist(PlayManager playManager) {
        try {
            mGame = playManager.getGame();
            mPlayManager = playManager;

            loadPlays(null);
        } catch (Exception e) {
            KOIUtils.printStackTrace(e);
            KOIToastUtils.toast(mActivity, R.string.unknown_error);

            if (isAdded()) {
                mActivity.finish();
            }
        }
    }

    /**
     * The filter is stored first so a later tag change can repeat this request. A null filter
     * either rebinds cached plays or fetches up to 1000 plays by game id. A non-null filter is
     * stamped with the game id and sent as a one-element filter list with the same count.
     */
    private void loadPlays(BuildableFilter filter) {

        mFilterTag = filter;

        // The spinner and veil show only after the list exists. toggleFilterView, reached through
        // updateList, or onPlaysLoadFailed hides them again.
        if (isListInitialized) {
            // Start loading data
            mRefreshingView.setRefreshing(true);
            mVeilView.setVisibility(View.VISIBLE);
        }

        if (filter == null) {

            if (mPlays != null) {
                updateList(false);

            } else {
                HashMap<String, String> options = new HashMap<>();
                options.put("gameId", String.valueOf(mGame.id));
                options.put("count", "1000");

                PlaysAPI.get(options).enqueue(new Callback<List<Play>>() {
                    @Override
                    public void onResponse(Call<List<Play>> call, Response<List<Play>> response) {

                        List<Play> plays = response.body();

                        if (plays != null) {
                            for (Play play : plays) {
                                // Every fetched play's cached permission is discarded, even if the
                                // fragment has since been detached, so later permission checks
                                // recompute it.
                                PermissionsCache.getPermissionCache().discardPermission(play);
                            }
                        }

                        // The response can arrive after the fragment is detached, when mActivity
                        // and the views must not be touched, so all UI work sits behind this
                        // check.
                        if (isAdded()) {

                            if (plays != null && !plays.isEmpty()) {

                                mPlays = mPlayManager.getProcessedPlays(plays);
                                mPlayManager.addPlays(mPlays);

                                // A fresh index map, which setVideoData fills with 1-based
                                // positions from the unfiltered list only.
                                mPlayIndexMap = new SparseArray<>();

                                mFilteredPlays = null;
                                // initList runs once, before the first updateList, and
                                // isListInitialized is set at the end of that first updateList.
                                if (!isListInitialized) {
                                    initList();
                                }

                                updateList(false);

                            } else {
                                // A null or empty body keeps whatever list was shown before and
                                // only shows an alert.
                                Snackbar snackbar = Snackbar
                                        .make(mActivity.findViewById(android.R.id.content),
                                                R.string.no_plays_available, Snackbar.LENGTH_SHORT);
                                ColoredSnackbar.alert(snackbar).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Play>> call, Throwable t) {
                        t.printStackTrace();
                        onPlaysLoadFailed();
                    }
                });
            }

        } else {
            filter.gameId = mGame.id;
            List<BuildableFilter> filters = new ArrayList<>();
            filters.add(filter);

            HashMap<String, String> options = new HashMap<>();
            options.put("count", "1000");

            PlaysAPI.get(filters, options).enqueue(new Callback<List<Play>>() {
                @Override
                public void onResponse(Call<List<Play>> call, Response<List<Play>> response) {
                    List<Play> plays = response.body();

                    if (isAdded()) {
                        if (plays != null && !plays.isEmpty()) {
                            mFilteredPlays = mPlayManager.getProcessedPlays(plays);
                            mPlayManager.addPlays(mFilteredPlays);
                        } else {
                            // On an empty result mFilteredPlays becomes null, but updateList(true)
                            // still runs. The list then shows no plays while the filter header
                            // stays visible.
                            mFilteredPlays = null;

                            Snackbar snackbar = Snackbar
                                    .make(mActivity.findViewById(android.R.id.content),
                                            R.string.no_plays_available, Snackbar.LENGTH_SHORT);
                            ColoredSnackbar.alert(snackbar).show();
                        }

                        updateList(true);
                    }
                }

                @Override
                public void onFailure(Call<List<Play>> call, Throwable t) {
                    t.printStackTrace();
                    onPlaysLoadFailed();
                }
            });
        }
    }

    /**
     * Switches between video and shot-chart mode over the full mPlays and does nothing before the
     * adapter exists. Shot-chart items are derived from the adapter's itemsForVideo, so the video
     * list must have been built first; any previous filter result is dropped.
     */
    public void updatePlaylist(Map<Integer, Set<ArenaEvent>> arenaEvents, String filterText) {
        if (mAdapter != null) {
            mArenaEvents = arenaEvents;
            mPlaysToDisplay = mPlays;
            mFilteredPlays = null;

            mAdapter.setFiltered(false);

            // An empty or null filterText hides the filter header.
            if (!TextUtils.isEmpty(filterText)) {
                TextView filterView = ButterKnife.findById(mSelectedFilterView, R.id.filter);
                filterView.setText(filterText);
                mSelectedFilterView.setVisibility(View.VISIBLE);
            } else {
                mSelectedFilterView.setVisibility(View.GONE);
            }

            if (arenaEvents == null) {
                mAdapter.setVideoData();

            } else {
                mAdapter.setShotChartData();
            }
            mAdapter.notifyDataSetChanged();

            // Collapses the open group and scrolls to the top. openPlayIndex keeps its old value,
            // so a later collapse call targets that same position.
            mListView.collapseGroup(openPlayIndex);
            mListView.setSelection(0);
        }
    }

    /**
     * Opens the tag dialog with all of the manager's tags and the preselection. Both casts require
     * ArrayList instances. A null preselection, used for bulk tagging, switches the later update
     * to append mode through the addCustomTags field.
     */
    @Override
    protected void addCustomTags(final List<CustomTag> selectedCustomTags) {

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("all_tags", (ArrayList<CustomTag>) mPlayManager.getCustomTags());
        bundle.putParcelableArrayList("preselected_tags", (ArrayList<CustomTag>) selectedCustomTags);

        addCustomTags = (selectedCustomTags == null);

        FragmentManager fm = getFragmentManager();
        CustomTagFragment dialogFragment = new CustomTagFragment();
        dialogFragment.setTargetFragment(this, REQUEST_CODE);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(fm, "CustomTagFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 means the dialog confirmed a choice. Any other result leaves tags and
        // selection untouched.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == 1) {
                final List<CustomTag> selectedTags = data.getParcelableArrayListExtra(EXTRA_SELECTED_TAGS);
                final List<String> newCustomTagStrings = data.getStringArrayListExtra(EXTRA_NEW_CUSTOM_TAGS);
                final boolean allowEmptyTags = (data.getBooleanExtra(EXTRA_ALLOW_EMPTY_TAGS, false));

                // Request to create new tags if needed
                if (newCustomTagStrings != null && newCustomTagStrings.size() > 0) {
                    List<CustomTag> newCustomTags = new ArrayList<>();
                    for (String tag : newCustomTagStrings) {
                        newCustomTags.add(new CustomTag(null, tag, mGame.uploaderTeamId, true));
                    }

                    CustomTagsAPI.createOrUpdate(newCustomTags).enqueue(new Callback<List<CustomTag>>() {
                        @Override
                        public void onResponse(Call<List<CustomTag>> call, Response<List<CustomTag>> response) {
                            List<CustomTag> customTags = response.body();

                            if (customTags == null) {
                                Snackbar snackbar = Snackbar
                                        .make(mActivity.findViewById(android.R.id.content),
                                                R.string.custom_tags_fail_to_create, Snackbar.LENGTH_SHORT);
                                ColoredSnackbar.alert(snackbar).show();
                                return;
                            }

                            // The list read from the intent is extended in place here.
                            selectedTags.addAll(customTags);
                            mPlayManager.addCustomTags(customTags);

                            prepareCustomTagApi(selectedTags, allowEmptyTags);
                        }

                        @Override
                        public void onFailure(Call<List<CustomTag>> call, Throwable t) {
                            t.printStackTrace();

                            Snackbar snackbar = Snackbar
                                    .make(mActivity.findViewById(android.R.id.content),
                                            R.string.custom_tags_fail_to_create, Snackbar.LENGTH_SHORT);
                            ColoredSnackbar.alert(snackbar).show();
                        }
                    });
                    // Or call API with selected tags
                } else {
                    prepareCustomTagApi(selectedTags, allowEmptyTags);
                }
            }
        }
    }

    /**
     * Runs only when there is a non-empty selection, or an empty one with allowEmptyTags, which
     * clears tags. For example, with allowEmptyTags false and no tags chosen, nothing happens.
     * Target plays are the mPlays entries whose id is in mSelectedPlays.
     */
    private void prepareCustomTagApi(List<CustomTag> selectedTags, boolean allowEmptyTags) {

        if (selectedTags != null &&
                ((allowEmptyTags && selectedTags.size() == 0)
                        || selectedTags.size() > 0)) {
            List<Integer> selectedTagIds = new ArrayList<>();
            for (CustomTag tag : selectedTags) {
                selectedTagIds.add(tag.id);
            }

            List<Play> selectedPlays = new ArrayList<>();
            for (Play play : mPlays) {
                if (mSelectedPlays.contains(play.id)) {
                    selectedPlays.add(play);
                }
            }

            addCustomTagsToSelectedPlays(selectedTagIds, selectedPlays, allowEmptyTags);
        }
    }

    /**
     * The local play objects are updated before the request so it carries the new ids, and
     * bulkSelect(false, ...) runs before the response. An empty play list sends no request.
     */
    private void addCustomTagsToSelectedPlays(final List<Integer> customTagIds,
                                              List<Play> plays,
                                              final boolean allowEmptyTags) {
        if (plays.size() > 0) {
            for (Play play : plays) {
                // Append mode merges the ids into each play. Replace mode assigns the same list
                // instance to every play.
                if (addCustomTags) {
                    play.addCustomTagIds(customTagIds);
                } else {
                    play.customTagIds = customTagIds;
                }
            }
            bulkSelect(false, BulkSelectType.CUSTOM_TAG);

            PlaysAPI.createOrUpdate(plays).enqueue(new Callback<List<Play>>() {
                @Override
                public void onResponse(Call<List<Play>> call, Response<List<Play>> response) {

                    // Repeats the update on the displayed list. Filtered results are separate
                    // objects from mPlays, so without this the list would show old tags.
                    List<Play> playsToUpdate = (mFilteredPlays == null)
                            ? mPlays : mFilteredPlays;
                    for (Play play : playsToUpdate) {
                        if (mSelectedPlays.contains(play.id)) {
                            if (addCustomTags) {
                                play.addCustomTagIds(customTagIds);
                            } else {
                                play.customTagIds = customTagIds;
                            }
                        }
                    }

                    // When a tag filter is active and the new tags no longer include it, the plays
                    // no longer match, so the filtered list is fetched again. For example,
                    // filtering on tag 7 and then setting tags [3] with allowEmptyTags gives a
                    // list without 7, which triggers a reload. Otherwise the items are rebuilt in
                    // place, with shot-chart items derived again from the rebuilt video items.
                    Integer filterTagId = (mFilterTag != null && mFilterTag.customTagId != null)
                            ? mFilterTag.customTagId : null;

                    // - reload when the filtering tag is no longer among the applied tags
                    if (allowEmptyTags && filterTagId != null && !customTagIds.contains(filterTagId)) {
                        loadPlays(mFilterTag);

                        // - or simply refresh the list
                    } else {
                        mAdapter.setVideoData();
                        if (mArenaEvents != null) {
                            mAdapter.setShotChartData();
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    Snackbar snackbar = Snackbar
                            .make(mActivity.findViewById(android.R.id.content),
                                    R.string.custom_tags_success, Snackbar.LENGTH_SHORT);
                    ColoredSnackbar.confirm(snackbar).show();

                    // On success the selected play ids are cleared once the list and snackbar are
                    // handled.
                    mSelectedPlays.clear();
                }

                @Override
                public void onFailure(Call<List<Play>> call, Throwable t) {
                    Snackbar snackbar = Snackbar
                            .make(mActivity.findViewById(android.R.id.content),
                                    R.string.custom_tags_fail_to_apply, Snackbar.LENGTH_SHORT);
                    ColoredSnackbar.alert(snackbar).show();
                }
            });
        }
    }

    /**
     * Resets both indices, chooses the list by isFiltered, rebinds the adapter and installs a
     * group click listener whose behavior depends on the mode. The host is then told which plays
     * are shown.
     */
    private void updateList(boolean isFiltered) {

        currentPlayIndex = -1;
        openPlayIndex = -1;

        mPlaysToDisplay = isFiltered ? mFilteredPlays : mPlays;

        if (isFiltered) {
            TextView filterView = ButterKnife.findById(mSelectedFilterView, R.id.filter);
            filterView.setText(mFilterDesc);
            mSelectedFilterView.setVisibility(View.VISIBLE);
        }

        if (mAdapter == null) {
            mAdapter = new PlayEventExpandableListAdapter(mActivity);
        }
        mAdapter.setFiltered(isFiltered);
        mAdapter.setVideoData();
        mListView.setAdapter(mAdapter);

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                KOILogUtils.LOGD(TAG, "onGroupClick() at " + groupPosition);
                // The offset of one skips the header row, which occupies list position 0.
                mListView.smoothScrollToPositionFromTop(groupPosition + 1);

                int playId = mAdapter.getGroup(groupPosition).playId;

                if (mArenaEvents == null) {
                    if (currentPlayIndex != groupPosition) {
                        mListView.collapseGroup(openPlayIndex);

                        currentPlayIndex = groupPosition;
                        mCallbacks.onPlayEventSelected(groupPosition, playId, -1);
                    }

                } else {
                    if (openPlayIndex != groupPosition) {
                        mListView.collapseGroup(openPlayIndex);

                        openPlayIndex = groupPosition;
                        currentPlayIndex = groupPosition;

                        mListView.expandGroupWithAnimation(groupPosition);
                    }
                }
                return true;
            }
        });

        // Hides all loading indicators and sets the filter header's visibility, so an unfiltered
        // rebind hides the header.
        toggleFilterView(isFiltered);

        // The reload animation plays only on the first bind.
        if (!isListInitialized) {
            animateReload();
            isListInitialized = true;
        }
        mCallbacks.onInitialized(mPlaysToDisplay);
    }

    /**
     * getListIndex returns a 1-based position in the shot-chart list, or -1 outside shot-chart
     * mode or for an unlisted play. The first 50 ms delay lets the collapse settle before
     * scrolling, and the second refreshes the rows before expanding. For example, the third listed
     * play gives index 3, so setSelection(3) lands on it below the header and group 2 is expanded.
     */
    public void selectShotChartPlayEvent(int playId, final int eventId) {
        final int index = mAdapter.getListIndex(playId);
        // Stored before expanding so getRealChildView highlights the matching event row when it
        // binds.
        selectedEventId = eventId;

        if (index != -1) {
            mListView.collapseGroup(openPlayIndex);

            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentPlayIndex = index - 1;
                    mListView.setSelection(index);

                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // refresh the views before expanding the selected group
                            mListView.invalidateViews();
                            mListView.expandGroupWithAnimation(currentPlayIndex);
                            openPlayIndex = currentPlayIndex;
                        }
                    }, 50);
                }
            }, 50);
        }
    }

    @Override
    protected void setHeader() {
        TextView date = ButterKnife.findById(mListHeaderView, R.id.date);
        TextView awayTeam = ButterKnife.findById(mListHeaderView, R.id.away_team);
        TextView awayTeamScore = ButterKnife.findById(mListHeaderView, R.id.away_team_score);
        View awayTeamColor = ButterKnife.findById(mListHeaderView, R.id.away_team_color);
        TextView homeTeam = ButterKnife.findById(mListHeaderView, R.id.home_team);
        TextView homeTeamScore = ButterKnife.findById(mListHeaderView, R.id.home_team_score);
        View homeTeamColor = ButterKnife.findById(mListHeaderView, R.id.home_team_color);

        date.setText(getString(R.string.played_on, KOIDateUtils.convertDate(mGame.datePlayed)));

        String teamName;
        String opposingTeamName;
        Integer teamScore;
        Integer opposingTeamScore;
        Integer homeScore;
        Integer awayScore;
        String homeTeamName;
        String awayTeamName;
        int awayTeamColorInt;
        int homeTeamColorInt;

        String[] locationArray = getResources().getStringArray(R.array.game_location);

        teamName = (mGame.teamId != null)
                ? mGame.getTeamNameWithScore(false) : locationArray[0];
        opposingTeamName = (mGame.opposingTeamId != null)
                ? mGame.getOpponentTeamNameWithScore(false) : locationArray[1];

        teamScore = mGame.displayTeamScore(false);
        opposingTeamScore = mGame.displayTeamScore(true);

        // The team counts as home in a home game, and also in an away scouting or scrimmage game.
        // In other away games the opponent is home.
        Integer homeTeamId = null;
        if (mGame.isHomeGame) {
            homeTeamId = mGame.teamId;
        } else if (!mGame.isHomeGame) {
            if (mGame.gameType == Game.KOIGameType.KOIGameTypeScouting.ordinal()
                    || mGame.gameType == Game.KOIGameType.KOIGameTypeScrimmage.ordinal()) {
                homeTeamId = mGame.teamId;
            } else {
                homeTeamId = mGame.opposingTeamId;
            }
        }

        // For example, with teamId 5 in an away league game, homeTeamId is the opponent's id, so
        // the names and scores swap and the team appears on the away side. A null teamId keeps the
        // team on the home side.
        if (mGame.teamId == null || mGame.teamId.equals(homeTeamId)) {
            homeScore = teamScore;
            awayScore = opposingTeamScore;
            homeTeamName = teamName;
            awayTeamName = opposingTeamName;
        } else {
            homeScore = opposingTeamScore;
            awayScore = teamScore;
            homeTeamName = opposingTeamName;
            awayTeamName = teamName;
        }

        homeTeam.setText(homeTeamName);
        awayTeam.setText(awayTeamName);

        homeTeamScore.setText(String.valueOf(homeScore));
        awayTeamScore.setText(String.valueOf(awayScore));

        // The higher score is shown in bold. On a tie, both sides use the regular typeface.
        homeTeam.setTypeface(homeScore > awayScore ? mBoldTypeFace : mRegularTypeFace);
        homeTeamScore.setTypeface(homeScore > awayScore ? mBoldTypeFace : mRegularTypeFace);
        awayTeam.setTypeface(homeScore < awayScore ? mBoldTypeFace : mRegularTypeFace);
        awayTeamScore.setTypeface(homeScore < awayScore ? mBoldTypeFace : mRegularTypeFace);

        // Any exception from a missing or malformed color string falls back to white for the home
        // swatch and gray for the away swatch.
        try {
            homeTeamColorInt = (mGame.isHomeGame)
                    ? Color.parseColor(mGame.primaryJerseyColor.trim())
                    : Color.parseColor(mGame.opposingPrimaryJerseyColor.trim());

        } catch (Exception e) {
            homeTeamColorInt = KOIResourceUtils.getColor(R.color.white);
        }

        try {
            awayTeamColorInt = (mGame.isHomeGame)
                    ? Color.parseColor(mGame.opposingPrimaryJerseyColor.trim())
                    : Color.parseColor(mGame.primaryJerseyColor.trim());
        } catch (Exception e) {
            awayTeamColorInt = KOIResourceUtils.getColor(R.color.gray);
        }

        // The swatch backgrounds must be GradientDrawable shapes, because their fill color is set
        // directly.
        GradientDrawable homeDrawable = (GradientDrawable) homeTeamColor.getBackground();
        homeDrawable.setColor(homeTeamColorInt);

        GradientDrawable awayDrawable = (GradientDrawable) awayTeamColor.getBackground();
        awayDrawable.setColor(awayTeamColorInt);
    }

    /**
     * Ignored until preparePlaylist has set the game. The description is stored before loading
     * because updateList(true) writes it into the header.
     */
    public void performVideoFiltering(String filterDesc, BuildableFilter videoFilter) {
        if (mGame != null) {
            mFilterDesc = filterDesc;

            toggleFilterView(true);

            loadPlays(videoFilter);
        }
    }

    /**
     * Hides every loading indicator whatever showFilter is, so it also ends a refresh.
     */
    private void toggleFilterView(boolean showFilter) {
        mLoadingView.setVisibility(View.GONE);
        mRefreshingView.setRefreshing(false);
        mVeilView.setVisibility(View.GONE);

        View filterView = ButterKnife.findById(mListHeaderView, R.id.selected_filter);
        filterView.setVisibility(!showFilter ? View.GONE : View.VISIBLE);
    }

    /**
     * Keeps the current list and only clears indicators and shows a toast, provided the fragment
     * is attached.
     */
    private void onPlaysLoadFailed() {
        if (isAdded()) {
            mRefreshingView.setRefreshing(false);
            mVeilView.setVisibility(View.GONE);
            KOIToastUtils.toast(mActivity, R.string.unknown_error);
        }
    }

    @Override
    protected void share() {
        if (mAdapter != null && currentPlayIndex >= 0 && currentPlayIndex < mAdapter.getGroupCount()) {
            int playId = mAdapter.getGroup(currentPlayIndex).playId;
            for (Play play : mPlaysToDisplay) {
                if (play.id == playId) {
                    mSharingManager.shareFilm(play, mGame, true);
                    break;
                }
            }
        }
    }

    /**
     * Called back from SharingManager, and shows the film exchange dialog with the given shares.
     */
    @Override
    public void openFilmExchangeSharing(Shares shares) {
        FragmentManager fm = getFragmentManager();
        FilmExchangeSharingFragment dialogFragment = new FilmExchangeSharingFragment();
        dialogFragment.setShares(shares);
        dialogFragment.show(fm, "FilmExchangeSharingFragment");
    }

    /**
     * Groups are GroupItems built from plays. Children are pairs of event id and user script, plus
     * an optional tag row. Separate item lists are kept for video, filtered video and shot chart,
     * and itemsToDisplay points at the active one.
     */
    private class PlayEventExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        /**
         * Maps a play id to its 1-based position in the shot-chart list; getListIndex reads it.
         */
        private Map<Integer, Integer> playIdIndexMap;
        private List<GroupItem> itemsToDisplay;
        private List<GroupItem> itemsForVideo;
        private List<GroupItem> itemsForFilteredVideo;
        private List<GroupItem> itemsForShotChart;

        private boolean isFiltered;
        private LayoutInflater inflater;

        public PlayEventExpandableListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setFiltered(boolean isFiltered) {
            this.isFiltered = isFiltered;
        }

        /**
         * Rebuilds items from mFilteredPlays or mPlays according to isFiltered and repoints
         * mPlaysToDisplay. Only the unfiltered build numbers plays into mPlayIndexMap, so filtered
         * rows keep their full-list number. For example, the fourth play still shows 4 when it is
         * the only filter result.
         */
        public void setVideoData() {

            boolean ifIceHockey = false;
            if (KOIGeneralConstants.ICE_HOCKEY_SPORT_ID == Sport.getCurrentSportId()) {
                ifIceHockey = true;
            }
            // For ice hockey faceoff plays, an event script starting with the win-by text replaces
            // the detail line with the manager's lastReplacementString as it stands right after
            // that event's getUserScript call.
            String icehockey_faceoff = getString(R.string.icehockey_faceoff);
            String icehockey_faceoff_win_by = getString(R.string.icehockey_faceoff_win_by);

            // Selection is reset to the first group whenever the items are rebuilt.
            currentPlayIndex = 0;

            if (isFiltered) {
                itemsToDisplay = itemsForFilteredVideo = new ArrayList<>();
                mPlaysToDisplay = mFilteredPlays;
            } else {
                itemsToDisplay = itemsForVideo = new ArrayList<>();
                mPlaysToDisplay = mPlays;
            }

            int playIndex = 1;
            if (mPlaysToDisplay != null && !mPlaysToDisplay.isEmpty()) {
                for (Play play : mPlaysToDisplay) {
                    GroupItem playItem = new GroupItem();
                    playItem.playId = play.id;

                    if (!isFiltered) {
                        // Needs mPlayIndexMap to exist, since the first successful unfiltered
                        // fetch creates it.
                        mPlayIndexMap.put(play.id, playIndex++);
                    }
                    playItem.playTitle = play.summaryScript;
                    playItem.playDetail = play.possessionTeamName;

                    playItem.events = new ArrayList<>();
                    for (Event event : play.events) {
                        String userScript = mPlayManager.getUserScript(event);
                        playItem.events.add(new Pair<>(event.id, userScript));

                        if (ifIceHockey &&
                                playItem.playTitle != null &&
                                playItem.playTitle.startsWith(icehockey_faceoff)) {
                            if (userScript != null && userScript.startsWith(icehockey_faceoff_win_by)) {
                                playItem.playDetail = mPlayManager.lastReplacementString;
                            }
                        }
                    }

                    playItem.customTags = new ArrayList<>();
                    for (Integer customTagId : play.customTagIds) {
                        CustomTag tag = mPlayManager.getCustomTag(customTagId);
                        if (tag != null) {
                            playItem.customTags.add(tag);
                        }
                    }
                    // Case-insensitive order by name. A tag with an empty name compares equal to
                    // any other tag.
                    Collections.sort(playItem.customTags, new Comparator<CustomTag>() {
                        @Override
                        public int compare(CustomTag lhs, CustomTag rhs) {
                            return !TextUtils.isEmpty(lhs.name) && !TextUtils.isEmpty(rhs.name)
                                    ? lhs.name.compareToIgnoreCase(rhs.name)
                                    : 0;
                        }
                    });

                    // The play is marked when its id is among the ids derived from the game's
                    // telestrations. A null id list leaves the mark false.
                    List<Integer> playIdsWithTelestrations
                            = getPlayIdsWithTelestrations(mGame.playTelestrations);

                    if (playIdsWithTelestrations != null) {
                        playItem.hasTelestrations = playIdsWithTelestrations.contains(play.id);
                    }

                    itemsToDisplay.add(playItem);
                }
            }
        }

        /**
         * Keeps the order of itemsForVideo and keeps only plays with at least one visible arena
         * event, reusing the same GroupItem objects. For example, plays A, B and C with visible
         * events for A and C give [A, C] and map A to 1 and C to 2.
         */
        public void setShotChartData() {

            currentPlayIndex = 0;

            itemsToDisplay = itemsForShotChart = new ArrayList<>(mPlays.size());

            playIdIndexMap = new HashMap<>();

            int index = 1;

            for (GroupItem item : itemsForVideo) {

                if (mArenaEvents != null && mArenaEvents.containsKey(item.playId)) {
                    Set<ArenaEvent> events = mArenaEvents.get(item.playId);

                    for (ArenaEvent event : events) {
                        if (event.isVisible) {
                            itemsForShotChart.add(item);

                            playIdIndexMap.put(item.playId, index++);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * The identity check ensures the shot-chart list is the active one. Otherwise, or when the
         * play is absent, the result is -1.
         */
        public int getListIndex(int playId) {
            int index = -1;
            if (itemsToDisplay == itemsForShotChart && playIdIndexMap != null && playIdIndexMap.size() > 0) {
                index = playIdIndexMap.get(playId) == null ? -1 : playIdIndexMap.get(playId);
            }
            return index;
        }

        @Override
        public Pair getChild(int groupPosition, int childPosition) {
            return itemsToDisplay.get(groupPosition).events.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are positions. hasStableIds reports true.
            return childPosition;
        }

        @Override
        public View getRealChildView(final int groupPosition, int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {
            // A child position equal to the event count is the extra tag row, type 1, which
            // getRealChildrenCount adds only when needed. The row type is kept in the view's tag,
            // so a recycled view is reused only for the same type.
            View view = null;

            int rowType = childPosition == itemsToDisplay.get(groupPosition).events.size() ? 1 : 0;
            if (convertView != null && rowType == (Integer) convertView.getTag()) {
                view = convertView;

            } else {
                switch (rowType) {
                    case 0:
                        view = inflater.inflate(R.layout.r_event, parent, false);
                        break;

                    case 1:
                        view = inflater.inflate(R.layout.r_custom_tag, parent, false);
                        break;

                    default:
                        break;
                }
                view.setTag(rowType);
            }

            switch (rowType) {
                case 0:
                    Pair event = getChild(groupPosition, childPosition);
                    String eventTitle = (String) event.second;

                    TextView eventTitleView = (TextView) view.findViewById(R.id.event_title);
                    eventTitleView.setText(eventTitle);

                    View guideTapShotChart = view.findViewById(R.id.guide_tap_shotchart);
                    guideTapShotChart.setVisibility(View.GONE);

                    // Video mode shows plain rows that cannot be clicked. In shot-chart mode, an
                    // event listed in the play's arena events is bold and clickable, and a click
                    // fades the row and reports the event. A guide hint shows until the
                    // pref_tap_shotchart preference is set.
                    if (mArenaEvents == null) {
                        view.setBackgroundColor(KOIResourceUtils.getColor(R.color.light_gray));
                        eventTitleView.setTypeface(mRegularTypeFace);
                        view.setOnClickListener(null);

                    } else {
                        final int playId = getGroup(groupPosition).playId;
                        final int eventId = (Integer) event.first;

                        // Plays reach the shot-chart list only when mArenaEvents has their id, so
                        // this lookup finds a set for each listed group.
                        Set<ArenaEvent> arenaEvents = mArenaEvents.get(playId);
                        boolean isEventOfShot = false;
                        for (ArenaEvent arenaEvent : arenaEvents) {
                            if (arenaEvent.eventId.intValue() == eventId) {
                                eventTitleView.setTypeface(mBoldTypeFace);

                                if (!KOIPreference.get("pref_tap_shotchart", false)) {
                                    guideTapShotChart.setVisibility(View.VISIBLE);
                                }

                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        animateSelectedEventBackground(v);
                                        mCallbacks.onPlayEventSelected(groupPosition, playId, eventId);
                                    }
                                });
                                isEventOfShot = true;

                                break;
                            }
                        }

                        if (!isEventOfShot) {
                            eventTitleView.setTypeface(mRegularTypeFace);
                            view.setOnClickListener(null);
                        }

                        // Each bind of the selected event's row restarts the fade. All other rows
                        // are reset to light gray so recycled views lose any highlight.
                        if (selectedEventId == eventId) {
                            animateSelectedEventBackground(view);
                        } else {
                            view.setBackgroundColor(KOIResourceUtils.getColor(R.color.light_gray));
                        }
                    }

                    break;

                case 1:
                    FrameLayout tagLayout = (FrameLayout) view.findViewById(R.id.custom_tag_view);
                    ImageButton editCustomTagView = (ImageButton) view.findViewById(R.id.custom_tag_edit);

                    // The container is emptied and a fresh label view is built on every bind, so
                    // no labels carry over from a recycled row.
                    tagLayout.removeAllViews();

                    AutoLabelUI autoLabelUI = new AutoLabelUI(mActivity);
                    RelativeLayout.LayoutParams params =
                            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                    autoLabelUI.setLayoutParams(params);
                    tagLayout.addView(autoLabelUI);

                    final List<CustomTag> customTags = itemsToDisplay.get(groupPosition).customTags;

                    // Configure how the tag badges are shown
                    AutoLabelUISettings autoLabelUISettings = new AutoLabelUISettings.Builder()
                            .withIconCross(R.drawable.cross)
                            .withMaxLabels(100)
                            .withShowCross(false)
                            .withLabelsClickables(true)
                            .withTextColor(android.R.color.white)
                            .withTextSize(R.dimen.text_size_small)
                            .build();
                    autoLabelUI.setSettings(autoLabelUISettings);

                    // Remove any existing tag badges
                    int childCount = autoLabelUI.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        autoLabelUI.removeLabel(0);
                    }

                    for (CustomTag tag : customTags) {
                        autoLabelUI.addLabelWithBackground(tag.name,
                                R.drawable.custom_tag_label_selected_background, false);
                    }

                    // Tapping a label or the edit button adds this play to mSelectedPlays and
                    // opens the dialog with its current tags preselected. The addCustomTags field
                    // is then false, so the result replaces this play's tags.
                    autoLabelUI.setOnLabelClickListener(new AutoLabelUI.OnLabelClickListener() {
                        @Override
                        public void onClickLabel(View v) {
                            mSelectedPlays.add(itemsToDisplay.get(groupPosition).playId);
                            addCustomTags(customTags);
                        }

                        @Override
                        public void onClickLabel(View view, int rowPos, int colPos) {
                        }
                    });
                    editCustomTagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSelectedPlays.add(itemsToDisplay.get(groupPosition).playId);
                            addCustomTags(customTags);
                        }
                    });
                    break;
            }

            return view;
        }

        /**
         * Sets the selected color at once, then ArgbEvaluator blends it to light gray over
         * COLOR_CHANGE_DURATION.
         */
        private void animateSelectedEventBackground(final View eventView) {

            Integer colorFrom = KOIResourceUtils.getColor(R.color.shotchart_selected_color);
            Integer colorTo = KOIResourceUtils.getColor(R.color.light_gray);

            eventView.setBackgroundColor(colorFrom);

            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    eventView.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimation.setDuration(COLOR_CHANGE_DURATION);
            colorAnimation.start();
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            GroupItem item = itemsToDisplay.get(groupPosition);

            boolean showCustomTags = mGame.hasPermissionsForOption(
                    Permissioned.KOIPermissionOption.KOIPermissionOptionViewingCustomTags.optionValue,
                    User.getCurrentUser());

            return item.customTags == null
                    || item.customTags.size() == 0
                    || !showCustomTags ?
                    item.events.size() : item.events.size() + 1;
        }

        @Override
        public GroupItem getGroup(int groupPosition) {
            return itemsToDisplay.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return itemsToDisplay.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            final GroupItem item = getGroup(groupPosition);

            GroupHolder holder;

            // Group view
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.r_play, parent, false);

                holder.playTitleView = (TextView) convertView.findViewById(R.id.play_title);
                holder.playDetailView = (TextView) convertView.findViewById(R.id.play_detail);
                holder.toggle = (ImageView) convertView.findViewById(R.id.toggle);
                holder.telestrationIndicator = (ImageView) convertView.findViewById(R.id.telestration_ind);
                holder.customTagIndicator = (ImageView) convertView.findViewById(R.id.custom_tag_ind);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);

                convertView.setTag(item.playId);
                holder.toggle.setTag(item.playId);

                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            int selectedColor = KOIResourceUtils.getColor(currentPlayIndex == groupPosition && mArenaEvents == null
                    ? R.color.theme_primary : R.color.body_text_1);

            holder.playTitleView.setTypeface(mBoldTypeFace);

            Integer index = mPlayIndexMap.get(item.playId);
            // A play missing from the index map is shown as -1.
            index = (index == null) ? -1 : index;

            holder.playTitleView.setText(String.format("%d  -  %s", index, item.playDetail));
            holder.playTitleView.setTextColor(selectedColor);

            holder.playDetailView.setText(item.playTitle);
            holder.playDetailView.setTextColor(selectedColor);

            holder.toggle.setImageResource(
                    isExpanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);

            final GroupHolder clickHolder = holder;
            // isExpanded is captured at bind time. Collapsing sets openPlayIndex to -1, and
            // expanding first collapses any other open group so at most one group stays open.
            holder.toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KOILogUtils.LOGD(TAG, "toggle clicked at " + groupPosition);

                    if (isExpanded) {
                        clickHolder.toggle.setImageResource(R.drawable.ic_expand_more);

                        mListView.collapseGroupWithAnimation(groupPosition);
                        openPlayIndex = -1;
                    } else {
                        clickHolder.toggle.setImageResource(R.drawable.ic_expand_less);

                        mListView.smoothScrollToPositionFromTop(groupPosition + 1);

                        if (openPlayIndex >= 0) {
                            mListView.collapseGroup(openPlayIndex);
                        }

                        mListView.expandGroupWithAnimation(groupPosition);
                        openPlayIndex = groupPosition;
                    }
                }
            });

            holder.telestrationIndicator.setVisibility(item.hasTelestrations ? View.VISIBLE : View.GONE);
            holder.customTagIndicator.setVisibility(item.customTags != null
                    && item.customTags.size() > 0
                    ? View.VISIBLE : View.GONE);
            holder.checkbox.setVisibility(isSelectionMode ? View.VISIBLE : View.INVISIBLE);
            // The old listener is detached before restoring the checked state, so setting it on a
            // recycled row does not change mSelectedPlays.
            holder.checkbox.setOnCheckedChangeListener(null);
            holder.checkbox.setChecked(mSelectedPlays.contains(item.playId));
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mSelectedPlays.add(item.playId);
                    } else {
                        // Boxing the id makes remove match by value. With a List, an int argument
                        // would instead remove by index.
                        mSelectedPlays.remove((Integer) item.playId);
                    }
                    // The count shows as a bare number in landscape and a formatted string in
                    // portrait. The perform button gets this fragment as its listener only when
                    // the count is above zero. The select-all label flips when every displayed
                    // play is selected.
                    int count = mSelectedPlays.size();
                    mSelectionCountView.setText(count == 0
                            ? "" : !isPortrait() ? String.valueOf(count) : getString(R.string.selection_count, count));
                    mPerformButton.setOnClickListener(count == 0 ? null : FilmFragment.this);
                    mPerformButton.setTextColor(KOIResourceUtils.getColor(count == 0
                            ? R.color.dark_gray : R.color.white));
                    mSelectAllButton.setText(
                            mSelectedPlays.size() == mPlaysToDisplay.size()
                                    ? R.string.action_deselect_all : R.string.action_select_all);
                }
            });
            // The expand toggle is hidden while the checkboxes are shown.
            holder.toggle.setVisibility(isSelectionMode ? View.INVISIBLE : View.VISIBLE);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
