/*
 * Connects the UploaderActivity layout to the activity's view fields and click handlers. bind
 * looks up each required view by id in the source, casts it to the field's type and assigns it to
 * the target. For clickable views it also attaches a DebouncingOnClickListener that forwards to
 * the matching on... method. unbind sets the same twelve fields back to null. bind must run after
 * the layout has been inflated, because each lookup is required and fails when its id is absent.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.eldavex.coach.R;

// Generated code from Butter Knife. Do not modify!
public class UploaderActivity$$ViewBinder<T extends UploaderActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description naming the field or method the view serves. Butter Knife uses
   * that text in the error it raises when the view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A single looked-up view serves both the field and the click handler, so the listener below
    // is attached to the view that was just stored.
    view = (View) finder.findRequiredView(source, R.id.game_date, "field 'mGameDateView' and method 'onGameDate'");
    target.mGameDateView = (TextView) finder.castView(view, R.id.game_date, "field 'mGameDateView'");
    // The debouncing listener filters back-to-back clicks before calling through. A rapid double
    // tap then does not open two date dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGameDate();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.game_type, "field 'mGameTypeView' and method 'onGameType'");
    target.mGameTypeView = (TextView) finder.castView(view, R.id.game_type, "field 'mGameTypeView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGameType();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.score_na, "field 'mScoreNAView' and method 'onScoreNA'");
    target.mScoreNAView = (Switch) finder.castView(view, R.id.score_na, "field 'mScoreNAView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onScoreNA();
      }
    });
    // The row containers are stored as plain View with no cast. The activity only toggles their
    // visibility from the N/A switch.
    view = (View) finder.findRequiredView(source, R.id.score_my_layout, "field 'mMyScoreRowView'");
    target.mMyScoreRowView = view;
    view = (View) finder.findRequiredView(source, R.id.score_my, "field 'mMyScoreView'");
    target.mMyScoreView = (EditText) finder.castView(view, R.id.score_my, "field 'mMyScoreView'");
    view = (View) finder.findRequiredView(source, R.id.score_opponent_layout, "field 'mOpponentScoreRowView'");
    target.mOpponentScoreRowView = view;
    view = (View) finder.findRequiredView(source, R.id.score_opponent, "field 'mOpponentScoreView'");
    target.mOpponentScoreView = (EditText) finder.castView(view, R.id.score_opponent, "field 'mOpponentScoreView'");
    view = (View) finder.findRequiredView(source, R.id.my_team, "field 'mMyTeamView' and method 'onMyTeam'");
    target.mMyTeamView = (TextView) finder.castView(view, R.id.my_team, "field 'mMyTeamView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMyTeam();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.opponent_team, "field 'mOpponentTeamView' and method 'onOpponentTeam'");
    target.mOpponentTeamView = (TextView) finder.castView(view, R.id.opponent_team, "field 'mOpponentTeamView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOpponentTeam();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.number_of_videos_indicator, "field 'mVideoNumberView'");
    target.mVideoNumberView = (TextView) finder.castView(view, R.id.number_of_videos_indicator, "field 'mVideoNumberView'");
    view = (View) finder.findRequiredView(source, R.id.notes, "field 'mNotesView'");
    target.mNotesView = (EditText) finder.castView(view, R.id.notes, "field 'mNotesView'");
    view = (View) finder.findRequiredView(source, R.id.uploader_section, "field 'mUploaderSectionView'");
    target.mUploaderSectionView = view;
    // The submit and select-video views only get click handlers and no field keeps them, so unbind
    // has nothing to clear for them.
    view = (View) finder.findRequiredView(source, R.id.submit_for_breakdown, "method 'onSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSubmit();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.select_video_layout, "method 'onSelectVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSelectVideo();
      }
    });
  }

  /**
   * Only the field references are dropped here. The listeners attached in bind stay on their
   * views.
   */
  @Override public void unbind(T target) {
    target.mGameDateView = null;
    target.mGameTypeView = null;
    target.mScoreNAView = null;
    target.mMyScoreRowView = null;
    target.mMyScoreView = null;
    target.mOpponentScoreRowView = null;
    target.mOpponentScoreView = null;
    target.mMyTeamView = null;
    target.mOpponentTeamView = null;
    target.mVideoNumberView = null;
    target.mNotesView = null;
    target.mUploaderSectionView = null;
  }
}
