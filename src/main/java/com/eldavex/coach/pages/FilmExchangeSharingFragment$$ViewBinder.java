/*
 * Finds the four required views of FilmExchangeSharingFragment by id, casts each one to its field
 * type, and assigns it. findRequiredView fails when an id is missing from the layout, and the
 * quoted string names the field in that error. unbind clears the same four fields.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class FilmExchangeSharingFragment$$ViewBinder<T extends FilmExchangeSharingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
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
   * Clearing the fields stops the fragment from holding onto views once its view hierarchy is
   * gone.
   */
  @Override public void unbind(T target) {
    target.mFilmExchangeListView = null;
    target.mLoadingView = null;
    target.mCancelView = null;
    target.mDoneView = null;
  }
}
