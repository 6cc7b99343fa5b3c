/*
 * Edits an existing roster player and pushes only the changed parts to the server, then returns
 * the new values to the caller. saveData compares the form with mPlayer and starts up to three
 * independent request chains: player name or user link, roster entry (jersey, positions, active
 * flag) and email. apiCallingCount counts the chains that were started, and each chain's success
 * path ends in closeActivity, which finishes with RESULT_OK once the count drops back to zero. Any
 * failure shows a toast, dismisses the dialog and finishes at once. The result Intent is shared by
 * all chains, and each one adds its own extras to it.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eldavex.coach.R;
import com.eldavex.network.apis.PlayersAPI;
import com.eldavex.network.apis.TeamsAPI;
import com.eldavex.network.apis.UserAPI;
import com.eldavex.network.models.NewUserRequest;
import com.eldavex.network.models.Player;
import com.eldavex.network.models.PlayerInfoData;
import com.eldavex.network.models.Position;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.RosterRequest;
import com.eldavex.network.models.Team;
import com.eldavex.network.models.TeamRequest;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIToastUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class EditPlayerActivity extends AbsPlayerActivity {

	private static final String TAG = KOILogUtils
			.makeLogTag(EditPlayerActivity.class);

	/**
	 * Created fresh in each saveData call before any request starts, because every callback writes
	 * its extras into it.
	 */
	private Intent result;
	/**
	 * Number of request chains still pending. For example, if the name and jersey both change it
	 * becomes 2, and the activity closes only after the second success.
	 */
	private int apiCallingCount = 0;

	/**
	 * Starts the editor for a result under requestCode and passes the player, the position choices
	 * and the full player list as extras.
	 */
	public static void callMe(final Activity act, final Player player,
			ArrayList<Position> positions, int requestCode,
			ArrayList<Player> allPlayers) {
		Intent intent = new Intent(act, EditPlayerActivity.class);
		intent.putExtra("player", player);
		intent.putParcelableArrayListExtra("positions", positions);
		intent.putParcelableArrayListExtra("all_players", allPlayers);
		act.startActivityForResult(intent, requestCode);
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
		// A stored position string of "-" means no positions, so it is shown as an empty field.
		// saveData maps an empty field back to "-".
		mPositionsView
				.setText(TextUtils.equals(mPlayer.positionString, "-") ? "" : mPlayer.positionString);
		mEmailAddressView.setText(mPlayer.emailAddress);
		mStatusView.setChecked(mPlayer.isActive());

		// Name and email are editable only while lastAccessedDate is unset
		mFirstNameView.setEnabled(mPlayer.lastAccessedDate == null);
		mLastNameView.setEnabled(mPlayer.lastAccessedDate == null);
		mEmailAddressView.setEnabled(mPlayer.lastAccessedDate == null);

		// selected positions
		Team team = User.getCurrentUser().currentRole.team;
		// The roster's playerInfo map is keyed by the player id as a string. Players with no
		// entry, or with no position ids, start with no positions selected.
		PlayerInfoData playerInfo = team.roster.playerInfo.get(String.valueOf(mPlayer.id));
		mSelectedPositions = new ArrayList<Position>();
		if (playerInfo != null && playerInfo.positionIds != null) {
			for (Position position : mPositions) {
				if (playerInfo.positionIds.contains(position.id)) {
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

		return !TextUtils.equals(firstName, mPlayer.firstName)
				|| !TextUtils.equals(lastName, mPlayer.lastName)
				|| !TextUtils.equals(jerseyNumber, mPlayer.jerseyNumber);
	}

	@Override
	protected boolean hasEmailChanged() {
		String email = mEmailAddressView.getText().toString().trim();
		return (!TextUtils.isEmpty(mPlayer.emailAddress) || !TextUtils
				.isEmpty(email))
				&& !email.equalsIgnoreCase(mPlayer.emailAddress);
	}

	@Override
	protected void saveData(final User user) {
		if (user != null) {
			// If user exists in the system, use the same name
			mNewFirstName = user.firstName;
			mNewLastName = user.lastName;
			KOILogUtils.LOGD(TAG, "user != null");
		} else {
			mNewFirstName = mFirstNameView.getText().toString().trim();
			mNewLastName = mLastNameView.getText().toString().trim();
			KOILogUtils.LOGD(TAG, "user == null");
		}
		String email = mEmailAddressView.getText().toString().trim();

		String newJerseyNumber = mJerseyNumberView.getText().toString();
		String newPosition = mPositionsView.getText().toString();
		boolean newStatus = mStatusView.isChecked();

		// Make sure result is initialized
		result = new Intent();

		// The player record is updated when either name differs or an existing user with a
		// different id is being linked.
		if (!TextUtils.equals(mNewFirstName, mPlayer.firstName)
				|| !TextUtils.equals(mNewLastName, mPlayer.lastName)
				|| (user != null && !user.id.equals(mPlayer.userId))) {
			apiCallingCount++;
			updatePlayer(user);
		}
		// Turns an empty field into "-" so that it compares equal to the stored "-" marker and
		// unchanged positions start no request.
		if (TextUtils.equals(newPosition, "")) {
			newPosition = "-";
		}
		if (!TextUtils.equals(newJerseyNumber, mPlayer.jerseyNumber)
				|| !TextUtils.equals(newPosition, mPlayer.positionString)
				|| newStatus != mPlayer.isActive()) {
			apiCallingCount++;
			updateTeam();
		}
		
		// A first email with no known user creates a new account. Otherwise, the user record
		// behind mPlayer.userId gets the new address. An email that is cleared or left unchanged
		// starts nothing.
		if (TextUtils.isEmpty(mPlayer.emailAddress) && !TextUtils.isEmpty(email)) {
			apiCallingCount++;
			if (user == null) {
				createUser(email);
			} else {
				updatePlayerEmail(email, user);
			}
		} else if (!TextUtils.isEmpty(mPlayer.emailAddress)
				&& !TextUtils.isEmpty(email)
				&& !TextUtils.equals(email, mPlayer.emailAddress)) {
			apiCallingCount++;
			updatePlayerEmail(email, user);
		}

		// A count of zero means nothing was sent, so the activity closes without setting a result.
		if (apiCallingCount == 0) {
			// no field has changed
			this.finish();
		} else if (user == null && (!hasEmailChanged() || TextUtils.isEmpty(email))) {
			// no existing user, and no lookup of a new email has shown the dialog
			showUpdatingDialog();
		}
	}

	/**
	 * Called once by each successful chain. The dismiss, toast and RESULT_OK happen only on the
	 * last one.
	 */
	private void closeActivity() {
		apiCallingCount--;
		if (apiCallingCount == 0) {
			updatingDialog.dismiss();
			KOIToastUtils.toast(this, R.string.player_update_success);
			setResult(Activity.RESULT_OK, result);
			finish();
		}
	}

	private void updatePlayer(User user) {
		// mPlayer is changed before the request is sent, so the name extras set in the callback
		// come from these values.
		mPlayer.firstName = mNewFirstName;
		mPlayer.lastName = mNewLastName;

		if (user != null) {
			mPlayer.userId = user.id;
		}

		PlayersAPI.update(mPlayer).enqueue(new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, 
					Response<ResponseBody> response) {
				result.putExtra("firstname",
						mPlayer.firstName);
				result.putExtra("lastname",
						mPlayer.lastName);
				setResult(Activity.RESULT_OK, result);
				KOILogUtils.LOGD(TAG, "updated player");
				closeActivity();
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				KOIToastUtils.toast(EditPlayerActivity.this,
						R.string.player_update_fail);
				KOILogUtils.LOGD(TAG, "failed to update player");
				updatingDialog.dismiss();
				finish();
			};
		});
	}

	private void updateTeam() {
		User currentUser = User.getCurrentUser();
		Team currentTeam = currentUser.currentRole.team;

		TeamRequest team = new TeamRequest();
		team.roster = new RosterRequest();
		team.roster.id = currentTeam.roster.id;
		team.roster.teamId = currentTeam.roster.teamId;
		// This assigns a reference, so changes made through team.roster.playerInfo also change the
		// current team's cached roster map.
		team.roster.playerInfo = currentTeam.roster.playerInfo;
		// Adds an entry for this player id when there is none.
		PlayerInfoData existingInfo = team.roster.playerInfo.get(String.valueOf(mPlayer.id));
		if (existingInfo == null) {
			existingInfo = new PlayerInfoData();
			team.roster.playerInfo.put(String.valueOf(mPlayer.id), existingInfo);
		}
		final PlayerInfoData playerInfo = existingInfo;
		playerInfo.jerseyNumber = mJerseyNumberView.getText().toString();
		playerInfo.positionIds = getSelectedPositionIds();
		playerInfo.isActive = mStatusView.isChecked();
		User.setCurrentUser(currentUser);
		team.roles = currentTeam.roles;
		team.schoolId = currentTeam.schoolId;
		team.id = currentTeam.id;
		team.isCustomerTeam = currentTeam.isCustomerTeam;
		team.address = currentTeam.address;
		team.leagueId = currentTeam.leagueId;
		team.name = currentTeam.name;

		TeamsAPI.update(team).enqueue(new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				// A non-2xx response is treated the same as a network failure.
				if (!response.isSuccessful()) {
					onFailure(call, null);
					return;
				}
				result
						.putExtra("jersey_number",
								playerInfo.jerseyNumber);
				result
						.putExtra("positions", mPositionsView
								.getText().toString());
				setResult(Activity.RESULT_OK, result);
				KOILogUtils.LOGD(TAG, "updated team");
				closeActivity();
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				KOIToastUtils.toast(EditPlayerActivity.this,
						R.string.player_update_fail);
				KOILogUtils.LOGD(TAG, "failed to update team");
				updatingDialog.dismiss();
				finish();
			};
		});
	}
	
	/**
	 * Creates an athlete account tied to the current team, using the names chosen in saveData. It
	 * then links the player to the new user id with a player update. Only the second call's
	 * success counts the chain as done.
	 */
	protected void createUser(final String email) {
		if (TextUtils.isEmpty(email)) {
			return;
		}

		NewUserRequest user = new NewUserRequest();
		user.firstName =  mNewFirstName;
		user.lastName = mNewLastName;
		user.email = email;
		user.roles = new ArrayList<Role>();
		Role role = new Role();
		role.type = Role.KOIRoleType.KOIRoleTypeAthlete.roleType;
		role.teamId = User.getCurrentUser().currentRole.team.roster.teamId;
		role.isDefault = true;
		user.roles.add(role);

		UserAPI.createUser(user).enqueue(new retrofit2.Callback<User>() {
			@Override
			public void onResponse(Call<User> call, Response<User> response) {
				User user = response.body();
				if (user == null) {
					// A missing body is routed to onFailure with the HTTP code. This is needed
					// because onFailure calls printStackTrace on t.
					onFailure(call, new Exception("HTTP " + response.code()));
					return;
				}

				mPlayer.userId = user.id;
				PlayersAPI.update(mPlayer).enqueue(new retrofit2.Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						result.putExtra("email", email);
						KOILogUtils.LOGD(TAG, "update email");
						closeActivity();
					}

					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {
						KOIToastUtils.toast(EditPlayerActivity.this,
								R.string.player_update_fail);
						KOILogUtils.LOGD(TAG, "failed to update player which was just created");
						updatingDialog.dismiss();
						finish();
					}
				});
			}

			@Override
			public void onFailure(Call<User> call, Throwable t) {
				KOIToastUtils.toast(EditPlayerActivity.this,
						R.string.player_update_fail);
				KOILogUtils.LOGD(TAG, "failed to create user");
				updatingDialog.dismiss();
				t.printStackTrace();
				finish();				
			}
		});
	}

	/**
	 * Loads the user behind mPlayer.userId, sets the new email on it and saves it. When a user was
	 * passed in, the chain goes on to updatePlayer, whose success then closes the chain.
	 */
	private void updatePlayerEmail(final String email, final User  user) {
		UserAPI.getUser(String.valueOf(mPlayer.userId)).enqueue(new retrofit2.Callback<User>() {
			@Override
			public void onResponse(Call<User> call, Response<User> response) {
				User fetchedUser = response.body();
				if (fetchedUser == null) {
					// An empty body counts as a failure. This onFailure does not use t, so passing
					// null is harmless here.
					onFailure(call, null);
					return;
				}

				fetchedUser.email = email;
				UserAPI.update(fetchedUser).enqueue(new retrofit2.Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						if (user == null) {
							mPlayer.emailAddress = email;
							result.putExtra("email",email);
							KOILogUtils.LOGD(TAG, "updated user");
							closeActivity();
						} else {
							updatePlayer(user);
						}
					}
					
					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {
						KOIToastUtils.toast(EditPlayerActivity.this,
								R.string.player_update_fail);
						KOILogUtils.LOGD(TAG, "failed to update user");
						updatingDialog.dismiss();
						finish();						
					}
				});
			}

			@Override
			public void onFailure(Call<User> call, Throwable t) {
				KOIToastUtils.toast(EditPlayerActivity.this,
						R.string.player_update_fail);
				KOILogUtils.LOGD(TAG, "failed to update email");
				updatingDialog.dismiss();
				finish();				
			}
		});
	}
	
	@Override
	protected boolean areInputsValid() {
		// The names and jersey must each be non-empty after trimming. Email is optional.
		return !TextUtils.isEmpty(mFirstNameView.getText().toString().trim())
				&& !TextUtils.isEmpty(mLastNameView.getText().toString().trim())
				&& !TextUtils.isEmpty(mJerseyNumberView.getText().toString().trim());
	}

	@Override
	protected int getIncompleteFormTextRes() {
		return R.string.incomplete_form_content;
	}
}
