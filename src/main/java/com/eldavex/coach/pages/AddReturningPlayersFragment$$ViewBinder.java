/*
 * Binds the fragment's mListView to the listview id inside the view passed as source, where Butter
 * Knife fails if the id is missing, and clears the field in unbind.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class AddReturningPlayersFragment$$ViewBinder<T extends AddReturningPlayersFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
