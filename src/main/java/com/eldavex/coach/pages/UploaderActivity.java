/*
 * Screen for uploading a new game or editing an existing one: it gathers the date, game type,
 * scores, both teams' names, players and jersey colors, notes and picked videos, then saves them
 * through a chain of asynchronous API calls. onCreate picks the mode from the type extra, where
 * any value other than -1 means a new game. onGameLoaded runs either directly or after loadGame;
 * it fills the form and starts loadPositions, whose callbacks then load the player lists behind
 * one shared progress dialog. Team details come back from UploaderTeamActivity and videos from the
 * media picker plus a preview screen, all through onActivityResult. Saving goes submitGame →
 * finalizeGame → a sequence of player, team and roster create/update calls, where each callback
 * picks the next step. The sequence usually ends in updateGame, which sends the game and finishes
 * with RESULT_OK, and these callbacks share state only through fields such as mGame, mMyTeam,
 * mOpposingTeam and the two player lists.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldavex.coach.R;
import com.eldavex.network.apis.GamesAPI;
import com.eldavex.network.apis.LeaguesAPI;
import com.eldavex.network.apis.PlayersAPI;
import com.eldavex.network.apis.PositionsAPI;
import com.eldavex.network.apis.TeamsAPI;
import com.eldavex.network.apis.UploaderAPI;
import com.eldavex.network.models.Game;
import com.eldavex.network.models.KOIPlanAndPackage;
import com.eldavex.network.models.League;
import com.eldavex.network.models.NoteData;
import com.eldavex.network.models.Player;
import com.eldavex.network.models.PlayerInfoData;
import com.eldavex.network.models.Position;
import com.eldavex.network.models.PositionSets;
import com.eldavex.network.models.Roster;
import com.eldavex.network.models.Team;
import com.eldavex.network.models.UploadConfig;
import com.eldavex.network.models.User;
import com.eldavex.network.models.Video;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOIDateUtils;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * The activity is also the DatePickerDialog listener handed to DatePickerFragment, so the picked
 * date arrives in onDateSet.
 */
public class UploaderActivity extends AbsBaseActivity implements DatePickerDialog.OnDateSetListener {

    //region Request Codes
    private static final int REQUEST_MEDIA = 100;
    /**
     * Request codes for the media picker and the preview screen. onActivityResult dispatches on
     * these together with REQUEST_CODE_FOR_UPLOADING (1), so all of them must stay distinct
     * values.
     */
    private static final int REQUEST_PREVIEW = 200;
    //endregion

    //region Intent Params
    public static final String EXTRA_IS_EMPTY_GAME = "is_empty_game";
    /**
     * onCreate reads the type, submit-permission and Wi-Fi extras. The result intent carries the
     * empty-game, upload-config, file-paths or deleted-id extras. EXTRA_DATE passes the currently
     * shown date text into DatePickerFragment.
     */
    public static final String EXTRA_CAN_SUBMIT_FOR_BREAKDOWN = "can_submit_for_breakdown";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ON_WIFI = "on_wifi";
    public static final String EXTRA_UPLOAD_CONFIG = "upload_config";
    public static final String EXTRA_FILE_PATHS = "file_paths";
    public static final String EXTRA_DELETED_GAME_ID = "deleted_game_id";
    public static final String EXTRA_DATE = "date";
    //endregion

    //region Constants
    private static final String TAG = KOILogUtils.makeLogTag(UploaderActivity.class);
    /**
     * These placeholder names fill in for an edited game that has no team. hasMyTeam and
     * hasOpposingTeam treat a name equal to them as no team, so a placeholder is never created as
     * a real team.
     */
    private static final String DEFAULT_EMPTY_MY_TEAM = "Team";
    private static final String DEFAULT_EMPTY_OPPONENT_TEAM = "Opposing Team";
    /**
     * callMe starts the screen with REQUEST_CODE_FOR_EDITING when type is -1, otherwise with
     * REQUEST_CODE_FOR_UPLOADING. onActivityResult also checks value 1 for team editor results.
     */
    public static final int REQUEST_CODE_FOR_UPLOADING = 1;
    public static final int REQUEST_CODE_FOR_EDITING = 2;
    /**
     * This note type's text is shown in and saved from mNotesView. The notes map itself is keyed
     * by the literal string "1", not by this constant.
     */
    private static final int NOTE_TYPE_ID = 1;

    /**
     * The declaration order must match the string array submit_breakdown_validation, because
     * ordinal() is the index into it. For example, TEAM_NAME has ordinal 1 and so selects the
     * array's second entry.
     */
    private enum SUBMIT_BREAKDOWN_VALIDATION_INDEX {
        GAME_DATE,
        TEAM_NAME,
        TEAM_JERSEY_COLOR,
        TEAM_NUMBER_COLOR,
        TEAM_ROSTER,
        TEAM_GAME_LOCATION,
        OPPOSING_TEAM_NAME,
        OPPOSING_TEAM_JERSEY_COLOR,
        OPPOSING_TEAM_NUMBER_COLOR,
        OPPOSING_ROSTER,
        OPPOSING_GAME_LOCATION,
        TEAM_SCORE,
        OPPOSING_TEAM_SCORE,
        VIDEOS
    }

    /**
     * The ordinals index save_validation: GAME_DATE is 0 and VIDEOS is 1. That array therefore
     * needs at least two entries, in this order.
     */
    private enum SAVE_VALIDATION_INDEX {
        GAME_DATE,
        VIDEOS
    }


    /**
     * ButterKnife.bind fills these views in onCreate. They are public because the view binder
     * assigns them directly.
     */
    @Bind(R.id.game_date) public TextView mGameDateView;
    @Bind(R.id.game_type) public TextView mGameTypeView;
    @Bind(R.id.score_na) public Switch mScoreNAView;
    /**
     * Both score rows are hidden together while the N/A switch is checked.
     */
    @Bind(R.id.score_my_layout) public View mMyScoreRowView;
    @Bind(R.id.score_my) public EditText mMyScoreView;
    @Bind(R.id.score_opponent_layout) public View mOpponentScoreRowView;
    @Bind(R.id.score_opponent) public EditText mOpponentScoreView;
    @Bind(R.id.my_team) public TextView mMyTeamView;
    @Bind(R.id.opponent_team) public TextView mOpponentTeamView;
    @Bind(R.id.number_of_videos_indicator) public TextView mVideoNumberView;
    @Bind(R.id.notes) public EditText mNotesView;
    /**
     * The video picker section is hidden in edit mode; videos are only chosen for new games.
     */
    @Bind(R.id.uploader_section) public View mUploaderSectionView;

    /**
     * A battery percentage below this value shows a warning when a new upload starts. The same
     * number is formatted into the warning text.
     */
    private static final Integer WARNING_BATTERY_LEVEL = 50;
    /**
     * One-shot receiver registered in onGameLoaded, only for new games. Because the
     * battery-changed broadcast is sticky, it fires right after registration with the current
     * level.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // A missing level extra defaults to 0, which is below the threshold and so shows the
            // warning.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // The receiver unregisters before showing anything. Later battery broadcasts therefore
            // never show the dialog again.
            unregisterReceiver(this);
            if (level < WARNING_BATTERY_LEVEL) {
                new MaterialDialog.Builder(UploaderActivity.this)
                        .title(R.string.battery_level_title)
                        .content(KOIResourceUtils.getString(R.string.battery_level_content, WARNING_BATTERY_LEVEL))
                        .positiveText(R.string.action_ok)
                        .callback(new MaterialDialog.ButtonCallback(){
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    };

    /**
     * One dialog is shared by loadPositions, the player loaders and loadRemainingBreakdowns. Each
     * outcome of those chains, success or failure, ends by dismissing it.
     */
    private ProgressDialog mInitialLoadingProgressDialog;
    /**
     * True when the caller passed a game type (upload mode), false when editing an existing game.
     */
    private boolean mIsNewGame;
    private Team mCurrentUserTeam;
    /**
     * Roster edits are allowed for new games and for edited games that are not yet indexed. The
     * flag is passed to UploaderTeamActivity.
     */
    private boolean mIsRosterEditable;
    /**
     * Game types 1 to 3 count as regular and higher types form the other group. onGameType uses
     * this grouping to limit what an edit may pick.
     */
    private boolean mIsRegular;
    /**
     * These are the working team objects and the names currently shown. The save steps replace
     * these objects with server copies when they create teams.
     */
    private Team mMyTeam;
    private String mMyTeamName;
    private Team mOpposingTeam;
    private String mOpponentTeamName;
    /**
     * The names as loaded in edit mode. submitGame and the team steps compare them with the
     * current names to decide whether a rename update is needed.
     */
    private String mOriginalMyTeamName;
    private String mOriginalOpposingTeamName;
    /**
     * Players for each side. They come from the loaders or from UploaderTeamActivity results, and
     * the player create calls assign them server ids by position.
     */
    private ArrayList<Player> mMyPlayers;
    private ArrayList<Player> mOpponentPlayers;
    /**
     * Records whether the caller reported Wi-Fi at launch. saveGame uses it to ask for
     * confirmation when the connection is no longer Wi-Fi.
     */
    private boolean mWasOnWifi;
    private ArrayList<Position> mPositions;
    private Game mGame;
    /**
     * Set by submitGame and read at the end of the chain by updateGame, to decide whether to mark
     * the game submitted for indexing.
     */
    private boolean mSubmitForBreakdown;
    /**
     * Lines listing missing fields, indexed by the validation enum ordinals.
     */
    private String[] mSubmitBreakdownValidation;
    private ProgressDialog mSavingGameProgressDialog;
    private String[] mSaveValidation;
    /**
     * Videos confirmed on the preview screen. It stays null until then, and its size drives the
     * upload config request.
     */
    private ArrayList<MediaItem> mMediaSelectedList;
    /**
     * Server upload config. Its guid becomes the new game's video, and the config is returned to
     * the caller on the result intent.
     */
    private UploadConfig mUploadConfig;
    /**
     * Remaining plan and package breakdown counts, fetched before a breakdown submit.
     */
    private KOIPlanAndPackage mKOIPlanAndPackage;
    //endregion

    //region Lifecycle Methods
    public static void callMe(Activity c, Integer gameId, int type, boolean canSubmitForBreakdown, boolean onWifi) {
        KOILogUtils.LOGD(TAG, "Uploader Activity CallMe Called:");
        KOILogUtils.LOGD(TAG, "Game ID: " + gameId);
        KOILogUtils.LOGD(TAG, "Game Type: " + type);
        KOILogUtils.LOGD(TAG, "Can Submit for Breakdown: " + canSubmitForBreakdown);
        KOILogUtils.LOGD(TAG, "On Wifi: " + onWifi);
        // Builds the launch intent. A type of -1 means edit mode (see onCreate); any other value
        // is the game type of a new upload.
        Intent intent = new Intent(c, UploaderActivity.class);
        intent.putExtra("game_id_from_film_home", gameId);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_CAN_SUBMIT_FOR_BREAKDOWN, canSubmitForBreakdown);
        // The Wi-Fi extra is only added when true. onCreate reads a missing extra as false, so
        // both cases behave the same.
        if (onWifi) {
            intent.putExtra(EXTRA_ON_WIFI, true);
        }
        // Example: callMe(a, 42, -1, ...) starts with code 2 (editing), while callMe(a, 0, 2, ...)
        // starts with code 1 (uploading).
        c.startActivityForResult(intent, type == -1 ? REQUEST_CODE_FOR_EDITING : REQUEST_CODE_FOR_UPLOADING);
    }
    /**
     * setContentView must come before the binding, otherwise the required view lookups fail. The
     * mode and the initial data are then chosen from the intent.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_uploader);
        ButterKnife.bind(this);

        // Clears focus from whichever view holds it after inflation.
        View focusable = getCurrentFocus();
        if (focusable != null) {
            focusable.clearFocus();
        }

        final Intent intent = getIntent();
        // A missing type extra defaults to -1, which selects edit mode below.
        int gameType = intent.getIntExtra(EXTRA_TYPE, -1);
        boolean canSubmitForBreakdown =
                intent.getBooleanExtra(EXTRA_CAN_SUBMIT_FOR_BREAKDOWN, false);
        mWasOnWifi = intent.getBooleanExtra(EXTRA_ON_WIFI, false);


        // Example: type 2 gives a new game of type 2, while no type extra gives -1 and therefore
        // edit mode.
        mIsNewGame = gameType != -1;
        // The current user must have a role with a team. Later steps read its league, roster,
        // sport, gender and id.
        mCurrentUserTeam = User.getCurrentUser().currentRole.team;
        mSubmitBreakdownValidation = getResources().getStringArray(R.array.submit_breakdown_validation);
        mSaveValidation = getResources().getStringArray(R.array.save_validation);

        // The breakdown button is shown only when the caller allowed breakdown submission.
        findViewById(R.id.submit_for_breakdown).setVisibility(canSubmitForBreakdown ? View.VISIBLE : View.GONE);

        if (mIsNewGame) {

            KOILogUtils.LOGD(TAG, "Upload Mode!");

            // A fresh game starts as a home game with editable rosters. The type view is hidden
            // because the type came from the caller.
            mGame = new Game();
            mGame.gameType = gameType;
            mGame.isHomeGame = true;
            mIsRosterEditable = true;

            mGameTypeView.setVisibility(View.GONE);
            onGameLoaded();

        } else {

            KOILogUtils.LOGD(TAG, "Edit Mode!");

            // On a freshly created activity mGame is still null here, so edit mode loads the game
            // by id.
            if (mGame == null) {
                KOILogUtils.LOGD(TAG, "Game is null. Should load game less ID is below 0.");
                int gameId = intent.getIntExtra("game_id_from_film_home", -1);
                // A missing id extra gives -1. Any negative id closes the screen with a toast
                // before a request is made.
                if (gameId < 0) {
                    KOIToastUtils.toast(this, R.string.game_not_found);
                    finish();
                    return;
                }
                loadGame(gameId);
            } else {
                onGameLoaded();
            }
        }
    }
    /**
     * Fetches the game asynchronously. A null body or a failure closes the screen with a toast;
     * otherwise onGameLoaded runs from the callback.
     */
    private void loadGame(int gameId) {

        KOILogUtils.LOGD(TAG, "Making API call to load the game.");

        GamesAPI.query(gameId).enqueue(new Callback<Game>() {
            @Override public void onResponse(Call<Game> call, Response<Game> response) {

                // An error response has no body, so it lands in the null branch and is reported as
                // unavailable.
                mGame = response.body();

                if (mGame == null) {
                    KOIToastUtils.toast(UploaderActivity.this, R.string.video_unavailable);
                    finish();
                } else {
                    onGameLoaded();
                }
            }
            @Override public void onFailure(Call<Game> call, Throwable t) {
                KOILogUtils.LOGE(TAG, "Game failed to load!");
                t.printStackTrace();
                KOIToastUtils.toast(UploaderActivity.this, R.string.game_not_found);
                finish();
            }
        });
    }
    /**
     * Call this method when your game is loaded.
     */
    private void onGameLoaded() {

        KOILogUtils.LOGD(TAG, "Game loaded and mGame set. in onGamesLoaded() now");

        // In edit mode the video picker is hidden, and roster editing is allowed only while the
        // status is null or NotIndex. The loaded team names are also captured so later renames can
        // be detected.
        if (!mIsNewGame) {

            KOILogUtils.LOGD(TAG, "Edit game: " + mGame.id);

            mUploaderSectionView.setVisibility(View.GONE);
            mIsRosterEditable = mGame.status == null ||
                    mGame.status.equals(Game.KOIGameIndexStatus.KOIGameIndexStatusNotIndex.ordinal());
            // A game without a team gets the placeholder name. hasMyTeam and hasOpposingTeam later
            // treat that name as no team.
            mOriginalMyTeamName = mGame.team != null ? mGame.team.name : DEFAULT_EMPTY_MY_TEAM;
            mOriginalOpposingTeamName = mGame.opposingTeam != null ? mGame.opposingTeam.name : DEFAULT_EMPTY_OPPONENT_TEAM;
            mGameTypeView.setVisibility(View.VISIBLE);
        }

        // Determine if Game Type is Regular
        mIsRegular = mGame.gameType <= 3;

        // Default Team Name to Current User Roster or Saved
        if (mIsRegular && mIsNewGame) {
            // For a new regular game the user's own team is preselected, and loadHomeTeamPlayers
            // later fills its players.
            mMyTeam = mCurrentUserTeam;
            mMyTeamName = mMyTeam.name;
            mMyTeamView.setText(mMyTeamName);
        } else {
            // Edit mode keeps the game's team objects, which updateMyTeam and updateOpposingTeam
            // rename in place. A new non-regular game leaves both objects null until the save
            // creates them.
            if (!mIsNewGame) {
                mMyTeam = mGame.team;
                mOpposingTeam = mGame.opposingTeam;
            }
        }

        // N/A Switch
        mScoreNAView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means no score, so both rows are hidden. Their text remains in the
                // EditTexts and finalizeGame still reads it.
                mMyScoreRowView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                mOpponentScoreRowView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });

        // Default in Empty Values
        if (mIsNewGame) {
            // A new game starts with an empty notes map so that finalizeNote can add the note to
            // it.
            mGame.notes = new HashMap<>();
        } else {
            // Load Fields
            KOILogUtils.LOGD(TAG, "Should be setting Team Names and score and whatnot.");

            // initFields needs the original names captured above, because it copies them into the
            // views and the name fields.
            initFields();
        }

        // Display Game Type
        String[] gameTypes = getResources().getStringArray(R.array.all_game_type);
        // Game types are 1-based: for example, type 1 shows the first entry of all_game_type.
        String gameType = gameTypes[mGame.gameType - 1];
        mGameTypeView.setText(gameType);

        if (mIsNewGame) {
            // The battery check runs only for new uploads. The receiver removes itself after its
            // first delivery.
            registerReceiver(mBatInfoReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        // Positions load last. Their callbacks continue into loading the player lists.
        loadPositions();
    }
    /**
     * Runs on every resume. It sets a title with a small raised beta tag for new games, or the
     * edit label otherwise, and makes the up arrow close the screen without saving.
     */
    @Override protected void onResume() {
        super.onResume();

        Toolbar toolbar = getActionBarToolbar();
        if (mIsNewGame) {
            toolbar.setTitle(Html.fromHtml(getString(R.string.title_uploader) +
                    "<font color=\"#ffea00\"><sup><small><small><small> " +
                    getString(R.string.beta) +
                    "</small></small></small></sup></font>"));
        } else {
            toolbar.setTitle(getString(R.string.menu_edit));
        }

        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Back closes the screen without calling setResult, so the caller gets the default canceled
     * result and unsaved edits are dropped.
     */
    @Override public void onBackPressed() {
        finish();
    }
    //endregion

    //region (Private) Initialization Methods
    private void initFields() {

        // Date Field
        mGameDateView.setText(KOIDateUtils.convertDate(mGame.datePlayed));

        // Set Team Names & Scores
        mMyScoreView.setText(String.valueOf(mGame.finalScore));
        mOpponentScoreView.setText(String.valueOf(mGame.opposingFinalScore));
        // The view and the name field both start from the original names, so submitGame sees no
        // rename until the user changes one.
        mMyTeamView.setText(mOriginalMyTeamName);
        mMyTeamName = mOriginalMyTeamName;
        mOpponentTeamView.setText(mOriginalOpposingTeamName);
        mOpponentTeamName = mOriginalOpposingTeamName;

        // Set Note
        List<NoteData> noteDataList = mGame.notes.get(String.valueOf(1));
        // Only the first note of NOTE_TYPE_ID under key "1" is shown. If that list is absent, the
        // notes field stays empty.
        if (noteDataList != null) {
            for (NoteData noteData : noteDataList) {
                if (noteData.noteTypeId == NOTE_TYPE_ID) {
                    mNotesView.setText(noteData.content);
                    break;
                }
            }
        }
    }
    /**
     * Chains three loads: the league of the user's team, then its position set, then the player
     * lists. The progress dialog opened here is dismissed by whichever step ends the chain, on
     * every success and failure path.
     */
    private void loadPositions() {

        mInitialLoadingProgressDialog = ProgressDialog.show(this, "",
                getString(R.string.progress_loading), true);

        LeaguesAPI.get(mCurrentUserTeam.leagueId).enqueue(new Callback<League>() {
            @Override public void onResponse(Call<League> call, Response<League> response) {
                League league = response.body();
                if (league != null) {
                    PositionsAPI.get(league.positionSetId).enqueue(new Callback<PositionSets>() {
                        @Override
                        public void onResponse(Call<PositionSets> call,
                                               Response<PositionSets> response) {

                            PositionSets positionSets = response.body();
                            // A null position set leaves mPositions null. That value is still
                            // passed on to the team editor.
                            mPositions = positionSets == null ? null : positionSets.positions;

                            // New regular game: load the user's own roster. Edit: load my team's
                            // roster, which then continues to the opponent; with no team, load the
                            // opponent's roster directly. A new non-regular game has nothing to
                            // load.
                            if (mIsNewGame && mIsRegular) {
                                loadHomeTeamPlayers();
                            } else if (!mIsNewGame) {
                                if (mGame.teamId != null) {
                                    loadMyPlayers();
                                } else if (mGame.opposingTeamId != null) {
                                    loadOpponentPlayers();
                                } else {
                                    mInitialLoadingProgressDialog.dismiss();
                                }
                            } else {
                                mInitialLoadingProgressDialog.dismiss();
                            }
                        }
                        @Override public void onFailure(Call<PositionSets> call, Throwable t) {
                            t.printStackTrace();
                            mInitialLoadingProgressDialog.dismiss();
                        }
                    });
                } else {
                    KOILogUtils.LOGE(TAG, "League is null");
                    mInitialLoadingProgressDialog.dismiss();
                }
            }
            @Override public void onFailure(Call<League> call, Throwable t) {
                t.printStackTrace();
                mInitialLoadingProgressDialog.dismiss();
                KOIToastUtils.toast(getBaseContext(), KOIResourceUtils.getString(
                        R.string.error_failed_to_load_positions));
            }
        });
    }
    /**
     * Fetches the user's roster players and keeps only those with an active entry in that roster's
     * playerInfo. Jersey number and positions are copied onto each kept Player.
     */
    private void loadHomeTeamPlayers() {
        final Map<String, String > options = new HashMap<>();
        options.put("rosterId", String.valueOf(mCurrentUserTeam.roster.id));
        // The count option caps the request at 1000 players.
        options.put("count", "1000");
        PlayersAPI.query(options).enqueue(new Callback<List<Player>>() {
            @Override
            public void onResponse(Call<List<Player>> call, Response<List<Player>> response) {
                List<Player> players = response.body();
                // The list is reset even when the body is null, so afterwards it is empty rather
                // than null.
                mMyPlayers = new ArrayList<>();
                if (players != null) {
                    Map<String, PlayerInfoData> playerInfoDatas;
                    for (Player player : players) {
                        // The map is keyed by player id as a string; for example, player 17 is
                        // looked up as "17". Players missing from the map or inactive are skipped.
                        playerInfoDatas = mCurrentUserTeam.roster.playerInfo;
                        PlayerInfoData playerInfoData = playerInfoDatas.get(
                                String.valueOf(player.id));
                        if (playerInfoData != null && playerInfoData.isActive) {
                            player.jerseyNumber = playerInfoData.jerseyNumber;
                            player.positionIds = playerInfoData.positionIds;
                            mMyPlayers.add(player);
                        }
                    }
                }
                mInitialLoadingProgressDialog.dismiss();
            }
            @Override
            public void onFailure(Call<List<Player>> call, Throwable t) {
                mInitialLoadingProgressDialog.dismiss();
            }
        });
    }
    /**
     * Finds this game's roster for teamId in mGame.rosters under the team id string. When there is
     * no roster, or after a successful load, it continues to loadOpponentPlayers; a failure stops
     * the chain with a toast.
     */
    private void loadMyPlayers() {

        Roster roster = mGame.rosters.get(String.valueOf(mGame.teamId));

        if (roster != null) {

            Integer rosterId = roster.id;

            PlayersAPI.queryByRosterId(rosterId).enqueue(new Callback<List<Player>>() {
                @Override public void onResponse(Call<List<Player>> call, Response<List<Player>> response) {

                    List<Player> players = response.body();
                    Roster roster = mGame.rosters.get(String.valueOf(mGame.teamId));
                    Map<String, PlayerInfoData> playerInfo = roster.playerInfo;
                    mMyPlayers = new ArrayList<>();

                    for (Player player: players) {
                        PlayerInfoData playerInfoData = playerInfo.get(String.valueOf(player.id));

                        // Only players with a jersey number in this game's roster are kept.
                        // Inactive players are kept too, but flagged didNotPlayForUploaderRoster.
                        if (!TextUtils.isEmpty(playerInfoData.jerseyNumber)) {
                            player.jerseyNumber = playerInfoData.jerseyNumber;
                            player.positionIds = playerInfoData.positionIds;
                            player.didNotPlayForUploaderRoster = !playerInfoData.isActive;
                            mMyPlayers.add(player);
                        }
                    }
                    // Chains to the opponent so one dialog covers both loads. The dialog is
                    // dismissed there.
                    loadOpponentPlayers();
                }
                @Override public void onFailure(Call<List<Player>> call, Throwable t) {
                    t.printStackTrace();
                    mInitialLoadingProgressDialog.dismiss();
                    KOIToastUtils.toast(getBaseContext(), "Failed to load my players");
                }
            });
        } else {
            loadOpponentPlayers();
        }
    }
    /**
     * Mirrors loadMyPlayers for opposingTeamId and ends the loading chain, dismissing the dialog
     * in every outcome.
     */
    private void loadOpponentPlayers() {

        Roster roster = mGame.rosters.get(String.valueOf(mGame.opposingTeamId));

        if (roster != null) {
            Integer rosterId = roster.id;
            PlayersAPI.queryByRosterId(rosterId).enqueue(new Callback<List<Player>>() {
                @Override public void onResponse(Call<List<Player>> call, Response<List<Player>> response) {
                    List<Player> players = response.body();
                    Roster roster = mGame.rosters.get(String.valueOf(mGame.opposingTeamId));
                    Map<String, PlayerInfoData> playerInfo = roster.playerInfo;
                    mOpponentPlayers = new ArrayList<>();

                    for (Player player: players) {
                        PlayerInfoData playerInfoData = playerInfo.get(String.valueOf(player.id));

                        if (!TextUtils.isEmpty(playerInfoData.jerseyNumber)) {
                            player.jerseyNumber = playerInfoData.jerseyNumber;
                            player.positionIds = playerInfoData.positionIds;
                            player.didNotPlayForUploaderRoster = !playerInfoData.isActive;
                            mOpponentPlayers.add(player);
                        }
                    }
                    // The opponent load is the last step of the initial loading chain, so the
                    // dialog closes here.
                    mInitialLoadingProgressDialog.dismiss();
                }
                @Override public void onFailure(Call<List<Player>> call, Throwable t) {
                    t.printStackTrace();
                    mInitialLoadingProgressDialog.dismiss();
                    KOIToastUtils.toast(getBaseContext(), "Failed to load opponent players");
                }
            });
        } else {
            mInitialLoadingProgressDialog.dismiss();
        }
    }

    /**
     * Checks breakdown credits before a breakdown submit. With plan credits left it submits
     * directly. With none in the plan but some in the package it asks first. With none in either
     * it only shows an info dialog with a support option.
     */
    private void loadRemainingBreakdowns() {

        mInitialLoadingProgressDialog = ProgressDialog.show(this, "",
                getString(R.string.progress_loading), true);

        TeamsAPI.getPlanAndPackageInfo(String.valueOf(mCurrentUserTeam.id)).enqueue(
                new Callback<KOIPlanAndPackage>() {
                    @Override public void onResponse(Call<KOIPlanAndPackage> call,
                                                     Response<KOIPlanAndPackage> response) {

                        mKOIPlanAndPackage = response.body();

                        if (mKOIPlanAndPackage != null) {
                            // Example: plan 0 and package 3 shows a confirm dialog quoting 3. Plan
                            // 0 and package 0 submits nothing. Plan 2 calls submitGame(true) right
                            // away.
                            if (mKOIPlanAndPackage.planGamesRemaining == 0) {
                                mInitialLoadingProgressDialog.dismiss();

                                if (mKOIPlanAndPackage.packageGamesRemaining == 0) {
                                    new MaterialDialog.Builder(UploaderActivity.this)
                                            .title(R.string.no_remaining_breakdowns_title)
                                            .content(getString(R.string.no_remaining_breakdowns_in_either_content))
                                            .positiveText(R.string.action_ok_gotit)
                                            .negativeText(R.string.support)
                                            .callback(new MaterialDialog.ButtonCallback() {
                                                @Override
                                                public void onPositive(MaterialDialog dialog) {
                                                    super.onPositive(dialog);
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onNegative(MaterialDialog dialog) {
                                                    super.onNegative(dialog);
                                                    // The support button opens a mail chooser prefilled
                                                    // with the support address, subject and a message
                                                    // that includes the device model and OS release.
                                                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
                                                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.coach_support_subject));
                                                    intent.putExtra(Intent.EXTRA_TEXT, getString(
                                                            R.string.support_message,
                                                            Build.MODEL,
                                                            Build.VERSION.RELEASE,
                                                            "2.5.0"));

                                                    startActivity(Intent.createChooser(intent, getString(R.string.support_client)));
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } else {
                                    new MaterialDialog.Builder(UploaderActivity.this)
                                            .title(R.string.no_remaining_breakdowns_in_plans_title)
                                            .content(getString(
                                                    R.string.no_remaining_breakdowns_in_plans_content,
                                                    mKOIPlanAndPackage.packageGamesRemaining.toString()))
                                            .positiveText(R.string.action_yes)
                                            .negativeText(R.string.action_cancel)
                                            .callback(new MaterialDialog.ButtonCallback() {
                                                @Override
                                                public void onPositive(MaterialDialog dialog) {
                                                    super.onPositive(dialog);
                                                    // Submits only after the user agrees to use a
                                                    // package credit.
                                                    submitGame(true);
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onNegative(MaterialDialog dialog) {
                                                    super.onNegative(dialog);
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                            } else {
                                mInitialLoadingProgressDialog.dismiss();
                                submitGame(true);
                            }
                        } else {
                            // A null body is reported as a network error and nothing is submitted.
                            mInitialLoadingProgressDialog.dismiss();
                            KOIToastUtils.toast(getBaseContext(), KOIResourceUtils.getString(R.string.error_network));
                        }
                    }

                    @Override public void onFailure(Call<KOIPlanAndPackage> call, Throwable t) {
                        t.printStackTrace();
                        mInitialLoadingProgressDialog.dismiss();
                        KOIToastUtils.toast(getBaseContext(), KOIResourceUtils.getString(R.string.error_network));
                    }
                });
    }
    //endregion

    //region Listeners
    @OnClick(R.id.game_date) public void onGameDate() {
        // Passes the currently shown date text so the picker can open on it. The fragment keeps
        // today if the text does not parse.
        DatePickerFragment dialogFragment = new DatePickerFragment();
        dialogFragment.setListener(this);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_DATE, mGameDateView.getText().toString());
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getSupportFragmentManager(), "timePicker");
    }
    @OnClick(R.id.game_type) public void onGameType() {
        // New games can choose any type. An edited game can only switch within its own group:
        // regular (1 to 3), or the other group starting at 4.
        int gameTypeRes;
        if (mIsNewGame) {
            gameTypeRes = R.array.all_game_type;
        } else if (mIsRegular) {
            gameTypeRes = R.array.regular_game;
        } else {
            gameTypeRes = R.array.scouting_scrimmage;
        }

        final String[] array = getResources().getStringArray(gameTypeRes);
        int selectedIndex;
        if (mIsNewGame) {
            selectedIndex = mGame.gameType - 1;
        } else {
            // In edit mode this is the position within the group. For example, type 5 gives (5 -
            // 1) % 3 = 1, the second entry of scouting_scrimmage.
            selectedIndex = (mGame.gameType - 1) % 3;
        }
        // Maps a pick back to a type. In the second group, which = 1 gives 3 + 1 + 1 = 5;
        // otherwise which = 1 gives 2.
        final int gameTypeOffset = (!mIsNewGame && !mIsRegular) ? 3 : 0;

        new MaterialDialog.Builder(this).title(R.string.game_type)
                .items(gameTypeRes)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        mGameTypeView.setText(array[which]);
                        mGame.gameType = gameTypeOffset + which + 1;
                        // A new game can move between groups here, so mIsRegular is recomputed and
                        // later steps follow the new group.
                        mIsRegular = mGame.gameType <= 3;
                        return true;
                    }
                })
                .positiveText(R.string.action_ok)
                .show();
    }
    /**
     * Opens the team editor for my side (true) with the current name, location, players, positions
     * and jersey colors. The edited values come back through onActivityResult.
     */
    @OnClick(R.id.my_team) public void onMyTeam() {
        UploaderTeamActivity.callMe(this,
                true,
                mIsRegular,
                mMyTeamName,
                mIsNewGame,
                mIsRosterEditable,
                mGame.isHomeGame,
                mMyPlayers,
                mPositions,
                mGame.primaryJerseyColor,
                mGame.secondaryJerseyColor);
    }
    /**
     * Same for the opponent side (false). When this side's result comes back, its home flag is
     * stored inverted in the shared isHomeGame.
     */
    @OnClick(R.id.opponent_team) public void onOpponentTeam() {
        UploaderTeamActivity.callMe(this,
                false,
                mIsRegular,
                mOpponentTeamName,
                mIsNewGame,
                mIsRosterEditable,
                mGame.isHomeGame,
                mOpponentPlayers,
                mPositions,
                mGame.opposingPrimaryJerseyColor,
                mGame.opposingSecondaryJerseyColor);
    }
    /**
     * The click does nothing here. Row visibility follows the checked-change listener set in
     * onGameLoaded.
     */
    @OnClick(R.id.score_na) public void onScoreNA() {}
    /**
     * Validates in breakdown mode first. The credit check then decides whether submitGame(true)
     * runs.
     */
    @OnClick(R.id.submit_for_breakdown) public void onSubmit() {

        if (validateGame(true)) {
            loadRemainingBreakdowns();
        }
    }
    @OnClick(R.id.select_video_layout) public void onSelectVideo() {

        // Reopens the picker with the current selection preselected, allowing several videos. The
        // picked items come back under REQUEST_MEDIA.
        MediaOptions.Builder builder = new MediaOptions.Builder();

        // Test selected list
        if (mMediaSelectedList != null && !mMediaSelectedList.isEmpty()) {
            builder.setMediaListSelected(mMediaSelectedList);
        }

        MediaOptions options =  builder.selectVideo()
                .canSelectMultiVideo(true)
                .build();
        MediaPickerActivity.open(UploaderActivity.this, REQUEST_MEDIA, options);
    }
    //endregion

    //region (Private) Submitting Methods
    private void submitGame(boolean submitForBreakdown) {

        // Kept in a field so that updateGame, at the end of the chain, knows the mode.
        mSubmitForBreakdown = submitForBreakdown;

        // Form values must be copied into mGame before any request is built from it.
        finalizeGame(mSubmitForBreakdown);

        // Dismissed by updateGame, by the empty-game exit in createOpposingTeam, or by
        // onSaveStepFailed.
        mSavingGameProgressDialog = ProgressDialog.show(this, "",
                getString(R.string.progress_saving), true);

        // A new game is created first, so later steps work on the server's copy, which carries its
        // id.
        if (mIsNewGame) {
            createGame();
        } else {


            // In edit mode at most one of these first steps runs, and that step's callback picks
            // the rest. The order is: add my team, rename my team, add the opposing team, rename
            // the opposing team, save my players, save opponent players, then the game. For
            // example, with only the opponent renamed the chain is updateOpposingTeam, then
            // updateGame.
            if (mGame.team == null && hasMyTeam()) {
                if (hasMyPlayers()) {
                    createMyPlayers();
                } else {
                    createMyTeam();
                }
            } else if (mGame.team != null && !TextUtils.equals(mOriginalMyTeamName, mMyTeamName)) {
                updateMyTeam();
            } else if (mGame.opposingTeam == null && hasOpposingTeam()) {
                if (hasOpponentPlayers()) {
                    createOpposingPlayers();
                } else {
                    createOpposingTeam();
                }
            } else if (mGame.opposingTeam != null &&
                    !TextUtils.equals(mOriginalOpposingTeamName, mOpponentTeamName)) {
                updateOpposingTeam();
            } else if (hasMyPlayers()) {
                updateMyTeamPlayers();
            } else if (hasOpponentPlayers()) {
                updateOpposingTeamPlayers();
            } else {
                updateGame();
            }
        }
    }
    private void updateMyTeam() {
        Timber.d("Method: updateMyTeam()");
        // Renames the loaded team object in place and sends it. The response body is not used.
        mMyTeam.name = mMyTeamName;
        TeamsAPI.update(mMyTeam).enqueue(new Callback<Team>() {
            @Override
            public void onResponse(Call<Team> call, Response<Team> response) {
                // Continues in the same order as submitGame, beginning with the opposing team
                // steps.
                if (mGame.opposingTeam == null && hasOpposingTeam()) {
                    if (hasOpponentPlayers()) {
                        createOpposingPlayers();
                    } else {
                        createOpposingTeam();
                    }
                } else if (mGame.opposingTeam != null &&
                        !TextUtils.equals(mOriginalOpposingTeamName, mOpponentTeamName)) {
                    updateOpposingTeam();
                } else {
                    if (hasMyPlayers()) {
                        updateMyTeamPlayers();
                    } else if (hasOpponentPlayers()) {
                        updateOpposingTeamPlayers();
                    } else {
                        updateGame();
                    }
                }
            }
            @Override
            public void onFailure(Call<Team> call, Throwable t) {
                t.printStackTrace();
                onSaveStepFailed();
            }
        });
    }
    private void updateOpposingTeam() {
        Timber.d("Method: updateOpposingTeam()");
        // Renames in place. The next steps are player updates, then the game.
        mOpposingTeam.name = mOpponentTeamName;
        TeamsAPI.update(mOpposingTeam).enqueue(new Callback<Team>() {
            @Override
            public void onResponse(Call<Team> call, Response<Team> response) {
                // Player updates run before updateGame because they write entries into
                // mGame.rosters.
                if (hasMyPlayers()) {
                    updateMyTeamPlayers();
                } else if (hasOpponentPlayers()) {
                    updateOpposingTeamPlayers();
                } else {
                    updateGame();
                }
            }
            @Override
            public void onFailure(Call<Team> call, Throwable t) {
                t.printStackTrace();
                onSaveStepFailed();
            }
        });
    }
    private void updateMyTeamPlayers() {
        Timber.d("Method: updateMyTeamPlayers()");
        // Sends the current players to create and copies ids by position: the i-th returned id
        // goes to the i-th local player. The reply must therefore be at least as long as
        // mMyPlayers and in the same order.
        PlayersAPI.create(mMyPlayers).enqueue(new Callback<List<Player>>() {
            @Override
            public void onResponse(Call<List<Player>> call, Response<List<Player>> response) {
                List<Player> updatedPlayers = response.body();

                for (int i = 0; i < mMyPlayers.size(); i++) {
                    mMyPlayers.get(i).id = updatedPlayers.get(i).id;
                }

                // Then writes a fresh playerInfo entry per player into the game's roster for my
                // team. The roster is created if the game has none under that team id.
                Roster roster = mGame.rosters.get(String.valueOf(mMyTeam.id));
                if (roster == null) {
                    roster = new Roster();
                    roster.teamId = mMyTeam.id;
                    roster.playerInfo = new HashMap<>();
                    mGame.rosters.put(String.valueOf(mMyTeam.id), roster);
                }
                HashMap<String, PlayerInfoData> playerInfo = roster.playerInfo;

                for (Player player : mMyPlayers) {
                    PlayerInfoData playerInfoData = new PlayerInfoData();
                    playerInfoData.jerseyNumber = player.jerseyNumber;
                    playerInfoData.isActive = !player.didNotPlayForUploaderRoster;
                    playerInfoData.positionIds = player.positionIds;
                    // Entries are added or overwritten by player id. Entries for players no longer
                    // in the list stay in the map.
                    playerInfo.put(String.valueOf(player.id), playerInfoData);
                }

                if (hasOpponentPlayers()) {
                    updateOpposingTeamPlayers();
                } else {
                    updateGame();
                }
            }

            @Override
            public void onFailure(Call<List<Player>> call, Throwable t) {
                t.printStackTrace();
                onSaveStepFailed();
            }
        });
    }
    /**
     * Mirrors updateMyTeamPlayers for the opposing team and always continues to updateGame on
     * success.
     */
    private void updateOpposingTeamPlayers() {
        PlayersAPI.create(mOpponentPlayers).enqueue(new Callback<List<Player>>() {
            @Override
            public void onResponse(Call<List<Player>> call, Response<List<Player>> response) {
                List<Player> updatedPlayers = response.body();

                for (int i = 0; i < mOpponentPlayers.size(); i++) {
                    mOpponentPlayers.get(i).id = updatedPlayers.get(i).id;
                }

                Roster roster = mGame.rosters.get(String.valueOf(mOpposingTeam.id));
                if (roster == null) {
                    roster = new Roster();
                    roster.teamId = mOpposingTeam.id;
                    roster.playerInfo = new HashMap<>();
                    mGame.rosters.put(String.valueOf(mOpposingTeam.id), roster);
                }
                HashMap<String, PlayerInfoData> playerInfo = roster.playerInfo;

                for (Player player : mOpponentPlayers) {
                    PlayerInfoData playerInfoData = new PlayerInfoData();
                    playerInfoData.jerseyNumber = player.jerseyNumber;
                    playerInfoData.isActive = !player.didNotPlayForUploaderRoster;
                    playerInfoData.positionIds = player.positionIds;
                    playerInfo.put(String.valueOf(player.id), playerInfoData);
                }

                updateGame();
            }

            @Override
            public void onFailure(Call<List<Player>> call, Throwable t) {
                t.printStackTrace();
                onSaveStepFailed();
            }
        });
    }
    /**
     * Collects one line per missing field and, if any are missing, shows them in a dialog and
     * returns false. Breakdown mode checks more fields than a plain save, and each line is read by
     * enum ordinal from the array for the mode.
     */
    private boolean validateGame(boolean isBreakdown) {

        StringBuilder missingFields = new StringBuilder();
        int index;
        // The date counts as missing while the view still shows the R.string.game_date placeholder
        // text.
        if (TextUtils.equals(mGameDateView.getText().toString(), getString(R.string.game_date))) {
            if (isBreakdown) {
                index = SUBMIT_BREAKDOWN_VALIDATION_INDEX.GAME_DATE.ordinal();
            } else {
                index = SAVE_VALIDATION_INDEX.GAME_DATE.ordinal();
            }
            missingFields.append(isBreakdown
                    ? mSubmitBreakdownValidation[index]
                    : mSaveValidation[index]);
        }

        // The team-name lines always come from the breakdown array, even for a plain save.
        if (TextUtils.isEmpty(mMyTeamName)) {
            if (missingFields.length() > 0) {
                missingFields.append("\n");
            }
            index = SUBMIT_BREAKDOWN_VALIDATION_INDEX.TEAM_NAME.ordinal();
            missingFields.append(mSubmitBreakdownValidation[index]);
        }

        if (TextUtils.isEmpty(mOpponentTeamName)) {
            if (missingFields.length() > 0) {
                missingFields.append("\n");
            }
            index = SUBMIT_BREAKDOWN_VALIDATION_INDEX.OPPOSING_TEAM_NAME.ordinal();
            missingFields.append(mSubmitBreakdownValidation[index]);
        }

        // Videos are required only for new games.
        if (mIsNewGame && (mMediaSelectedList == null || mMediaSelectedList.isEmpty())) {
            if (missingFields.length() > 0) {
                missingFields.append("\n");
            }
            index = isBreakdown
                    ? SUBMIT_BREAKDOWN_VALIDATION_INDEX.VIDEOS.ordinal()
                    : SAVE_VALIDATION_INDEX.VIDEOS.ordinal();
            missingFields.append(
                    isBreakdown
                            ? mSubmitBreakdownValidation[index]
                            : mSaveValidation[index]);
        }

        if (isBreakdown) {

            if (TextUtils.isEmpty(mGame.primaryJerseyColor)) {
                if (missingFields.length() > 0) {
                    missingFields.append("\n");
                }
                index = SUBMIT_BREAKDOWN_VALIDATION_INDEX.TEAM_JERSEY_COLOR.ordinal();
                missingFields.append(mSubmitBreakdownValidation[index]);
            }

            if (TextUtils.isEmpty(mGame.secondaryJerseyColor)) {
                if (missingFields.length() > 0) {
                    missingFields.append("\n");
                }
                index = SUBMIT_BREAKDOWN_VALIDATION_INDEX.TEAM_NUMBER_COLOR.ordinal();
                missingFields.append(mSubmitBreakdownValidation[index]);
            }

            // Location is required only for regular games. A null isHomeGame adds both the team
            // location line and the opposing location line.
            if (mGame.isHomeGame == null && mIsRegular) {
                if (missingFields.length() > 0) {
                    missingFields.append("\n");
                }
                index = SUBMIT_BREAKDOWN_VALIDATION_INDEX.TEAM_GAME_LOCATION.ordinal();
                missingFields.append(mSubmitBreakdownValidation[index]);
            }

            if (TextUtils.isEmpty(mGame.opposingPrimaryJerseyColor)) {
                if (missingFields.length() > 0) {
                    missingFields.append("\n");
                }
                index = SUBMIT_BREAKDOWN_VALIDATION_INDEX.OPPOSING_TEAM_JERSEY_COLOR.ordinal();
                missingFields.append(mSubmitBreakdownValidation[index]);
            }

            if (TextUtils.isEmpty(mGame.opposingSecondaryJerseyColor)) {
                if (missingFields.length() > 0) {
                    missingFields.append("\n");
                }
                index = SUBMIT_BREAKDOWN_VALIDATION_INDEX.OPPOSING_TEAM_NUMBER_COLOR.ordinal();
                missingFields.append(mSubmitBreakdownValidation[index]);
            }

            if (mGame.isHomeGame == null && mIsRegular) {
                if (missingFields.length() > 0) {
                    missingFields.append("\n");
                }
                index = SUBMIT_BREAKDOWN_VALIDATION_INDEX.OPPOSING_GAME_LOCATION.ordinal();
                missingFields.append(mSubmitBreakdownValidation[index]);
            }

            // The score text is checked regardless of the N/A switch.
            if (TextUtils.isEmpty(mMyScoreView.getText())) {
                if (missingFields.length() > 0) {
                    missingFields.append("\n");
                }
                index = SUBMIT_BREAKDOWN_VALIDATION_INDEX.TEAM_SCORE.ordinal();
                missingFields.append(mSubmitBreakdownValidation[index]);
            }

            if (TextUtils.isEmpty(mOpponentScoreView.getText())) {
                if (missingFields.length() > 0) {
                    missingFields.append("\n");
                }
                index = SUBMIT_BREAKDOWN_VALIDATION_INDEX.OPPOSING_TEAM_SCORE.ordinal();
                missingFields.append(mSubmitBreakdownValidation[index]);
            }
        }

        boolean isReady = true;
        if (missingFields.length() > 0) {
            // Analytics receive the bare list, before the heading is prepended.
            doUploaderAnalytics(missingFields.toString(), isBreakdown);
            // Example: when saving with no date and no videos, the dialog shows the save heading,
            // then the date line, a newline and the videos line.
            missingFields.insert(0, getString(
                    isBreakdown
                            ? R.string.missing_information_content_for_breakdown
                            : R.string.missing_information_content_save));
            new MaterialDialog.Builder(UploaderActivity.this)
                    .title(R.string.missing_information_title)
                    .content(missingFields)
                    .positiveText(R.string.action_ok)
                    .show();
            isReady = false;
        }

        return isReady;
    }
    /**
     * A null missingFields means the save succeeded. Otherwise newlines become ", " so the list
     * fits one property; for example, "A\nB" becomes "A, B". The event name depends on breakdown
     * versus save.
     */
    private void doUploaderAnalytics(String missingFields, boolean isBreakdown) {
        Map<String, Object> properties = getGameProperties();

        if (missingFields != null) {
            missingFields = missingFields.replaceAll("\\n", ", ");
            properties.put("Missing Required", missingFields);
        }

        properties.put("Game Saved", missingFields == null
                        ? "Save Succeeded"
                        : "Save Failed");

        KOIAnalytics.getInstance().trackMap(isBreakdown ? "Game Submitted for Breakdown" : "Game Created", properties);
    }
    /**
     * Builds analytics properties from mGame and the form. Values are added only when non-null
     * (notes only when non-empty), while the two Has flags are always set.
     */
    private Map<String, Object> getGameProperties() {
        Map<String, Object> properties = new HashMap<>();

        if (mGame.gameType > 0) {
            String gameType = "Unknown";
            int type = mGame.gameType;
            // The game type is compared with KOIGameType ordinals. A value that matches none stays
            // "Unknown".
            if (type == Game.KOIGameType.KOIGameTypeConference.ordinal()) {
                gameType = "Conference";
            } else if (type == Game.KOIGameType.KOIGameTypeNonConference.ordinal()) {
                gameType = "Non-Conference";
            } else if (type == Game.KOIGameType.KOIGameTypePlayoff.ordinal()) {
                gameType = "Playoff";
            } else if (type == Game.KOIGameType.KOIGameTypeScouting.ordinal()) {
                gameType = "Scouting";
            } else if (type == Game.KOIGameType.KOIGameTypeScouting.ordinal()) {
                gameType = "Scrimmage";
            }
            properties.put("Game Type", gameType);
        }

        if (mGame.datePlayed != null) {
            properties.put("Game Date", mGame.datePlayed);
        }

        if (mGame.finalScore != null) {
            properties.put("Team 1 Score", mGame.finalScore);
        }

        if (mGame.primaryJerseyColor != null) {
            properties.put("Team 1 Primary Color”", mGame.primaryJerseyColor);
        }

        if (mGame.secondaryJerseyColor != null) {
            properties.put("Team 1 Secondary Color”", mGame.secondaryJerseyColor);
        }

        if (mGame.opposingPrimaryJerseyColor != null) {
            properties.put("Team 2 Primary Color”", mGame.opposingPrimaryJerseyColor);
        }

        if (mGame.opposingSecondaryJerseyColor != null) {
            properties.put("Team 2 Secondary Color”", mGame.opposingSecondaryJerseyColor);
        }

        // Has Video reflects the picked list only, not a video already stored on the game.
        if (mMediaSelectedList != null && !mMediaSelectedList.isEmpty()) {
            properties.put("Has Video", "True");
        } else {
            properties.put("Has Video", "False");
        }

        if (hasOpponentPlayers()) {
            properties.put("Has Opponent’s Roster", "True");
        } else {
            properties.put("Has Opponent’s Roster", "False");
        }

        String notes = mNotesView.getText().toString();
        if (!TextUtils.isEmpty(notes)) {
            properties.put("Notes", notes);
        }

        return properties;
    }
    /**
     * Copies form values into mGame: the date is converted from the shown text, scores are parsed
     * from trimmed text (empty becomes null), and the deleted flag is cleared.
     */
    private void finalizeGame(boolean isBreakdown) {
        mGame.datePlayed = KOIDateUtils.convertToDashedDate(mGameDateView.getText().toString());

        String teamScore = mMyScoreView.getText().toString().trim();
        // Non-numeric score text makes Integer.parseInt throw NumberFormatException here, before
        // any request is sent.
        mGame.finalScore = TextUtils.isEmpty(teamScore) ? null : Integer.parseInt(teamScore);
        String opponentTeamScore = mOpponentScoreView.getText().toString().trim();
        mGame.opposingFinalScore = !TextUtils.isEmpty(opponentTeamScore) ? Integer.parseInt(opponentTeamScore) : null;
        mGame.isDeleted = false;

        // Breakdown sets ReadyForIndex here. For new games createGame resets the status to
        // NotIndex, and updateGame sets SubmittedForIndexing whenever mSubmitForBreakdown is true.
        if (isBreakdown) {
            mGame.status = Game.KOIGameIndexStatus.KOIGameIndexStatusReadyForIndex.ordinal();
        }

        // A new game gets an empty rosters map for later steps to fill. A regular game's team id
        // is the user's team chosen in onGameLoaded.
        if (mIsNewGame) {
            mGame.rosters = new HashMap<>();
            if (mIsRegular) {
                mGame.teamId = mMyTeam.id;
            }
        }
        mGame.uploaderUserId = User.getCurrentUser().id;
        mGame.uploaderTeamId = mCurrentUserTeam.id;
        // A null location defaults to home: null becomes true, and false stays false.
        mGame.isHomeGame = mGame.isHomeGame == null || mGame.isHomeGame;
    }
    private void createGame() {

        // The game is created as not indexed. Any breakdown status is applied later by updateGame.
        mGame.status = Game.KOIGameIndexStatus.KOIGameIndexStatusNotIndex.ordinal();

        GamesAPI.create(mGame).enqueue(new Callback<Game>() {
            @Override
            public void onResponse(Call<Game> call, Response<Game> response) {


                // The server copy replaces mGame, and all later steps modify this returned object.
                mGame = response.body();

                // Creation is tracked as a successful save right away.
                doUploaderAnalytics(null, false);

                // For a regular game my team already exists, so only its roster is recorded before
                // the opponent steps. Otherwise my players and team may be created first. Each
                // branch reaches getUploadGameInfo, unless createOpposingTeam takes its empty-game
                // exit.
                if (mIsRegular) {
                    if (hasMyPlayers()) {
                        updateMyRoster();
                    } else if (hasOpponentPlayers()) {
                        createOpposingPlayers();
                    } else if (hasOpposingTeam()) {
                        createOpposingTeam();
                    } else {
                        getUploadGameInfo();
                    }
                } else {
                    if (hasMyPlayers()) {
                        createMyPlayers();
                    } else if (hasMyTeam()) {
                        createMyTeam();
                    } else if (hasOpponentPlayers()) {
                        createOpposingPlayers();
                    } else if (hasOpposingTeam()){
                        createOpposingTeam();
                    } else {
                        getUploadGameInfo();
                    }
                }

            }

            @Override
            public void onFailure(Call<Game> call, Throwable t) {
                t.printStackTrace();
                onSaveStepFailed();
            }
        });
    }
    /**
     * Ends the save chain after a failed step: the saving dialog closes and the network error shows.
     */
    private void onSaveStepFailed() {
        // Called from every save step's onFailure, so the chain stops at the first failed request.
        // Steps that already succeeded are not undone.
        mSavingGameProgressDialog.dismiss();
        KOIToastUtils.toast(getBaseContext(), KOIResourceUtils.getString(R.string.error_network));
    }

    private void updateMyRoster() {
        Timber.d("Method: updateMyRoster()");
        // Sends no request. It builds the game's roster for my team from the team's own roster
        // entries, updated with each current player's number, activity and positions.
        Roster newRoster = new Roster();
        newRoster.teamId = mMyTeam.id;
        newRoster.playerInfo = new HashMap<>();
        Roster roster = mMyTeam.roster;
        HashMap<String, PlayerInfoData> playerMap = roster.playerInfo;

        if (mMyPlayers != null) {
            for (Player player : mMyPlayers) {
                // Each entry is looked up in the team roster by player id string and modified in
                // place. mMyTeam.roster therefore sees the same values as the new game roster.
                PlayerInfoData data = playerMap.get(String.valueOf(player.id));
                data.jerseyNumber = player.jerseyNumber;
                data.isActive = !player.didNotPlayForUploaderRoster;
                data.positionIds = player.positionIds;
                newRoster.playerInfo.put(String.valueOf(player.id), data);
            }
        }
        mGame.rosters.put(String.valueOf(mMyTeam.id), newRoster);

        // Continues with the opposing side, or with the upload config when there is no opponent to
        // create.
        if (hasOpponentPlayers()) {
            createOpposingPlayers();
        } else if (hasOpposingTeam()) {
            createOpposingTeam();
        } else {
            getUploadGameInfo();
        }
    }
    private void createMyPlayers() {
        Timber.d("Method: createMyPlayers()");
        // Creates my players on the server and copies the returned ids by index onto the local
        // list. Then it creates the team, so the team's roster can use those ids.
        PlayersAPI.create(mMyPlayers).enqueue(new Callback<List<Player>>() {
            @Override
            public void onResponse(Call<List<Player>> call, Response<List<Player>> response) {
                List<Player> updatedPlayers = response.body();
                // Loops over the reply's length, so the reply must not have more entries than
                // mMyPlayers.
                for (int i = 0; i < updatedPlayers.size(); i++) {
                    Player player = updatedPlayers.get(i);
                    mMyPlayers.get(i).id = player.id;
                }

                createMyTeam();
            }

            @Override
            public void onFailure(Call<List<Player>> call, Throwable t) {
                t.printStackTrace();
                onSaveStepFailed();
            }
        });
    }
    private void createMyTeam() {
        Timber.d("Method: createMyTeam()");
        // Builds a non-customer, non-canonical team in the user's league, sport and gender, with
        // the entered name and an empty roster.
        mMyTeam = new Team();
        mMyTeam.leagueId = mCurrentUserTeam.leagueId;
        mMyTeam.sportId = mCurrentUserTeam.sportId;
        mMyTeam.isCustomerTeam = false;
        mMyTeam.isCanonical = 0;
        mMyTeam.name = mMyTeamName;
        mMyTeam.gender = mCurrentUserTeam.gender;
        mMyTeam.roles = new ArrayList<>();
        mMyTeam.roster = new Roster();
        mMyTeam.roster.playerInfo = new HashMap<>();

        TeamsAPI.create(mMyTeam).enqueue(new Callback<Team>() {
            @Override
            public void onResponse(Call<Team> call, Response<Team> response) {

                // The created team replaces the local object. Its id becomes the game's teamId and
                // the key of a new game roster built from the current players.
                mMyTeam = response.body();
                mGame.teamId = mMyTeam.id;

                Roster roster = new Roster();
                roster.teamId = mMyTeam.id;
                roster.playerInfo = new HashMap<>();
                if (mMyPlayers != null) {
                    for (Player player : mMyPlayers) {
                        PlayerInfoData data = new PlayerInfoData();
                        data.jerseyNumber = player.jerseyNumber;
                        data.isActive = !player.didNotPlayForUploaderRoster;
                        data.positionIds = player.positionIds;
                        roster.playerInfo.put(String.valueOf(player.id), data);
                    }
                }
                mGame.rosters.put(String.valueOf(mMyTeam.id), roster);

                // A new game moves on to the opposing side. An edit continues in submitGame's
                // order after the my-team steps.
                if (mIsNewGame) {
                    if (hasOpponentPlayers()) {
                        createOpposingPlayers();
                    } else if (hasOpposingTeam()) {
                        createOpposingTeam();
                    } else {
                        getUploadGameInfo();
                    }
                } else {
                    if (mGame.opposingTeam == null && hasOpposingTeam()) {
                        if (hasOpponentPlayers()) {
                            createOpposingPlayers();
                        } else {
                            createOpposingTeam();
                        }
                    } else if (mGame.opposingTeam != null &&
                            !TextUtils.equals(mOriginalOpposingTeamName, mOpponentTeamName)) {
                        updateOpposingTeam();
                    } else if (hasOpponentPlayers()) {
                        updateOpposingTeamPlayers();
                    } else {
                        updateGame();
                    }
                }
            }
            @Override
            public void onFailure(Call<Team> call, Throwable t) {
                t.printStackTrace();
                onSaveStepFailed();
            }
        });
    }
    private void createOpposingPlayers() {
        Timber.d("Method: createOpposingPlayers()");
        // Creates the opponent players, copies the returned ids by index onto mOpponentPlayers,
        // then creates the opposing team with them.
        PlayersAPI.create(mOpponentPlayers).enqueue(new Callback<List<Player>>() {
            @Override
            public void onResponse(Call<List<Player>> call, Response<List<Player>> response) {
                List<Player> updatedPlayers = response.body();

                for (int i = 0; i < updatedPlayers.size(); i++) {
                    Player player = updatedPlayers.get(i);
                    mOpponentPlayers.get(i).id = player.id;
                }
                // Player ids must be set before createOpposingTeam builds its roster entries from
                // them.
                createOpposingTeam();
            }

            @Override
            public void onFailure(Call<List<Player>> call, Throwable t) {
                t.printStackTrace();
                onSaveStepFailed();
            }

        });
    }
    private void createOpposingTeam() {
        Timber.d("Method: createOpposingTeam()");
        // Builds the opposing team from the user's league, sport and gender with the entered name,
        // as createMyTeam does for my side.
        mOpposingTeam = new Team();
        mOpposingTeam.leagueId = mCurrentUserTeam.leagueId;
        mOpposingTeam.sportId = mCurrentUserTeam.sportId;
        mOpposingTeam.isCustomerTeam = false;
        mOpposingTeam.isCanonical = 0;
        mOpposingTeam.name = mOpponentTeamName;
        mOpposingTeam.gender = mCurrentUserTeam.gender;
        mOpposingTeam.roles = new ArrayList<>();

        mOpposingTeam.roster = new Roster();
        mOpposingTeam.roster.playerInfo = new HashMap<>();

        TeamsAPI.create(mOpposingTeam).enqueue(new Callback<Team>() {
            @Override
            public void onResponse(Call<Team> call, Response<Team> response) {

                mOpposingTeam = response.body();
                // The server team's id becomes opposingTeamId and the key of the game roster built
                // below.
                mGame.opposingTeamId = mOpposingTeam.id;

                Roster roster = new Roster();
                roster.teamId = mOpposingTeam.id;
                roster.playerInfo = new HashMap<>();
                if (mOpponentPlayers != null) {
                    for (Player player : mOpponentPlayers) {
                        PlayerInfoData data = new PlayerInfoData();
                        data.jerseyNumber = player.jerseyNumber;
                        data.isActive = !player.didNotPlayForUploaderRoster;
                        data.positionIds = player.positionIds;
                        roster.playerInfo.put(String.valueOf(player.id), data);
                    }
                }
                mGame.rosters.put(String.valueOf(mOpposingTeam.id), roster);

                // A new game without picked videos is kept in preferences and returned with
                // EXTRA_IS_EMPTY_GAME, instead of calling updateGame.
                if (mIsNewGame && mMediaSelectedList == null) {
                    // The team objects are attached before storing, so the stored game carries
                    // both teams.
                    mSavingGameProgressDialog.dismiss();

                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_IS_EMPTY_GAME, true);

                    mGame.team = mMyTeam;
                    mGame.opposingTeam = mOpposingTeam;
                    KOIPreference.put("upload_game", mGame);

                    setResult(RESULT_OK, intent);
                    finish();
                }
                else if (mIsNewGame) {
                    // A new game with videos fetches the upload config, which then calls
                    // updateGame.
                    getUploadGameInfo();
                }
                else {
                    updateGame();
                }
            }
            @Override
            public void onFailure(Call<Team> call, Throwable t) {
                t.printStackTrace();
                onSaveStepFailed();
            }
        });
    }
    private void updateGame() {
        // Final step. The note text and, for new games, the video guid go into mGame before it is
        // sent.
        finalizeNote();
        if (mIsNewGame) {
            // finalizeVideo reads mUploadConfig, which getUploadGameInfo sets just before calling
            // here for new games.
            finalizeVideo();
        }

        if (mSubmitForBreakdown) {
            mGame.status = Game.KOIGameIndexStatus.KOIGameIndexStatusSubmittedForIndexing.ordinal();
            mGame.submittedAt = KOIDateUtils.getCurrentDashedDate();
        } else {
            // When not submitting, a video with a negative id is removed from the request.
            if (mGame.video != null && mGame.video.id != null && mGame.video.id < 0) {
                mGame.video = null;
            }
        }

        GamesAPI.update(mGame).enqueue(new Callback<Game>() {
            @Override
            public void onResponse(Call<Game> call, Response<Game> response) {

                // The server copy replaces mGame. The team objects are reattached before the game
                // is stored under "upload_game".
                mGame = response.body();
                mSavingGameProgressDialog.dismiss();

                Intent intent = new Intent();
                if (mIsNewGame) {
                    // For a new game, records the current time in FilmListFragment's static
                    // START_TIME.
                    FilmListFragment.START_TIME = System.currentTimeMillis();
                    // New uploads hand back the config and the original file paths of the picked
                    // videos on the result intent.
                    intent.putExtra(EXTRA_UPLOAD_CONFIG, mUploadConfig);
                    ArrayList<String> filePaths = new ArrayList<>();
                    for (MediaItem item : mMediaSelectedList) {
                        filePaths.add(item.getPathOrigin(UploaderActivity.this));
                    }
                    intent.putExtra(EXTRA_FILE_PATHS, filePaths);
                }

                mGame.team = mMyTeam;
                mGame.opposingTeam = mOpposingTeam;
                KOIPreference.put("upload_game", mGame);

                // Breakdown success is tracked only after the update request succeeds.
                if (mSubmitForBreakdown) {
                    doUploaderAnalytics(null, true);
                }

                setResult(RESULT_OK, intent);
                finish();
            }
            @Override
            public void onFailure(Call<Game> call, Throwable t) {
                t.printStackTrace();
                onSaveStepFailed();
            }
        });
    }

    /**
     * Requests an upload config sized by the number of picked videos; for example, three videos
     * give getUploaderConfig(3). On success it stores the config and calls updateGame.
     */
    private void getUploadGameInfo() {

        // mMediaSelectedList must be non-null here. validateGame requires videos for new games,
        // and only new games reach this method.
        int numOfFiles = mMediaSelectedList.size();
        UploaderAPI.getUploaderConfig(numOfFiles).enqueue(new Callback<UploadConfig>() {
            @Override public void onResponse(Call<UploadConfig> call,
                                             Response<UploadConfig> response) {

                mUploadConfig = response.body();
                updateGame();
            }

            @Override public void onFailure(Call<UploadConfig> call, Throwable t) {
                t.printStackTrace();
                onSaveStepFailed();
            }
        });
    }
    /**
     * Writes the notes field into the first note of NOTE_TYPE_ID under key "1", creating the list
     * or the note when absent. An empty field still produces a note with empty content.
     */
    private void finalizeNote() {
        List<NoteData> noteDataList = mGame.notes.get(String.valueOf(1));
        if (noteDataList == null) {
            noteDataList = new ArrayList<>();
            mGame.notes.put(String.valueOf(1), noteDataList);
        }
        boolean isNoteUpdated = false;
        for (NoteData noteData : noteDataList) {
            if (noteData.noteTypeId.equals(NOTE_TYPE_ID)) {
                noteData.content = mNotesView.getText().toString();
                isNoteUpdated = true;
                break;
            }
        }
        if (!isNoteUpdated) {
            NoteData note = new NoteData();
            note.noteTypeId = NOTE_TYPE_ID;
            note.gameId = mGame.id;
            note.content = mNotesView.getText().toString();
            noteDataList.add(note);
        }
    }
    /**
     * The new game's video carries only the guid from the upload config.
     */
    private void finalizeVideo() {
        Video video = new Video();
        video.guid = mUploadConfig.guid;
        mGame.video = video;
    }
    //endregion

    //region AbsBaseActivity Methods
    @Override public void logScreen() {}
    //endregion

    //region Menu Methods
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.upload_menu, menu);
        // Only edited games offer delete.
        if (mIsNewGame) {
            menu.removeItem(R.id.action_delete);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete and save are handled here and return true. Any other item goes to the superclass.
        boolean isSuccess = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.action_delete:
                deleteGame();
                break;
            case R.id.action_save:
                saveGame();
                break;
            default:
                isSuccess = super.onOptionsItemSelected(item);
                break;
        }

        return isSuccess;
    }
    /**
     * Plain save: validates in save mode, then submits without breakdown.
     */
    private void saveGame() {
        if (validateGame(false)) {
            // If the caller reported Wi-Fi but the connection is now something else, the user must
            // confirm. Cancel leaves the form as it is.
            if (mWasOnWifi && !KOIUtils.getConnectivity().equals(KOIUtils.NetworkStatus.WIFI)) {
                new MaterialDialog.Builder(this)
                        .title(R.string.cellular_data_title)
                        .content(R.string.cellular_data_content)
                        .positiveText(R.string.action_proceed)
                        .negativeText(R.string.action_cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                submitGame(false);
                            }
                        }).show();
                KOIAnalytics.getInstance().screen("Cellular Data Usage Alert");
            } else {
                submitGame(false);
            }
        }
    }
    private void deleteGame() {
        // Deletion is soft: it sets isDeleted and sends the game as an update.
        new MaterialDialog.Builder(this)
                .title(R.string.delete_game_title)
                .content(R.string.delete_game_content)
                .positiveText(R.string.action_delete)
                .negativeText(R.string.action_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override public void onPositive(MaterialDialog dialog) {
                        // The flag is set on mGame before the request, so it stays true even if
                        // the update fails.
                        mGame.isDeleted = true;
                        performDeletion();
                    }
                })
                .show();
    }
    private void performDeletion() {
        final ProgressDialog deletingDialog = ProgressDialog.show(this, "",
                getString(R.string.progress_deleting), true);
        GamesAPI.update(mGame).enqueue(new Callback<Game>() {
            @Override
            public void onResponse(Call<Game> call, Response<Game> response) {
                // A non-successful HTTP response is routed to onFailure. Both paths then show the
                // same dialog, whose OK closes the screen.
                if (!response.isSuccessful()) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                deletingDialog.dismiss();

                Intent intent = new Intent();
                // Returns the deleted game's id with RESULT_OK.
                intent.putExtra(EXTRA_DELETED_GAME_ID, mGame.id.intValue());
                setResult(RESULT_OK, intent);
                finish();
            }
            @Override
            public void onFailure(Call<Game> call, Throwable t) {
                t.printStackTrace();
                new MaterialDialog.Builder(UploaderActivity.this)
                        .content("Could not delete this game. Try again later.")
                        .positiveText(R.string.action_ok)
                        .cancelable(false)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                finish();
                            }
                        })
                        .show();
                deletingDialog.dismiss();
            }
        });
    }
    //endregion

    //region OnDateSetListener Methods
    @Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Compares the picked day at midnight with the current time. Today passes, because
        // midnight today is not after now. A future day shows a warning whose OK reopens the
        // picker.
        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();
        Calendar myCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        Date date = myCalendar.getTime();

        if (date.after(today)) {
            new MaterialDialog.Builder(this)
                    .title(R.string.game_date)
                    .content(R.string.game_date_warning)
                    .positiveText(R.string.action_ok)
                    .cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            onGameDate();
                        }
                    }).show();
        } else {
            // DatePicker months are 0-based, so monthOfYear + 1 gives 1 to 12 for convertDate; for
            // example, March arrives as 2 and is passed as 3.
            mGameDateView.setText(KOIDateUtils.convertDate(year, monthOfYear + 1, dayOfMonth));
        }
    }
    //endregion

    //region Activity Results
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Team editor results update one side's name, label, players and colors, chosen by the
        // "is_mine" flag.
        if (requestCode == REQUEST_CODE_FOR_UPLOADING) {
            if (resultCode == RESULT_OK) {
                boolean isMine = data.getBooleanExtra("is_mine", false);
                String teamName = data.getStringExtra("team_name");
                // Location is applied only when the key was sent. hasExtra distinguishes an absent
                // value from the default true.
                boolean isLocationSet = data.hasExtra("is_home_agme");
                Boolean isHomeGame = data.getBooleanExtra("is_home_agme", true);
                ArrayList<Player> players =
                        data.getParcelableArrayListExtra("players");
                String primaryColor =
                        data.getStringExtra("primary_color");
                String secondaryColor =
                        data.getStringExtra("secondary_color");

                if (isMine) {
                    mMyTeamName = teamName;
                    // An empty name shows a generic label, but mMyTeamName stays empty and
                    // validateGame reports it.
                    mMyTeamView.setText(TextUtils.isEmpty(teamName) ? getString(R.string.my_team) : teamName);
                    mMyPlayers = players;
                    if (isLocationSet) {
                        mGame.isHomeGame = isHomeGame;
                    }
                    mGame.primaryJerseyColor = primaryColor;
                    mGame.secondaryJerseyColor = secondaryColor;
                } else {
                    mOpponentTeamName = teamName;
                    mOpponentTeamView.setText(TextUtils.isEmpty(teamName) ? getString(R.string.opponent) : teamName);
                    mOpponentPlayers = players;
                    if (isLocationSet) {
                        // The opponent editor reports its own side's home flag, so it is stored
                        // inverted: opponent at home sets isHomeGame to false.
                        mGame.isHomeGame = !isHomeGame;
                    }
                    mGame.opposingPrimaryJerseyColor = primaryColor;
                    mGame.opposingSecondaryJerseyColor = secondaryColor;
                }
            }
        } else if (requestCode == REQUEST_MEDIA) {
            if (resultCode == RESULT_OK) {
                // Picker results go to a preview screen first. Only the preview's OK result sets
                // mMediaSelectedList.
                ArrayList<MediaItem> mediaItems = MediaPickerActivity.getMediaItemSelected(data);
                PreviewSelectedVideoActivity.callMe(this, mediaItems, REQUEST_PREVIEW);
            }
        } else if (requestCode == REQUEST_PREVIEW) {
            // Cancelled
            if (resultCode == PreviewSelectedVideoActivity.RESULT_CANCELED) {
                // Cancelling the preview reopens the picker with the items the preview returned
                // already selected.
                ArrayList<MediaItem> mediaItems = MediaPickerActivity.getMediaItemSelected(data);

                MediaOptions.Builder builder = new MediaOptions.Builder();
                MediaOptions options =  builder.selectVideo()
                        .setMediaListSelected(mediaItems)
                        .canSelectMultiVideo(true)
                        .build();
                MediaPickerActivity.open(UploaderActivity.this, REQUEST_MEDIA, options);
            }
            else if (resultCode == RESULT_OK){
                mMediaSelectedList = MediaPickerActivity.getMediaItemSelected(data);

                // Shows the count of picked videos; for example, two picked show "2".
                mVideoNumberView.setText(String.valueOf(mMediaSelectedList.size()));
                mVideoNumberView.setVisibility(View.VISIBLE);
            }
        }
    }
    //endregion

    //region Helper Methods
    private boolean hasMyTeam() {
        // A team counts as present only with a non-empty name that differs from the placeholder.
        // For example, "Team" gives false.
        return !TextUtils.isEmpty(mMyTeamName) && !TextUtils.equals(mMyTeamName, DEFAULT_EMPTY_MY_TEAM);
    }
    private boolean hasOpposingTeam() {
        return !TextUtils.isEmpty(mOpponentTeamName) && !TextUtils.equals(mOpponentTeamName, DEFAULT_EMPTY_OPPONENT_TEAM);
    }
    /**
     * Null and empty lists both count as having no players.
     */
    private boolean hasMyPlayers() {
        return mMyPlayers != null && !mMyPlayers.isEmpty();
    }
    private boolean hasOpponentPlayers() {
        return mOpponentPlayers != null && !mOpponentPlayers.isEmpty();
    }
    //endregion

    //region Inner Helper Classes
    public static class DatePickerFragment extends DialogFragment {

        /**
         * Receives the picked date. onGameDate sets it before showing the dialog.
         */
        DatePickerDialog.OnDateSetListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Opens on today with the maximum date set to now, so the picker cannot select a
            // future day. It then moves to the argument date if that text parses with the pattern
            // MMM dd, yyyy.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, year, month, day);

            dialog.getDatePicker().setMaxDate(new Date().getTime());

            // Placeholder or unparseable text raises ParseException, which is ignored, so the
            // dialog stays on today.
            String date = getArguments().getString(EXTRA_DATE);
            if (!TextUtils.isEmpty(date)) {
                SimpleDateFormat dateFrom = new SimpleDateFormat("MMM dd, yyyy");
                try {
                    Date datePlayed = dateFrom.parse(date);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(datePlayed);
                    dialog.updateDate(cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));
                } catch (ParseException e) { }
            }

            return dialog;
        }

        public void setListener(DatePickerDialog.OnDateSetListener listener) {
            this.listener = listener;
        }
    }
    //endregion
}
