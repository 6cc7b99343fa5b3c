/*
 * Binds the fragment's list view: bind looks up the required listview id in the source, casts it
 * and stores it in mListView, and unbind sets that field back to null.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class V3TeamFragment$$ViewBinder<T extends V3TeamFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
