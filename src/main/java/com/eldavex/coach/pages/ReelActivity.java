/*
 * Shows one reel's plays and lets the user rename, reorder or delete it, add plays to it, or
 * request a custom highlight for it. The reel comes in as a parcelable intent extra read in
 * loadData. Tag caching then starts two request branches: teams followed by games on one, players
 * on the other. Once both branches have reported, the reel's plays are fetched and handed to the
 * ReelFragment together with a PlayManager built from everything gathered. Permission flags taken
 * from the reel decide which floating buttons appear. Edits go back through ReelsAPI.put, and
 * play-order updates arrive through an Otto subscriber.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldavex.Config;
import com.eldavex.coach.R;
import com.eldavex.managers.PlayManager;
import com.eldavex.managers.SharingManager;
import com.eldavex.network.apis.GamesAPI;
import com.eldavex.network.apis.PlayersAPI;
import com.eldavex.network.apis.PlaysAPI;
import com.eldavex.network.apis.ReelsAPI;
import com.eldavex.network.apis.TeamsAPI;
import com.eldavex.network.models.Game;
import com.eldavex.network.models.Play;
import com.eldavex.network.models.Player;
import com.eldavex.network.models.Reel;
import com.eldavex.network.models.Tag;
import com.eldavex.network.models.Team;
import com.eldavex.network.models.Telestration;
import com.eldavex.network.models.User;
import com.eldavex.network.models.WSCRequest;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOIDateUtils;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.events.ReelListUpdateEvent;
import com.eldavex.utils.events.ReelPlaysUpdateEvent;
import com.eldavex.utils.internal.BusProvider;
import com.eldavex.utils.internal.Permissioned;
import com.eldavex.utils.internal.PermissionsCache;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Most reel-specific behaviour plugs into hooks of AbsBasePlayActivity; mReel must be set before
 * any hook that reads it, such as getListId or setUpDescriptions.
 */
public class ReelActivity extends AbsBasePlayActivity implements ReelFragment.OnReorderListener, Tag.TagListener {

    private static final String TAG = KOILogUtils.makeLogTag(ReelActivity.class);

    /**
     * Intent and preference keys; EXTRA_SELECTED_REEL is written by ReelListActivity when a reel
     * is picked and cleared in onDestroy.
     */
    public static final String EXTRA_REEL = "reel_item_menu";
    public static final String EXTRA_VIEW_ONLY_MODE = "view_only_mode";
    public static final String EXTRA_SELECTED_REEL ="selected_reel";

    private Reel mReel;
    private List<Team> mTeams;
    private List<Player> mPlayers;
    private List<Game> mGames;
    private List<Play> mPlays;
    private FloatingActionButton mEditView;
    private FloatingActionButton mDeleteView;
    private FloatingActionButton mShareView;
    private FloatingActionButton mAddToReelView;
    private TextView mTitleView;
    private ImageButton mDoneButton;

    /**
     * Filled from the reel's permissions in checkPermissions and read later by onInitialized and
     * hasFAMPermissions.
     */
    private boolean isReelEditable;
    private boolean isReelShareable;

    private SharingManager mSharingManager;

    private OttoBusEventHandler ottoBusEventHandler;

    // Number of requests (games and players) that must finish before plays are loaded
    private int mApiCallingCount = 2;

    /**
     * Success hook for postReel, run only after the server accepts the change.
     */
    private interface OnUpdateReelListener {
        void OnUpdateReel();
    }

    /**
     * Runs once Tag.cacheAllTags has finished. Teams and players are then requested in parallel;
     * plays wait for both branches (see mApiCallingCount).
     */
    @Override
    public void tagsCached() {
        getTeams();
        getPlayers();
    }

    /**
     * Opens the reel in normal mode; the view-only extra is absent, so loadData reads it as false.
     */
    public static void callMe(Context from, Reel reel) {
        Intent intent = new Intent(from, ReelActivity.class);
        intent.putExtra(EXTRA_REEL, reel);
        from.startActivity(intent);
    }

    private boolean isViewOnlyMode;

    /**
     * Same as the other callMe, but view-only mode hides the add-to-reel button even when the user
     * has that permission.
     */
    public static void callMe(Context from, Reel reel, boolean isViewOnlyMode) {
        Intent intent = new Intent(from, ReelActivity.class);
        intent.putExtra(EXTRA_REEL, reel);
        intent.putExtra(EXTRA_VIEW_ONLY_MODE, isViewOnlyMode);
        from.startActivity(intent);
    }

    @Override
    protected int getContentViewRes() {
        return R.layout.a_reel;
    }

    @Override
    protected ListIdType getListIdType() {
        return ListIdType.REEL;
    }

    @Override
    protected int getListId() {
        return mReel.id;
    }

    @Override
    protected int getMenuId() {
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // By the time super.onCreate returns, mReel must already be set, because the permission
        // check below dereferences it.
        super.onCreate(savedInstanceState);

        mSharingManager = new SharingManager(this);
        mEditView = ButterKnife.findById(this, R.id.fab_edit);
        mEditView.setOnClickListener(this);
        mDeleteView = ButterKnife.findById(this, R.id.fab_delete);
        mDeleteView.setOnClickListener(this);
        mAddToReelView = ButterKnife.findById(this, R.id.fab_add_to_reel);
        mAddToReelView.setOnClickListener(this);
        mTitleView = ButterKnife.findById(this, R.id.title);
        mDoneButton = ButterKnife.findById(this, R.id.done);
        mDoneButton.setOnClickListener(this);

        // The button's parent container is hidden, not just the button, so view-only mode wins
        // over any permission.
        boolean hasPermissions = mReel.hasPermissionsForOption(Permissioned.KOIPermissionOption.KOIPermissionOptionAddingPlaysToReel.optionValue, User.getCurrentUser());
        ((View) mAddToReelView.getParent()).setVisibility(isViewOnlyMode ? View.GONE : hasPermissions ? View.VISIBLE : View.GONE);

        // The handler is a separate object so only its @Subscribe method is seen by the bus; it is
        // unregistered in onDestroy.
        ottoBusEventHandler = new OttoBusEventHandler();
        eventBus.register(ottoBusEventHandler);

        // The custom-highlight button needs both a supported feature and a reel uploaded by the
        // viewer's current team.
        if(WSCSupported() && isUploadedBySameTeam()){
            showWSCButton();
        }

        setUpDescriptions();
        KOIAnalytics.getInstance().updatePageViewSuperProperty("Reel");
    }

    @Override
    protected boolean isUploadedBySameTeam() {
        User user = User.getCurrentUser();
        // Compares the current role's team with the reel's uploader team by equals, so two equal
        // ids from different objects still match.
        return user.currentRole.teamId.equals(mReel.uploaderTeamId);
    }

    @Override
    protected List<Telestration> getTelestrations() {
        return mReel.telestrations;
    }

    @Override
    protected int getWSCContent() {
        return R.string.create_custom_highlight_for_reel_desc;
    }

    @Override
    protected boolean isTelestrationViewable() {
        return mReel.hasPermissionsForOption(Permissioned.KOIPermissionOption.KOIPermissionOptionViewingTelestrations.optionValue, User.getCurrentUser());
    }

    @Override
    protected boolean isTelestrationEditable() {
        return mReel.hasPermissionsForOption(Permissioned.KOIPermissionOption.KOIPermissionOptionEditingTelestrations.optionValue, User.getCurrentUser());
    }

    @Override
    protected void checkPermissions() {
        // Reads the current user once and checks all three options against that same user.
        User user = User.getCurrentUser();

        isReelShareable = mReel.hasPermissionsForOption(Permissioned.KOIPermissionOption.KOIPermissionOptionSharing.optionValue, user);
        isReelEditable = mReel.hasPermissionsForOption(Permissioned.KOIPermissionOption.KOIPermissionOptionEditing.optionValue, user);
        canAddPlaysToReel = mReel.hasPermissionsForOption(Permissioned.KOIPermissionOption.KOIPermissionOptionAddingPlaysToReel.optionValue, user);

        // The button may not have been looked up yet when this runs from loadData, so the null
        // check avoids touching an unset field.
        if (mAddToReelView != null) {
            mAddToReelView.setVisibility(canAddPlaysToReel ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void loadData() {
        // A missing or non-Reel extra leaves mReel null, and the activity closes instead of
        // loading anything.
        mReel = (Reel) getIntent().getParcelableExtra(EXTRA_REEL);
        isViewOnlyMode = getIntent().getBooleanExtra(EXTRA_VIEW_ONLY_MODE, false);

        if (mReel != null) {
            checkPermissions();
            // Only starts tag caching; the network chain continues in tagsCached once the cache is
            // ready.
            getTagSets();
        }
        else {
            finish();
        }
    }

    @Override
    public void logScreen() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so the bus stops calling into a destroyed
        // activity.
        eventBus.unregister(ottoBusEventHandler);
        KOIAnalytics.getInstance().updatePageViewSuperProperty("");
        // Drops the selection that ReelListActivity stored, so it does not outlive this screen.
        KOIPreference.remove(EXTRA_SELECTED_REEL);
    }

    private void getTagSets() {
        Tag.cacheAllTags(this);
    }

    private void getTeams() {
        HashMap<String, String> options = new HashMap<>();
        options.put("reelId", String.valueOf(mReel.id));
        // Games are requested only after teams succeed, because Game.attachTeams needs the team
        // list.
        TeamsAPI.query(options).enqueue(new Callback<List<Team>>() {

            @Override
            public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {
                // The body can be null on an unsuccessful HTTP response; it is stored as is and
                // passed on.
                mTeams = response.body();
                getGames();
            }

            @Override
            public void onFailure(Call<List<Team>> call, Throwable t) {
                t.printStackTrace();
                // A failed request still counts down, so the plays load without this data once
                // the other branch is done too.
                getPlays();
            }
        });
    }

    /**
     * Players branch. It calls getPlays directly, so it counts as one of the two completions that
     * mApiCallingCount expects.
     */
    private void getPlayers() {
        HashMap<String, String> options = new HashMap<>();
        options.put("reelId", String.valueOf(mReel.id));
        PlayersAPI.query(options).enqueue(new Callback<List<Player>>() {
            @Override
            public void onResponse(Call<List<Player>> call, Response<List<Player>> response) {
                // Any HTTP response, successful or not, counts as this branch's completion.
                mPlayers = response.body();
                getPlays();
            }

            @Override
            public void onFailure(Call<List<Player>> call, Throwable t) {
                // The countdown is called before the stack trace so a failure never blocks the
                // plays request.
                getPlays();
                t.printStackTrace();
            }
        });
    }

    private void getGames() {
        HashMap<String, String> options = new HashMap<>();
        options.put("reelId", String.valueOf(mReel.id));
        GamesAPI.query(options).enqueue(new Callback<List<Game>>() {
            @Override
            public void onResponse(Call<List<Game>> call, Response<List<Game>> response) {
                // Completion of the teams branch: the games are linked to mTeams, then the
                // countdown moves.
                mGames = response.body();
                Game.attachTeams(mTeams, mGames);
                getPlays();
            }

            @Override
            public void onFailure(Call<List<Game>> call, Throwable t) {
                t.printStackTrace();
                getPlays();
            }
        });
    }

    /**
     * Builds a fresh manager from whatever lists are present; a list may be null if its request
     * failed or returned no body.
     */
    private PlayManager getPlayManager() {
        PlayManager playManager = new PlayManager();
        playManager.addTeam(mTeams);
        playManager.addPlayers(mPlayers);
        playManager.addGame(mGames);
        playManager.addPlays(mPlays);

        return playManager;
    }

    private void getPlays() {
        // Each branch calls this exactly once: players from its own callbacks, teams through
        // getGames or its own failure path. Starting at 2, the first call leaves 1 and does
        // nothing, and the second reaches 0 and sends the request. A third call would drop the
        // count below zero and skip the request.
        mApiCallingCount--;
        if (mApiCallingCount == 0) {
            HashMap<String, String> options = new HashMap<>();
            options.put("reelId", String.valueOf(mReel.id));
            PlaysAPI.get(options).enqueue(new Callback<List<Play>>() {
                @Override
                public void onResponse(Call<List<Play>> call, Response<List<Play>> response) {
                    List<Play> plays = response.body();
                    // With no body, the fragment never gets a playlist and the screen stays
                    // without plays.
                    if (plays == null) {
                        return;
                    }
                    for(Play play : plays) {
                        // Cached permissions for each returned play are discarded so later
                        // permission checks are evaluated again for the fresh objects.
                        PermissionsCache.getPermissionCache().discardPermission(play);
                    }

                    // Set before getPlayManager, which reads mPlays along with the teams, players
                    // and games.
                    mPlays = plays;
                    PlayManager playManager = getPlayManager();
                    playManager.addPlays(plays);
                    ((ReelFragment) mAbsBasePlayFragment).preparePlaylist(mReel, mPlays, playManager);
                }

                @Override
                public void onFailure(Call<List<Play>> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to consume back, for example while reordering; the
        // activity closes only when it declines.
        boolean enabled = mAbsBasePlayFragment.onBackPressed();

        if (!enabled) {
            super.onBackPressed();
        }
    }

    /**
     * Rebuilds the playable list in the order given by pids. For example, with mPlays ids 5, 7 and
     * 9 and pids [9, 5], the result is [play 9, play 5]. An id missing from mPlays adds a null
     * entry. Requires mPlays to be loaded already.
     */
    public void OnUpdateVideoPager(List<Integer> pids) {
        SparseArray<Play> playSparseArray = new SparseArray<>();
        for (Play play : mPlays) {
            playSparseArray.put(play.id, play);
        }

        List<Play> playable = new ArrayList<>(pids.size());
        for (int pid : pids) {
            playable.add(playSparseArray.get(pid));
        }

        // Any exception from onInitialized is logged and swallowed, so a bad update leaves the
        // current pager instead of crashing.
        try {
            onInitialized(playable);
        } catch(Exception e) {
            KOILogUtils.LOGD(TAG, "Failed to perform onInitialized()");
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first closes the floating action menu and its veil, whatever the button.
        mFamView.collapse();
        mVeilView.setVisibility(View.GONE);

        switch (v.getId()) {
            case R.id.fab_edit:
                new MaterialDialog.Builder(this)
                        .title(R.string.action_edit_reel)
                        .items(R.array.edit_reel_actions)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // The index follows the order of R.array.edit_reel_actions, so
                                // reordering that array changes which action runs.
                                switch (which) {
                                    case 0: // Rename
                                        new MaterialDialog.Builder(ReelActivity.this)
                                                .title(R.string.reel_rename)
                                                .inputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_CLASS_TEXT)
                                                .inputMaxLength(30)
                                                .positiveText(R.string.action_create)
                                                .input(mReel.name, "", false, new MaterialDialog.InputCallback() {
                                                    @Override
                                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                                        // The input is trimmed, and an empty or blank result
                                                        // leaves the reel untouched. The field allows at
                                                        // most 30 characters and is prefilled with the
                                                        // current name.
                                                        final String reelTitle = input.toString().trim();
                                                        if (!TextUtils.isEmpty(reelTitle)) {
                                                            // The name changes locally before the request; the
                                                            // title views change only in the success callback.
                                                            mReel.name = reelTitle;
                                                            postReel(mReel, R.string.renamed_reel_success, R.string.renamed_reel_fail, new OnUpdateReelListener(){
                                                                @Override
                                                                public void OnUpdateReel() {
                                                                    ((ReelFragment)mAbsBasePlayFragment).updateTitle(reelTitle);
                                                                    mTitleView.setText(reelTitle);
                                                                }
                                                            });
                                                        }
                                                    }
                                                }).show();
                                        break;
                                    case 1: // Reorder
                                        // The menu is hidden while reordering and shown again by
                                        // onReordered.
                                        mFamLayout.setVisibility(View.GONE);
                                        ((ReelFragment) mAbsBasePlayFragment).performReorder();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
                break;

            case R.id.fab_delete: // Delete reel
                new MaterialDialog.Builder(this)
                        .title(R.string.reel_delete)
                        .content(R.string.reel_delete_confirmation)
                        .positiveText(R.string.action_delete)
                        .negativeText(R.string.action_cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Marks the reel deleted through the same update call; postReel
                                // resets the flag if the request fails, and success closes the
                                // screen.
                                mReel.isDeleted = true;
                                postReel(mReel, R.string.deleted_reel_success, R.string.deleted_reel_fail, new OnUpdateReelListener(){
                                    @Override
                                    public void OnUpdateReel() {
                                        finish();
                                    }
                                });
                            }
                        }).show();
                break;

            case R.id.fab_add_to_reel:
                // Switches the fragment into multi-select so the chosen plays can be added to
                // reels.
                mAbsBasePlayFragment.bulkSelect(true, AbsBasePlayFragment.BulkSelectType.ADD_TO_REELS);
                break;

            case R.id.done:
                ((ReelFragment) mAbsBasePlayFragment).performDone();
                break;
        }
    }

    /**
     * Sends the whole reel with PUT and shows successRes or failRes as a toast. Both an
     * unsuccessful response and a network failure reset isDeleted, so a failed delete does not
     * leave the local reel marked deleted.
     */
    private void postReel(final Reel reel, final int successRes, final int failRes,final OnUpdateReelListener listener) {
        ReelsAPI.put(reel).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    reel.isDeleted = false;
                    KOIToastUtils.toast(ReelActivity.this, failRes);
                    return;
                }
                KOIToastUtils.toast(ReelActivity.this, successRes);
                // The listener runs before the list event is posted, so the local UI reflects the
                // change first.
                listener.OnUpdateReel();

                BusProvider busProvider = new BusProvider();
                // ReelListUpdateEvent is the event type that ReelListActivity's handler answers by
                // reloading its list.
                busProvider.get().post(new ReelListUpdateEvent());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                reel.isDeleted = false;
                KOIToastUtils.toast(ReelActivity.this, failRes);
                t.printStackTrace();
            }
        });
    }

    private class OttoBusEventHandler {
        @Subscribe
        public void onReelRefreshed(ReelPlaysUpdateEvent event) {
           // Fired when the fragment reports a new play order; the ids are resolved against
           // mPlays.
           OnUpdateVideoPager(event.plays);
        }
    }

    @Override
    public void onInitialized(List<Play> plays) {
        super.onInitialized(plays);

        // The edit and share buttons are hidden individually, and the menu is shown only if at
        // least one of the two is allowed.
        if (hasFAMPermissions()) {
            if (!isReelEditable) {
                mEditView.setVisibility(View.GONE);
            }
            // mShareView is checked for null because it is not looked up in onCreate.
            if (!isReelShareable && mShareView != null) {
                mShareView.setVisibility(View.GONE);
            }
            showFAM();
        }
    }

    @Override
    public void onReordered() {
        mFamLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onToggleDone(boolean show) {
        mDoneButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean hasFAMPermissions() {
        // For example, shareable but not editable still returns true, and the menu then appears
        // with only sharing.
        return isReelEditable || isReelShareable;
    }

    @Override
    protected void setUpDescriptions() {
        TextView dateCreator = ButterKnife.findById(this, R.id.date_creator);
        TextView title = ButterKnife.findById(this, R.id.title);

        String creator = "";
        // The uploader is named "you" when the ids match; otherwise the related user's full name,
        // or an empty string if that user is not known locally.
        if (User.getCurrentUser().id.equals(mReel.uploaderUserId)) {
            creator = getString(R.string.uploader_you);
        } else {
            User user = User.getRelatedUser(mReel.uploaderUserId);
            if (user != null) {
                creator = user.getFullName(true);
            }
        }
        // The date shown is the reel's last update time, under the created-by label.
        String createdDate = KOIDateUtils.convertDate(mReel.updatedAt);
        String desc = getString(R.string.created_by_on, creator, createdDate);

        title.setTypeface(mBoldTypeFace);
        title.setText(mReel.name);
        dateCreator.setTypeface(mMediumTypeFace);
        dateCreator.setText(desc);
    }

    @Override
    protected boolean getSharingPermission() {
        return true;
    }

    @Override
    protected WSCRequest getWSCRequest(){
        WSCRequest request = new WSCRequest();
        User currentUser = User.getCurrentUser();
        // Debuggable builds send a fixed user id in place of the real one; the team is taken from
        // the current role.
        request.userId = Config.DEBUGGABLE ? "999" : String.valueOf(currentUser.id);
        request.teamId = String.valueOf(currentUser.currentRole.team.id);
        request.reelId = String.valueOf(mReel.id);
        Timber.d("WSC Request: " + request.toString());
        return request;
    }

    @Override
    protected void WSCTrackAnalytics() {
        KOIAnalytics.getInstance().track("Custom Highlight Requested");
    }
}
