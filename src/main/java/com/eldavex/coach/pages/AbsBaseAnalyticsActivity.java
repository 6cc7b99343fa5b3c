/*
 * Shows statistic tables for the league of the current user's team, with one button per table and
 * a filter dialog for season and game type. On a fresh start, fetchData locks the orientation and
 * shows the loading view. getSeasons then loads the league's seasons, sorts them newest first and
 * passes the first season to the abstract getAnalytics(Map). AnalyticsAsyncTask parses a JSON
 * string into mAnalytics and then either draws the tables or shows the error layout. Filter
 * choices stay in the mTemp fields until Done copies them to the current fields. Loaded data and
 * selections survive recreation through the instance state, so no request is sent on restore.
 */
package com.eldavex.coach.pages;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.eldavex.Config;
import com.eldavex.coach.R;
import com.eldavex.coach.pages.adapters.KOIStatsAdapter;
import com.eldavex.network.apis.LeaguesAPI;
import com.eldavex.network.models.League;
import com.eldavex.network.models.Season;
import com.eldavex.network.models.StatTable;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class AbsBaseAnalyticsActivity extends AbsBaseActivity implements
                AdapterView.OnItemSelectedListener {

    /**
     * Bundle keys shared by onSaveInstanceState and the restore branch of onCreate, so both must
     * use the same constant for each value.
     */
    protected static final String CURRENT_SEASON = "current_season";
    protected static final String CURRENT_GAME_TYPE = "current_game_type";
    protected static final String CURRENT_TABLE = "current_table";
    protected static final String SEASONS = "seasons";
    protected static final String SEASON_NAMES = "season_names";
    protected static final String ALL_ANALYTICS = "all_analytics";

    /**
     * Filled by the generated ViewBinder when ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.analytics_layout) protected LinearLayout mAnalyticsLayout;
    @Bind(R.id.analytics_table_buttons) protected LinearLayout mTableButtonsLayout;
    @Bind(R.id.empty_layout) protected RelativeLayout mEmptyLayout;
    @Bind(R.id.loading) protected View mLoadingView;
    @Bind(R.id.analytics_table) protected TableFixHeaders mTable;
    @Bind(R.id.empty_table_textView) protected TextView mEmptyTableTextView;
    @Bind(R.id.empty_text) protected TextView mEmptyText;

    protected ArrayAdapter<String> mSeasonAdapter;
    protected ArrayAdapter<CharSequence> mGameTypeAdapter;
    protected Spinner mSeasonSpinner;
    protected Spinner mGameTypeSpinner;
    protected RelativeLayout mTeamFilterLayout;
    /**
     * Parallel to mSeasons: the name at index i belongs to the season at index i, because
     * getSeasons adds to both lists together. A spinner position is therefore also an index into
     * mSeasons.
     */
    protected List<String> mSeasonNames;
    protected List<StatTable> mAnalytics;
    protected List<Season> mSeasons;
    /**
     * Season id picked in the open dialog but not yet applied. Both season fields hold season ids,
     * not list positions.
     */
    protected int mTempCurrentSeason;
    protected int mCurrentSeason;
    /**
     * Position in the game type filter array. Position 0 is sent as an empty gameType parameter.
     */
    protected int mCurrentGameType;
    protected int mTempCurrentGameType;
    /**
     * Index into mAnalytics and into the children of mTableButtonsLayout.
     */
    protected int mCurrentTable;
    /**
     * Null means no button is highlighted yet. selectTable treats null as a reason to redraw even
     * when the position is unchanged.
     */
    protected Button mSelectedTableButton;
    /**
     * True once displayAnalytics has run and false while loading. Only when it is true can the
     * filter dialog open.
     */
    protected boolean isLoaded;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // setContentView must run before ButterKnife.bind so the bound ids exist in the hierarchy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_analytics);
        ButterKnife.bind(this);

        findViewById(R.id.headerbar)
                        .setBackgroundColor(KOIResourceUtils.getColor(R.color.theme_primary));

        //disable the transition animation.
        overridePendingTransition(0, 0);

        // A fresh start fetches everything from the network. A recreated activity reloads its
        // lists and indexes from the bundle and resets the temp fields to match.
        if (savedInstanceState == null) {
            fetchData();
        } else {
            mAnalytics = savedInstanceState.getParcelableArrayList(ALL_ANALYTICS);
            mSeasons = savedInstanceState.getParcelableArrayList(SEASONS);
            mSeasonNames = savedInstanceState.getStringArrayList(SEASON_NAMES);
            mCurrentSeason = savedInstanceState.getInt(CURRENT_SEASON);
            mCurrentGameType = savedInstanceState.getInt(CURRENT_GAME_TYPE);
            mCurrentTable = savedInstanceState.getInt(CURRENT_TABLE);
            mTempCurrentSeason = mCurrentSeason;
            mTempCurrentGameType = mCurrentGameType;
            // mSelectedTableButton is not restored, so it stays null and displayAnalytics redraws
            // the saved table. If mAnalytics came back null, displayAnalytics starts a new fetch
            // instead.
            comeBackFromSavedState();
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.analytics_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_filter:
                // The dialog reads mSeasons and mSeasonNames, so the menu item is ignored until
                // loading has finished.
                if (isLoaded) {
                    openAnalyticsFilter();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void openAnalyticsFilter () {
        // autoDismiss(false) leaves closing to the callbacks, which dismiss after either
        // discarding the temp choices (Cancel) or applying them (Done).
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                        .title(R.string.analytics_filter_title)
                        .customView(R.layout.d_analytics_filter, true)
                        .positiveText(R.string.action_done)
                        .negativeText(R.string.action_cancel)
                        .autoDismiss(false)
                        .cancelable(true)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNeutral (MaterialDialog dialog) {
                            }

                            @Override
                            public void onNegative (MaterialDialog dialog) {
                                resetTempVariables();
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositive (MaterialDialog dialog) {
                                performAnalyticsFilter();
                                dialog.dismiss();
                            }
                        }).build();

        View customView = dialog.getCustomView();

        //create the layout
        mTeamFilterLayout = (RelativeLayout)ButterKnife.findById(customView, R.id
                        .analytics_team_filter_layout);
        // The team filter row in the shared dialog layout is always hidden on this screen.
        mTeamFilterLayout.setVisibility(View.GONE);
        mSeasonSpinner = (Spinner) ButterKnife.findById(customView, R.id.season_spinner);
        mGameTypeSpinner = (Spinner) ButterKnife.findById(customView, R.id.game_type_spinner);

        // Season choices go through the activity's own onItemSelected, which maps positions to
        // season ids.
        mSeasonSpinner.setOnItemSelectedListener(this);
        mGameTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
                // Either branch leaves mTempCurrentGameType equal to position, because the else
                // branch runs only when mCurrentGameType already equals it.
                if (mCurrentGameType != position) {
                    mTempCurrentGameType = position;
                } else {
                    mTempCurrentGameType = mCurrentGameType;
                }
            }

            @Override
            public void onNothingSelected (AdapterView<?> parent) {}
        });

        // The adapter wraps mSeasonNames, so spinner positions line up with mSeasons.
        mSeasonAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                        mSeasonNames);
        mSeasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSeasonSpinner.setAdapter(mSeasonAdapter);

        mGameTypeAdapter = ArrayAdapter.createFromResource(this, R.array
                        .analytics_game_type_filters, android.R.layout.simple_spinner_item);
        mGameTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGameTypeSpinner.setAdapter(mGameTypeAdapter);

        // Runs after both adapters are set, because setSelection needs items to select.
        resetSpinners();
        dialog.show();
    }

    /**
     * Finds the spinner position of the season whose id equals mCurrentSeason, for example ids
     * [12, 9, 5] with current 9 give position 1. If no id matches, the position falls back to 0.
     * The game type spinner is set directly, because mCurrentGameType is already a position.
     */
    protected void resetSpinners () {
        //make sure to set the spinners to their previous setting for cancellation.
        int seasonPosition = 0;
        for (int i = 0; i < mSeasons.size(); i++) {
            if (mCurrentSeason == mSeasons.get(i).id) {
                seasonPosition = i;
            }
        }
        mSeasonSpinner.setSelection(seasonPosition);
        mGameTypeSpinner.setSelection(mCurrentGameType);
    }

    /**
     * Discards unapplied dialog choices so the next dialog starts from the applied filter.
     */
    protected void resetTempVariables () {
        mTempCurrentGameType = mCurrentGameType;
        mTempCurrentSeason = mCurrentSeason;
    }

    protected void performAnalyticsFilter () {
        // A request is sent only when the season or game type actually changed. mCurrentTable is
        // kept, so the same table index is reopened if the new data has it.
        if (mTempCurrentSeason != mCurrentSeason || mTempCurrentGameType != mCurrentGameType) {
            mCurrentSeason = mTempCurrentSeason;
            mCurrentGameType = mTempCurrentGameType;
            // Clearing the button forces selectTable to redraw once the new tables arrive.
            mSelectedTableButton = null;

            lockScreensOrientation();
            displayLoadingIcon();
            getAnalytics(mCurrentSeason, mCurrentGameType);
        }
    }

    protected void comeBackFromSavedState () {
        displayAnalytics();
        // No load is running after a restore, so the orientation is handed back to the user.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {

        // The raw casts require ArrayList instances. This class creates mSeasons and mSeasonNames
        // as ArrayList.
        outState.putParcelableArrayList(ALL_ANALYTICS, (ArrayList) mAnalytics);
        outState.putParcelableArrayList(SEASONS, (ArrayList) mSeasons);
        outState.putStringArrayList(SEASON_NAMES, (ArrayList) mSeasonNames);
        outState.putInt(CURRENT_SEASON, mCurrentSeason);
        outState.putInt(CURRENT_GAME_TYPE, mCurrentGameType);
        outState.putInt(CURRENT_TABLE, mCurrentTable);

        super.onSaveInstanceState(outState);
    }

    //<editor-fold> Display Functions
    protected void displayAnalytics () {
        // Old buttons are removed first so repeated calls don't stack duplicates. A null
        // mAnalytics means the last load failed, so everything is fetched again.
        mTableButtonsLayout.removeAllViews();
        if (mAnalytics == null) {
            KOILogUtils.LOGD(getTag(), "Network Error - Trying to Reload");
            fetchData();
            return;
        }
        isLoaded = true;

        updateSubTitle();

        for (int i = 0; i < mAnalytics.size(); i++) {
            Button b = new Button(this);
            StatTable table = mAnalytics.get(i);
            // Building stops at the first null table, so no later table gets a button.
            if (table == null) {
                break;
            }
            b.setText(table.getTableName());
            b.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            b.setBackgroundColor(KOIResourceUtils.getColor(R.color.white));
            // Padding values are in pixels.
            b.setPadding(45, 0, 45, 0);

            // Copied into a final local so each listener keeps its own index.
            final int pos = i;
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    selectTable(pos);
                }
            });

            mTableButtonsLayout.addView(b);
        }

        // Clicking the saved index goes through selectTable. For example, with 4 buttons and
        // mCurrentTable 2 the third button is clicked. An index past the last button leaves no
        // table selected.
        if (mTableButtonsLayout.getChildCount() > mCurrentTable) {
            mTableButtonsLayout.getChildAt(mCurrentTable).performClick();
        }

        displayTables();
    }

    protected void selectTable (int position) {
        // Runs when a different table is chosen or nothing is highlighted yet, so clicking the
        // already highlighted table does nothing.
        if (mCurrentTable != position || mSelectedTableButton == null) {
            mCurrentTable = position;

            // An empty table shows the empty-table text instead of the grid. Otherwise a new
            // KOIStatsAdapter is built for that table.
            if (mAnalytics.get(position).isEmpty()) {
                mTable.setVisibility(View.GONE);
                mEmptyTableTextView.setVisibility(View.VISIBLE);
            } else {
                mEmptyTableTextView.setVisibility(View.GONE);
                mTable.setAdapter(new KOIStatsAdapter(mAnalytics.get(position)));
                mTable.setVisibility(View.VISIBLE);
            }

            // The previous button is set back to white before the new one turns light gray. For
            // example, moving from table 0 to table 2 whitens button 0 and grays button 2.
            if (mSelectedTableButton == null) {
                mSelectedTableButton = (Button) mTableButtonsLayout.getChildAt(position);
            } else {
                mSelectedTableButton.setBackgroundColor(KOIResourceUtils.getColor(R.color.white));
                mSelectedTableButton = (Button) mTableButtonsLayout.getChildAt(position);
            }
            mTableButtonsLayout.getChildAt(position).setBackgroundColor(KOIResourceUtils.getColor
                            (R.color.light_gray));
        }
    }

    //</editor-fold>

    //<editor-fold> Fetching Functions
    protected void fetchData () {
        // Resets lists, indexes, temp fields and the highlighted button to their defaults, then
        // starts the season request. The orientation stays locked until one of the finishing paths
        // sets SCREEN_ORIENTATION_USER.
        lockScreensOrientation();
        displayLoadingIcon();
        mSeasons = new ArrayList<>();
        mSeasonNames = new ArrayList<>();
        mCurrentGameType = 0;
        mCurrentSeason = 0;
        mCurrentTable = 0;
        mTempCurrentSeason = mCurrentSeason;
        mTempCurrentGameType = mCurrentGameType;
        mSelectedTableButton = null;

        getSeasons();
    }

    /**
     * Fixes the screen to its current orientation, landscape or otherwise portrait, during a load.
     * The USER_ variants are used from API 18 and the SENSOR_ variants below it.
     */
    private void lockScreensOrientation () {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    /**
     * Turns a season id and game type position into request options. For example, season 14 with
     * type 2 gives seasonId "14" and gameType "2", and type 0 gives an empty gameType.
     */
    protected void getAnalytics (Integer seasonId, int gameType) {
        Map<String, String> options = new HashMap<>();
        options.put("seasonId", seasonId.toString());

        if (gameType == 0) {
            options.put("gameType", "");
        } else {
            options.put("gameType", Integer.toString(gameType));
        }

        getAnalytics(options);
    }

    /**
     * Subclasses send the actual analytics request with these options.
     */
    protected abstract void getAnalytics (Map<String, String> options);

    protected void getSeasons () {
        // Requests the league of the current user's role team. An empty response body is handled
        // like a failure: the orientation is released and the error layout is shown.
        LeaguesAPI.get(User.getCurrentUser().currentRole.team.leagueId).enqueue(new Callback<League>() {
            @Override
            public void onResponse(Call<League> call, Response<League> response) {
                League league = response.body();
                if (league == null) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    displayNetworkError();
                    return;
                }
                // Both branches leave the season lists empty and ready to refill. The current
                // indexes are zeroed again only when the lists were null.
                if (mSeasons != null) {
                    mSeasons.clear();
                    mSeasonNames.clear();
                } else {
                    mSeasons = new ArrayList<>();
                    mSeasonNames = new ArrayList<>();
                    mCurrentGameType = 0;
                    mCurrentSeason = 0;
                    mCurrentTable = 0;
                }
                mCurrentGameType = 0;

                // Sorts the league's season list in place by Season's natural order, reversed, so
                // index 0 becomes the default season.
                Collections.sort(league.seasons, Collections.reverseOrder());

                for (Season season : league.seasons) {
                    try {
                        // A season whose name fails to format is skipped in both lists, which
                        // keeps them parallel.
                        mSeasonNames.add(Season.getFormattedDateNames(season));
                        mSeasons.add(season);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // No usable season means no analytics can be requested, so the error layout is
                // shown instead.
                if (mSeasonNames.isEmpty() || mSeasons.isEmpty()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    displayNetworkError();
                } else {
                    //we have seasons, now get the analytics
                    mCurrentSeason = mSeasons.get(0).id;
                    // The first season's id becomes both the applied season and the one requested.
                    getAnalytics(mCurrentSeason, mCurrentGameType);
                }
            }

            @Override
            public void onFailure(Call<League> call, Throwable t) {
                // On a network failure the orientation lock is released, the error layout is shown
                // and the exception is printed.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                displayNetworkError();
                t.printStackTrace();
            }
        });
    }

    //</editor-fold>

    //<editor-fold> Layout Toggling Functions
    protected void displayNetworkError () {
        // Shows the error message in the empty layout and hides the loading and table views.
        // isLoaded is left unchanged.
        mLoadingView.setVisibility(View.GONE);
        mAnalyticsLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        mEmptyText.setText(R.string.analytics_network_error);
    }

    /**
     * Each of the three toggles shows exactly one of the loading view, the error layout or the
     * tables.
     */
    protected void displayLoadingIcon () {
        isLoaded = false;
        mAnalyticsLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    protected void displayTables () {
        mAnalyticsLayout.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    //</editor-fold>


    @Override
    public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
        // Maps the season position to its id. Both branches store mSeasons.get(position).id.
        if (mCurrentSeason != mSeasons.get(position).id) {
            mTempCurrentSeason = mSeasons.get(position).id;
        } else {
            mTempCurrentSeason = mCurrentSeason;
        }
    }

    @Override
    public void onNothingSelected (AdapterView<?> parent) {}

    /**
     * Log tag used by displayAnalytics and the parse error log.
     */
    protected abstract String getTag ();

    /**
     * Called by displayAnalytics before the table buttons are built.
     */
    protected abstract void updateSubTitle ();

    /**
     * Parses the JSON string in params[0] into mAnalytics off the main thread. It reports failure
     * on a JSON error, a null or empty list, or a list where every table is empty. onPostExecute
     * then runs on the main thread.
     */
    protected class AnalyticsAsyncTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground (String... params) {
            String jsonTables = params[0];
            try {
                mAnalytics = StatTable.buildTables(jsonTables);
                if (mAnalytics == null || mAnalytics.isEmpty()) {
                    return false;
                }

                // For example, three tables where only the third has rows end the loop with
                // isEmpty false, so the task reports success.
                boolean isEmpty = true;
                for (StatTable table : mAnalytics) {
                    if (!table.isEmpty()) {
                        isEmpty = false;
                        break;
                    }
                }

                if (isEmpty) {
                    return false;
                }

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                if (Config.VIEW_STACK_TRACE) {
                    KOILogUtils.LOGD(getTag(), e.toString());
                }
                return false;
            }
        }

        @Override
        protected void onPostExecute (Boolean isSuccess) {
            if (isSuccess) {
                displayAnalytics();
            } else {
                // Nulling the list makes a later displayAnalytics, such as after a restore, fetch
                // again instead of drawing stale tables.
                mAnalytics = null;
                displayNetworkError();
            }
            // Releases the orientation lock after both outcomes.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }
}
