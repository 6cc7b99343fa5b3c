/*
 * Finds the TextView with id game_notes in the source and stores it as the activity's mGameNotes,
 * clearing that field on unbind; a missing id makes binding fail.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class GameNotesActivity$$ViewBinder<T extends GameNotesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.game_notes, "field 'mGameNotes'");
    target.mGameNotes = finder.castView(view, R.id.game_notes, "field 'mGameNotes'");
  }

  @Override public void unbind(T target) {
    target.mGameNotes = null;
  }
}
