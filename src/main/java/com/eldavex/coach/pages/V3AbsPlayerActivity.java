/*
 * Runs a form for entering a player's name, jersey number, positions and email, checks it, and
 * sends it to a team roster through TeamRosterAPI. onCreate reads the positions, player, user,
 * full player list and roster id from the launching Intent and wires the fields. A text watcher
 * keeps the toolbar's confirm item enabled only while subclass rules pass. Tapping that item runs
 * the completeness, duplicate and email checks, then hands off to the subclass's saveData.
 * saveData is expected to fill result (and mCreatedPlayer or mPlayer) and call showUpdatingDialog
 * before addPlayer or updatePlayer, whose callbacks dismiss that dialog and finish the activity.
 */
package com.eldavex.coach.pages;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.jasminb.jsonapi.JSONAPIDocument;
import com.eldavex.coach.R;
import com.eldavex.network.apis.TeamRosterAPI;
import com.eldavex.network.models.Position;
import com.eldavex.network.models.User;
import com.eldavex.network.models.V3AddPlayerRequest;
import com.eldavex.network.models.V3AddPlayersRequest;
import com.eldavex.network.models.V3Player;
import com.eldavex.network.models.V3TeamRoster;
import com.eldavex.network.models.V3UpdatePlayersRequest;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Subclasses supply the validation rules, menu, change detection and save step through the
 * abstract methods at the end; this class owns the layout, dialogs and network callbacks.
 */
public abstract class V3AbsPlayerActivity extends AbsBaseActivity implements View.OnClickListener {

    private static final String TAG = KOILogUtils.makeLogTag(V3AbsPlayerActivity.class);

    /**
     * onCreate reads EXTRA_POSITIONS, EXTRA_PLAYER, EXTRA_USER, EXTRA_ALL_PLAYERS and
     * EXTRA_ROSTER_ID; the remaining keys are declared for other screens to share.
     */
    public static final String EXTRA_PLAYER = "player";
    public static final String EXTRA_USER = "user";
    public static final String EXTRA_POSITIONS = "positions";
    public static final String EXTRA_ALL_PLAYERS = "all_players";
    public static final String EXTRA_FILTERED_PLAYERS = "filtered_players";
    public static final String EXTRA_ACTIVE_PLAYERS = "active_players";
    public static final String EXTRA_INACTIVE_PLAYERS = "inactive_players";
    public static final String EXTRA_ACCESS_DATE = "access_date";
    public static final String EXTRA_POSITIONS_BY_ID = "positions_by_id";
    public static final String EXTRA_PLAYERS_TO_ADD = "players_to_add";
    public static final String EXTRA_ROSTER_ID = "roster_id";


    protected V3Player mPlayer;
    protected User mUser;
    /**
     * Roster used by isDuplicate; when it is null the duplicate check finds nothing.
     */
    protected List<V3Player> mAllPlayers;
    protected List<Position> mPositions;

    protected EditText mFirstNameView;
    protected EditText mLastNameView;
    protected EditText mJerseyNumberView;
    protected EditText mPositionsView;
    protected EditText mEmailAddressView;
    protected Switch mStatusView;
    protected String mNewFirstName;
    protected String mNewLastName;

    /**
     * Positions the user confirmed in the positions dialog; it is replaced only when that dialog's
     * OK button is pressed.
     */
    protected List<Position> mSelectedPositions;

    /**
     * Intent handed back through setResult on success; a subclass must assign it in saveData
     * before the request is sent.
     */
    protected android.content.Intent result;

    /**
     * Cached outcome of areInputsValid, read by onPrepareOptionsMenu whenever the menu is
     * invalidated.
     */
    private boolean isMenuButtonEnabled;

    /**
     * Set by showUpdatingDialog; closeActivity and onFailedUpdateCall dismiss it, so it must exist
     * before any request callback runs.
     */
    protected MaterialDialog updatingDialog;

    protected String mRosterId;
    /**
     * Body for addPlayer; the subclass builds it in saveData.
     */
    protected V3AddPlayerRequest mCreatedPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_edit_player);

        mFirstNameView = (EditText) ButterKnife.findById(this, R.id.firstname);
        mLastNameView = (EditText) ButterKnife.findById(this, R.id.lastname);
        mJerseyNumberView = (EditText) ButterKnife.findById(this, R.id.jersey_number);
        mPositionsView = (EditText) ButterKnife.findById(this, R.id.positions);
        mEmailAddressView = (EditText) ButterKnife.findById(this, R.id.email_address);
        mStatusView = (Switch) ButterKnife.findById(this, R.id.status);

        // Needs the views found just above, because it clears a color filter on each field's
        // background.
        resetLineColors();

        // Get extras
        Intent intent = getIntent();
        // This extra must be present: the list is sorted a few lines below and listed in the
        // positions dialog.
        mPositions = intent.getParcelableArrayListExtra(EXTRA_POSITIONS);
        mPlayer = intent.getParcelableExtra(EXTRA_PLAYER);
        mUser = intent.getParcelableExtra(EXTRA_USER);
        mAllPlayers = intent.getParcelableArrayListExtra(EXTRA_ALL_PLAYERS);
        mRosterId = intent.getStringExtra(EXTRA_ROSTER_ID);

        mPositionsView.setOnClickListener(this);
        mSelectedPositions = new ArrayList<>();

        // Sorting by name fixes the order of the dialog rows, and the dialog relies on row index i
        // matching mPositions.get(i).
        Collections.sort(mPositions, new Comparator<Position>() {
            @Override
            public int compare(Position lhs, Position rhs) {
                return lhs.name.compareTo(rhs.name);
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke recomputes validity and invalidates the menu, which makes
                // onPrepareOptionsMenu run again and enable or disable the confirm item.
                isMenuButtonEnabled = areInputsValid();
                invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
        // Only these three fields drive the confirm item; edits to email or positions do not
        // re-enable it.
        mFirstNameView.addTextChangedListener(textWatcher);
        mLastNameView.addTextChangedListener(textWatcher);
        mJerseyNumberView.addTextChangedListener(textWatcher);

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setTitle(R.string.title_activity_team);
        toolbar.setNavigationIcon(R.drawable.ic_action_cancel_x);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Sets the starting state before the menu is first built, so an empty form starts with the
        // confirm item disabled.
        isMenuButtonEnabled = areInputsValid();

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open when the screen appears.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(getMenuId(), menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu from getMenuId must contain menu_complete_changes, otherwise item is null here.
        MenuItem item = menu.findItem(R.id.menu_complete_changes);
        item.setEnabled(isMenuButtonEnabled);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_complete_changes:
                // Complete the changes on the player and save them
                if (validateUserInputs()) {
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    saveData();
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // Any non-blank field counts as an edit, even if it holds the starting text, so the user
        // must confirm before leaving.
        if (hasEditedFields()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.discard_changes_title)
                    .content(R.string.discard_changes_content)
                    .positiveText(R.string.action_yes)
                    .negativeText(R.string.action_cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Calls the base class directly, which closes the screen without
                            // coming back through this override and the dialog.
                            V3AbsPlayerActivity.super.onBackPressed();
                        }
                    }).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * True when at least one of the five fields has text after trimming.
     */
    private boolean hasEditedFields() {
        return !TextUtils.isEmpty(mFirstNameView.getText().toString().trim()) ||
                !TextUtils.isEmpty(mLastNameView.getText().toString().trim()) ||
                !TextUtils.isEmpty(mJerseyNumberView.getText().toString().trim()) ||
                !TextUtils.isEmpty(mPositionsView.getText().toString().trim()) ||
                !TextUtils.isEmpty(mEmailAddressView.getText().toString().trim());
    }

    /**
     * Checks run in order: completeness, then duplicates, then email format. Only the first
     * failure shows a dialog, and true is returned only when all three pass.
     */
    private boolean validateUserInputs() {
        boolean validInput = false;
        if (areInputsValid()) {
            if (isDuplicate()) {
                new MaterialDialog.Builder(this)
                        .title(KOIResourceUtils.getString(R.string.duplicate_player_error_title))
                        .content(KOIResourceUtils.getString(R.string.duplicate_player_error_content))
                        .positiveText(R.string.action_ok)
                        .show();
            } else {
                String email = mEmailAddressView.getText().toString().trim();
                // An email field that is hidden or blank passes, so email is optional; only a
                // non-empty visible value must pass KOIUtils.isValidEmail.
                if (mEmailAddressView.getVisibility() != View.VISIBLE ||
                        TextUtils.isEmpty(email) ||
                        (KOIUtils.isValidEmail(email))) {
                    validInput = true;
                } else {
                    new MaterialDialog.Builder(this)
                            .title(R.string.invalid_email_title)
                            .content(R.string.invalid_email_content)
                            .positiveText(R.string.action_ok)
                            .show();
                }
            }
        } else {
            new MaterialDialog.Builder(this)
                    .title(R.string.incomplete_form_title)
                    .content(getIncompleteFormTextRes())
                    .positiveText(R.string.action_ok)
                    .show();
        }
        return validInput;
    }

    /**
     * Maps the selected positions to their ids in the same order, giving an empty list when none
     * are selected.
     */
    protected List<Integer> getSelectedPositionIds() {
        List<Integer> positionIds = new ArrayList<>();
        for (Position position : mSelectedPositions) {
            positionIds.add(position.id);
        }
        return positionIds;
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        return false;
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_INVALID;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positions:
                hideKeyboard();
                showPositionDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Hides keyboard
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Dialog rows read "name - description" in mPositions order, and rows for already selected
     * positions start checked.
     */
    private void showPositionDialog() {
        List<String> positionString = new ArrayList<>();
        for (Position position : mPositions) {
            positionString.add(position.name + " - " + position.description);
        }
        String[] items = positionString.toArray(new String[positionString.size()]);

        List<Integer> checkedItems = new ArrayList<>();
        for (int i = 0; i < mPositions.size(); i++) {
            // Relies on Position equality to find which rows to pre-check.
            if (mSelectedPositions.contains(mPositions.get(i))) {
                checkedItems.add(i);
            }
        }

        // Works on a copy, so closing the dialog without OK leaves mSelectedPositions unchanged.
        final List<Position> newSelectedPosition = new ArrayList<>();
        newSelectedPosition.addAll(mSelectedPositions);

        new MaterialDialog.Builder(this)
                .title(R.string.positions_title)
                .items(items)
                .itemsCallbackMultiChoice(
                        checkedItems.toArray(new Integer[checkedItems.size()]),
                        new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(
                                    MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                // Because alwaysCallMultiChoiceCallback is set, this runs on every
                                // tap and rebuilds the copy from the checked indices, which index
                                // into mPositions.
                                newSelectedPosition.clear();
                                for (int elem : which) {
                                    newSelectedPosition.add(mPositions.get(elem));
                                }
                                return true;
                            }
                        }
                )
                .callback(new MaterialDialog.ButtonCallback() {

                    // autoDismiss(false) keeps the dialog open here, so Clear only unchecks every
                    // row.
                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        // Reset
                        dialog.clearSelectedIndices();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Commits the working copy, sorts it, and writes the names into the field
                        // joined by ", ". For example, three selected positions A, B, C show as
                        // "A, B, C", with no comma after the last.
                        mSelectedPositions = newSelectedPosition;
                        Collections.sort(mSelectedPositions, AbsPlayerActivity.POSITION_NAME_ORDER);

                        StringBuffer sb = new StringBuffer();

                        for (int i = 0; i < mSelectedPositions.size(); i++) {
                            Position position = mSelectedPositions.get(i);
                            sb.append(position.name);
                            // Add delimiter if not last element
                            if (i < mSelectedPositions.size() - 1) {
                                sb.append(", ");
                            }
                        }
                        mPositionsView.setText(sb.toString());

                        // Needed because autoDismiss(false) stops the dialog from closing on its
                        // own.
                        dialog.dismiss();
                    }

                })
                .alwaysCallMultiChoiceCallback()
                .positiveText(R.string.action_ok)
                .neutralText(R.string.action_clear)
                .autoDismiss(false)
                .show();
    }

    protected void showUpdatingDialog() {
        updatingDialog = new MaterialDialog.Builder(this)
                .content(R.string.progress_updating)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .show();
    }

    /**
     * Compares the form against every player in mAllPlayers. Returns true at the first player
     * whose email matches (when the email counts as changed) or whose first name, last name and
     * jersey number all match (when those count as changed). Matching fields are tinted.
     */
    protected boolean isDuplicate() {
        boolean isDuplicate = false;
        boolean emailChanged = hasEmailChanged();
        boolean nameOrNumberChanged = hasMandatoryFieldsChanged();
        boolean firstNameSame = false;
        boolean lastNameSame = false;
        boolean jerseyNumberSame = false;
        boolean emailSame = false;

        // Clears tints from any earlier check, so only the current result is highlighted.
        resetLineColors();

        if (mAllPlayers != null) {

            loop:
            for (V3Player player : mAllPlayers) {
                // Names are compared ignoring case but without trimming, so "Sam " and "sam"
                // differ.
                firstNameSame =
                        player.firstName.equalsIgnoreCase(mFirstNameView.getText().toString());

                lastNameSame =
                        player.lastName.equalsIgnoreCase(mLastNameView.getText().toString());

                // The jersey number is compared as text, so extra spaces or leading zeros in the
                // field make it differ.
                jerseyNumberSame = String.valueOf(player.jerseyNumber).
                        equalsIgnoreCase(mJerseyNumberView.getText().toString());

                // An empty email field or a player with no email never counts as a match.
                emailSame = (!mEmailAddressView.getText().toString().isEmpty() &&
                        player.email != null &&
                        player.email.equalsIgnoreCase(mEmailAddressView.getText().toString()));

                if (emailChanged && emailSame) {
                    isDuplicate = true;
                    break loop;
                }
                else if (nameOrNumberChanged && firstNameSame && lastNameSame && jerseyNumberSame) {
                    isDuplicate = true;
                    break loop;
                }
            }
        }

        // After a break these flags hold the matching player's results, so the tinting reflects
        // that player's fields.
        if (nameOrNumberChanged && firstNameSame && lastNameSame && jerseyNumberSame) {
            mFirstNameView.getBackground().setColorFilter(
                    KOIResourceUtils.getColor(R.color.eldavex_blood_orange),
                    PorterDuff.Mode.SRC_ATOP);
            mLastNameView.getBackground().setColorFilter(
                    KOIResourceUtils.getColor(R.color.eldavex_blood_orange),
                    PorterDuff.Mode.SRC_ATOP);
            mJerseyNumberView.getBackground().setColorFilter(
                    KOIResourceUtils.getColor(R.color.eldavex_blood_orange),
                    PorterDuff.Mode.SRC_ATOP);
        }
        if (emailChanged && emailSame) {
            mEmailAddressView.getBackground().setColorFilter(
                    KOIResourceUtils.getColor(R.color.eldavex_blood_orange),
                    PorterDuff.Mode.SRC_ATOP);
        }

        return isDuplicate;
    }

    protected void resetLineColors() {
        mFirstNameView.getBackground().setColorFilter(null);
        mLastNameView.getBackground().setColorFilter(null);
        mJerseyNumberView.getBackground().setColorFilter(null);
        mPositionsView.getBackground().setColorFilter(null);
        mEmailAddressView.getBackground().setColorFilter(null);
    }

    /**
     * Sends mPlayer as the only entry of an update request for mRosterId. On success it reports
     * RESULT_OK with result and closes as an update; an error response or a network failure goes
     * to onFailedUpdateCall.
     */
    protected void updatePlayer() {

        V3UpdatePlayersRequest updatePlayersRequest = new V3UpdatePlayersRequest();
        updatePlayersRequest.id = mRosterId;
        updatePlayersRequest.players = new ArrayList<>();
        updatePlayersRequest.players.add(mPlayer);

        // Send the update request
        TeamRosterAPI.updatePlayers(
                mRosterId,
                updatePlayersRequest,
                V3UpdatePlayersRequest.class,
                V3TeamRoster.class)
                .enqueue(new retrofit2.Callback<JSONAPIDocument<List<V3TeamRoster>>>() {
                    @Override
                    public void onResponse(Call<JSONAPIDocument<List<V3TeamRoster>>> call,
                                           Response<JSONAPIDocument<List<V3TeamRoster>>> response) {
                        if (response.isSuccessful()) {
                            setResult(RESULT_OK, result);
                            KOILogUtils.LOGD(TAG, "updated player");
                            closeActivity(false);
                        } else {
                            onFailedUpdateCall();
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONAPIDocument<List<V3TeamRoster>>> call,
                                          Throwable t) {
                        KOILogUtils.LOGE(TAG, "Failed to update player: " + t.getMessage());
                        onFailedUpdateCall();
                    }
                });
    }

    /**
     * Posts mCreatedPlayer as the only entry of an add request for mRosterId; on success it closes
     * as a new player, otherwise it takes the same failure path as updatePlayer.
     */
    protected void addPlayer() {
        V3AddPlayersRequest addPlayersRequest = new V3AddPlayersRequest();
        addPlayersRequest.id = mRosterId;
        addPlayersRequest.players = new ArrayList<>();
        addPlayersRequest.players.add(mCreatedPlayer);

        TeamRosterAPI.addPlayers(
                mRosterId,
                addPlayersRequest,
                V3AddPlayersRequest.class,
                V3TeamRoster.class)
                .enqueue(new retrofit2.Callback<JSONAPIDocument<List<V3TeamRoster>>>() {
                    @Override
                    public void onResponse(Call<JSONAPIDocument<List<V3TeamRoster>>> call,
                                           Response<JSONAPIDocument<List<V3TeamRoster>>> response) {
                        if (response.isSuccessful()) {
                            setResult(RESULT_OK, result);
                            KOILogUtils.LOGD(TAG, "added player");
                            closeActivity(true);
                        } else {
                            onFailedUpdateCall();
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONAPIDocument<List<V3TeamRoster>>> call,
                                          Throwable t) {
                        KOILogUtils.LOGE(TAG, "Failed to add player:" + t.getMessage());
                        onFailedUpdateCall();
                    }
                });
    }

    /**
     * Shows the failure toast and finishes without calling setResult, so the caller does not get
     * RESULT_OK.
     */
    protected void onFailedUpdateCall() {
        KOIToastUtils.toast(this, R.string.player_update_fail);
        KOILogUtils.LOGD(TAG, "failed to update player");
        updatingDialog.dismiss();
        finish();
    }

    /**
     * The flag only picks the success toast; both cases return RESULT_OK with result and finish.
     */
    protected void closeActivity(boolean isNewPlayer) {
        updatingDialog.dismiss();
        if (isNewPlayer) {
            KOIToastUtils.toast(this, R.string.player_created_success);
        } else {
            KOIToastUtils.toast(this, R.string.player_update_success);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Decides whether the confirm item is enabled and whether the incomplete-form dialog is shown.
     */
    protected abstract boolean areInputsValid();

    /**
     * String resource shown in the incomplete-form dialog.
     */
    protected abstract int getIncompleteFormTextRes();

    /**
     * Menu resource; it must define menu_complete_changes.
     */
    protected abstract int getMenuId();

    /**
     * When true, a player with the same first name, last name and jersey number counts as a
     * duplicate.
     */
    protected abstract boolean hasMandatoryFieldsChanged();

    /**
     * When true, a player with the same email counts as a duplicate.
     */
    protected abstract boolean hasEmailChanged();

    /**
     * Called after validation passes; it should set result, show the updating dialog and then call
     * addPlayer or updatePlayer.
     */
    protected abstract void saveData();

}
