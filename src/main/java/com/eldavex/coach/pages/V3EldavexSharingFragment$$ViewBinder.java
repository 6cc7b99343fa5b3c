/*
 * Binds the sharing dialog's eleven views from the inflated layout onto the fragment's public
 * fields, and clears them again. bind looks up each id through the finder, which fails on a
 * missing required view and names the quoted field in its message, then casts the view to the
 * field's type. unbind sets every field back to null so the fragment holds no views once its
 * layout is gone.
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

public class V3EldavexSharingFragment$$ViewBinder<T extends V3EldavexSharingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local view is reused for every lookup. Each cast target comes from the field's declared
    // type, so a layout element of another class fails at the cast rather than later.
    View view;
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
    // mEmptyView is declared as a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyView = view;
  }

  @Override
  public void unbind(T target) {
    // Must list the same fields that bind sets; a field left out here would keep its view after
    // unbind.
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
