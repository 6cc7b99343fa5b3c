/*
 * Binds the list, the progress bar and the two buttons of the film exchange sharing dialog into
 * V3ScheduledFilmExchangeSharingFragment, and clears them on unbind. bind looks up each view by id
 * in the source view and casts it to the field type. It fails with the quoted field description if
 * a view is missing.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

// Generated code from Butter Knife. Do not modify!
public class V3ScheduledFilmExchangeSharingFragment$$ViewBinder<T extends V3ScheduledFilmExchangeSharingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.film_exchange_list_view, "field 'mFilmExchangeListView'");
    target.mFilmExchangeListView = finder.castView(view, R.id.film_exchange_list_view, "field 'mFilmExchangeListView'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.loading, "field 'mLoadingView'");
    view = finder.findRequiredView(source, R.id.cancel, "field 'mCancelView'");
    target.mCancelView = finder.castView(view, R.id.cancel, "field 'mCancelView'");
    view = finder.findRequiredView(source, R.id.done, "field 'mDoneView'");
    target.mDoneView = finder.castView(view, R.id.done, "field 'mDoneView'");
  }

  /**
   * Nulls the same four fields that bind assigned.
   */
  @Override public void unbind(T target) {
    target.mFilmExchangeListView = null;
    target.mLoadingView = null;
    target.mCancelView = null;
    target.mDoneView = null;
  }
}
