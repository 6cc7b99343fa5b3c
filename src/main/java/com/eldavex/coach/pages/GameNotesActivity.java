/*
 * Shows a note string handed over through the launch intent, under a toolbar whose up icon simply
 * finishes the activity.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class GameNotesActivity extends AbsBaseActivity {

  private static final String EXTRA_NOTE = "note";

  @Bind(R.id.game_notes) public TextView mGameNotes;

  /**
   * Entry point for callers: packs the note under EXTRA_NOTE so onCreate can read it back; a null
   * note leaves the text view empty.
   */
  public static void callMe(Context context, String note) {
    Intent intent = new Intent(context, GameNotesActivity.class);
    intent.putExtra(EXTRA_NOTE, note);
    context.startActivity(intent);
  }

  /**
   * Left empty, so opening this screen runs no logging code of its own.
   */
  @Override protected void logScreen() {
    // Do nothing
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a_game_notes);
    ButterKnife.bind(this);
    Toolbar actionBarToolbar = getActionBarToolbar();
    actionBarToolbar.setTitle(R.string.game_notes);
    actionBarToolbar.setNavigationIcon(R.drawable.ic_up);
    actionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    String notes = getIntent().getStringExtra(EXTRA_NOTE);
    mGameNotes.setText(notes);
  }
}
