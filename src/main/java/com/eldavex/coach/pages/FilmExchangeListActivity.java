/*
 * Hosts the film exchange list fragment inside the shared list-activity shell, with search turned
 * off. When an exchange is picked, it opens that exchange's games. The list fragment is set up
 * again after a role change, and a refresh reloads it.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.eldavex.coach.R;
import com.eldavex.network.models.FilmExchange;
import com.eldavex.network.models.Role;
import com.eldavex.utils.KOILogUtils;

public class FilmExchangeListActivity extends AbsListActivity implements FilmExchangeListFragment.Callbacks {

  private final static String TAG = KOILogUtils.makeLogTag(FilmExchangeListActivity.class);

  /**
   * Starts the screen with a bare intent and no extras, because the fragment finds its team from
   * the current user rather than from arguments.
   */
  public static void callMe(Context context) {
    Intent i = new Intent(context, FilmExchangeListActivity.class);
    context.startActivity(i);
  }

  @Override
  protected boolean hasSearch() {
    return false;
  }

  @Override
  protected int getContentViewRes() {
    return R.layout.a_film_exchange;
  }

  @Override
  protected int getTitleRes() {
    return R.string.title_activity_film_exchange;
  }

  @Override
  protected void refresh() {
    reloadListFragment();
  }

  @Override
  protected SearchActivity.SearchType getSearchType() {
    // No search type is needed, since hasSearch returns false.
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initListFragment();
  }

  @Override
  protected void logScreen() {}

  @Override
  protected int getSelfNavDrawerItem() {
    return NAVDRAWER_ITEM_FILM_EXCHANGE;
  }

  @Override
  protected void onAccountChangeRequested(Role role) {
    super.onAccountChangeRequested(role);
    // The fragment reads the team id from the current role, so it must be rebuilt after the
    // account changes to list that team's exchanges.
    initListFragment();
  }

  @Override
  public void onFilmExchangeSelected(FilmExchange filmExchange) {
    // The fragment only calls this for exchanges that are not suspended.
    FilmExchangeGameListActivity.callMe(this, filmExchange);
  }
}
