/*
 * Saves a new player from the shared player form and adds them to the current team's roster.
 * saveData takes one of three paths. Given a user, it creates the player for that user. With no
 * user and no email, it creates a player without a user. With an email, it first creates an
 * athlete user on the current team, then the player. Each successful path ends in
 * addPlayerToRoster, which records jersey number and positions in the locally held roster, sends
 * the whole team to TeamsAPI.update, posts a RosterUpdateEvent and finishes. A failed request or
 * unsuccessful response shows a toast, dismisses updatingDialog and finishes.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.eldavex.coach.R;
import com.eldavex.network.apis.PlayersAPI;
import com.eldavex.network.apis.TeamsAPI;
import com.eldavex.network.apis.UserAPI;
import com.eldavex.network.models.NewPlayerRequest;
import com.eldavex.network.models.NewUserRequest;
import com.eldavex.network.models.Player;
import com.eldavex.network.models.PlayerInfoData;
import com.eldavex.network.models.Position;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.Roster;
import com.eldavex.network.models.RosterRequest;
import com.eldavex.network.models.Team;
import com.eldavex.network.models.TeamRequest;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIBus;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.events.RosterUpdateEvent;
import com.eldavex.utils.internal.BusProvider;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreatePlayerActivity extends AbsPlayerActivity {
    @SuppressWarnings("unused")
    private static final String TAG = KOILogUtils.makeLogTag(CreatePlayerActivity.class);

    /**
     * Starts this screen with the position list and all players as parcelable extras named
     * 'positions' and 'all_players'.
     */
    public static void callMe(Context context,
                              ArrayList<Position> positions,
                              ArrayList<Player> allPlayers) {
        Intent intent = new Intent(context, CreatePlayerActivity.class);
        intent.putParcelableArrayListExtra("positions", positions);
        intent.putParcelableArrayListExtra("all_players", allPlayers);
        context.startActivity(intent);
    }

    @Override
    public void logScreen() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status field is hidden when creating a player.
        mStatusView.setVisibility(View.GONE);
    }

    @Override
    protected int getMenuId() {
        return R.menu.add_player_menu;
    }

    /**
     * Always true, since a new player has no earlier values to compare with.
     */
    @Override
    protected boolean hasMandatoryFieldsChanged() {
        return true;
    }

    @Override
    protected boolean hasEmailChanged() {
        return true;
    }

    @Override
    protected void saveData(User user) {
        String newEmail = mEmailAddressView.getText().toString().trim();

        // Names come from the given user, or else from the form fields, untrimmed.
        if (user != null) {
            mNewFirstName = user.firstName;
            mNewLastName = user.lastName;
        } else {
            mNewFirstName = mFirstNameView.getText().toString();
            mNewLastName = mLastNameView.getText().toString();
        }

        // Don't create user if we already have one
        if (user != null) {
            createPlayer(user);
        } else if (TextUtils.isEmpty(newEmail)) {
            // no email entered, don't attach to player
            showUpdatingDialog();
            createPlayer(null);
        } else {
            createUser(newEmail);
        }
    }

    /**
     * Creates a user with the email and a single default athlete role on the current team; an
     * empty email does nothing.
     */
    protected void createUser(String email) {

        if (!TextUtils.isEmpty(email)) {

            NewUserRequest newUser = new NewUserRequest();
            newUser.firstName = mNewFirstName;
            newUser.lastName = mNewLastName;
            newUser.email = email;
            newUser.roles = new ArrayList<>();

            Role role = new Role();
            role.userId = null;
            role.id = null;
            role.type = Role.KOIRoleType.KOIRoleTypeAthlete.roleType;
            // The role's teamId is what addPlayerToRoster later matches to find this role on the
            // returned user.
            role.teamId = User.getCurrentUser().currentRole.teamId;
            role.isDefault = true;

            newUser.roles.add(role);

            UserAPI.createUser(newUser).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    User user = response.body();
                    // A non-2xx status or empty body is routed to onFailure, so both cases end
                    // with the same toast and finish.
                    if (!response.isSuccessful() || user == null) {
                        onFailure(call, new Exception("HTTP " + response.code()));
                        return;
                    }
                    createPlayer(user);
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    KOIToastUtils.toast(CreatePlayerActivity.this, R.string.player_update_fail);
                    KOILogUtils.LOGD(TAG, "failed to create user");
                    updatingDialog.dismiss();
                    finish();
                }
            });
        }
    }

    protected void createPlayer(final User user) {
        // create new player
        Integer userId = user == null ? null : user.id;

        // The user id is sent as a string, or as null when the player has no user.
        NewPlayerRequest request = new NewPlayerRequest(mNewFirstName, mNewLastName,
                userId == null ? null : String.valueOf(userId));

        PlayersAPI.create(request).enqueue(new Callback<Player>() {
            @Override
            public void onResponse(Call<Player> call, Response<Player> response) {

                Player player = response.body();
                if (!response.isSuccessful() || player == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }

                // The player id becomes a string because it keys the roster's playerInfo map.
                addPlayerToRoster(String.valueOf(player.id), user);
            }

            @Override
            public void onFailure(Call<Player> call, Throwable t) {
                t.printStackTrace();
                KOIToastUtils.toast(CreatePlayerActivity.this, R.string.player_update_fail);
                KOILogUtils.LOGE(TAG, "failed to create player");
                updatingDialog.dismiss();
                finish();
            }
        });
    }

    private void addPlayerToRoster(final String playerId, final User user) {

        if (!TextUtils.isEmpty(playerId)) {
            final User currentUser = User.getCurrentUser();
            Roster roster = currentUser.currentRole.team.roster;
            PlayerInfoData playerInfoData = new PlayerInfoData();
            playerInfoData.jerseyNumber = mJerseyNumberView.getText().toString();
            playerInfoData.isActive = true;
            playerInfoData.positionIds = getSelectedPositionIds();
            // The player is added to the cached current user's roster, and the user is saved back
            // before the request, so the local copy already holds the new player.
            roster.playerInfo.put(playerId, playerInfoData);
            User.setCurrentUser(currentUser);

            // currentTeam is the same object whose roster was just changed, so the request carries
            // the full roster, including the new entry.
            Team currentTeam = currentUser.currentRole.team;
            TeamRequest teamRequest = new TeamRequest();
            teamRequest.roster = new RosterRequest();
            teamRequest.roster.id = currentTeam.roster.id;
            teamRequest.roster.teamId = currentTeam.roster.teamId;
            teamRequest.roster.playerInfo = currentTeam.roster.playerInfo;
            teamRequest.roles = currentTeam.roles;
            teamRequest.schoolId = currentTeam.schoolId;
            teamRequest.id = currentTeam.id;
            teamRequest.isCustomerTeam = currentTeam.isCustomerTeam;
            teamRequest.address = currentTeam.address;
            teamRequest.leagueId = currentTeam.leagueId;
            teamRequest.name = currentTeam.name;

            Role newRole = null;
            if (user != null) {
                // Picks the user's role whose teamId equals the roster's team; if several match,
                // the last one wins.
                for (Role role : user.roles) {
                    if (role.teamId.equals(teamRequest.roster.teamId)) {
                        newRole = role;
                    }
                }
            }

            if (newRole != null) {
                // teamRequest.roles is the team's own list, so adding here also adds the role to
                // the locally held team.
                teamRequest.roles.add(newRole);
            }

            TeamsAPI.update(teamRequest).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()) {
                        onFailure(call, new Exception("HTTP " + response.code()));
                        return;
                    }
                    // Posts RosterUpdateEvent on the bus so subscribers can reload the roster
                    // before this screen closes.
                    KOIBus bus = new BusProvider().get();
                    bus.post(new RosterUpdateEvent());
                    KOIToastUtils.toast(CreatePlayerActivity.this, R.string.player_create_success);
                    updatingDialog.dismiss();
                    finish();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    KOIToastUtils.toast(CreatePlayerActivity.this, R.string.player_update_fail);
                    KOILogUtils.LOGD(TAG, "failed to update team");
                    updatingDialog.dismiss();
                    finish();
                }
            });
        }
    }

    @Override
    protected boolean areInputsValid() {
        // First name, last name and jersey number must be non-empty after trimming; email is
        // optional.
        return
                !TextUtils.isEmpty(mFirstNameView.getText().toString().trim()) &&
                        !TextUtils.isEmpty(mLastNameView.getText().toString().trim()) &&
                        !TextUtils.isEmpty(mJerseyNumberView.getText().toString().trim());
    }

    @Override
    protected int getIncompleteFormTextRes() {
        return R.string.incomplete_form_content;
    }
}
