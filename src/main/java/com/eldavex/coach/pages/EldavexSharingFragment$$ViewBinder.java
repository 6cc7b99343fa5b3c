/*
 * Wires the sharing dialog's views into its fields by resource id, and clears them again. bind
 * looks up each required view in the source, casts it to the field's declared type and stores it
 * on the target. unbind sets every one of those eleven fields back to null, so the target no
 * longer holds the old views.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class EldavexSharingFragment$$ViewBinder<T extends EldavexSharingFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses ButterKnife's required-view finder, so an id absent from the inflated layout
   * fails binding with an error that names the field. The quoted description exists only for that
   * message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView checks that the found view matches the field type, here RelativeLayout, and fails
    // with the same field description otherwise.
    view = finder.findRequiredView(source, R.id.selected_user_layout, "field 'mSelectedUserLayout'");
    target.mSelectedUserLayout = finder.castView(view, R.id.selected_user_layout, "field 'mSelectedUserLayout'");
    view = finder.findRequiredView(source, R.id.search_user_layout, "field 'mSearchUserLayout'");
    target.mSearchUserLayout = finder.castView(view, R.id.search_user_layout, "field 'mSearchUserLayout'");
    view = finder.findRequiredView(source, R.id.search_loading, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.search_loading, "field 'mLoadingView'");
    view = finder.findRequiredView(source, R.id.search_user, "field 'mSearchView'");
    target.mSearchView = finder.castView(view, R.id.search_user, "field 'mSearchView'");
    view = finder.findRequiredView(source, R.id.search_clear, "field 'mClearView'");
    target.mClearView = finder.castView(view, R.id.search_clear, "field 'mClearView'");
    view = finder.findRequiredView(source, R.id.selected_entity_list_view, "field 'mSelectedEntityListview'");
    target.mSelectedEntityListview = finder.castView(view, R.id.selected_entity_list_view, "field 'mSelectedEntityListview'");
    view = finder.findRequiredView(source, R.id.searched_user_list_view, "field 'mSearchUserListView'");
    target.mSearchUserListView = finder.castView(view, R.id.searched_user_list_view, "field 'mSearchUserListView'");
    view = finder.findRequiredView(source, R.id.empty_users, "field 'mEmptyUsersView'");
    target.mEmptyUsersView = finder.castView(view, R.id.empty_users, "field 'mEmptyUsersView'");
    view = finder.findRequiredView(source, R.id.cancel, "field 'mCancelView'");
    target.mCancelView = finder.castView(view, R.id.cancel, "field 'mCancelView'");
    view = finder.findRequiredView(source, R.id.done, "field 'mDoneView'");
    target.mDoneView = finder.castView(view, R.id.done, "field 'mDoneView'");
    // The empty view is kept as a plain View, so it is stored without a cast.
    view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyView = view;
  }

  /**
   * Nulling the fields drops the fragment's references to its views, and any use of them
   * afterwards sees null.
   */
  @Override public void unbind(T target) {
    target.mSelectedUserLayout = null;
    target.mSearchUserLayout = null;
    target.mLoadingView = null;
    target.mSearchView = null;
    target.mClearView = null;
    target.mSelectedEntityListview = null;
    target.mSearchUserListView = null;
    target.mEmptyUsersView = null;
    target.mCancelView = null;
    target.mDoneView = null;
    target.mEmptyView = null;
  }
}
