/*
 * Connects the decider screen's six view fields to their views in the layout, and clears them
 * again. bind looks up each required id in the source and casts the view to the field's declared
 * type. unbind sets the same six fields back to null.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class AnalyticsDeciderActivity$$ViewBinder<T extends AnalyticsDeciderActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls looks up the view and then casts it. The quoted text names the field in the
   * error ButterKnife raises when the id is missing or the view has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.analytics_decider_layout, "field 'mDeciderLayout'");
    target.mDeciderLayout = finder.castView(view, R.id.analytics_decider_layout, "field 'mDeciderLayout'");
    view = finder.findRequiredView(source, R.id.analytics_team_layout, "field 'mTeamLayout'");
    target.mTeamLayout = finder.castView(view, R.id.analytics_team_layout, "field 'mTeamLayout'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.loading, "field 'mLoadingView'");
    view = finder.findRequiredView(source, R.id.analytics_player_header, "field 'mPlayerHeader'");
    target.mPlayerHeader = finder.castView(view, R.id.analytics_player_header, "field 'mPlayerHeader'");
    view = finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyTextView'");
    target.mEmptyTextView = finder.castView(view, R.id.empty_text, "field 'mEmptyTextView'");
    view = finder.findRequiredView(source, R.id.analytics_player_listview, "field 'mPlayersListView'");
    target.mPlayersListView = finder.castView(view, R.id.analytics_player_listview, "field 'mPlayersListView'");
  }

  /**
   * After this runs, every field bind set is null, so view code in the target must run only
   * between bind and unbind.
   */
  @Override public void unbind(T target) {
    target.mDeciderLayout = null;
    target.mTeamLayout = null;
    target.mLoadingView = null;
    target.mPlayerHeader = null;
    target.mEmptyTextView = null;
    target.mPlayersListView = null;
  }
}
