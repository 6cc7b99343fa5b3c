/*
 * Binds twelve views from an inflated layout into the public fields of a V3TeamActivity, and later
 * clears them. bind looks up each view by resource id through the Finder. Where the field's
 * declared type is narrower than View, bind casts the view before storing it. unbind sets the same
 * twelve fields back to null, so the activity may only use them between the two calls.
 */
package com.eldavex.coach.pages;

import android.view.View;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class V3TeamActivity$$ViewBinder<T extends V3TeamActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object whose views are searched. Each findRequiredView raises an error, naming
   * the quoted field, when its id is absent, so the layout must contain all twelve ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'mSlidingTabLayout'");
    target.mSlidingTabLayout = finder.castView(view, R.id.sliding_tabs, "field 'mSlidingTabLayout'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoadingView'");
    // mLoadingView, mEmptyView and mNewSeasonAutoStarted are declared as plain View, so the found
    // view is stored without castView.
    target.mLoadingView = view;
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = finder.findRequiredView(source, R.id.new_season_auto_started, "field 'mNewSeasonAutoStarted'");
    target.mNewSeasonAutoStarted = view;
    view = finder.findRequiredView(source, R.id.new_season_auto_started_welcome, "field 'mNewSeasonAutoStartedWelcome'");
    target.mNewSeasonAutoStartedWelcome = finder.castView(view, R.id.new_season_auto_started_welcome, "field 'mNewSeasonAutoStartedWelcome'");
    view = finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyTextView'");
    target.mEmptyTextView = finder.castView(view, R.id.empty_text, "field 'mEmptyTextView'");
    view = finder.findRequiredView(source, R.id.add_returning_players_button, "field 'mAddReturningPlayersButton'");
    target.mAddReturningPlayersButton = finder.castView(view, R.id.add_returning_players_button, "field 'mAddReturningPlayersButton'");
    view = finder.findRequiredView(source, R.id.new_season_auto_started_text, "field 'mNewSeasonAutoStartedMessage'");
    target.mNewSeasonAutoStartedMessage = finder.castView(view, R.id.new_season_auto_started_text, "field 'mNewSeasonAutoStartedMessage'");
    view = finder.findRequiredView(source, R.id.season_messaging_text_view, "field 'mSeasonMessagingTV'");
    target.mSeasonMessagingTV = finder.castView(view, R.id.season_messaging_text_view, "field 'mSeasonMessagingTV'");
    view = finder.findRequiredView(source, R.id.player_list_header, "field 'mPlayerListHeader'");
    target.mPlayerListHeader = finder.castView(view, R.id.player_list_header, "field 'mPlayerListHeader'");
    view = finder.findRequiredView(source, R.id.new_season_auto_started_logo, "field 'mWelcomeImageView'");
    target.mWelcomeImageView = finder.castView(view, R.id.new_season_auto_started_logo, "field 'mWelcomeImageView'");
  }

  /**
   * Dropping these references stops the target from holding views after unbinding; any of these
   * fields read after this call is null.
   */
  @Override public void unbind(final T target) {
    target.mViewPager = null;
    target.mSlidingTabLayout = null;
    target.mLoadingView = null;
    target.mEmptyView = null;
    target.mNewSeasonAutoStarted = null;
    target.mNewSeasonAutoStartedWelcome = null;
    target.mEmptyTextView = null;
    target.mAddReturningPlayersButton = null;
    target.mNewSeasonAutoStartedMessage = null;
    target.mSeasonMessagingTV = null;
    target.mPlayerListHeader = null;
    target.mWelcomeImageView = null;
  }
}
