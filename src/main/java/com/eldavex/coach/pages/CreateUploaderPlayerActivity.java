/*
 * Collects a player from the shared form and hands it back to the calling activity, with no server
 * call. The email and status fields are hidden, and both change checks report false. saveData
 * packs jersey number, trimmed names, the positions text and the selected position ids into a
 * Player. It returns the player as the 'player' extra of a RESULT_OK result, then finishes.
 */
package com.eldavex.coach.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.eldavex.coach.R;
import com.eldavex.network.models.Player;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOILogUtils;

public class CreateUploaderPlayerActivity extends AbsPlayerActivity {
    private static final String TAG = KOILogUtils.makeLogTag(CreateUploaderPlayerActivity.class);

    @Override
    public void logScreen() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEmailAddressView.setVisibility(View.GONE);
        mStatusView.setVisibility(View.GONE);
    }

    @Override
    protected int getMenuId() {
        return R.menu.add_player_menu;
    }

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
        Intent intent = new Intent();
        Player player = new Player();
        player.jerseyNumber = mJerseyNumberView.getText().toString().trim();
        player.firstName = mFirstNameView.getText().toString().trim();
        player.lastName = mLastNameView.getText().toString().trim();
        // The positions text is passed as shown, untrimmed, unlike the other fields.
        player.positionString = mPositionsView.getText().toString();
        player.positionIds = getSelectedPositionIds();
        intent.putExtra("player", player);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected boolean areInputsValid() {
        // Only the jersey number is required, and it is checked trimmed.
        return !TextUtils.isEmpty(mJerseyNumberView.getText().toString().trim());
    }

    @Override
    protected int getIncompleteFormTextRes() {
        // This message matches areInputsValid, where the jersey number is the only required field.
        return R.string.jersey_number_required_content;
    }
}
