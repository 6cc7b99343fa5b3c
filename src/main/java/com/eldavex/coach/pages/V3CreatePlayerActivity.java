/*
 * Adds a new player to a roster: the static launcher sends the positions, the current players and
 * the roster id, and saveData builds an add request from the form and posts it. The status switch
 * is hidden, and every name-number or email match counts as a duplicate because no prior values
 * exist.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.eldavex.coach.R;
import com.eldavex.network.models.Position;
import com.eldavex.network.models.V3AddPlayerRequest;
import com.eldavex.network.models.V3Player;
import com.eldavex.utils.KOILogUtils;

import java.util.ArrayList;

public class V3CreatePlayerActivity extends V3AbsPlayerActivity {

    private static final String TAG = KOILogUtils.makeLogTag(V3CreatePlayerActivity.class);

    /**
     * No EXTRA_PLAYER or EXTRA_USER is sent, so mPlayer and mUser stay null here. The caller gets
     * the result in onActivityResult under requestCode.
     */
    public static void callMe(Activity context,
                              ArrayList<Position> positions,
                              ArrayList<V3Player> allPlayers,
                              int requestCode,
                              String rosterId) {

        Intent intent = new Intent(context, V3CreatePlayerActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_POSITIONS, positions);
        intent.putParcelableArrayListExtra(EXTRA_ALL_PLAYERS, allPlayers);
        intent.putExtra(EXTRA_ROSTER_ID, rosterId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the status switch
        mStatusView.setVisibility(View.GONE);
    }

    @Override
    protected int getMenuId() {
        return R.menu.add_player_menu;
    }

    @Override
    protected boolean hasMandatoryFieldsChanged() {
        // Returning true here and in hasEmailChanged makes isDuplicate treat any name-number or
        // email match as a duplicate.
        return true;
    }

    @Override
    protected boolean hasEmailChanged() {
        return true;
    }

    @Override
    protected void saveData() {
        // Email is trimmed, but names and jersey number are sent untrimmed, although
        // areInputsValid trims them before checking.
        String email = mEmailAddressView.getText().toString().trim();
        String jerseyNumber = mJerseyNumberView.getText().toString();
        mNewFirstName = mFirstNameView.getText().toString();
        mNewLastName = mLastNameView.getText().toString();

        // A new Intent with no extras is what closeActivity returns with RESULT_OK.
        result = new Intent();
        mCreatedPlayer = new V3AddPlayerRequest();

        if (!TextUtils.isEmpty(mNewFirstName)) {
            mCreatedPlayer.firstName = mNewFirstName;
        }
        if (!TextUtils.isEmpty(mNewLastName)) {
            mCreatedPlayer.lastName = mNewLastName;
        }
        // mSelectedPositions is set to a list in onCreate and only replaced by another list, so
        // the id list is the branch taken; with nothing chosen it is empty.
        if (mSelectedPositions != null) {
            mCreatedPlayer.positionIds = getSelectedPositionIds();
        } else {
            mCreatedPlayer.positionIds = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(jerseyNumber)) {
            mCreatedPlayer.jerseyNumber = jerseyNumber;
        }
        if (!TextUtils.isEmpty(email)) {
            mCreatedPlayer.email = email;
        }

        // Defaults for a new player
        mCreatedPlayer.isActive = true;
        mCreatedPlayer.isUnknown = false;
        mCreatedPlayer.isHidden = false;
        mCreatedPlayer.userId = null;

        // The dialog must be shown before addPlayer, since both outcomes dismiss updatingDialog.
        showUpdatingDialog();
        addPlayer();
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////
    // Implemented Abstract Methods
    // /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected boolean areInputsValid() {
        // All three of first name, last name and jersey number must be non-blank; email and
        // positions are optional.
        return !TextUtils.isEmpty(mFirstNameView.getText().toString().trim()) &&
                !TextUtils.isEmpty(mLastNameView.getText().toString().trim()) &&
                !TextUtils.isEmpty(mJerseyNumberView.getText().toString().trim());
    }

    @Override
    protected int getIncompleteFormTextRes() {
        return R.string.incomplete_form_content;
    }

    @Override
    public void logScreen() {
        // Don't log this
    }

}
