/*
 * Shows the current team's plan and extra breakdown package details, or an empty state when
 * neither applies. onCreate binds views, sets up the toolbar and, unless a usable fragment was
 * restored, calls loadData to fetch the plan for the user's team. onPlanAndPackagesLoaded needs a
 * known sport id. While the id is negative, loadSportId saves a league-to-sport map and then calls
 * it again. The plan reaches PlansAndPackagesFragment through its static field, which must be set
 * before the fragment is created because the fragment reads it in onCreate.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldavex.coach.R;
import com.eldavex.network.apis.LeaguesAPI;
import com.eldavex.network.apis.TeamsAPI;
import com.eldavex.network.models.KOIPlanAndPackage;
import com.eldavex.network.models.League;
import com.eldavex.network.models.Sport;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIDateUtils;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlansAndPackagesActivity extends AbsBaseActivity {

    /**
     * Opens the screen on top of the current back stack.
     */
    public static void callMe(Context context) {
        callMe(context, false);
    }

    /**
     * With clearTop, FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing instance in the
     * task, and FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public static void callMe(Context context, boolean clearTop) {
        Intent intent = new Intent(context, PlansAndPackagesActivity.class);

        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * The generated ViewBinder fills these fields during ButterKnife.bind, and unbind sets them
     * back to null.
     */
    @Bind(R.id.loading)
    LinearLayout mLoadingBar;
    @Bind(R.id.add_extra_breakdowns_layout)
    LinearLayout mAddBreakdownsLayout;
    @Bind(R.id.add_extra_breakdowns_button)
    Button mAddBreakdownsButton;
    @Bind(R.id.plans_empty_state_layout)
    LinearLayout mEmptyStateLayout;
    @Bind(R.id.order_breakdowns_button)
    Button mOrderBreakdownsButton;
    @Bind(R.id.plans_contact_us)
    TextView mContactUsTV;

    /**
     * Both requests are kept so onDestroy can cancel whichever is still pending.
     */
    private Call<KOIPlanAndPackage> mPlanCall;
    private Call<List<League>> mLeaguesCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks up every field's
        // view in it.
        setContentView(R.layout.a_plans_and_packages);
        ButterKnife.bind(this);

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setTitle(R.string.title_plans_and_packages);
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Data is loaded on first creation, or on recreation when no fragment was restored (the
        // load had not ended) or the plan info is no longer held (for example, in a new process).
        // Loading replaces any fragment the framework restored.
        if (savedInstanceState == null || PlansAndPackagesFragment.mKOIPlanAndPackage == null
                || getFragmentManager().findFragmentById(R.id.container) == null) {

            // Only onPlanAndPackagesLoaded hides the loading bar, and only once a sport id is
            // known.
            showLoadingBar(true);
            loadData();

        }

        // One listener serves both buttons, so the add and order buttons open
        // OrderBreakdownsActivity the same way.
        View.OnClickListener orderBreakdownListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderBreakdownsActivity.callMe(PlansAndPackagesActivity.this);
            }
        };

        mAddBreakdownsButton.setOnClickListener(orderBreakdownListener);
        mOrderBreakdownsButton.setOnClickListener(orderBreakdownListener);

        mContactUsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with bare mailto: data limits the chooser to email apps. The
                // recipient and subject come from string resources.
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto:"));
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{ getString(R.string.sales_email)});
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.extra_breakdowns_email_subject));
                PlansAndPackagesActivity.this.startActivity(Intent.createChooser(i, getString(R.string.support_client)));
            }
        });
    }

    /**
     * Needs a current user whose role has a team, whose id is sent as a string. A response without
     * a body, which Retrofit 2 gives for unsuccessful status codes, is ignored and leaves the
     * loading bar visible.
     */
    private void loadData() {

        mPlanCall = TeamsAPI.getPlanAndPackageInfo(
                String.valueOf(User.getCurrentUser().currentRole.team.id)
        );
        mPlanCall.enqueue(new Callback<KOIPlanAndPackage>() {
            @Override
            public void onResponse(Call<KOIPlanAndPackage> call, Response<KOIPlanAndPackage> response) {
                if (response.body() != null) {
                    onPlanAndPackagesLoaded(response.body());
                }
            }

            @Override
            public void onFailure(Call<KOIPlanAndPackage> call, Throwable t) {

            }
        });
    }

    /**
     * Picks what to show. Take a known breakdown sport: with no active plan and no extra
     * breakdowns left, the add-breakdowns layout is hidden and the empty state shown. If either a
     * plan or extra breakdowns exist, the fragment is shown. For a non-breakdown sport the
     * fragment is always shown and the add-breakdowns layout hidden. A negative id defers
     * everything to loadSportId.
     */
    private void onPlanAndPackagesLoaded(final KOIPlanAndPackage koiPlanAndPackage) {
        int sportId = Sport.getCurrentSportId();
        if (sportId >= 0) {
            if (koiPlanAndPackage.isExtraBreakdownsRemaining() || koiPlanAndPackage.isActivePlan() || !Sport.isBreakdownSport(sportId)) {
                // Must be assigned before the new fragment is created, since
                // PlansAndPackagesFragment.onCreate builds its screen only when this is non-null.
                PlansAndPackagesFragment.mKOIPlanAndPackage = koiPlanAndPackage;
                // The commit may come from a network callback after the activity saved its state,
                // where a plain commit would throw IllegalStateException.
                getFragmentManager().beginTransaction().replace(R.id.container, new PlansAndPackagesFragment()).commitAllowingStateLoss();

                if(!Sport.isBreakdownSport(sportId)) {
                    mAddBreakdownsLayout.setVisibility(View.GONE);
                }
            } else {
                mAddBreakdownsLayout.setVisibility(View.GONE);
                mEmptyStateLayout.setVisibility(View.VISIBLE);
            }

        showLoadingBar(false);
        } else {
            loadSportId(koiPlanAndPackage);
        }
    }

    /**
     * Fetches leagues with a count of 1000 in the query map and stores each league id against its
     * sport id. A league id that appears twice keeps its last sport id.
     */
    private void loadSportId(final KOIPlanAndPackage koiPlanAndPackage) {

        HashMap<String, String> params = new HashMap<>();
        params.put("count", "1000");

        mLeaguesCall = LeaguesAPI.query(params);
        mLeaguesCall.enqueue(new Callback<List<League>>() {
            @Override
            public void onResponse(Call<List<League>> call, Response<List<League>> response) {
                List<League> leagues = response.body();
                if (leagues == null) {
                    // A missing body ends the attempt, so the plan is never shown and the loading
                    // bar stays.
                    return;
                }
                HashMap<Integer, Integer> leaguesHashMap = new HashMap<>();
                for (League league : leagues) {
                    leaguesHashMap.put(league.id, league.sportId);
                }
                League.saveLeaguesMap(leaguesHashMap);

                // Calls the same method again with the plan already in hand, so the sport id check
                // runs once more against the saved map.
                onPlanAndPackagesLoaded(koiPlanAndPackage);
            }

            @Override
            public void onFailure(Call<List<League>> call, Throwable t) {

                // A failed league request is only logged, and the screen stays in its loading
                // state.
                KOILogUtils.LOGD("Retrofit", "Sports failed");
                t.printStackTrace();


            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending calls keeps their onResponse from updating views or committing
        // fragments on an activity that is going away.
        if (mPlanCall != null) {
            mPlanCall.cancel();
        }
        if (mLeaguesCall != null) {
            mLeaguesCall.cancel();
        }
        super.onDestroy();
    }

    /**
     * Toggles between VISIBLE and GONE, so a hidden bar takes no layout space.
     */
    private void showLoadingBar(boolean show) {
        mLoadingBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void logScreen() {

    }

    /**
     * A preference screen used as a read-only list of titles and summaries. It is static so the
     * framework can recreate it without an activity instance, and its data comes only from the
     * static field below.
     */
    public static class PlansAndPackagesFragment extends PreferenceFragment {

        /**
         * Shared with the activity, which sets it before creating the fragment. It lasts only as
         * long as the process, which is why the activity's restore check also tests it.
         */
        static KOIPlanAndPackage mKOIPlanAndPackage;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // When the field is null, as in a fresh process, the fragment stays empty and the
            // activity loads the data again.
            if (mKOIPlanAndPackage != null) {
                setupSimplePreferencesScreen();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        /**
         * Each preference key looked up here must exist in the XML. Each section either fills its
         * summaries and drops only the purchased-by row, or retitles its first row and removes all
         * the others.
         */
        private void setupSimplePreferencesScreen() {

            addPreferencesFromResource(R.xml.plan_and_packages_preferences);

            final PreferenceCategory planCategory = (PreferenceCategory) findPreference("pref_key_plans_category");
            final PreferenceCategory extraBreakdownsCategory = (PreferenceCategory) findPreference("pref_key_extra_breakdown_packages_category");

            final Preference planName = findPreference("pref_key_plan_name");
            final Preference seasonBreakdowns = findPreference("pref_key_plans_breakdowns_per_season");
            final Preference weekBreakdowns = findPreference("pref_key_plans_breakdowns_per_week");
            final Preference planTurnaroundTime = findPreference("pref_key_plans_turn_around_time");
            final Preference planExpiration = findPreference("pref_key_plans_expires");
            final Preference planPurchasedBy = findPreference("pref_key_plans_purchased_by");

            // Only an active plan has its plan object read, so the else branch never touches plan.
            if (mKOIPlanAndPackage.isActivePlan()) {
                planName.setSummary(mKOIPlanAndPackage.getPlanName());
                seasonBreakdowns.setSummary(mKOIPlanAndPackage.plan.maxGamesPerPlan.toString());
                // With maxAnyGames 3 and planGamesRemaining 1, the summary reads "3, 1 left".
                weekBreakdowns.setSummary(getBreakdownInfo(mKOIPlanAndPackage.plan.maxAnyGames, mKOIPlanAndPackage.planGamesRemaining));
                planTurnaroundTime.setSummary(getTurnAroundTime(mKOIPlanAndPackage.plan.maxTurnaroundTime));
                final String date = mKOIPlanAndPackage.plan.endDate;
                planExpiration.setSummary(KOIDateUtils.convertDate(date));
                planCategory.removePreference(planPurchasedBy);
            } else {
                planName.setTitle(KOIResourceUtils.getString(R.string.no_active_plan));
                planCategory.removePreference(seasonBreakdowns);
                planCategory.removePreference(weekBreakdowns);
                planCategory.removePreference(planTurnaroundTime);
                planCategory.removePreference(planExpiration);
                planCategory.removePreference(planPurchasedBy);
            }

            final Preference totalBreakdowns = findPreference("pref_key_breakdowns_total_breakdowns");
            final Preference breakdownsUsed = findPreference("pref_key_breakdowns_used");
            final Preference breakdownsTurnaroundTime = findPreference("pref_key_breakdowns_turnaround_time");
            final Preference breakdownsExpiration = findPreference("pref_key_breakdowns_expires");
            final Preference breakdownsPurchasedBy = findPreference("pref_key_breakdowns_purchased_by");

            if (mKOIPlanAndPackage.isExtraBreakdownsRemaining()) {
                totalBreakdowns.setSummary(mKOIPlanAndPackage.eldavexPackage.maxGamesPerPackage.toString());
                // Used count is the package size minus what remains. For example, 10 - 4 = 6 gives
                // "6, 4 left".
                final int numBreakdownsUsed = mKOIPlanAndPackage.eldavexPackage.maxGamesPerPackage - mKOIPlanAndPackage.packageGamesRemaining;
                breakdownsUsed.setSummary(getBreakdownInfo(numBreakdownsUsed, mKOIPlanAndPackage.packageGamesRemaining));
                breakdownsTurnaroundTime.setSummary(getTurnAroundTime(mKOIPlanAndPackage.eldavexPackage.maxTurnaroundTime));
                final String date = mKOIPlanAndPackage.eldavexPackage.endDate;
                breakdownsExpiration.setSummary(KOIDateUtils.convertDate(date));
                extraBreakdownsCategory.removePreference(breakdownsPurchasedBy);
            } else {
                totalBreakdowns.setTitle(KOIResourceUtils.getString(R.string.no_extra_packages));
                extraBreakdownsCategory.removePreference(breakdownsUsed);
                extraBreakdownsCategory.removePreference(breakdownsTurnaroundTime);
                extraBreakdownsCategory.removePreference(breakdownsExpiration);
                extraBreakdownsCategory.removePreference(breakdownsPurchasedBy);
            }
        }

        /**
         * Joins the two counts as "total, remaining left", such as "5, 2 left".
         */
        private String getBreakdownInfo(int total, int remaining) {
            String ret = total + ", ";
            ret += remaining + " left";

            return ret;
        }

        /**
         * Shows a window ending at the maximum and starting 12 hours earlier, floored at 0. For
         * example, 48 gives "36-48 hrs". Both 12 and 10 fall to the floor, giving "0-12 hrs" and
         * "0-10 hrs".
         */
        private String getTurnAroundTime(Integer maxTurnaroundTime) {
            Integer minTurnaroundTime = maxTurnaroundTime - 12;
            return minTurnaroundTime > 0 ? minTurnaroundTime + "-" + maxTurnaroundTime + " hrs" : 0 + "-" + maxTurnaroundTime + " hrs";

        }
    }
}
