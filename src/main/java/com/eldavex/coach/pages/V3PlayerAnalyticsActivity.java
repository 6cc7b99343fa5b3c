/*
 * Shows analytics for a single player on top of AbsBaseAnalyticsActivity. callMe passes the player
 * as a parcelable extra, onCreate reads it before the base onCreate runs, and getAnalytics fetches
 * the player's stats with the base's filters and hands the response body to AnalyticsAsyncTask.
 * The toolbar shows the player's name, with a season and game-type subtitle set by updateSubTitle,
 * and tablets are held in landscape.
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
import com.eldavex.network.models.V3Player;
import com.eldavex.utils.KOIGeneralConstants;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIUtils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class V3PlayerAnalyticsActivity extends AbsBaseAnalyticsActivity {
	
	public static void callMe(Context context, V3Player player) {
		Intent intent = new Intent(context, V3PlayerAnalyticsActivity.class);
		intent.putExtra(PLAYER, player);
		context.startActivity(intent);
	}
	
	private static final String TAG = KOILogUtils.makeLogTag(V3PlayerAnalyticsActivity.class);
	private static final String PLAYER = "player";
	
	private V3Player mPlayer;

	@Override
	public void onResume() {
		super.onResume();
		Toolbar toolbar = getActionBarToolbar();
		if(mPlayer != null) {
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
		// Read before super.onCreate so mPlayer is set before anything the base onCreate triggers
		// reads it.
		mPlayer = getIntent().getParcelableExtra(PLAYER);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setOrientation() {
		if(KOIUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void getAnalytics(Map<String, String> filters) {
		// Without a player or player id no request is sent and the network error is shown.
		if (mPlayer == null || mPlayer.id == null) {
			displayNetworkError();
			return;
		}
		
		AnalyticsAPI.getPlayerAnalytics(mPlayer.getId(), filters).enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				// The body is passed on even when null, as for a non-2xx response; handling it is
				// left to AnalyticsAsyncTask.
				new AnalyticsAsyncTask().execute(response.body());
			}
			
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				KOILogUtils.LOGE(getTag(), "Failed to get stats data.");
            	t.printStackTrace();
            	displayNetworkError();
            	mAnalytics = null;
            	// Failure releases the orientation back to the user's choice, undoing the tablet
            	// landscape lock from setOrientation.
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}
		});
	}
	
	@Override
	protected void logScreen() {
	}
	
	@Override
	protected void updateSubTitle() {
		Toolbar toolbar = getActionBarToolbar();
		// Finds the position of mCurrentSeason in mSeasons, bounded by both lists in case their
		// lengths differ. With seasons of ids 10 and 11, names "Fall" and "Spring", current season
		// 11 and game type 0, the subtitle is "Spring | " plus the first entry of
		// analytics_game_type_filters. If no season matches, the subtitle is cleared.
		for(int i = 0; i < mSeasons.size() && i < mSeasonNames.size(); i++) {
			if(mSeasons.get(i).id == mCurrentSeason) {
				toolbar.setTitle(mPlayer.getFullNameFormattedFirstInitial());
				toolbar.setSubtitle(mSeasonNames.get(i) + " | " + KOIResourceUtils.getStringArray(R.array.analytics_game_type_filters)[mCurrentGameType]);
				return;
			}
		}
		toolbar.setSubtitle(null);
	}
}
