/*
 * Shows the games of one film exchange in two tabs, available and upcoming, optionally filtered by
 * a team search. fetchData shows the loading view and sends two requests through
 * getFilmExchangeGames, both built from the shared mFilterOptions map. Each response stores its
 * list, and the one that brings apiCallingCount to zero calls displayViewPager, which builds a new
 * pager whose fragments receive the lists and the search term. A generation counter discards
 * responses from any earlier pair. Results from SearchActivity and the clear button both go
 * through searchQuery, which edits the filter map and fetches again.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eldavex.coach.R;
import com.eldavex.network.apis.FilmExchangeGameAPI;
import com.eldavex.network.models.FilmExchange;
import com.eldavex.network.models.FilmExchangeGame;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUIUtils;
import com.eldavex.widgets.DrawShadowFrameLayout;
import com.eldavex.widgets.SlidingTabLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class FilmExchangeGameListActivity extends AbsBaseActivity
    implements FilmExchangeGameListFragment.Callbacks {

  private static final String TAG = KOILogUtils.makeLogTag(FilmExchangeGameListActivity.class);

  /**
   * onCreate reads this parcelable and immediately uses its name and id, so the activity expects
   * to be started through callMe.
   */
  public static final String EXTRA_FILM_EXCHANGE = "extra_film_exchange";

  @Bind(R.id.view_pager) public ViewPager mViewPager;
  @Bind(R.id.sliding_tabs) public SlidingTabLayout mSlidingTabLayout;
  @Bind(R.id.loading) public View mLoadingView;
  @Bind(R.id.headerbar) LinearLayout mHeaderBar;
  @Bind(R.id.query) public TextView mQuery;

  private FloatingActionButton mFab;

  /**
   * Request filters shared by both game requests. searchQuery adds or removes the search keys,
   * getFilmExchangeGames adds or removes "scheduled", and the pager adapter reads "mascot" as the
   * search term.
   */
  private Map<String, String> mFilterOptions = new HashMap<>();

  private FilmExchangeGameListFragment mAvailableGamesFragment;
  private FilmExchangeGameListFragment mScheduledGamesFragment;

  private FilmExchange mFilmExchange;

  /**
   * Lists from the latest successful responses; null until the first success. A failed request
   * keeps the earlier list for its tab.
   */
  private List<FilmExchangeGame> mAvailableGames, mUpcomingGames;
  private ViewPagerAdapter mViewPagerAdapter;

  @Override protected void logScreen() {
  }

  public static void callMe(Context context, FilmExchange filmExchange) {
    Intent intent = new Intent(context, FilmExchangeGameListActivity.class);
    intent.putExtra(EXTRA_FILM_EXCHANGE, filmExchange);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.a_film_exchange_games);
    ButterKnife.bind(this);

    // Uses ButterKnife.findById on the content view, so it has to run after setContentView.
    updateFragContentTopClearance();

    mFilmExchange = getIntent().getParcelableExtra(EXTRA_FILM_EXCHANGE);

    Toolbar toolbar = getActionBarToolbar();
    toolbar.setTitle(R.string.title_activity_film_exchange);
    toolbar.setSubtitle(mFilmExchange.name);
    toolbar.setNavigationIcon(R.drawable.ic_up);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    mHeaderBar.setBackgroundColor(KOIResourceUtils.getColor(R.color.theme_primary));

    // Disables the transition animation for this activity's entry.
    overridePendingTransition(0, 0);

    fetchData();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.film_exchange_menu, menu);
    // The shared film exchange menu is reused, with the team access item dropped for this screen.
    menu.removeItem(R.id.menu_team_access);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    boolean isHandled = true;
    switch (item.getItemId()) {
      case R.id.menu_search:
        // The query comes back through onActivityResult.
        SearchActivity.callMe(this, SearchActivity.SearchType.FILM_EXCHANGE_FILM, null);
        break;
      default:
        isHandled = super.onOptionsItemSelected(item);
        break;
    }
    return isHandled;
  }

  private void updateFragContentTopClearance() {
    int actionBarClearance = KOIUIUtils.calculateActionBarSize(this);
    setProgressBarTopWhenActionBarShown(actionBarClearance);
    DrawShadowFrameLayout mDrawShadowFrameLayout =
        (DrawShadowFrameLayout) ButterKnife.findById(this, R.id.main_content);
    mDrawShadowFrameLayout.setShadowTopOffset(actionBarClearance);
  }

  /**
   * The teamId filter comes from the current role, so an account change triggers a new fetch.
   */
  @Override protected void onAccountChangeRequested(Role newRole) {
    super.onAccountChangeRequested(newRole);
    initListFragment();
  }

  @Override public void onFilmExchangeGameSelected(FilmExchangeGame filmExchangeGame) {

  }

  protected void initListFragment() {
    // reset views and fetch data
    mHeaderBar.setVisibility(View.GONE);
    mLoadingView.setVisibility(View.VISIBLE);
    fetchData();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the search request code is handled. A missing "extra_query" is treated by
    // TextUtils.isEmpty like an empty query, which clears the filter.
    if (requestCode == SearchActivity.EXTRA_REQUEST_CODE && data != null) {
      String query = data.getStringExtra("extra_query");
      searchQuery(query);
    }
  }

  /**
   * An empty query removes both search keys, hides the query bar and fetches again.
   */
  @OnClick(R.id.clear_query) public void clearQuery(View view) {
    searchQuery("");
  }

  private void searchQuery(String query) {
    // update query view
    ((View) mQuery.getParent()).setVisibility(TextUtils.isEmpty(query) ? View.GONE : View.VISIBLE);

    // search for query
    if (TextUtils.isEmpty(query)) {
      mFilterOptions.remove("mascot");
      mFilterOptions.remove("teamName");
    } else {
      mQuery.setText(query);
      // The same text filters on both mascot and teamName; "mascot" is also what the pager passes
      // to the fragments as the search term.
      mFilterOptions.put("mascot", query);
      mFilterOptions.put("teamName", query);
    }
    fetchData();
  }

  /**
   * Requests of the current pair that have not yet finished, successfully or not.
   */
  private int apiCallingCount = 0;

  /**
   * Identifies the latest pair of requests. Responses from an earlier pair are ignored.
   */
  private int mFetchGeneration = 0;

  private void fetchData() {

    // set views
    mHeaderBar.setVisibility(View.GONE);
    mLoadingView.setVisibility(View.VISIBLE);

    // Reset to 2 before sending: the first response takes it to 1 and the second to 0, which shows
    // the pager.
    apiCallingCount = 2;
    // If a new search starts while a pair is pending, the generation moves from, say, 1 to 2.
    // Responses stamped 1 then return early without touching the counter that was reset for the
    // new pair.
    mFetchGeneration++;

    getFilmExchangeGames(true);
    getFilmExchangeGames(false);
  }

  private void getFilmExchangeGames(final boolean getScheduled) {

    // Captured when the request is sent, for the stale check in the callbacks.
    final int generation = mFetchGeneration;

    if (getScheduled) {
      // Present for the upcoming-games request and removed for the available-games request; the
      // two calls in fetchData run in that order.
      mFilterOptions.put("scheduled", "true");
    } else {
      mFilterOptions.remove("scheduled");
    }

    mFilterOptions.put("count", "1000");

    // Requires User.currentUser and its current role to be set.
    mFilterOptions.put("teamId", String.valueOf(User.currentUser.currentRole.teamId));

    FilmExchangeGameAPI.get(mFilmExchange.getId(), mFilterOptions)
        .enqueue(new retrofit2.Callback<List<FilmExchangeGame>>() {
          @Override public void onResponse(Call<List<FilmExchangeGame>> call,
              Response<List<FilmExchangeGame>> response) {

            if (generation != mFetchGeneration) {
              return;
            }
            // A non-success status counts down through onGamesRequestFailed, the same way a
            // network failure does.
            if (!response.isSuccessful()) {
              onGamesRequestFailed();
              return;
            }

            if (getScheduled) {
              mUpcomingGames = response.body();
            } else {
              mAvailableGames = response.body();
            }

            // Only the response that brings the count to zero builds the pager. A failed request
            // also counts down, keeping the previous list for its tab.
            if (--apiCallingCount == 0) {
              displayViewPager();
            }
          }

          // The stack trace is printed even for stale calls; only current calls count down.
          @Override public void onFailure(Call<List<FilmExchangeGame>> call, Throwable t) {
            t.printStackTrace();
            if (generation != mFetchGeneration) {
              return;
            }
            onGamesRequestFailed();
          }
        });
  }

  /**
   * Shows one toast per failed request, so two if both fail. The count still goes down, so the
   * pager appears with whatever lists are already stored.
   */
  private void onGamesRequestFailed() {
    KOIToastUtils.toast(getBaseContext(),
        KOIResourceUtils.getString(R.string.load_film_exchange_games_error));
    if (--apiCallingCount == 0) {
      displayViewPager();
    }
  }

  /**
   * A new adapter each time recreates the fragments, so they pick up the current lists and search
   * term.
   */
  private void displayViewPager() {
    try {
      mHeaderBar.setVisibility(View.VISIBLE);
      mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
      mViewPager.setAdapter(mViewPagerAdapter);
      mLoadingView.setVisibility(View.GONE);
      mViewPager.setVisibility(View.VISIBLE);
      mSlidingTabLayout.setVisibility(View.VISIBLE);
    } catch (Exception e) {
    }

    // The custom tab view and colours are set before setViewPager, which builds the tabs from
    // them.
    mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);

    Resources res = getResources();
    mSlidingTabLayout.setSelectedIndicatorColors(res.getColor(R.color.tab_selected_strip));
    mSlidingTabLayout.setDistributeEvenly(true);
    mSlidingTabLayout.setViewPager(mViewPager);
  }

  private class ViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Titles by position: 0 is available games and 1 is upcoming games, matching getItem.
     */
    private int[] pageTitles = { R.string.available_games, R.string.upcoming_games };

    public ViewPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * Each call creates a new fragment and replaces the stored reference. The boolean passed is
     * false for available games and true for upcoming games. With no active search, the term is
     * null.
     */
    @Override public Fragment getItem(int position) {
      Fragment fragment = null;
      switch (position) {
        case 0:
          mAvailableGamesFragment =
              FilmExchangeGameListFragment.getInstance(mFilmExchange, mAvailableGames, false);
          if (mFilterOptions.containsKey("mascot")) {
            mAvailableGamesFragment.setSearchTerm(mFilterOptions.get("mascot"));
          } else {
            mAvailableGamesFragment.setSearchTerm(null);
          }
          fragment = mAvailableGamesFragment;
          break;
        case 1:
          mScheduledGamesFragment =
              FilmExchangeGameListFragment.getInstance(mFilmExchange, mUpcomingGames, true);
          if (mFilterOptions.containsKey("mascot")) {
            mScheduledGamesFragment.setSearchTerm(mFilterOptions.get("mascot"));
          } else {
            mScheduledGamesFragment.setSearchTerm(null);
          }
          fragment = mScheduledGamesFragment;
          break;
      }
      return fragment;
    }

    /**
     * Fixed at two pages, matching pageTitles and the cases in getItem.
     */
    @Override public int getCount() {
      return 2;
    }

    @Override public CharSequence getPageTitle(int position) {
      return getString(pageTitles[position]);
    }
  }

  public interface SearchListener {
    void search(Map<String, String> filterOptions);
  }
}
