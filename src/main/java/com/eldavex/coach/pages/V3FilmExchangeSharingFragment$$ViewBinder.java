/*
 * Binds the four views of V3FilmExchangeSharingFragment from its inflated layout in the
 * ButterKnife ViewBinder form. bind looks up each id as a required view and casts it into the
 * matching public field, and unbind sets those fields back to null.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class V3FilmExchangeSharingFragment$$ViewBinder<T extends com.eldavex.coach.pages.V3FilmExchangeSharingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when an id is missing, so the layout must
    // contain all four ids.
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
   * Nulling the fields lets the fragment drop its references to the views once they are gone.
   */
  @Override public void unbind(T target) {
    target.mFilmExchangeListView = null;
    target.mLoadingView = null;
    target.mCancelView = null;
    target.mDoneView = null;
  }
}
