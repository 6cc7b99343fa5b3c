/*
 * Looks up the roster screen's four views by id and assigns them to the activity's public fields
 * when bind runs, failing if a required view is absent. unbind clears the same four fields.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class UploaderRosterActivity$$ViewBinder<T extends UploaderRosterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoadingView'");
    target.mLoadingView = view;
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    // Only the list needs a cast, because its field is typed as ListView while the other three are
    // plain View.
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = finder.findRequiredView(source, R.id.did_not_play, "field 'mDidNotPlay'");
    target.mDidNotPlay = view;
  }

  @Override public void unbind(T target) {
    target.mLoadingView = null;
    target.mListView = null;
    target.mEmptyView = null;
    target.mDidNotPlay = null;
  }
}
