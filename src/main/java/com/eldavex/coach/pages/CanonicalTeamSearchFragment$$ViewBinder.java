/*
 * Connects the search dialog's view fields to the views of its inflated layout, and releases them
 * again. bind looks up each of six ids in the given source through the Finder, which also receives
 * a text naming the field. It then casts each found view to its field's type. unbind sets the same
 * six fields to null, so the fragment no longer holds those views.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class CanonicalTeamSearchFragment$$ViewBinder<T extends com.eldavex.coach.pages.CanonicalTeamSearchFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.search_school_team_layout, "field 'mSearchSchoolTeamLayout'");
        target.mSearchSchoolTeamLayout = finder.castView(view, R.id.search_school_team_layout, "field 'mSearchSchoolTeamLayout'");
        view = finder.findRequiredView(source, R.id.search_loading, "field 'mLoadingView'");
        target.mLoadingView = finder.castView(view, R.id.search_loading, "field 'mLoadingView'");
        view = finder.findRequiredView(source, R.id.search_user, "field 'mSearchView'");
        target.mSearchView = finder.castView(view, R.id.search_user, "field 'mSearchView'");
        view = finder.findRequiredView(source, R.id.search_clear, "field 'mClearView'");
        target.mClearView = finder.castView(view, R.id.search_clear, "field 'mClearView'");
        view = finder.findRequiredView(source, R.id.searched_school_team_listview, "field 'mSearchedSchoolTeamListView'");
        target.mSearchedSchoolTeamListView = finder.castView(view, R.id.searched_school_team_listview, "field 'mSearchedSchoolTeamListView'");
        // The message view is kept as a plain View, so it is assigned without a cast.
        view = finder.findRequiredView(source, R.id.message_view, "field 'mMessageView'");
        target.mMessageView = view;
    }

    /**
     * Clears exactly the fields that bind sets; after this, the target must not touch any of these
     * views.
     */
    @Override public void unbind(T target) {
        target.mSearchSchoolTeamLayout = null;
        target.mLoadingView = null;
        target.mSearchView = null;
        target.mClearView = null;
        target.mSearchedSchoolTeamListView = null;
        target.mMessageView = null;
    }
}
