/*
 * Binds five view fields of FilmExchangeGameListActivity and routes clicks on the clear-query
 * button to its clearQuery method. bind finds each required view and casts it to its field's type;
 * the loading view is kept as a plain View, so it needs no cast. The click handler is
 * ButterKnife's DebouncingOnClickListener, which filters out rapid repeat clicks. unbind nulls the
 * five fields but leaves the click listener on the button.
 */
package com.eldavex.coach.pages;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.eldavex.coach.R;
import com.eldavex.widgets.SlidingTabLayout;

public class FilmExchangeGameListActivity$$ViewBinder<T extends FilmExchangeGameListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.<ViewPager>castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'mSlidingTabLayout'");
    target.mSlidingTabLayout = finder.<SlidingTabLayout>castView(view, R.id.sliding_tabs, "field 'mSlidingTabLayout'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoadingView'");
    // No cast here, because the field's type is View.
    target.mLoadingView = view;
    view = finder.findRequiredView(source, R.id.headerbar, "field 'mHeaderBar'");
    target.mHeaderBar = finder.<LinearLayout>castView(view, R.id.headerbar, "field 'mHeaderBar'");
    view = finder.findRequiredView(source, R.id.query, "field 'mQuery'");
    target.mQuery = finder.<TextView>castView(view, R.id.query, "field 'mQuery'");
    // The button is only looked up to attach the listener and is not stored; the description names
    // the method for ButterKnife's error message.
    view = finder.findRequiredView(source, R.id.clear_query, "method 'clearQuery'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clearQuery(p0);
      }
    });
  }

  /**
   * The clear button has no field, so there is nothing of it to null.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mSlidingTabLayout = null;
    target.mLoadingView = null;
    target.mHeaderBar = null;
    target.mQuery = null;
  }
}
