/*
 * Copies views found in the given source into fields of the given UploaderTeamActivity and
 * attaches debouncing click listeners that forward taps to its handler methods; unbind later
 * clears the stored view fields.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.eldavex.coach.R;

public class UploaderTeamActivity$$ViewBinder<T extends com.eldavex.coach.pages.UploaderTeamActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout lacking any of these ids fails here rather than leaving
    // a null field; the quoted text names the field or method the id is needed for.
    view = finder.findRequiredView(source, R.id.name_title, "field 'mTeamTitleView'");
    target.mTeamTitleView = finder.castView(view, R.id.name_title, "field 'mTeamTitleView'");
    view = finder.findRequiredView(source, R.id.name_desc, "field 'mTeamDescView'");
    target.mTeamDescView = finder.castView(view, R.id.name_desc, "field 'mTeamDescView'");
    // The roster view is fetched once and serves both as the stored field and as the view
    // receiving the click listener, and the same pattern follows for game_location.
    view = finder.findRequiredView(source, R.id.roster, "field 'mRosterView' and method 'onRoster'");
    target.mRosterView = finder.castView(view, R.id.roster, "field 'mRosterView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onRoster();
        }
      });
    view = finder.findRequiredView(source, R.id.game_location, "field 'mGameLocationView' and method 'onGameLocation'");
    target.mGameLocationView = finder.castView(view, R.id.game_location, "field 'mGameLocationView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onGameLocation();
        }
      });
    // The two jersey swatches are stored as plain View with no cast, since the target fields are
    // declared as View.
    view = finder.findRequiredView(source, R.id.primary_jersey_color, "field 'mPrimaryJerseyColorView'");
    target.mPrimaryJerseyColorView = view;
    view = finder.findRequiredView(source, R.id.secondary_jersey_color, "field 'mSecondaryJerseyColorView'");
    target.mSecondaryJerseyColorView = view;
    // The team_name, team_color and number_color views are looked up only to attach click
    // listeners, so no field keeps them.
    view = finder.findRequiredView(source, R.id.team_name, "method 'onTeamName'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onTeamName();
        }
      });
    view = finder.findRequiredView(source, R.id.team_color, "method 'onTeamColor'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onTeamColor();
        }
      });
    view = finder.findRequiredView(source, R.id.number_color, "method 'onNumberColor'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onNumberColor();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.mTeamTitleView = null;
    target.mTeamDescView = null;
    target.mRosterView = null;
    target.mGameLocationView = null;
    target.mPrimaryJerseyColorView = null;
    target.mSecondaryJerseyColorView = null;
  }
}
