/*
 * Collects a search query and routes it by search type. Film and reel searches open their result
 * screens, while a film-exchange search returns the query to its caller as an activity result. The
 * search type and an optional game-type filter travel in the launching intent and are read back in
 * prepareData before searchFor uses them.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.eldavex.coach.R;

public class SearchActivity extends AbsSearchActivity {
    public static final String EXTRA_QUERY = "extra_query";
    public static final String EXTRA_GAME_TYPE_FILTER = "extra_game_type_filter";
    /**
     * Request code for the film-exchange case, so the caller can match the query that comes back.
     */
    public static final int EXTRA_REQUEST_CODE = 100;


    private static final String EXTRA_SEARCH_TYPE = "extra_search_type";
    public enum SearchType {
        FILM,
        REEL,
        FILM_EXCHANGE_FILM
    }

    private String [] mGameTypeFilter;
    private SearchType mSearchType;


    public static void callMe(Activity context, SearchType searchType, String [] gameTypeFilter) {
        Intent intent = new Intent(context, SearchActivity.class);

        intent.putExtra(EXTRA_SEARCH_TYPE, searchType);

        // Left out when null; prepareData then reads a null filter.
        if (gameTypeFilter != null) {
            intent.putExtra(EXTRA_GAME_TYPE_FILTER, gameTypeFilter);
        }

        // Only the film-exchange case expects a result, so only that case is started for one.
        if (searchType == SearchType.FILM_EXCHANGE_FILM) {
            context.startActivityForResult(intent, EXTRA_REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }


    }



    @Override
    protected void logScreen() {

    }

    @Override
    protected void prepareData() {
        mGameTypeFilter = getIntent().getStringArrayExtra(EXTRA_GAME_TYPE_FILTER);
        mSearchType = (SearchType) getIntent().getSerializableExtra(EXTRA_SEARCH_TYPE);

        // Hides the divider and sets the results area's layout height to 0, collapsing it.
        mDivider.setVisibility(View.GONE);
        ((LinearLayout.LayoutParams) mSearchResults.getLayoutParams()).height = 0;
    }

    @Override
    protected void setupSearchView() {
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getString(R.string.search_hint));

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String s) {
                mSearchView.clearFocus();

                // Surrounding spaces are trimmed before routing, so " drill " searches for
                // "drill".
                searchFor(s.trim());

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning true consumes typing without live results; a search starts only on
                // submit.
                return true;
            }

        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                dismiss(null);
                return false;
            }
        });

        if (!TextUtils.isEmpty(mQuery)) {
            // Passing true submits at once, so a query already held goes straight through
            // onQueryTextSubmit to searchFor.
            mSearchView.setQuery(mQuery, true);
        }
    }
    @Override
    protected void searchFor(String query) {
        // A null query is searched as an empty string.
        if (query == null)
            query = "";

        mQuery = query;

        if (mSearchType == SearchType.FILM) {
            FilmSearchResultActivity.callMe(this, mGameTypeFilter, query);
        } else if (mSearchType == SearchType.REEL) {
            ReelSearchResultActivity.callMe(this, query);
        } else if (mSearchType == SearchType.FILM_EXCHANGE_FILM) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_QUERY, query);
            // Result code 1 with the query under EXTRA_QUERY, for a caller that started this
            // screen with EXTRA_REQUEST_CODE.
            setResult(1, intent);
        }

        // The search screen closes after every route, including when mSearchType matches none of
        // the three cases.
        dismiss(null);
    }
}
