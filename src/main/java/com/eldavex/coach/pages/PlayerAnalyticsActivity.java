/*
 * Analytics screen for one player, built on AbsBaseAnalyticsActivity. callMe passes the player as
 * a Parcelable extra, and onCreate reads it before super.onCreate so base-class code run during
 * creation already sees it. getAnalytics requests the player's analytics as a string and hands the
 * body to AnalyticsAsyncTask. updateSubTitle labels the toolbar with the current season and game
 * type.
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
import com.eldavex.network.models.Player;
import com.eldavex.utils.KOIGeneralConstants;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIUtils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Analytics display screen for a single player.
 */
public class PlayerAnalyticsActivity extends AbsBaseAnalyticsActivity {
    /**
     * Returned by getTag so log lines from this screen are tagged with its class.
     */
    private static final String TAG = KOILogUtils.makeLogTag(PlayerAnalyticsActivity.class);

    private static final String PLAYER = "player";

    private Player mPlayer;

    /**
     * The player travels as a Parcelable extra under the PLAYER key.
     */
    public static void callMe(Context context, Player player) {
        Intent intent = new Intent(context, PlayerAnalyticsActivity.class);
        intent.putExtra(PLAYER, player);
        context.startActivity(intent);
    }

    /**
     * Runs on every resume, and sets the title only when the player is known.
     */
    @Override
    public void onResume() {
        super.onResume();
        Toolbar toolbar = getActionBarToolbar();
        if (mPlayer != null) {
            toolbar.setTitle(mPlayer.getFullNameFormattedFirstInitial());
        }
        toolbar.setSubtitleTextColor(KOIGeneralConstants.ANALYTICS_SUBTITLE_COLOR);
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that mPlayer is already set when creation logic in the
        // base class runs.
        mPlayer = getIntent().getParcelableExtra(PLAYER);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setOrientation() {
        if (KOIUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void getAnalytics(Map<String, String> mapOptions) {

        // Without a player or player id, no request is made and the network error is shown.
        if (mPlayer != null && mPlayer.id != null) {

            AnalyticsAPI.getPlayerAnalytics(mPlayer.id, mapOptions).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The body is passed as-is, and Retrofit leaves it null for unsuccessful
                    // responses.
                    new AnalyticsAsyncTask().execute(response.body());
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    KOILogUtils.LOGE(getTag(), "Failed to get stats data.");
                    t.printStackTrace();
                    displayNetworkError();

                    // Clears any earlier analytics and drops the orientation lock so the device
                    // follows the user's rotation setting.
                    mAnalytics = null;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            });
        } else {
            displayNetworkError();
        }
    }

    @Override
    protected void updateSubTitle() {
        Toolbar toolbar = getActionBarToolbar();

        // Walks both lists only as far as the shorter one. When season i matches mCurrentSeason,
        // the subtitle becomes that season's name, then " | ", then the game-type filter label at
        // index mCurrentGameType. With no match, the subtitle is cleared.
        for (int i = 0; i < mSeasons.size() && i < mSeasonNames.size(); i++) {
            if (mSeasons.get(i).id == mCurrentSeason) {
                toolbar.setTitle(mPlayer.getFullNameFormattedFirstInitial());
                toolbar.setSubtitle(mSeasonNames.get(i) + " | " + KOIResourceUtils.getStringArray(R.array.analytics_game_type_filters)[mCurrentGameType]);
                return;
            }
        }
        toolbar.setSubtitle(null);
    }

    @Override
    protected void logScreen() {

    }
}
