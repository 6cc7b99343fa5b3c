/*
 * Looks up nine required views in the fragment's inflated layout and assigns them to its public
 * fields, then clears the same fields on unbind. bind must run before the fragment reads any of
 * these fields. Fields typed as a plain View take the lookup result directly, while typed widgets
 * go through castView with the same id and description string naming the target field.
 */
package com.eldavex.coach.pages;

import android.view.View;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class FilmExchangeGameListFragment$$ViewBinder<T extends com.eldavex.coach.pages.FilmExchangeGameListFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each findRequiredView call passes the field name
        // so a missing id can be reported against it.
        View view;
        view = finder.findRequiredView(source, R.id.header, "field 'headerView'");
        target.headerView = view;
        view = finder.findRequiredView(source, R.id.sectionlist, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.sectionlist, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
        target.mEmptyView = view;
        view = finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyText'");
        target.mEmptyText = finder.castView(view, R.id.empty_text, "field 'mEmptyText'");
        view = finder.findRequiredView(source, R.id.dim_view, "field 'mDimView'");
        target.mDimView = view;
        view = finder.findRequiredView(source, R.id.title_away_team, "field 'mTitleAwayTeam'");
        target.mTitleAwayTeam = finder.castView(view, R.id.title_away_team, "field 'mTitleAwayTeam'");
        view = finder.findRequiredView(source, R.id.title_home_team, "field 'mTitleHomeTeam'");
        target.mTitleHomeTeam = finder.castView(view, R.id.title_home_team, "field 'mTitleHomeTeam'");
        view = finder.findRequiredView(source, R.id.title_score, "field 'mTitleScore'");
        target.mTitleScore = finder.castView(view, R.id.title_score, "field 'mTitleScore'");
        view = finder.findRequiredView(source, R.id.title_date_played, "field 'mTitleDatePlayed'");
        target.mTitleDatePlayed = finder.castView(view, R.id.title_date_played, "field 'mTitleDatePlayed'");
    }

    @Override
    public void unbind(T target) {
        // Nulls every field that bind assigned, so the fragment keeps no references to views from
        // a torn-down layout.
        target.headerView = null;
        target.mListView = null;
        target.mEmptyView = null;
        target.mEmptyText = null;
        target.mDimView = null;
        target.mTitleAwayTeam = null;
        target.mTitleHomeTeam = null;
        target.mTitleScore = null;
        target.mTitleDatePlayed = null;
    }
}
