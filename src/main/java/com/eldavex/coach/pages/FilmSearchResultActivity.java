/*
 * Shows film search results for a query and game-type filter passed through the launching Intent.
 * onCreate reads both extras, shows the query as the action bar title and hands both to the list
 * fragment as "query" and "game_type" arguments. Selecting a film follows the same rules as the
 * film list: breakdown games open FilmActivity, and raw film opens only on Wi-Fi or with the Wi-Fi
 * preference off.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.eldavex.coach.R;
import com.eldavex.network.models.V3GameRelation;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;

public class FilmSearchResultActivity extends AbsSearchResultActivity implements FilmListFragment.Callbacks {

    private String[] mGameTypeFilter;

    /**
     * The extra keys written here must match those read in onCreate; the filter array is passed
     * through unchanged.
     */
    public static void callMe(Context caller, String[] gameTypeFilter, String query) {
        Intent intent = new Intent(caller, FilmSearchResultActivity.class);
        intent.putExtra("extra_game_type_filter", gameTypeFilter);
        intent.putExtra("query", query);
        caller.startActivity(intent);
    }

    @Override
    protected int getContentViewRes() {
        return R.layout.a_film_search_result;
    }

    @Override
    public void logScreen() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing this is null, and it is passed on to the fragment as is.
        mGameTypeFilter = getIntent().getStringArrayExtra("extra_game_type_filter");
        mQuery = getIntent().getStringExtra("query");

        getSupportActionBar().setTitle(mQuery);

        searchFor(mQuery);
    }

    /**
     * Builds a new argument bundle on each call, so only the query and the filter stored at
     * creation reach the fragment.
     */
    protected void searchFor(String query) {
        Bundle args = new Bundle();
        args.putString("query", query);
        args.putStringArray("game_type", mGameTypeFilter);
        mAbsListFragment.loadFromArguments(args);
    }

    @Override
    public void onFilmSelected(V3GameRelation game) {
        KOIPreference.put("selected_game", null);

        if (game.isBreakdown()) {
            FilmActivity.callMe(this, game.getId());
        } else {
            KOIUtils.NetworkStatus networkStatus = KOIUtils.getConnectivity();

            if (networkStatus != KOIUtils.NetworkStatus.WIFI && KOIPreference.get("pref_key_wifi", true)) {
                // using older mobile connection and wifi data sync option is enabled
                KOIToastUtils.toast(FilmSearchResultActivity.this, R.string.raw_film_wifi_warning);
            } else {
                RawFilmActivity.callMe(this, game.getId());
            }
        }
    }

    @Override
    protected void updateFragContentTopClearance() {
        // getDimension returns pixels as a float, and the cast drops the fraction.
        int topClearance = (int) getResources().getDimension(R.dimen.list_padding);
        mAbsListFragment.setContentTopClearance(topClearance);
    }

    @Override
    public int getHint() {
        return R.string.search_by_team;
    }

    @Override
    protected SearchActivity.SearchType getSearchType() {
        return SearchActivity.SearchType.FILM;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mAbsListFragment.onActivityResult(requestCode, resultCode, data);
    }

}
