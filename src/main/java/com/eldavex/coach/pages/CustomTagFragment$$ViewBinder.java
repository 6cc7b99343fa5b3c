/*
 * Binds the six views CustomTagFragment needs from a source. bind looks up each required view by
 * id, casts it to the field's widget type and stores it on the target. The field name passed with
 * each lookup lets ButterKnife name the field when a view is missing or of the wrong type. unbind
 * clears the same six fields to null, so the target holds no view references once its view is
 * gone.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.eldavex.coach.R;

public class CustomTagFragment$$ViewBinder<T extends CustomTagFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs from ButterKnife.bind(this, rootView) in the fragment's onCreateView, with rootView as
   * source, before any field here is used.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.search_tag, "field 'mSearchView'");
    target.mSearchView = (EditText) finder.castView(view, R.id.search_tag, "field 'mSearchView'");
    view = (View) finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = (ListView) finder.castView(view, R.id.listview, "field 'mListView'");
    view = (View) finder.findRequiredView(source, R.id.custom_tag_selected, "field 'mSelectedTagsView'");
    target.mSelectedTagsView = (AutoLabelUI) finder.castView(view, R.id.custom_tag_selected, "field 'mSelectedTagsView'");
    view = (View) finder.findRequiredView(source, R.id.search_clear, "field 'mClearView'");
    target.mClearView = (ImageButton) finder.castView(view, R.id.search_clear, "field 'mClearView'");
    view = (View) finder.findRequiredView(source, R.id.cancel, "field 'mCancelView'");
    target.mCancelView = (Button) finder.castView(view, R.id.cancel, "field 'mCancelView'");
    view = (View) finder.findRequiredView(source, R.id.done, "field 'mDoneView'");
    target.mDoneView = (Button) finder.castView(view, R.id.done, "field 'mDoneView'");
  }

  @Override public void unbind(T target) {
    target.mSearchView = null;
    target.mListView = null;
    target.mSelectedTagsView = null;
    target.mClearView = null;
    target.mCancelView = null;
    target.mDoneView = null;
  }
}
