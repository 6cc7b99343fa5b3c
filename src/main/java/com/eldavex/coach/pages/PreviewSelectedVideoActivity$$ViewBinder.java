/*
 * Connects the eight view fields of PreviewSelectedVideoActivity to views in its layout and clears
 * them again. bind looks up each id in source through the Finder and casts the result to the
 * field's type. The string passed with each lookup names the field for the error text. unbind sets
 * the same fields back to null. The activity calls ButterKnife.bind(this) right after
 * setContentView, so the lookups run against that content view.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.eldavex.coach.R;
import com.eldavex.widgets.DynamicListRelativeLayout;
import com.eldavex.widgets.TelestrationLayout;
import com.eldavex.widgets.TelestrationView;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

public class PreviewSelectedVideoActivity$$ViewBinder<T extends PreviewSelectedVideoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is paired with a cast using the same id. A missing view or a view of the wrong
   * type therefore fails here, not later when the field is first used. No pair depends on another,
   * so their order is free.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.status, "field 'mStatusView'");
    target.mStatusView = finder.castView(view, R.id.status, "field 'mStatusView'");
    view = finder.findRequiredView(source, R.id.debug, "field 'mDebugTextView'");
    target.mDebugTextView = finder.castView(view, R.id.debug, "field 'mDebugTextView'");
    view = finder.findRequiredView(source, R.id.tel_canvas, "field 'mSurface'");
    target.mSurface = finder.castView(view, R.id.tel_canvas, "field 'mSurface'");
    view = finder.findRequiredView(source, R.id.tel_layout, "field 'mTelestrationLayout'");
    target.mTelestrationLayout = finder.castView(view, R.id.tel_layout, "field 'mTelestrationLayout'");
    view = finder.findRequiredView(source, R.id.tel_container, "field 'mSurfaceContainer'");
    target.mSurfaceContainer = finder.castView(view, R.id.tel_container, "field 'mSurfaceContainer'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.loading, "field 'mLoading'");
    view = finder.findRequiredView(source, R.id.collection_container, "field 'mListContainer'");
    target.mListContainer = finder.castView(view, R.id.collection_container, "field 'mListContainer'");
    view = finder.findRequiredView(source, R.id.edit_collection_view, "field 'mDynamicListView'");
    target.mDynamicListView = finder.castView(view, R.id.edit_collection_view, "field 'mDynamicListView'");
  }

  /**
   * Dropping the references means the target no longer holds its views after unbinding. bind must
   * run again before any of these fields is used.
   */
  @Override public void unbind(T target) {
    target.mStatusView = null;
    target.mDebugTextView = null;
    target.mSurface = null;
    target.mTelestrationLayout = null;
    target.mSurfaceContainer = null;
    target.mLoading = null;
    target.mListContainer = null;
    target.mDynamicListView = null;
  }
}
