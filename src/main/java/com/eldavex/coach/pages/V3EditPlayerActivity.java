/*
 * Edits an existing roster player in a form supplied by V3AbsPlayerActivity. callMe packs the
 * player, positions, full roster and roster id into the intent, and onCreate copies the player's
 * fields into the views and rebuilds the selected positions from the current team's roster info.
 * saveData compares each view with the player, writes changed values back onto it and adds them as
 * extras to a fresh result intent. When nothing differs the screen finishes; otherwise it shows an
 * updating dialog and calls updatePlayer. The name and email fields are locked once the player has
 * a lastAccessed value.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eldavex.coach.R;
import com.eldavex.network.models.PlayerInfoData;
import com.eldavex.network.models.Position;
import com.eldavex.network.models.Team;
import com.eldavex.network.models.User;
import com.eldavex.network.models.V3Player;
import com.eldavex.utils.KOILogUtils;

import java.util.ArrayList;

public class V3EditPlayerActivity extends V3AbsPlayerActivity {
    private static final String TAG = KOILogUtils.makeLogTag(V3EditPlayerActivity.class);

    /**
     * Number of fields saveData found different from the player; zero means there is nothing to
     * send and the screen just closes.
     */
    private int changeCount = 0;

    /**
     * Starts this screen with startActivityForResult, so the caller is called back under
     * requestCode; the extra keys used here are what the receiving code must read.
     */
    public static void callMe(Activity context, V3Player player, ArrayList<Position> positions, int requestCode, ArrayList<V3Player> allPlayers, String rosterId) {
        Intent intent = new Intent(context, V3EditPlayerActivity.class);
        intent.putExtra("player", player);
        intent.putParcelableArrayListExtra("positions", positions);
        intent.putParcelableArrayListExtra("all_players", allPlayers);
        intent.putExtra("roster_id", rosterId);
        context.startActivityForResult(intent, requestCode);
    }
    
    @Override
    public void logScreen() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirstNameView.setText(mPlayer.firstName);
        mLastNameView.setText(mPlayer.lastName);
        mJerseyNumberView.setText(mPlayer.jerseyNumber);
        // A stored "-" means no positions, so the field is shown empty; saveData turns an empty
        // field back into "-".
        mPositionsView.setText(TextUtils.equals(mPlayer.positionString, "-") ? "" : mPlayer.positionString);
        mEmailAddressView.setText(mPlayer.email);
        mStatusView.setChecked(mPlayer.isActive);

        // Once the player has a lastAccessed value, first name, last name and email are no longer
        // editable here.
        mFirstNameView.setEnabled(mPlayer.lastAccessed == null);
        mLastNameView.setEnabled(mPlayer.lastAccessed == null);
        mEmailAddressView.setEnabled(mPlayer.lastAccessed == null);

        // Selected positions are rebuilt from the team roster's playerInfo for this player's id,
        // in the order of mPositions; a player with no entry or no positionIds starts with none
        // selected.
        Team team = User.getCurrentUser().currentRole.team;
        PlayerInfoData playerInfo = team.roster.playerInfo.get(mPlayer.id);
        mSelectedPositions = new ArrayList<Position>();

        if(playerInfo != null && playerInfo.positionIds != null) {
            for(Position position : mPositions) {
                if(playerInfo.positionIds.contains(position.id)) {
                    mSelectedPositions.add(position);
                }
            }
        }
    }

    @Override
    protected int getMenuId() {
        return R.menu.edit_player_menu;
    }

    @Override
    protected boolean hasMandatoryFieldsChanged() {
        String firstName = mFirstNameView.getText().toString();
        String lastName = mLastNameView.getText().toString();
        String jerseyNumber = mJerseyNumberView.getText().toString();

        // Case-sensitive compare of untrimmed text, so adding a trailing space to a name counts as
        // a change here even though saveData trims it.
        return !TextUtils.equals(firstName, mPlayer.firstName) || !TextUtils.equals(lastName, mPlayer.lastName) || !TextUtils.equals(jerseyNumber, mPlayer.jerseyNumber);
    }

    @Override
    protected boolean hasEmailChanged() {
        String email = mEmailAddressView.getText().toString().trim();
        return (TextUtils.isEmpty(mPlayer.email) && TextUtils.isEmpty(email) == false) || (TextUtils.isEmpty(mPlayer.email) == false && (email.equalsIgnoreCase(mPlayer.email) == false));
    }

    @Override
    protected void saveData() {
        mNewFirstName = mFirstNameView.getText().toString().trim();
        mNewLastName = mLastNameView.getText().toString().trim();
        String email = mEmailAddressView.getText().toString().trim();
        String jerseyNumber = mJerseyNumberView.getText().toString();
        String positions = mPositionsView.getText().toString();
        boolean isActive = mStatusView.isChecked();

        // Only changed fields get extras, so whoever reads the result must treat a missing key as
        // unchanged.
        result = new Intent();

        if (!TextUtils.equals(mNewFirstName, mPlayer.firstName)) {
            changeCount++;
            mPlayer.firstName = mNewFirstName;
            result.putExtra("firstname", mPlayer.firstName);
        }

        if (!TextUtils.equals(mNewLastName, mPlayer.lastName)) {
            changeCount++;
            mPlayer.lastName = mNewLastName;
            result.putExtra("lastname", mPlayer.lastName);
        }

        // Empty positions are mapped to the "-" sentinel before comparing, so a cleared field on a
        // player stored as "-" is not a change.
        if (TextUtils.equals(positions, "")) {
            positions = "-";
        }

        if (!TextUtils.equals(jerseyNumber, mPlayer.jerseyNumber)) {
            changeCount++;
            mPlayer.jerseyNumber = jerseyNumber;
            result.putExtra("jersey_number", mPlayer.jerseyNumber);
        }

        // The ids come from getSelectedPositionIds rather than the text; the extra carries the raw
        // field text, which is "" when positions were cleared.
        if (!TextUtils.equals(positions, mPlayer.positionString)) {
            changeCount++;
            mPlayer.positionIds = getSelectedPositionIds();
            result.putExtra("positions", mPositionsView.getText().toString());
        }

        // A status change counts toward changeCount but adds no extra to the result.
        if (isActive != mPlayer.isActive) {
            changeCount++;
            mPlayer.isActive = isActive;
        }

        if ((TextUtils.isEmpty(mPlayer.email) && !TextUtils.isEmpty(email))
                || (!TextUtils.isEmpty(mPlayer.email) && !TextUtils.isEmpty(email) && !TextUtils.equals(email, mPlayer.email))) {
            changeCount++;
            mPlayer.email = email;
            result.putExtra("email", mPlayer.email);
        }

        // With no differences the screen finishes without the dialog or an updatePlayer call.
        if (changeCount == 0) {
            finish();
        } else {
            showUpdatingDialog();
            updatePlayer();
        }
    }

    @Override
    protected boolean areInputsValid() {
        // First name, last name and jersey number must be non-blank after trimming; email and
        // positions may be empty.
        return !TextUtils.isEmpty(mFirstNameView.getText().toString().trim())
                && !TextUtils.isEmpty(mLastNameView.getText().toString().trim())
                && !TextUtils.isEmpty(mJerseyNumberView.getText().toString().trim());
    }

    @Override
    protected int getIncompleteFormTextRes() {
        return R.string.incomplete_form_content;
    }
}
