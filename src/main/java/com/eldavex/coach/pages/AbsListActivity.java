/*
 * Base screen for lists that show a single list fragment under a toolbar that can hide itself.
 * onCreate inflates the subclass layout, then finds the shadow frame, the load-more bar and the
 * fragment at R.id.list_fragment. onResume passes the toolbar height down as the fragment's top
 * clearance. Refreshes and first loads go through reloadListFragment, which hands the shared
 * mFilterArguments bundle to the fragment. While paging, the fragment calls showProgressBar back
 * through LoadMoreCallbacks.
 */
package com.eldavex.coach.pages;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.eldavex.Config;
import com.eldavex.coach.R;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIUIUtils;
import com.eldavex.widgets.CollectionView;
import com.eldavex.widgets.DrawShadowFrameLayout;
import com.eldavex.widgets.LoadMoreCallbacks;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public abstract class AbsListActivity extends AbsBaseActivity implements
    LoadMoreCallbacks {

  private static final String TAG = KOILogUtils.makeLogTag(AbsListActivity.class);
  protected AbsListFragment mAbsListFragment;

  protected DrawShadowFrameLayout mDrawShadowFrameLayout;

  /**
   * The fragment keeps this same bundle object as its arguments, so subclass filters and the
   * reload flag travel in it. It is created in onCreate, so no reload may run before then.
   */
  protected Bundle mFilterArguments;

  protected abstract int getContentViewRes();

  protected abstract SearchActivity.SearchType getSearchType();

  protected abstract boolean hasSearch();

  protected abstract int getTitleRes();

  protected abstract void refresh();

  protected SmoothProgressBar mLoadMoreProgressView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Create view
    setContentView(getContentViewRes());

    // Initialize toolbar components
    mDrawShadowFrameLayout = (DrawShadowFrameLayout) ButterKnife.findById(this, R.id.main_content);
    mLoadMoreProgressView = (SmoothProgressBar) ButterKnife.findById(this, R.id.progress_loadmore);
    // The bar starts stopped and only animates while a further page is loading.
    mLoadMoreProgressView.progressiveStop();
    final Toolbar toolbar = getActionBarToolbar();
    toolbar.setTitle(getString(getTitleRes()));

    findViewById(R.id.headerbar).setBackgroundColor(
        KOIResourceUtils.getColor(R.color.theme_primary));

    // Zero resources turn off the window transition animation for this screen.
    overridePendingTransition(0, 0);

    // Only canSwipeRefreshChildScrollUp allows for a null result, so layouts from
    // getContentViewRes are expected to contain this fragment.
    mAbsListFragment = (AbsListFragment) getSupportFragmentManager()
        .findFragmentById(R.id.list_fragment);
    mFilterArguments = new Bundle();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    final CollectionView collectionView = (CollectionView) findViewById(R.id.collection_view);
    // The view comes from the fragment's layout; if it is absent, auto-hide is skipped but the
    // header is still registered.
    if (collectionView != null) {
      enableActionBarAutoHide(collectionView);
    }
    registerHideableHeaderView(findViewById(R.id.headerbar));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This runs on every resume, so the clearance follows the current toolbar size.
    updateFragContentTopClearance();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    if (hasSearch()) {
      getMenuInflater().inflate(R.menu.action_menu, menu);
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.menu_search:
      // When FORCED_UPDATE is set, the search item is consumed but opens nothing.
      if(!Config.FORCED_UPDATE) {
        SearchActivity.callMe(AbsListActivity.this, getSearchType(), null);
      }
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean canSwipeRefreshChildScrollUp() {
    // Swipe-to-refresh may start only when the list cannot scroll any further up.
    return mAbsListFragment != null ? mAbsListFragment.canCollectionViewScrollUp() : super
        .canSwipeRefreshChildScrollUp();
  }

  // Any work to be done for a data refresh
  @Override
  protected void requestDataRefresh() {
    reloadListFragment();
  }

  /**
   * If the toolbar were 56 and list_padding 8, the progress bar and the shadow would sit at 56 and
   * the list content would start at 64.
   */
  private void updateFragContentTopClearance() {
    int actionBarClearance = KOIUIUtils.calculateActionBarSize(this);
    int listPadding = (int) getResources().getDimension(R.dimen.list_padding);
    setProgressBarTopWhenActionBarShown(actionBarClearance);
    mDrawShadowFrameLayout.setShadowTopOffset(actionBarClearance);
    mAbsListFragment.setContentTopClearance(actionBarClearance + listPadding);
  }

  @Override
  public void showProgressBar(boolean show) {
    if (show) {
      mLoadMoreProgressView.setVisibility(View.VISIBLE);
      mLoadMoreProgressView.progressiveStart();
    } else {
      mLoadMoreProgressView.progressiveStop();
    }
  }

  @Override
  protected void onActionBarAutoShowOrHide(boolean shown) {
    super.onActionBarAutoShowOrHide(shown);
    // The shadow follows the toolbar, and the same flag also chooses whether the change is
    // animated.
    mDrawShadowFrameLayout.setShadowVisible(shown, shown);
  }

  protected void initListFragment() {
    reloadListFragment();
  }


  protected void reloadListFragment() {
    // The flag is set again on every call because the fragment clears it in this same bundle when
    // it pages.
    mFilterArguments.putBoolean(AbsListFragment.EXTRA_IS_FULL_RELOAD, true);
    mAbsListFragment.loadFromArguments(mFilterArguments);
  }
}
