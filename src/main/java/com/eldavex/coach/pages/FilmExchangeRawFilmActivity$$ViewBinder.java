/*
 * Fills the activity's annotated view fields from an inflated layout and clears them again. bind
 * walks a fixed list of resource ids. It looks each view up in the source, casts it to the field's
 * declared type and assigns it to the target. unbind sets the same fields back to null. The
 * activity reaches this through ButterKnife.bind(this), which must run after its content view is
 * set so that every id can be found. The list has to match the activity's @Bind fields one for
 * one, so a new field there needs a lookup here and a reset in unbind.
 */
package com.eldavex.coach.pages;

import android.view.View;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

// Generated code from Butter Knife. Do not modify!
public class FilmExchangeRawFilmActivity$$ViewBinder<T extends com.eldavex.coach.pages.FilmExchangeRawFilmActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The finder decides how source is searched, so the same code serves an activity or a view
   * hierarchy. Every lookup is required: findRequiredView fails with the quoted field description
   * when the layout lacks the id, so a missing view shows up at bind time rather than later as a
   * null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair reuses the local view: a lookup by id, then castView to the type of the target
    // field. A view whose class does not match the field fails at this point with the same
    // description.
    view = finder.findRequiredView(source, R.id.main_content, "field 'mMainContent'");
    target.mMainContent = finder.castView(view, R.id.main_content, "field 'mMainContent'");
    view = finder.findRequiredView(source, R.id.section_body, "field 'mSectionBody'");
    target.mSectionBody = finder.castView(view, R.id.section_body, "field 'mSectionBody'");
    view = finder.findRequiredView(source, R.id.status, "field 'mStatusView'");
    target.mStatusView = finder.castView(view, R.id.status, "field 'mStatusView'");
    view = finder.findRequiredView(source, R.id.debug, "field 'mDebugTextView'");
    target.mDebugTextView = finder.castView(view, R.id.debug, "field 'mDebugTextView'");
    view = finder.findRequiredView(source, R.id.tel_canvas, "field 'mSurface'");
    target.mSurface = finder.castView(view, R.id.tel_canvas, "field 'mSurface'");
    view = finder.findRequiredView(source, R.id.tel_layout, "field 'mTelestrationLayout'");
    target.mTelestrationLayout = finder.castView(view, R.id.tel_layout, "field 'mTelestrationLayout'");
    view = finder.findRequiredView(source, R.id.tel_container, "field 'mSurfaceContainer'");
    target.mSurfaceContainer = finder.castView(view, R.id.tel_container, "field 'mSurfaceContainer'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.loading, "field 'mLoading'");
    view = finder.findRequiredView(source, R.id.play_date, "field 'mPlayDateTextView'");
    target.mPlayDateTextView = finder.castView(view, R.id.play_date, "field 'mPlayDateTextView'");
    view = finder.findRequiredView(source, R.id.home_team, "field 'mHomeTeamTextView'");
    target.mHomeTeamTextView = finder.castView(view, R.id.home_team, "field 'mHomeTeamTextView'");
    view = finder.findRequiredView(source, R.id.home_team_score, "field 'mHomeTeamScore'");
    target.mHomeTeamScore = finder.castView(view, R.id.home_team_score, "field 'mHomeTeamScore'");
    view = finder.findRequiredView(source, R.id.home_win, "field 'mHomeTeamWin'");
    target.mHomeTeamWin = finder.castView(view, R.id.home_win, "field 'mHomeTeamWin'");
    view = finder.findRequiredView(source, R.id.home_team_division, "field 'mHomeTeamDivisionTextView'");
    target.mHomeTeamDivisionTextView = finder.castView(view, R.id.home_team_division, "field 'mHomeTeamDivisionTextView'");
    view = finder.findRequiredView(source, R.id.away_team, "field 'mAwayTeamTextView'");
    target.mAwayTeamTextView = finder.castView(view, R.id.away_team, "field 'mAwayTeamTextView'");
    view = finder.findRequiredView(source, R.id.away_team_score, "field 'mAwayTeamScore'");
    target.mAwayTeamScore = finder.castView(view, R.id.away_team_score, "field 'mAwayTeamScore'");
    view = finder.findRequiredView(source, R.id.away_win, "field 'mAwayWin'");
    target.mAwayWin = finder.castView(view, R.id.away_win, "field 'mAwayWin'");
    view = finder.findRequiredView(source, R.id.away_team_division, "field 'mAwayTeamDivisionTextView'");
    target.mAwayTeamDivisionTextView = finder.castView(view, R.id.away_team_division, "field 'mAwayTeamDivisionTextView'");
    view = finder.findRequiredView(source, R.id.source, "field 'mSourceTextView'");
    target.mSourceTextView = finder.castView(view, R.id.source, "field 'mSourceTextView'");
    view = finder.findRequiredView(source, R.id.notes_layout, "field 'mNotesLayout'");
    target.mNotesLayout = finder.castView(view, R.id.notes_layout, "field 'mNotesLayout'");
    view = finder.findRequiredView(source, R.id.action_layout, "field 'mActionLayout'");
    target.mActionLayout = finder.castView(view, R.id.action_layout, "field 'mActionLayout'");
    view = finder.findRequiredView(source, R.id.action, "field 'mActionIV'");
    target.mActionIV = finder.castView(view, R.id.action, "field 'mActionIV'");
    view = finder.findRequiredView(source, R.id.action_text, "field 'mActionTV'");
    target.mActionTV = finder.castView(view, R.id.action_text, "field 'mActionTV'");
    // mButtonLine is declared as a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.button_line, "field 'mButtonLine'");
    target.mButtonLine = view;
  }

  /**
   * Drops every reference that bind set, in the same order, so the activity no longer holds these
   * views; a later bind assigns them again.
   */
  @Override public void unbind(T target) {
    target.mMainContent = null;
    target.mSectionBody = null;
    target.mStatusView = null;
    target.mDebugTextView = null;
    target.mSurface = null;
    target.mTelestrationLayout = null;
    target.mSurfaceContainer = null;
    target.mLoading = null;
    target.mPlayDateTextView = null;
    target.mHomeTeamTextView = null;
    target.mHomeTeamScore = null;
    target.mHomeTeamWin = null;
    target.mHomeTeamDivisionTextView = null;
    target.mAwayTeamTextView = null;
    target.mAwayTeamScore = null;
    target.mAwayWin = null;
    target.mAwayTeamDivisionTextView = null;
    target.mSourceTextView = null;
    target.mNotesLayout = null;
    target.mActionLayout = null;
    target.mActionIV = null;
    target.mActionTV = null;
    target.mButtonLine = null;
  }
}
