/*
 * Shows analytics for the current user's team, filling the hooks of the base analytics activity.
 * It sets up the toolbar on each resume and locks tablets to landscape. It fetches the team's
 * analytics as a string and hands the reply to a background task. It labels the toolbar subtitle
 * with the chosen season and game type.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.eldavex.coach.R;
import com.eldavex.network.apis.AnalyticsAPI;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIGeneralConstants;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIUtils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeamAnalyticsActivity extends AbsBaseAnalyticsActivity {

    private static final String TAG = KOILogUtils.makeLogTag(TeamAnalyticsActivity.class);

    public static void callMe(Context context) {
        Intent intent = new Intent(context, TeamAnalyticsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setTitle(R.string.title_activity_team_analytics);
        // Set again on every resume; the up icon finishes the activity.
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setSubtitleTextColor(KOIGeneralConstants.ANALYTICS_SUBTITLE_COLOR);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setOrientation() {
        // Phones keep the default orientation; only tablets are locked to landscape.
        if (KOIUtils.isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void logScreen() {
    }
    /**
     * Finds the season whose id equals mCurrentSeason, checking only indexes that both mSeasons
     * and mSeasonNames have, and shows its name with the game-type label. Example: a season named
     * Fall with mCurrentGameType 1 gives "Fall | " followed by the second filter label; if no
     * season matches, the subtitle is cleared.
     */
    @Override
    protected void updateSubTitle() {
        Toolbar toolbar = getActionBarToolbar();

        for (int i = 0; i < mSeasons.size() && i < mSeasonNames.size(); i++) {
            if (mSeasons.get(i).id == mCurrentSeason) {
                String title = mSeasonNames.get(i) + " | " + KOIResourceUtils.getStringArray(R.array.analytics_game_type_filters)[mCurrentGameType];
                toolbar.setSubtitle(title);
                return;
            }
        }
        toolbar.setSubtitle(null);
    }

    @Override
    protected void getAnalytics(Map<String, String> options) {
        // Load analytics
        AnalyticsAPI.getTeamAnalytics(User.getCurrentUser().currentRole.teamId, options)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // The reply body, which is null for an error reply, is passed as is to
                        // AnalyticsAsyncTask.
                        new AnalyticsAsyncTask().execute(response.body());
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        KOILogUtils.LOGE(getTag(), "Failed to get stats data.");
                        t.printStackTrace();
                        displayNetworkError();
                        // On failure the analytics are cleared and orientation goes back to the
                        // user's setting.
                        mAnalytics = null;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                });
    }
}
