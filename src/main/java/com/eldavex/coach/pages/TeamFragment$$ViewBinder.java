/*
 * Connects TeamFragment's list field to its layout for ButterKnife: bind finds the required
 * listview view in the source, fails if it is missing, and casts it into mListView, while unbind
 * sets the field back to null.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class TeamFragment$$ViewBinder<T extends TeamFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
