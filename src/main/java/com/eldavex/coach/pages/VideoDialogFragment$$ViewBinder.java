/*
 * Looks up the loading spinner and the video surface by id, casts each to its declared field type,
 * and nulls both on unbind.
 */
package com.eldavex.coach.pages;

import android.view.View;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class VideoDialogFragment$$ViewBinder<T extends com.eldavex.coach.pages.VideoDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both views are required, so a missing id fails inside the finder during bind.
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.loading, "field 'mLoading'");
    view = finder.findRequiredView(source, R.id.video, "field 'mSurface'");
    target.mSurface = finder.castView(view, R.id.video, "field 'mSurface'");
  }

  @Override public void unbind(T target) {
    target.mLoading = null;
    target.mSurface = null;
  }
}
