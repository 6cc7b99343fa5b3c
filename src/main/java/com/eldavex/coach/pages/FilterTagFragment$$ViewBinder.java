/*
 * Looks up each annotated view of a FilterTagFragment in the given source by its id, casts it to
 * the field's type and stores it on the target. unbind clears the same six fields, so the fragment
 * no longer holds views once they are gone.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.eldavex.coach.R;

public class FilterTagFragment$$ViewBinder<T extends FilterTagFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted field description when the id is absent, so a layout
    // lacking any of these ids stops binding at that point.
    view = finder.findRequiredView(source, R.id.search_tag, "field 'mSearchView'");
    target.mSearchView = finder.castView(view, R.id.search_tag, "field 'mSearchView'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.custom_tag_selected, "field 'mSelectedTagsView'");
    target.mSelectedTagsView = finder.castView(view, R.id.custom_tag_selected, "field 'mSelectedTagsView'");
    view = finder.findRequiredView(source, R.id.search_clear, "field 'mClearView'");
    target.mClearView = finder.castView(view, R.id.search_clear, "field 'mClearView'");
    view = finder.findRequiredView(source, R.id.cancel, "field 'mCancelView'");
    target.mCancelView = finder.castView(view, R.id.cancel, "field 'mCancelView'");
    view = finder.findRequiredView(source, R.id.done, "field 'mDoneView'");
    target.mDoneView = finder.castView(view, R.id.done, "field 'mDoneView'");
  }

  @Override public void unbind(T target) {
    // Clears every field set in bind, in the same order.
    target.mSearchView = null;
    target.mListView = null;
    target.mSelectedTagsView = null;
    target.mClearView = null;
    target.mCancelView = null;
    target.mDoneView = null;
  }
}
