/*
 * Drives sharing of plays, games and reels. Bottom sheets let the user choose how to share, and
 * dialogs or a registered listener collect the settings. Public share entries are then edited in
 * the object's shares list and sent to the server through the API that matches its type. The main
 * path runs from shareFilm, shareClipOnly or shareReelFirst through updatePublicSharing to
 * updateShareable. Its callbacks show a toast with the result, or open the system share chooser
 * with the object's share string when sharing was turned on. The context and listener are held as
 * fields and used by every step.
 */
package com.eldavex.managers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.eldavex.R;
import com.eldavex.network.apis.GamesAPI;
import com.eldavex.network.apis.PlaysAPI;
import com.eldavex.network.apis.ReelsAPI;
import com.eldavex.network.models.Event;
import com.eldavex.network.models.Game;
import com.eldavex.network.models.Play;
import com.eldavex.network.models.Reel;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.Share;
import com.eldavex.network.models.Shareable;
import com.eldavex.network.models.Shares;
import com.eldavex.network.models.Team;
import com.eldavex.network.models.User;
import com.eldavex.network.models.VariableValue;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SharingManager {

	/**
	 * Used for toasts, dialogs and starting the chooser; shareFilm, shareReelFirst and
	 * shareReelSecond cast it to Activity, so it must be one for those calls.
	 */
	private Context mContext;
	/**
	 * Stays null until setSharingListener is called; the three listener hand-off methods check it
	 * against a specific sub-interface before calling it.
	 */
	private SharingListener mSharingListener;

	public SharingManager(Context context) {
		mContext = context;
	}

	/**
	 * Set the sharing listener
	 * @param listener
	 */
	public void setSharingListener(SharingListener listener) {
		// The base interface has no methods, so only a listener that also implements one or more
		// sub-interfaces is ever called; a later call replaces the earlier listener.
		mSharingListener = listener;
	}

	/**
	 *
	 * @param shareable
	 * @param role
	 */
	public void startSharingData(Shareable shareable, Role role) {

		// Each audience kind is a single bit in this mask, so one role may allow several audiences
		// at once.
		int audienceBits = shareable.getShareableAudienceMask(role);

		// -x & x keeps only the lowest set bit, so it equals x only when at most one bit is set: 4
		// gives -4 & 4 = 4 (true), and 6 gives -6 & 6 = 2 (false).
		boolean isPowerOfTwo = (audienceBits == (-audienceBits & audienceBits));

		// Masks that allow more than one audience return here without any action; a single bit is
		// routed to the handler for that audience.
		if (isPowerOfTwo) {
			if (audienceBits == Shareable.KOIShareableAudience.KOIShareableAudienceTeamMembers.audienceValue) {
				continueSharingDataWithTeam(shareable, role);
			}
			else if (audienceBits == Shareable.KOIShareableAudience.KOIShareableAudienceUsers.audienceValue) {
				continueSharingWithOtherUsers(shareable);
			}
			else if (audienceBits == Shareable.KOIShareableAudience.KOIShareableAudiencePublic.audienceValue) {
				continueSharingWithPublic(shareable);
			}
		}
	}

	/**
	 *
	 * @param shareable
	 * @param role
	 */
	private void continueSharingDataWithTeam(Shareable shareable, Role role) {

		// Get the current user
		User user = User.getCurrentUser();

		// Need to figure out which team to share with
		Team announcingTeam = null;

		// If athlete, chose from list of teams
		if (role.isAthlete()) {

			// Get list of athlete teams
			List<Team> athleteTeams = new ArrayList<>(user.roles.size());
			// Scans every role of the user, not just the passed role, and collects the team of
			// each athlete role.
			for (Role thisRole : user.roles) {
				// Only counts if athlete
				if (thisRole.isAthlete()) {
					athleteTeams.add(thisRole.team);
				}
			}

			if (athleteTeams.size() > 1) {

			}
		}

		// If staff, then it's easy
		else if (role.isCoachingStaff()) {

			// Staff share with the team of the user's current role, not the team of the role
			// passed in.
			announcingTeam = user.currentRole.team;
		}
	}

	/**
	 *
	 * @param shareable
	 */
	private void continueSharingWithOtherUsers(Shareable shareable) {

		// Get the current user
		User user = User.getCurrentUser();

		// Get list of teams to configure sharing with
		List<Team> announcingTeams = null;

		// User rules apply based on current role (not all roles)
		if (user.currentRole.isAthlete()) {

			// Get list of athlete teams
			announcingTeams = new ArrayList<>(user.roles.size());
			// When the current role is an athlete, the teams of all of the user's athlete roles
			// are gathered.
			for (Role thisRole : user.roles) {
				// Only counts if athlete
				if (thisRole.isAthlete()) {
					announcingTeams.add(thisRole.team);
				}
			}
		}
		else if (user.currentRole.isCoachingStaff()) {

			// Staff get a one-element list with only the current role's team.
			announcingTeams = new ArrayList<>(1);
			announcingTeams.add(user.currentRole.team);
		}

        // announcingTeams is still null when the current role is neither athlete nor coaching
        // staff.
        if (announcingTeams != null && announcingTeams.size() > 0) {

        }
	}

	/**
	 *
	 * @param shareable
	 */
	private void continueSharingWithPublic(Shareable shareable) {
	}

	/**
	 * Start the process of updating share settings for the passed in shareable object.
	 * Note that we create local instances of Retrofit API callbacks for each type and
	 * pass the isPublic setting to the onResponse() method so that we can kick off
	 * showing the public sharing options after sharing has been updated.
	 *
	 * @param shares
	 * @param isPublic
     */
	public void updateShareable(final Shares shares, final boolean isPublic) {

		// Read before the request so the async callbacks can pass the share string to the chooser.
		final String url = shares.getShareableString();

		if (shares instanceof Play) {

			final Play play = (Play)shares;

			// Each null type on an event's variable values is set to an empty string before the
			// play is sent; this changes the play itself, so the change remains after the call.
			for (Event event : play.events) {
				if (event.variableValues != null) {
					for (VariableValue value : event.variableValues.values()) {
						value.type = (value.type == null) ? "" : value.type;
					}
				}
			}

			// Asynchronous; a non-successful HTTP status toasts a failure, otherwise isPublic
			// picks between opening the chooser and a plain updated toast.
			PlaysAPI.put(play).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

					if (!response.isSuccessful()) {
						KOIToastUtils.toast(mContext, R.string.failed_to_share);
						return;
					}
					if (isPublic) {
						showPublicSharingOptions(url);
					}
					else {
						KOIToastUtils.toast(mContext, R.string.sharing_updated);
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					// Reached on network or conversion errors rather than on HTTP error codes, so
					// it always ends in the failure toast.
					t.printStackTrace();
					KOIToastUtils.toast(mContext, R.string.failed_to_share);
				}
			});
		}
		else if (shares instanceof Game) {

			final Game game = (Game)shares;

			// Games go through update with a Game-typed callback, but the result is handled
			// exactly as for plays.
			GamesAPI.update(game).enqueue(new Callback<Game>() {
				@Override
				public void onResponse(Call<Game> call, Response<Game> response) {

					if (!response.isSuccessful()) {
						KOIToastUtils.toast(mContext, R.string.failed_to_share);
						return;
					}

					if (isPublic) {
						showPublicSharingOptions(url);
					}
					else {
						KOIToastUtils.toast(mContext, R.string.sharing_updated);
					}
				}

				@Override
				public void onFailure(Call<Game> call, Throwable t) {
					t.printStackTrace();
					KOIToastUtils.toast(mContext, R.string.failed_to_share);
				}
			});
		}
		else if (shares instanceof Reel) {

			final Reel reel = (Reel)shares;

			// Reels are handled like plays; an object of any other type sends nothing and shows no
			// toast.
			ReelsAPI.put(reel).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

					if (!response.isSuccessful()) {
						KOIToastUtils.toast(mContext, R.string.failed_to_share);
						return;
					}

					if (isPublic) {
						showPublicSharingOptions(url);
					}
					else {
						KOIToastUtils.toast(mContext, R.string.sharing_updated);
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					t.printStackTrace();
					KOIToastUtils.toast(mContext, R.string.failed_to_share);
				}
			});
		}
	}

	/**
	 *
	 * @param play
     */
	public void shareFilm(final Shares play, final Shares game, final boolean hasClipSharing) {

		// The Activity cast fails with a ClassCastException if the manager was built with a
		// non-Activity context.
		BottomSheet.Builder builder = new BottomSheet.Builder((Activity) mContext)
				.title(KOIResourceUtils.getString(R.string.share_title))
				.sheet(R.menu.film_share_menu)
				.listener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which holds the menu item id of the chosen entry, so it is compared
						// against ids from film_share_menu.
						if (which == R.id.share_clip) {

							// Records a public clip share with empty media and film exchange
							// fields.
							Map<String, Object> properties = new HashMap<String, Object>();
							properties.put("Audience", "Public");
							properties.put("Content Type", "Clips");
							properties.put("Media Type", "");
							properties.put("Film Exchange ID", "");
							properties.put("Film Exchange Name", "");
							KOIAnalytics.getInstance().trackMap("Content Shared", properties);

							// The play is made public without breakdown; updatePublicSharing then
							// saves it, and on success the chooser opens.
							updatePublicSharing(play, true, false);
						}
						else if (which == R.id.share_raw) {

							// Raw film and raw-plus-breakdown both act on the game, not the play,
							// and lead to a second sheet.
							shareRawFilmOnly(game);
						}
						else if (which == R.id.share_raw_and_breakdown) {

							shareRawFilmBreakdown(game);
						}
					}
				});

		// The clip entry is removed from the builder before build(), so users without clip sharing
		// never see it.
		if (!hasClipSharing) {

			builder.remove(R.id.share_clip);
		}

		BottomSheet bottomSheet = builder.build();

		bottomSheet.show();
	}

	/**
	 *
	 * @param play
     */
	public void shareClipOnly(final Shares play, final Shares game, final boolean hasClipSharing) {

		// The game and hasClipSharing are not used here. The play is made public and then
		// sent.
		updatePublicSharing(play, true, false);
	}

	/**
	 * The passed in shares object could be an instance of Reel
	 * @param shares
     */
	public void shareReelFirst(final Shares shares) {

		// Choosing clip makes the passed object public at once; choosing reel opens the second
		// sheet to pick an audience.
		BottomSheet bottomSheet = new BottomSheet.Builder((Activity) mContext)
				.title(KOIResourceUtils.getString(R.string.share_title))
				.sheet(R.menu.reel_share_first_menu)
				.listener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == R.id.share_clip) {

							Map<String, Object> properties = new HashMap<String, Object>();
							properties.put("Audience", "Public");
							properties.put("Content Type", "Clips");
							properties.put("Media Type", "");
							properties.put("Film Exchange ID", "");
							properties.put("Film Exchange Name", "");
							KOIAnalytics.getInstance().trackMap("Content Shared", properties);

							updatePublicSharing(shares, true, false);
						}
						else if (which == R.id.share_reel) {

							shareReelSecond(shares);
						}
					}
				}).build();

		bottomSheet.show();
	}

	/**
	 * The passed in shares object could be an instance of Reel
	 * @param shares
	 */
	public void shareReelSecond(final Shares shares) {

		// All three choices pass false for breakdown, so only the non-breakdown public state is
		// read and changed.
		BottomSheet bottomSheet = new BottomSheet.Builder((Activity) mContext)
				.title(R.string.share_reel)
				.sheet(R.menu.reel_share_second_menu)
				.listener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == R.id.share_with_team) {

							showTeamSharingDialog(shares);
						}
						else if (which == R.id.share_within_eldavex) {

							showEldavexSharingDialog(shares, false);
						}
						else if (which == R.id.share_outside_of_eldavex) {

							showPublicSharingDialog(shares, false);
						}
					}
				}).build();

		bottomSheet.show();
	}

	/**
	 *
	 * @param shares
     */
	public void shareRawFilmOnly(final Shares shares) {

		// The default menu has no film exchange entry; it is swapped for the film exchange menu
		// when the current role has film exchange.
		int sheetId = R.menu.share_raw_film_menu;

		User currentUser = User.getCurrentUser();
		if (currentUser.currentRole.hasFilmExchange) {
			sheetId = R.menu.share_raw_film_menu_with_film_exchange;
		}

		// Builds from mContext with the delayed dialog style and, unlike the film and reel sheets,
		// does not cast to Activity.
		BottomSheet.Builder builder = new BottomSheet.Builder(mContext, R.style.BottomSheet_DelayedDialog)
				.title(R.string.share_raw_film)
				.sheet(sheetId)
				.listener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == R.id.share_film_exchange) {

							showFilmExchangeSharingDialog(shares);
						}
						else if (which == R.id.share_within_eldavex) {

							showEldavexSharingDialog(shares, false);
						}
						else if (which == R.id.share_outside_of_eldavex) {

							showPublicSharingDialog(shares, false);
						}
					}
				});

		BottomSheet bottomSheet = builder.build();
		bottomSheet.show();
	}

	/**
	 *
	 * @param shares
	 */
	private void shareRawFilmBreakdown(final Shares shares) {

		// Chooses the menu the same way as shareRawFilmOnly, but passes true for breakdown to the
		// in-app and public dialogs.
		int sheetId = R.menu.share_raw_film_menu;

		User currentUser = User.getCurrentUser();
		if (currentUser.currentRole.hasFilmExchange) {
			sheetId = R.menu.share_raw_film_menu_with_film_exchange;
		}

		BottomSheet bottomSheet = new BottomSheet.Builder(mContext, R.style.BottomSheet_DelayedDialog)
				.title(R.string.share_raw_and_breakdown)
				.sheet(sheetId)
				.listener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == R.id.share_film_exchange) {

							showFilmExchangeSharingDialog(shares);
						}
						else if (which == R.id.share_within_eldavex) {

							showEldavexSharingDialog(shares, true);
						}
						else if (which == R.id.share_outside_of_eldavex) {

							showPublicSharingDialog(shares, true);
						}
					}
				}).build();

		bottomSheet.show();
	}

	/**
	 * Hands the shares object to the team sharing listener, if one is set.
	 *
	 * @param shares
     */
	private void showTeamSharingDialog(final Shares shares) {

		// Any listener that does not implement TeamSharingListener, including none at all, gives a
		// failure toast instead.
		if (mSharingListener != null && mSharingListener instanceof TeamSharingListener) {
			((TeamSharingListener)mSharingListener).openTeamSharing(shares);
		}
		else {
			KOIToastUtils.toast(mContext, R.string.failed_to_share);
		}
	}

	/**
	 * Hands the shares object to the Eldavex sharing listener, if one is set.
	 *
	 * @param shares
	 */
	private void showEldavexSharingDialog(final Shares shares, boolean addBreakdown) {

		// Passes addBreakdown through unchanged; without a matching listener only a failure toast
		// is shown.
		if (mSharingListener != null && mSharingListener instanceof EldavexSharingListener) {
			((EldavexSharingListener)mSharingListener).openEldavexSharing(shares, addBreakdown);
		}
		else {
			KOIToastUtils.toast(mContext, R.string.failed_to_share);
		}
	}

	/**
	 * Hands the shares object to the film exchange sharing listener, if one is set.
	 *
	 * @param shares
	 */
	private void showFilmExchangeSharingDialog(final Shares shares) {

		// Only reachable from the film exchange menu entry; it needs a
		// FilmExchangeSharingListener.
		if (mSharingListener != null && mSharingListener instanceof FilmExchangeSharingListener) {
			((FilmExchangeSharingListener)mSharingListener).openFilmExchangeSharing(shares);
		}
		else {
			KOIToastUtils.toast(mContext, R.string.failed_to_share);
		}
	}

	/**
	 * Shows the dialog for toggling public sharing of the passed in shares object.
	 *
	 * @param shares
     */
	private void showPublicSharingDialog(final Shares shares, final boolean addBreakdown) {

		// The dialog is built before show() so its custom view exists for the description and
		// switch setup below.
		MaterialDialog dialog = new MaterialDialog.Builder(mContext)
				.title(R.string.share_settings_title)
				.customView(R.layout.p_public_sharing_settings, true)
				.positiveText(R.string.action_done)
				.negativeText(R.string.action_cancel)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						// The switch is read when Done is pressed, so the value is whatever the
						// user left it at, not the preset.
						Switch sharingSwitch = ButterKnife.findById(dialog.getCustomView(), R.id.share_settings_switch);
						boolean isShared = sharingSwitch.isChecked();

						// Runs even when the switch was not changed; updatePublicSharing then
						// still saves the object and reports the result.
						updatePublicSharing(shares, isShared, addBreakdown);

						Map<String, Object> properties = new HashMap<String, Object>();
						properties.put("Audience", "Public");
						// The content type follows the breakdown flag: "Breakdown" when true, "Raw
						// Film" otherwise.
						properties.put("Content Type", addBreakdown ? "Breakdown" : "Raw Film");
						properties.put("Media Type", "");
						properties.put("Film Exchange ID", "");
						properties.put("Film Exchange Name", "");
						KOIAnalytics.getInstance().trackMap("Content Shared", properties);
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						dialog.dismiss();
					}
				}).build();

		// The switch starts at the current public state for this breakdown flag, so Done without a
		// change keeps that state.
		boolean isPublic = shares.isSharedWithPublic(addBreakdown);

		StringBuilder descriptionBuilder = new StringBuilder();
		descriptionBuilder.append(KOIResourceUtils.getString(R.string.share_settings_desc));
		descriptionBuilder.append("\n");
		descriptionBuilder.append("\n");
		// Two blank lines separate the general description from the text that matches the
		// breakdown choice.
		descriptionBuilder.append(KOIResourceUtils.getString(addBreakdown ? R.string.share_settings_access_game_raw_breakdown : R.string.share_settings_access_game_raw));

		TextView settingsDesc = ButterKnife.findById(dialog.getCustomView(), R.id.setting_desc);
		settingsDesc.setText(descriptionBuilder);

		Switch sharingSwitch = ButterKnife.findById(dialog.getCustomView(), R.id.share_settings_switch);
		sharingSwitch.setChecked(isPublic);

		dialog.show();

	}

	/**
	 * Public sharing here...
	 * @param shares
	 * @param isShared
     */
	private void updatePublicSharing(Shares shares, boolean isShared, boolean addBreakdown) {

		// Adds or removes only when the requested state differs from the current one. For games,
		// the breakdown flag is matched: turning sharing off with addBreakdown true removes the
		// public breakdown share and leaves a public raw share in place.
		if (shares instanceof Game) {

			Game game = (Game)shares;
			if (isShared && (!game.isSharedWithPublic(addBreakdown))) {

				// Only the owner and game are set and both shared-with ids are left unset, which
				// is what marks a share as public in the removal loop below.
				Share newShare = new Share();
				newShare.userId = User.getCurrentUser().id;
				newShare.gameId = game.id;
				newShare.isBreakdownShared = addBreakdown;

				shares.shares.add(newShare);
			}
			else if (!isShared && (game.isSharedWithPublic(addBreakdown))) {

				// Matches are gathered first and removed afterwards, because removing from a list
				// while iterating over it throws ConcurrentModificationException.
				List<Share> removals = new ArrayList<>();

				// Public shares have neither a user nor a team as target
				for (Share share : game.shares) {
					if (share.sharedWithUserId == null && share.sharedWithTeamId == null && share.isBreakdownShared == addBreakdown) {
						removals.add(share);
					}
				}

				shares.shares.removeAll(removals);
			}
		}
		else if (shares instanceof Reel) {

			Reel reel = (Reel)shares;
			// Reel shares get no breakdown flag, and the removal loop ignores it, so turning
			// sharing off removes every public share on the reel.
			if (isShared && (!reel.isSharedWithPublic(addBreakdown))) {

				Share newShare = new Share();
				newShare.userId = User.getCurrentUser().id;
				newShare.reelId = reel.id;

				shares.shares.add(newShare);
			}
			else if (!isShared && (reel.isSharedWithPublic(addBreakdown))) {

				List<Share> removals = new ArrayList<>();

				for (Share share : reel.shares) {
					if (share.sharedWithUserId == null && share.sharedWithTeamId == null) {
						removals.add(share);
					}
				}

				shares.shares.removeAll(removals);
			}
		}
		else if (shares instanceof Play) {

			Play play = (Play)shares;
			// Handled like reels: a new share has no breakdown flag, and removal takes all public
			// shares.
			if (isShared && (!play.isSharedWithPublic(addBreakdown))) {

				Share newShare = new Share();
				newShare.userId = User.getCurrentUser().id;
				newShare.playId = play.id;

				shares.shares.add(newShare);
			}
			else if (!isShared && (play.isSharedWithPublic(addBreakdown))) {

				List<Share> removals = new ArrayList<>();

				for (Share share : play.shares) {
					if (share.sharedWithUserId == null && share.sharedWithTeamId == null) {
						removals.add(share);
					}
				}

				shares.shares.removeAll(removals);
			}
		}

		// Always saves, even when nothing changed. isShared becomes isPublic, so turning sharing
		// on ends in the chooser and turning it off ends in an updated toast.
		updateShareable(shares, isShared);
	}

	/**
	 *
	 * @param url
     */
	private void showPublicSharingOptions(String url) {

		// A plain-text send intent carries the share string as its text and the share title as its
		// subject, and is wrapped in a chooser.
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, KOIResourceUtils.getString(R.string.share_title));
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
		mContext.startActivity(Intent.createChooser(shareIntent, KOIResourceUtils.getString(R.string.share_via)));
	}

	/**
	 * Common sharing listener
	 */
	public interface SharingListener {

	}

	/**
	 * Called for the team entry in the reel audience sheet.
	 */
	public interface TeamSharingListener extends SharingListener {

		public void openTeamSharing(final Shares shares);
	}

	/**
	 * addBreakdown is true only when the request comes from the raw-and-breakdown sheet.
	 */
	public interface EldavexSharingListener extends SharingListener {

		public void openEldavexSharing(final Shares shares, boolean addBreakdown);
	}

	/**
	 * Called for the film exchange entry, which appears only when the current role has film
	 * exchange.
	 */
	public interface FilmExchangeSharingListener extends SharingListener {

		public void openFilmExchangeSharing(final Shares shares);
	}
}
