/*
 * Screen for editing one side of a game (my team or the opponent): its name, primary and secondary
 * jersey colors, roster and home or away location. A caller starts it through callMe with
 * startActivityForResult; onCreate copies the extras into fields, and the click handlers change
 * those fields through dialogs, a color picker, a team search fragment or the roster screen.
 * Leaving by back or the toolbar up arrow packs the fields into a RESULT_OK intent. Picking a
 * searched team runs onTeamSelected, then loadCanonicalTeam, loadCanonicalPlayers and
 * processTeamPlayers, with mLoadingDialog shown at the start and dismissed wherever that chain
 * ends.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldavex.coach.R;
import com.eldavex.network.apis.PlayersAPI;
import com.eldavex.network.apis.TeamsAPI;
import com.eldavex.network.models.Player;
import com.eldavex.network.models.PlayerInfoData;
import com.eldavex.network.models.Position;
import com.eldavex.network.models.Team;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.widgets.ColorPickerDialog;
import com.eldavex.widgets.ColorPickerSwatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploaderTeamActivity extends AbsBaseActivity implements CanonicalTeamSearchFragment.OnTeamSelectionListener {
    public static final String EXTRA_TEAM_NAME = "team_name";
    public static final String EXTRA_PLAYERS = "players";
    public static final String EXTRA_POSITIONS = "positions";
    public static final String EXTRA_IS_HOME_GAME = "is_home_agme";
    public static final String EXTRA_IS_MINE = "is_mine";
    public static final String EXTRA_IS_REGULAR = "is_regular";
    public static final String EXTRA_IS_NEW_GAME = "is_new_game";
    public static final String EXTRA_IS_ROSTER_EDITABLE = "is_roster_editable";
    public static final String EXTRA_PRIMARY_COLOR = "primary_color";
    public static final String EXTRA_SECONDARY_COLOR = "secondary_color";

    /**
     * onActivityResult accepts results only for this same code.
     */
    public static final int REQUEST_CODE_TEAM = 1;

    @Bind(R.id.name_title)
    public TextView mTeamTitleView;

    @Bind(R.id.name_desc)
    public TextView mTeamDescView;

    @Bind(R.id.roster)
    public TextView mRosterView;

    @Bind(R.id.game_location)
    public TextView mGameLocationView;

    @Bind(R.id.primary_jersey_color)
    public View mPrimaryJerseyColorView;

    @Bind(R.id.secondary_jersey_color)
    public View mSecondaryJerseyColorView;

    private String mTeamNameText;
    /**
     * Nullable: null means no location was given, and both callMe and setResult then leave the
     * home-game extra out.
     */
    private Boolean mIsHomeGame;
    private boolean mIsMyTeam;
    private boolean mIsRegular;
    private boolean mIsNewGame;
    private boolean mIsRosterEditable;
    private ArrayList<Player> mPlayers;
    private ArrayList<Position> mPositions;

    private String mPrimaryJerseyColor;
    private String mSecondaryJerseyColor;
    /**
     * Gates onRoster for new games; it becomes true once a team name is known from the extras, the
     * input dialog or team creation, or after a searched team's players load.
     */
    private boolean mCanOpenRosterActivity;
    private ProgressDialog mLoadingDialog;

    /**
     * A null isHomeGame omits the extra, so onCreate's hasExtra check fails and mIsHomeGame stays
     * null.
     */
    public static void callMe(Activity activity, boolean isMyTeam, boolean isRegular, String name, boolean isNewGame,
            boolean isRosterEditable, Boolean isHomeGame, ArrayList<Player> players, ArrayList<Position> positions,
            String primaryColor, String secondaryColor) {
        Intent intent = new Intent(activity, UploaderTeamActivity.class);
        intent.putExtra(EXTRA_IS_MINE, isMyTeam);
        intent.putExtra(EXTRA_IS_REGULAR, isRegular);
        intent.putExtra(EXTRA_TEAM_NAME, name);
        intent.putExtra(EXTRA_IS_NEW_GAME, isNewGame);
        intent.putExtra(EXTRA_IS_ROSTER_EDITABLE, isRosterEditable);
        if (isHomeGame != null) {
            intent.putExtra(EXTRA_IS_HOME_GAME, isHomeGame);
        }
        intent.putExtra(EXTRA_PRIMARY_COLOR, primaryColor);
        intent.putExtra(EXTRA_SECONDARY_COLOR, secondaryColor);
        intent.putParcelableArrayListExtra(EXTRA_PLAYERS, players);
        intent.putParcelableArrayListExtra(EXTRA_POSITIONS, positions);
        activity.startActivityForResult(intent, REQUEST_CODE_TEAM);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_uploader_team);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        mIsMyTeam = intent.getBooleanExtra(EXTRA_IS_MINE, false);
        mIsRegular = intent.getBooleanExtra(EXTRA_IS_REGULAR, false);
        mIsRosterEditable = intent.getBooleanExtra(EXTRA_IS_ROSTER_EDITABLE, false);
        mTeamNameText = intent.getStringExtra(EXTRA_TEAM_NAME);
        // Unlike the other flags this defaults to true, so a launch without the extra is treated
        // as a new game.
        mIsNewGame = intent.getBooleanExtra(EXTRA_IS_NEW_GAME, true);
        mPlayers = intent.getParcelableArrayListExtra(EXTRA_PLAYERS);
        mPositions = intent.getParcelableArrayListExtra(EXTRA_POSITIONS);
        mPrimaryJerseyColor = intent.getStringExtra(EXTRA_PRIMARY_COLOR);
        mSecondaryJerseyColor = intent.getStringExtra(EXTRA_SECONDARY_COLOR);
        // Only a non-empty name enables the roster button; an empty or absent name leaves the
        // title at its layout text.
        if (!TextUtils.isEmpty(mTeamNameText)) {
            mTeamTitleView.setText(mTeamNameText);
            mCanOpenRosterActivity = true;
        }
        String[] locations = getResources().getStringArray(R.array.game_location);
        if (intent.hasExtra(EXTRA_IS_HOME_GAME)) {
            mIsHomeGame = intent.getBooleanExtra(EXTRA_IS_HOME_GAME, true);
            // The flag is flipped on the opponent screen: an extra of true with mIsMyTeam false
            // gives mIsHomeGame false and shows locations[1]. setResult writes back this flipped
            // value.
            mIsHomeGame = mIsMyTeam ? mIsHomeGame : !mIsHomeGame;
            // Index 0 means home and 1 away in the game_location array; onGameLocation uses the
            // same mapping.
            mGameLocationView.setText(locations[mIsHomeGame ? 0 : 1]);
        }

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setResult();
                finish();
            }
        });

        setTitle(mIsMyTeam ? R.string.my_team : R.string.opponent);
        // A regular game's own team always takes the current user's team name, overriding the
        // extra; onRoster allows this case without mCanOpenRosterActivity.
        if (mIsRegular && mIsMyTeam) {
            mTeamNameText = User.getCurrentUser().currentRole.team.name;
            mTeamTitleView.setText(mTeamNameText);
        }
        // Equivalent to !(mIsRegular && mIsMyTeam), so the location row shows only for my team in
        // a regular game.
        if ((mIsRegular && !mIsMyTeam) || !mIsRegular) {
            mGameLocationView.setVisibility(View.GONE);
        }
        // Color.parseColor expects a string such as "#3366CC", and the swatch background must be a
        // GradientDrawable for the cast to hold. A null color hides the swatch with INVISIBLE,
        // keeping its layout space.
        if (mPrimaryJerseyColor != null) {
            GradientDrawable drawable = (GradientDrawable) mPrimaryJerseyColorView.getBackground();
            drawable.setColor(Color.parseColor(mPrimaryJerseyColor));
        } else {
            mPrimaryJerseyColorView.setVisibility(View.INVISIBLE);
        }
        if (mSecondaryJerseyColor != null) {
            GradientDrawable drawable = (GradientDrawable) mSecondaryJerseyColorView.getBackground();
            drawable.setColor(Color.parseColor(mSecondaryJerseyColor));
        } else {
            mSecondaryJerseyColorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override public void logScreen() {
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Roster changes are kept only when the roster is editable, and a RESULT_OK reply is
        // assumed to carry data with the players extra.
        if (requestCode == REQUEST_CODE_TEAM && mIsRosterEditable) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<Player> players = data.getParcelableArrayListExtra(EXTRA_PLAYERS);
                mPlayers = players;
            }
        }
    }

    @Override public void onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives it.
        setResult();
        super.onBackPressed();
    }

    @OnClick(R.id.team_name) public void onTeamName() {
        // Users with film exchange pick from a team search instead of typing a free name.
        boolean isCanonical = User.getCurrentUser().currentRole.hasFilmExchange;
        // Reduces to mIsNewGame || mIsRosterEditable.
        if ((mIsNewGame)
                || (!mIsNewGame && mIsRosterEditable)) { // ignore if cannot edit roster
            // Renaming is offered only when the team is not the user's own team in a regular game,
            // the same case that hides the location row.
            if ((mIsRegular && !mIsMyTeam) || !mIsRegular) {
                if (isCanonical) {
                    FragmentManager fm = getSupportFragmentManager();
                    CanonicalTeamSearchFragment fragment = new CanonicalTeamSearchFragment();
                    // The fragment reports back through onTeamSelected or onTeamCreated.
                    fragment.show(fm, "CanonicalTeamSearchFragment");
                } else {
                    new MaterialDialog.Builder(this).title(R.string.team_name)
                            .inputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
                            .positiveText(R.string.action_ok)
                            .input(getString(R.string.team_name_hint), mTeamNameText, false,
                                    new MaterialDialog.InputCallback() {
                                        @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                            mTeamNameText = input.toString().trim();
                                            mTeamTitleView.setText(mTeamNameText);
                                            mCanOpenRosterActivity = true;
                                        }
                                    }).show();
                }
            }
        }
    }

    @OnClick(R.id.team_color) public void onTeamColor() {
        if (mIsNewGame || (!mIsNewGame && mIsRosterEditable)) { // ignore if cannot edit roster
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
            int[] colors = KOIResourceUtils.getColorArray(R.array.jersey_color_picker_colors);
            colorPickerDialog.initialize(R.string.color_picker_default_title, // string resource for title
                    colors, // array of possible colors
                    0, // initially selected color
                    4, // number of columns
                    colors.length // size
            );
            colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
                @Override public void onColorSelected(int color) {
                    // The mask drops the alpha byte, so 0xFF3366CC becomes "#3366CC", the form
                    // onCreate parses and setResult returns.
                    mPrimaryJerseyColor = String.format("#%06X", 0xFFFFFF & color);
                    GradientDrawable drawable = (GradientDrawable) mPrimaryJerseyColorView.getBackground();
                    drawable.setColor(color);
                    // A swatch hidden in onCreate for a null color is shown again once a color is
                    // chosen.
                    mPrimaryJerseyColorView.setVisibility(View.VISIBLE);
                }
            });
            colorPickerDialog.show(getFragmentManager(), "color");
        }
    }

    @OnClick(R.id.number_color) public void onNumberColor() {
        if (mIsNewGame || (!mIsNewGame && mIsRosterEditable)) { // ignore if cannot edit roster
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
            int[] colors = KOIResourceUtils.getColorArray(R.array.jersey_color_picker_colors);
            colorPickerDialog.initialize(R.string.color_picker_default_title, // string resource for title
                    colors, // array of possible colors
                    0, // initially selected color
                    4, // number of columns
                    colors.length // size
            );
            colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
                @Override public void onColorSelected(int color) {
                    // Same conversion as the primary color, stored for the secondary swatch.
                    mSecondaryJerseyColor = String.format("#%06X", 0xFFFFFF & color);
                    GradientDrawable drawable = (GradientDrawable) mSecondaryJerseyColorView.getBackground();
                    drawable.setColor(color);
                    mSecondaryJerseyColorView.setVisibility(View.VISIBLE);
                }
            });
            colorPickerDialog.show(getFragmentManager(), "color");
        }
    }

    @OnClick(R.id.roster) public void onRoster() {
        // The roster opens when editing an existing game, for my team in a regular game, or once a
        // team name is set; a new opponent without a name gets no response.
        if ((!mIsNewGame || (mIsRegular && mIsMyTeam)) || mCanOpenRosterActivity) { // ignore if no team name
            UploaderRosterActivity.callMe(this, mIsRegular, mIsMyTeam, mIsNewGame, mIsRosterEditable, mPlayers,
                    mPositions);
        }
    }

    @OnClick(R.id.game_location) public void onGameLocation() {
        new MaterialDialog.Builder(this).title(R.string.game_location).items(R.array.game_location)
                .itemsCallbackSingleChoice(mIsHomeGame != null && !mIsHomeGame ? 1 : 0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        String[] locations = getResources().getStringArray(R.array.game_location);
                        mGameLocationView.setText(locations[which]);
                        mIsHomeGame = which == 0 ? true : false;
                        return true;
                    }
                }).cancelable(false).positiveText(R.string.action_ok).show();
    }

    private void setResult() {
        // The result is always RESULT_OK, even if nothing changed, and carries the current fields
        // including a possibly null player list.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_IS_MINE, mIsMyTeam);
        intent.putExtra(EXTRA_TEAM_NAME, mTeamNameText);
        intent.putExtra(EXTRA_PRIMARY_COLOR, mPrimaryJerseyColor);
        intent.putExtra(EXTRA_SECONDARY_COLOR, mSecondaryJerseyColor);
        if (mIsHomeGame != null) {
            intent.putExtra(EXTRA_IS_HOME_GAME, mIsHomeGame);
        }
        intent.putExtra(EXTRA_PLAYERS, mPlayers);
        setResult(RESULT_OK, intent);
    }

    /**
     * A manually created team has no roster, so the existing player list is emptied in place; a
     * null list stays null.
     */
    @Override public void onTeamCreated(String teamName) {
        mTeamNameText = teamName;
        mTeamTitleView.setText(mTeamNameText);
        mTeamDescView.setVisibility(View.VISIBLE);
        mTeamDescView.setText(R.string.team_manual);
        mCanOpenRosterActivity = true;
        if (mPlayers != null) {
            mPlayers.clear();
        }
    }

    @Override public void onTeamSelected(Team team, String school, String division) {
        // The school becomes the team name and the division fills the description line.
        mTeamNameText = school;
        mTeamTitleView.setText(mTeamNameText);
        mTeamDescView.setVisibility(View.VISIBLE);
        mTeamDescView.setText(division);
        loadCanonicalTeam(String.valueOf(team.id));
    }

    private void loadCanonicalTeam(String teamId) {
        // The indeterminate dialog stays up until a callback in this chain dismisses it.
        mLoadingDialog = ProgressDialog.show(this, "", getString(R.string.progress_loading), true);
        TeamsAPI.get(teamId).enqueue(new Callback<Team>() {
            @Override public void onResponse(Call<Team> call, Response<Team> response) {
                final Team team = response.body();
                // A null body, as when the server returns an error status, dismisses the dialog
                // and stops, leaving mCanOpenRosterActivity unchanged.
                if (team != null) {
                    loadCanonicalPlayers(team);
                } else {
                    mLoadingDialog.dismiss();
                }
            }

            @Override public void onFailure(Call<Team> call, Throwable t) {
                t.printStackTrace();
                mLoadingDialog.dismiss();
            }
        });
    }

    private void loadCanonicalPlayers(final Team team) {
        // Assumes the fetched team has a non-null roster.
        PlayersAPI.queryByRosterId(team.roster.id).enqueue(new Callback<List<Player>>() {
            @Override public void onResponse(Call<List<Player>> call, Response<List<Player>> response) {
                // The body is cast to ArrayList, and the dialog is dismissed before the null check
                // so it closes on every response.
                ArrayList<Player> playerList = (ArrayList<Player>) response.body();
                mLoadingDialog.dismiss();
                if (playerList == null) {
                    return;
                }
                processTeamPlayers(team, playerList);
                // The roster button is enabled only after players load.
                mCanOpenRosterActivity = true;
            }

            @Override public void onFailure(Call<List<Player>> call, Throwable t) {
                t.printStackTrace();
                mLoadingDialog.dismiss();
            }
        });
    }

    /**
     * Per-roster data is keyed by the player id as a string, so player 42 is looked up under "42".
     * Jersey number, positions and the did-not-play flag (the inverse of isActive) are copied only
     * when an entry exists with a non-empty jersey number; the others keep their values. The list
     * then replaces mPlayers.
     */
    private void processTeamPlayers(Team team, ArrayList<Player> players) {
        Map<String, PlayerInfoData> playerInfo = team.roster.playerInfo;
        for (Player player : players) {
            PlayerInfoData playerInfoData = playerInfo.get(String.valueOf(player.id));
            if (playerInfoData != null && !TextUtils.isEmpty(playerInfoData.jerseyNumber)) {
                player.jerseyNumber = playerInfoData.jerseyNumber;
                player.positionIds = playerInfoData.positionIds;
                player.didNotPlayForUploaderRoster = !playerInfoData.isActive;
            }
        }
        mPlayers = players;
    }
}
