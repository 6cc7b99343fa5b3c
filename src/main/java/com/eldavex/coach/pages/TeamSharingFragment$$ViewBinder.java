/*
 * Copies four views from an inflated layout into the matching public fields of a
 * TeamSharingFragment, looking each up by resource id and casting it to the field's type, and
 * clears those fields again on unbind.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class TeamSharingFragment$$ViewBinder<T extends TeamSharingFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Butter Knife's findRequiredView fails with the quoted field text when an id is absent from the
   * source, so all four ids must exist in the layout being bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.team_list_view, "field 'mTeamListView'");
    target.mTeamListView = finder.castView(view, R.id.team_list_view, "field 'mTeamListView'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.loading, "field 'mLoadingView'");
    view = finder.findRequiredView(source, R.id.cancel, "field 'mCancelView'");
    target.mCancelView = finder.castView(view, R.id.cancel, "field 'mCancelView'");
    view = finder.findRequiredView(source, R.id.done, "field 'mDoneView'");
    target.mDoneView = finder.castView(view, R.id.done, "field 'mDoneView'");
  }

  /**
   * Nulling the fields drops the fragment's references to the torn-down view hierarchy.
   */
  @Override public void unbind(T target) {
    target.mTeamListView = null;
    target.mLoadingView = null;
    target.mCancelView = null;
    target.mDoneView = null;
  }
}
