/*
 * Edits a player held only in the caller's memory, with no network calls. The activity reads
 * whether names may be edited and two list indexes from the Intent, hides email and status, and
 * preselects positions from mPlayer.positionIds. saveData writes the form back into mPlayer and
 * returns it with the same two indexes under RESULT_OK, so the caller can replace the entry in its
 * lists.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.eldavex.coach.R;
import com.eldavex.network.models.Position;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;

import java.util.ArrayList;

public class EditUploaderPlayerActivity extends AbsPlayerActivity {

	private static final String TAG = KOILogUtils
	.makeLogTag(EditUploaderPlayerActivity.class);

	/**
	 * Both indexes default to -1 when the extra is absent. They are passed back unchanged so the
	 * caller can locate the edited player.
	 */
	private int mPlayerPositionInList;
	private int mPlayerPositionInMPlayers;

	@Override
	public void logScreen() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent in = getIntent();
		boolean isNameEditable = in.getBooleanExtra("is_editable", false);
		mPlayerPositionInList = in.getIntExtra("player_position_in_list", -1);
		mPlayerPositionInMPlayers = in.getIntExtra(
				"player_position_in_mplayers", -1);

		mFirstNameView.setText(mPlayer.firstName);
		mLastNameView.setText(mPlayer.lastName);

		// Read-only mode turns the name fields into plain text. They get a transparent background,
		// no focus and TYPE_NULL so no keyboard opens, plus padding so the text stays aligned
		// without the edit underline.
		if (!isNameEditable) {
			int paddingMedium = KOIResourceUtils
					.getDimensionInPx(R.dimen.padding_medium);
			mFirstNameView.setBackgroundResource(android.R.color.transparent);
			mFirstNameView.setClickable(false);
			mFirstNameView.setFocusable(false);
			mFirstNameView.setInputType(InputType.TYPE_NULL);
			mFirstNameView.setPadding(paddingMedium, 16, 0, 0);

			mLastNameView.setBackgroundResource(android.R.color.transparent);
			mLastNameView.setClickable(false);
			mLastNameView.setFocusable(false);
			mLastNameView.setPadding(paddingMedium, 16, 0, 0);
			mLastNameView.setInputType(InputType.TYPE_NULL);
		}

		if (mPlayer != null) {
			mJerseyNumberView.setText(mPlayer.jerseyNumber);

			mPositionsView
					.setText(TextUtils.equals(mPlayer.positionString, "-") ? "" : mPlayer.positionString);
		}

		// for uploader player, these fields are hidden
		mEmailAddressView.setVisibility(View.GONE);
		mStatusView.setVisibility(View.GONE);

		// selected positions
		mSelectedPositions = new ArrayList<Position>();
		if (mPlayer.positionIds != null) {
			for (Position position : mPositions) {
				if (mPlayer.positionIds.contains(position.id)) {
					mSelectedPositions.add(position);
				}
			}
		}
	}

	@Override
	protected int getMenuId() {
		return R.menu.edit_player_menu;
	}

	/**
	 * Both checks always return false, so the base class treats this form as having no mandatory
	 * field or email change.
	 */
	@Override
	protected boolean hasMandatoryFieldsChanged() {
		return false;
	}

	@Override
	protected boolean hasEmailChanged() {
		return false;
	}

	@Override
	protected void saveData(User user) {
		// Jersey and names are stored trimmed, while the position string is stored as shown, with
		// an empty field kept empty rather than turned into "-".
		mPlayer.jerseyNumber = mJerseyNumberView.getText().toString().trim();
		mPlayer.firstName = mFirstNameView.getText().toString().trim();
		mPlayer.lastName = mLastNameView.getText().toString().trim();

		mPlayer.positionString = mPositionsView.getText().toString();
		mPlayer.positionIds = getSelectedPositionIds();

		Intent result = new Intent();
		result.putExtra("player", mPlayer);
		result.putExtra("player_position_in_list", mPlayerPositionInList);
		result.putExtra("player_position_in_mplayers",
				mPlayerPositionInMPlayers);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	@Override
	protected boolean areInputsValid() {
		// Only the jersey is required, and it is checked trimmed.
		return !TextUtils.isEmpty(mJerseyNumberView.getText().toString().trim());
	}

	@Override
	protected int getIncompleteFormTextRes() {
		return R.string.jersey_number_required_content;
	}
}
