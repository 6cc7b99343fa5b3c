/*
 * Looks up the required list view on the What's New screen by id, casts it into mListView, and
 * clears that field on unbind.
 */
package com.eldavex.coach.pages;

import android.view.View;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class WhatsNewActivity$$ViewBinder<T extends com.eldavex.coach.pages.WhatsNewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.whats_new_list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.whats_new_list_view, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
