/*
 * Hosts a search result list. onCreate sets the subclass's content view, finds the list fragment
 * and the load-more progress bar, and stores the SearchManager.QUERY extra in mQuery, using an
 * empty string when that extra is null or empty. The bar is driven through the showProgressBar
 * hook of LoadMoreCallbacks, and the search menu item opens SearchActivity with the subclass's
 * search type. Transition animations are turned off both on opening and on finishing.
 */
package com.eldavex.coach.pages;

import android.app.SearchManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.eldavex.coach.R;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.widgets.LoadMoreCallbacks;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public abstract class AbsSearchResultActivity extends AbsBaseActivity implements LoadMoreCallbacks {
    private static final String TAG = KOILogUtils.makeLogTag(AbsSearchResultActivity.class);
    private SmoothProgressBar mLoadMoreProgressView;
    protected String mQuery;
    protected AbsListFragment mAbsListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewRes());

        mLoadMoreProgressView = ButterKnife.findById(this, R.id.progress);
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setTitle(R.string.menu_search);
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The content view must hold a fragment with id list_fragment that is an AbsListFragment,
        // or the cast throws.
        mAbsListFragment = (AbsListFragment)getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        // The bar starts stopped and waits for showProgressBar(true).
        mLoadMoreProgressView.progressiveStop();

        String query = getIntent().getStringExtra(SearchManager.QUERY);
        if (TextUtils.isEmpty(query)) {
            query = "";
        }

        mQuery = query;
        // Zero resource ids turn off the opening animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a finishing pause drops the exit animation, so pausing to open another screen keeps
        // normal transitions.
        if(isFinishing()) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, not only on creation.
        updateFragContentTopClearance();
    }

    @Override
    public void showProgressBar(boolean show) {
        if(show) {
            mLoadMoreProgressView.setVisibility(View.VISIBLE);
            mLoadMoreProgressView.progressiveStart();
        } else {
            // Hiding only stops the progressive animation; visibility is left as it is.
            mLoadMoreProgressView.progressiveStop();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.action_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        int id = item.getItemId();
        switch (id) {
            case R.id.menu_search:
                // Opens a new search of the type this subclass reports.
                SearchActivity.callMe(this, getSearchType(), null);
                break;
            default:
              handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    protected abstract int getHint();
    protected abstract int getContentViewRes();

    protected abstract SearchActivity.SearchType getSearchType();

    protected abstract void updateFragContentTopClearance();
}
