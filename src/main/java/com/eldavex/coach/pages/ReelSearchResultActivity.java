/*
 * Shows reel search results for a query passed in the launching intent. onCreate reads the query,
 * puts it in the action bar and hands it to the list fragment as arguments. A tapped reel is saved
 * to preferences before the reel screen opens.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eldavex.coach.R;
import com.eldavex.network.models.Reel;
import com.eldavex.utils.KOIPreference;

public class ReelSearchResultActivity extends AbsSearchResultActivity implements ReelListFragment.Callbacks {
    private String mQuery;

    public ReelSearchResultActivity() {
    }

    public static void callMe(Context context, String query) {
        Intent intent = new Intent(context, ReelSearchResultActivity.class);
        // Read back in onCreate under the same key and used as the action bar title.
        intent.putExtra("query", query);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mQuery = getIntent().getStringExtra("query");

        getSupportActionBar().setTitle(mQuery);

        searchFor(mQuery);
    }


    protected void searchFor(String query) {
        Bundle args = new Bundle();
        // Uses the "query" key that ReelListFragment reads to add its name filter and to choose
        // its no-results message.
        args.putString("query", query);
        mAbsListFragment.loadFromArguments(args);
    }


    @Override
    protected int getContentViewRes() {
        return R.layout.a_reel_search_result;
    }

    @Override
    public void logScreen() {

    }

    @Override
    public void onReelSelected(Reel reel, View clickedView) {
        // Stored before launching so the reel screen can read the selected reel from preferences.
        KOIPreference.put(ReelActivity.EXTRA_SELECTED_REEL, reel);
        ReelActivity.callMe(this, reel);
    }

    @Override
    protected void updateFragContentTopClearance() {
        // The dimension comes back as a float in pixels and is truncated to an int.
        int listPaddingTop = (int) getResources().getDimension(R.dimen.list_padding);

        mAbsListFragment.setContentTopClearance(listPaddingTop);
    }

    @Override
    public int getHint() {
        return R.string.search_by_reel;
    }

    @Override
    protected SearchActivity.SearchType getSearchType() {
        return SearchActivity.SearchType.REEL;
    }
}
