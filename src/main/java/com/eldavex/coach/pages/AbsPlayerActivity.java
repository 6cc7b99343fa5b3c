/*
 * Supplies a shared form screen for entering a player's names, jersey number, email, positions and
 * status, leaving the menu, form text resource, change checks and the final save to subclasses.
 * onCreate reads the positions, player, user and roster from intent extras, sorts the positions
 * and attaches a text watcher that keeps the completion menu item's enabled state current. Tapping
 * that item runs validateUserInputs. If the email changed and is not blank, a user lookup by email
 * runs first, and its callback passes the found user or null to saveData. mSelectedPositions holds
 * the positions confirmed in the multi-choice dialog and feeds getSelectedPositionIds.
 */
package com.eldavex.coach.pages;

import android.content.Context;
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
import com.eldavex.coach.R;
import com.eldavex.network.apis.UserAPI;
import com.eldavex.network.models.Player;
import com.eldavex.network.models.Position;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOINetworkThrowable;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class AbsPlayerActivity extends AbsBaseActivity implements View.OnClickListener {
    private static final String TAG = KOILogUtils.makeLogTag(AbsPlayerActivity.class);

    protected EditText mFirstNameView;
    protected EditText mLastNameView;
    protected EditText mJerseyNumberView;
    protected EditText mEmailAddressView;
    protected EditText mPositionsView;
    protected Switch   mStatusView;

    protected MaterialDialog updatingDialog;

    /**
     * Positions confirmed in the dialog. It starts empty in onCreate and is replaced by a new
     * sorted list each time OK is pressed.
     */
    protected List<Position> mSelectedPositions;
    /**
     * All positions from the intent extra, sorted by name in onCreate; dialog rows are indexes
     * into this list.
     */
    protected List<Position> mPositions;
    /**
     * Roster checked by isDuplicate; when the extra is missing this is null and no duplicate is
     * reported.
     */
    protected List<Player>   mAllPlayers;
    protected Player         mPlayer;
    protected User           mUser;

    protected String mNewFirstName;
    protected String mNewLastName;

    /**
     * Intent extra keys; onCreate reads positions, player, user and all_players, and the other
     * keys are not read in this class.
     */
    public static final String EXTRA_POSITIONS = "positions";
    public static final String EXTRA_PLAYER = "player";
    public static final String EXTRA_USER = "user";
    public static final String EXTRA_ALL_PLAYERS = "all_players";
    public static final String EXTRA_POSITIONS_BY_ID = "positions_by_id";
    public static final String EXTRA_FILTERED_PLAYERS = "filtered_players";
    public static final String EXTRA_ACCESS_DATE = "access_date";

    /**
     * Positions with a null name sort last, and the rest use case-sensitive String order. For
     * example, [null, "PG", "C"] becomes ["C", "PG", null].
     */
    static final Comparator<Position> POSITION_NAME_ORDER = new Comparator<Position>() {
        @Override
        public int compare(Position lhs, Position rhs) {
            if(lhs.name == null && rhs.name == null) {
                return 0;
            } else if(lhs.name == null) {
                return 1;
            } else if(rhs.name == null) {
                return -1;
            } else {
                return lhs.name.compareTo(rhs.name);
            }
        }
    };

    /**
     * Cached result of areInputsValid that onPrepareOptionsMenu applies to the completion item; it
     * is refreshed on every text change and once at the end of onCreate.
     */
    private boolean isMenuButtonEnabled;

    /**
     * The menu resource must contain menu_complete_changes, because onPrepareOptionsMenu calls
     * setEnabled on that item without a null check.
     */
    protected abstract int getMenuId();

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.a_edit_player);

        // initialize UI elements related to this activity
        mFirstNameView = ButterKnife.findById(this, R.id.firstname);
        mLastNameView = ButterKnife.findById(this, R.id.lastname);
        mJerseyNumberView = ButterKnife.findById(this, R.id.jersey_number);
        mPositionsView = ButterKnife.findById(this, R.id.positions);
        mEmailAddressView = ButterKnife.findById(this, R.id.email_address);
        mStatusView = ButterKnife.findById(this, R.id.status);
        // Runs after all five views are bound because it clears the tint on each one, so the form
        // opens with default underlines.
        resetLineColors();

        // get extras
        Intent intent = getIntent();
        // getParcelableArrayListExtra returns null when the extra is absent, and the sort below
        // would then throw, so callers must supply positions.
        mPositions = intent.getParcelableArrayListExtra(EXTRA_POSITIONS);
        mPlayer = intent.getParcelableExtra(EXTRA_PLAYER);
        mUser = intent.getParcelableExtra(EXTRA_USER);
        mAllPlayers = intent.getParcelableArrayListExtra(EXTRA_ALL_PLAYERS);

        mPositionsView.setOnClickListener(this);
        // A new list, so the dialog first opens with no rows checked.
        mSelectedPositions = new ArrayList<Position>();

        // The dialog indices depend on this order, so it must not change while the dialog is open.
        Collections.sort(mPositions, POSITION_NAME_ORDER);

        // Watcher to listen for text changes on name and jersey number fields
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any keystroke in a watched field recomputes validity, and invalidateOptionsMenu
                // makes onPrepareOptionsMenu run again to apply it.
                isMenuButtonEnabled = areInputsValid();
                invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // Attach the watcher to the first name, last name and jersey number views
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
        // Sets the enabled state before the menu is first prepared, since no text change has fired
        // yet.
        isMenuButtonEnabled = areInputsValid();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the soft keyboard as the screen appears; hideKeyboard closes it before
        // the back prompt and the position dialog.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Each subclass supplies its own menu, and returning true lets it show.
        getMenuInflater().inflate(getMenuId(), menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_complete_changes);
        item.setEnabled(isMenuButtonEnabled);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        int id = item.getItemId();
        switch (id) {
            case R.id.menu_complete_changes:
                // When validation fails nothing is saved, because validateUserInputs has already
                // shown the matching dialog.
                if (validateUserInputs()) {
                    String email = mEmailAddressView.getText().toString().trim();
                    // if the email has changed, look up whether a user with that email
                    // already exists before saving
                    if (hasEmailChanged() && !TextUtils.isEmpty(email)) {
                        checkIfExistingUser(email);
                    } else {
                        // Skipping the lookup gives saveData a null user, the same as when the
                        // lookup finds no one.
                        saveData(null);
                    }
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // When any field holds non-blank text, a confirmation dialog comes first, and only its
        // positive button leaves the screen.
        if (hasEditedFields()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.discard_changes_title)
                    .content(R.string.discard_changes_content)
                    .positiveText(R.string.action_yes)
                    .negativeText(R.string.action_cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Calls the superclass directly, because calling this.onBackPressed
                            // would run the check again and show another dialog.
                            AbsPlayerActivity.super.onBackPressed();
                        }
                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * True when any of first name, last name, jersey number, positions or email is non-blank after
     * trimming; the status switch is not checked. A form with only spaces in every field counts as
     * unedited.
     */
    private boolean hasEditedFields() {
        return !TextUtils.isEmpty(mFirstNameView.getText().toString().trim())
                || !TextUtils.isEmpty(mLastNameView.getText().toString().trim())
                || !TextUtils.isEmpty(mJerseyNumberView.getText().toString().trim())
                || !TextUtils.isEmpty(mPositionsView.getText().toString().trim())
                || !TextUtils.isEmpty(mEmailAddressView.getText().toString().trim());
    }

    /**
     * Runs three checks in order and stops at the first failure, showing its dialog: required
     * inputs, a roster clash, then email format. Returns true only when all three pass.
     */
    private boolean validateUserInputs() {
        boolean canProceed = false;
        boolean areInputsValid = areInputsValid();
        if (!areInputsValid) {
            new MaterialDialog.Builder(this)
                    .title(R.string.incomplete_form_title)
                    .content(getIncompleteFormTextRes())
                    .positiveText(R.string.action_ok)
                    .show();
        } else if (isDuplicate()) {
            // isDuplicate has already tinted the clashing fields by the time this dialog shows.
            new MaterialDialog.Builder(this)
                            .title(KOIResourceUtils.getString(R.string.duplicate_player_error_title))
                            .content(KOIResourceUtils.getString(R.string.duplicate_player_error_content))
                            .positiveText(R.string.action_ok)
                            .show();
        } else {
            String email = mEmailAddressView.getText().toString().trim();
            // The format check runs only when the email view is visible and the trimmed text is
            // non-empty, so a hidden or empty email never blocks saving.
            if (mEmailAddressView.getVisibility() == View.VISIBLE
                    && !TextUtils.isEmpty(email)
                    && !KOIUtils.isValidEmail(email)) {
                new MaterialDialog.Builder(this)
                        .title(R.string.invalid_email_title)
                        .content(R.string.invalid_email_content)
                        .positiveText(R.string.action_ok)
                        .show();

            } else {
                canProceed = true;
            }
        }
        return canProceed;
    }

    /**
     * Ids come out in the name order that the dialog's OK button stored; the list is empty when
     * nothing is selected.
     */
    protected List<Integer> getSelectedPositionIds() {
        List<Integer> result = new ArrayList<Integer>();
        for (Position position : mSelectedPositions) {
            result.add(position.id);
        }
        return result;
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        return false;
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_INVALID;
    }

    protected abstract boolean areInputsValid();

    protected abstract int getIncompleteFormTextRes();

    protected abstract boolean hasEmailChanged();

    protected abstract boolean hasMandatoryFieldsChanged();

    /**
     * Receives the user found by email, or null when no lookup ran, the response had no body, or
     * the lookup failed with status 404.
     */
    protected abstract void saveData(final User user);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positions:
                // Hides the keyboard first so it does not stay over the dialog.
                hideKeyboard();
                showPositionDialog();
                break;
        }
    }

    /**
     * Hide the soft keyboard
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Row i is "name - description" of mPositions.get(i). Pre-checked rows are the indexes of
     * positions that mSelectedPositions contains, matched through List.contains and so through
     * Position.equals.
     */
    private void showPositionDialog() {
        List<String> positionString = new ArrayList<String>();
        for (Position position : mPositions) {
            positionString.add(position.name + " - " + position.description);
        }

        String[] items = positionString.toArray(new String[positionString.size()]);

        List<Integer> checkedItems = new ArrayList<Integer>();

        for (int i = 0; i < mPositions.size(); i++) {
            Position position = mPositions.get(i);
            if (mSelectedPositions.contains(position)) {
                checkedItems.add(i);
            }
        }

        // A working copy, so mSelectedPositions keeps its old contents until OK is pressed.
        final List<Position> newSelectedPosition = new ArrayList<Position>();
        newSelectedPosition.addAll(mSelectedPositions);

        new MaterialDialog.Builder(this)
                .title(R.string.positions_title)
                .items(items)
                .itemsCallbackMultiChoice(checkedItems.toArray(new Integer[checkedItems.size()]),
                        new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                // alwaysCallMultiChoiceCallback makes this run on every check
                                // change, so the copy is rebuilt from the full set of checked
                                // indexes each time. Returning true accepts the change.
                                newSelectedPosition.clear();

                                for (int elem : which) {
                                    newSelectedPosition.add(mPositions.get(elem));
                                }
                                return true;
                            }
                        })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        // Unchecks every row and leaves the dialog open, since autoDismiss is off.
                        dialog.clearSelectedIndices();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        mSelectedPositions = newSelectedPosition;
                        // Sorting keeps the field text in name order whatever order rows were
                        // checked. Checking PG and then C shows "C, PG".
                        Collections.sort(mSelectedPositions, POSITION_NAME_ORDER);

                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < mSelectedPositions.size(); i++) {
                            Position position = mSelectedPositions.get(i);
                            sb.append(position.name);
                            if (i < mSelectedPositions.size() - 1) {
                                sb.append(", ");
                            }
                        }
                        mPositionsView.setText(sb.toString());
                        // autoDismiss is false, so the OK handler has to close the dialog itself.
                        dialog.dismiss();
                    }
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText(R.string.action_ok)
                .neutralText(R.string.action_clear)
                .autoDismiss(false)
                .show();
    }

    /**
     * Indeterminate progress dialog, kept in updatingDialog so the lookup failure path can dismiss
     * it.
     */
    protected void showUpdatingDialog() {
        updatingDialog = new MaterialDialog.Builder(this)
                .content(R.string.progress_updating)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .show();
    }

    /**
     * Clears earlier highlights, then returns true at the first roster player that clashes. A
     * clash is either a changed email equal to that player's email, or changed mandatory fields
     * whose first name, last name and jersey number all equal that player's, ignoring case. With
     * mandatory fields changed, typing "A", "b", "7" matches a player stored as "a", "B", "7".
     */
    protected boolean isDuplicate() {
        resetLineColors();
        if (mAllPlayers == null) {
            return false;
        }
        for (Player player : mAllPlayers) {
            boolean firstNameEquals = player.firstName.equalsIgnoreCase(mFirstNameView.getText().toString());
            boolean lastNameEquals = player.lastName.equalsIgnoreCase(mLastNameView.getText().toString());
            boolean jerseyEquals = player.jerseyNumber.equalsIgnoreCase(mJerseyNumberView.getText().toString());

            // An empty email field never matches, and players with a null email are skipped for
            // this test.
            boolean isSameEmail = !mEmailAddressView.getText().toString().isEmpty()
                    && player.emailAddress != null
                    && player.emailAddress.equalsIgnoreCase(mEmailAddressView.getText().toString());

            if ((hasEmailChanged() && isSameEmail) || (hasMandatoryFieldsChanged() && firstNameEquals && lastNameEquals && jerseyEquals)) {
                // Each highlight block tests its own condition again, so when both clashes hold,
                // all four fields are tinted.
                if (hasMandatoryFieldsChanged() && firstNameEquals && lastNameEquals && jerseyEquals) {
                    mFirstNameView.getBackground()
                            .setColorFilter(KOIResourceUtils.getColor(R.color.eldavex_blood_orange), PorterDuff.Mode.SRC_ATOP);
                    mLastNameView
                            .getBackground()
                            .setColorFilter(KOIResourceUtils.getColor(R.color.eldavex_blood_orange), PorterDuff.Mode.SRC_ATOP);
                    mJerseyNumberView
                            .getBackground()
                            .setColorFilter(KOIResourceUtils.getColor(R.color.eldavex_blood_orange), PorterDuff.Mode.SRC_ATOP);
                }
                if (hasEmailChanged() && isSameEmail) {
                    mEmailAddressView
                            .getBackground()
                            .setColorFilter(KOIResourceUtils.getColor(R.color.eldavex_blood_orange), PorterDuff.Mode.SRC_ATOP);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the SRC_ATOP tint from all five underlines, including positions, which isDuplicate
     * never tints.
     */
    protected void resetLineColors() {
        mFirstNameView.getBackground().setColorFilter(null);
        mLastNameView.getBackground().setColorFilter(null);
        mJerseyNumberView.getBackground().setColorFilter(null);
        mPositionsView.getBackground().setColorFilter(null);
        mEmailAddressView.getBackground().setColorFilter(null);
    }

    /**
     * Shows the progress dialog, then looks up the email asynchronously. saveData runs from the
     * callback, so it gets the user when the response has a body and null when it does not.
     */
    protected void checkIfExistingUser(String email) {
        showUpdatingDialog();

        UserAPI.getUser(email).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                User user = response.body();
                if(user == null) {
                    saveData(null);
                } else {
                    saveData(user);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // A network error with status 404 means no user has this email, so the player is
                // saved with no linked user.
                if (t instanceof KOINetworkThrowable) {
                    KOINetworkThrowable networkThrowable = (KOINetworkThrowable) t;
                    if (networkThrowable.statusCode == 404) {
                        saveData(null);
                    }
                } else {
                    t.printStackTrace();
                    t.printStackTrace();
                    KOIToastUtils.toast(AbsPlayerActivity.this, R.string.player_update_fail);
                    KOILogUtils.LOGE(TAG, "failed to create player");
                    updatingDialog.dismiss();
                    finish();
                }
            }
        });
    }
}
