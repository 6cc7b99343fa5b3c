/*
 * Connects a TeamActivity's four public view fields to its layout, failing with the field
 * description if a view id is absent. The pager and tab strip are cast to their own types, while
 * the loading and empty views are kept as plain Views. unbind sets all four back to null.
 */
package com.eldavex.coach.pages;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.eldavex.coach.R;
import com.eldavex.widgets.SlidingTabLayout;

public class TeamActivity$$ViewBinder<T extends TeamActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'mSlidingTabLayout'");
    target.mSlidingTabLayout = finder.castView(view, R.id.sliding_tabs, "field 'mSlidingTabLayout'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoadingView'");
    target.mLoadingView = view;
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    target.mEmptyView = view;
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mSlidingTabLayout = null;
    target.mLoadingView = null;
    target.mEmptyView = null;
  }
}
