/*
 * Shows a roster of players in a list that fades in, and opens a player's detail or edit screen on
 * tap. The player lists, position names and roster id arrive through the fragment arguments set by
 * getV3Instance. onCreate reads them back before onCreateView builds the adapter over the filtered
 * list. The adapter binds one row per player and indexes rows by the first letter of the last
 * name. For players who have an email but no recorded access, it turns the last-login cell into a
 * resend-invite button. Row taps and invite clicks do nothing while V3TeamActivity.mSeasonExpired
 * is set.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldavex.coach.R;
import com.eldavex.network.apis.UserAPI;
import com.eldavex.network.models.Position;
import com.eldavex.network.models.ResendInviteRequest;
import com.eldavex.network.models.User;
import com.eldavex.network.models.V3Player;
import com.eldavex.utils.KOIDateUtils;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * View mode to display a list of existing players
 */
public class V3TeamFragment extends AbsBaseFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = KOILogUtils.makeLogTag(V3TeamFragment.class);

	/**
	 * Length of the list fade-in in milliseconds, the unit ViewPropertyAnimator.setDuration takes.
	 */
	private static final int ANIM_DURATION = 500;
	
	/**
	 * Set by the generated view binder during onCreateView and set back to null on unbind.
	 */
	@Bind(R.id.listview) public ListView mListView;

	private V3PlayersAdapter mV3Adapter;

	/**
	 * Rows shown, in list order; a row's position indexes straight into this list in getView,
	 * getItem and onItemClick.
	 */
	private ArrayList<V3Player> mV3FilteredPlayers;
	/**
	 * Full roster, handed on unchanged to the detail and edit screens.
	 */
	private ArrayList<V3Player> mV3AllPlayers;
	private HashMap<Integer, String> mPositionsById;
	private String mRosterId;
						
	/**
	 * Stores the data in the arguments Bundle rather than in fields, so a fragment the system
	 * recreates gets it back in onCreate; the keys here must match the ones read there.
	 */
	public static V3TeamFragment getV3Instance(ArrayList<V3Player> filteredPlayers, HashMap<Integer, String> positionsById, ArrayList<V3Player> allPlayers, String rosterId) {
		V3TeamFragment f = new V3TeamFragment();
		Bundle args = new Bundle();
		
		args.putParcelableArrayList("filtered_players", filteredPlayers);
		args.putSerializable("positions_by_id", positionsById);
		args.putParcelableArrayList("all_players", allPlayers);
		args.putString("roster_id", rosterId);
		
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		Bundle args = getArguments();

		// Unchecked cast: whatever Serializable was stored under this key comes back and is
		// treated as the position map.
		mPositionsById = (HashMap<Integer, String>) args.getSerializable("positions_by_id");
		mV3FilteredPlayers = args.getParcelableArrayList("filtered_players");
		mV3AllPlayers = args.getParcelableArrayList("all_players");
		mRosterId = args.getString("roster_id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View fragmentV = inflater.inflate(R.layout.f_team, container, false);
		// Binding must run before mListView is touched below, or the field is still null.
		ButterKnife.bind(this, fragmentV);

		// Built after onCreate, so the filtered list from the arguments is already set; the letter
		// index is computed once here, while the row data is read from the field on each call.
		mV3Adapter = new V3PlayersAdapter();

		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mV3Adapter);

		// Animate fragment view
		mListView.setAlpha(0);
		// Together with the alpha of 0 above, this fades the list from transparent to opaque over
		// ANIM_DURATION, slowing toward the end.
		mListView.animate().alpha(1).setDuration(ANIM_DURATION).setInterpolator(new DecelerateInterpolator());

		return fragmentV;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// While the season is expired the whole tap is ignored.
		if (!V3TeamActivity.mSeasonExpired) {
			V3Player player = mV3FilteredPlayers.get(position);

			// The cast requires the host activity to be a V3TeamActivity. Taps are ignored until
			// the position set has loaded.
			ArrayList<Position> positions = ((V3TeamActivity) mActivity).getPositionSets();
			if (positions == null) {
				return;
			}

			// Tablets open the detail screen; phones open the edit screen and also pass
			// V3TeamActivity.REQUEST_CODE, which the tablet path does not.
			if (KOIUtils.isTablet()) {

				// Tablet mode
				V3PlayerDetailActivity.callMe(mActivity, player, positions, mV3AllPlayers, mRosterId);

			} else {

				// Phone mode
				V3EditPlayerActivity.callMe(mActivity, player, positions, V3TeamActivity.REQUEST_CODE, mV3AllPlayers, mRosterId);

			}
		}
	}

	/**
	 * Row adapter over mV3FilteredPlayers that also implements fast-scroll sections keyed by
	 * last-name initial.
	 */
	private class V3PlayersAdapter extends BaseAdapter implements SectionIndexer {

		/**
		 * Maps each upper-cased last-name initial to the first row index that has it; players with
		 * an empty or null last name add no entry.
		 */
		private HashMap<String, Integer> mapIndex;
		private String[] sections;

		public V3PlayersAdapter() {
			this.mapIndex = new LinkedHashMap<>();

			// For last names Baker, adams, Brown this stores B→0 and A→1; Brown adds nothing
			// because B is already present.
			for (int i = 0; i < mV3FilteredPlayers.size(); i++) {
				V3Player player = mV3FilteredPlayers.get(i);

				String lastName = player.lastName;

				if (!TextUtils.isEmpty(lastName)) {
					String ch = lastName.substring(0, 1);
					ch = ch.toUpperCase(Locale.US);
					if (!mapIndex.containsKey(ch)) {
						mapIndex.put(ch, i);
					}
				}
			}

			// Convert hash map to ArrayList to sort A-Z
			Set<String> sectionLetters = mapIndex.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
			// Sorting makes the sections alphabetical, A then B in the example, while each letter
			// still points at the row where it first appears.
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View v;

			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A null convertView means a new row must be inflated and its four child views looked
			// up once; a recycled row reuses the holder saved in its tag.
			if (convertView == null) {
				holder = new ViewHolder();

				v = inflater.inflate(R.layout.r_player, parent, false);

				holder.jerseyView = (TextView) ButterKnife.findById(v, R.id.jersey_number);
				holder.nameView = (TextView) ButterKnife.findById(v, R.id.name);
				holder.positionView = (TextView) ButterKnife.findById(v, R.id.position);
				holder.lastLoginView = (TextView) ButterKnife.findById(v, R.id.last_login);

				v.setTag(holder);
			} else {
				v = convertView;

				holder = (ViewHolder) v.getTag();
			}

			// Final so the invite click listener below can capture this row's player.
			final V3Player player = (V3Player) getItem(position);

			holder.jerseyView.setText(player.jerseyNumber);
			holder.nameView.setTypeface(mBoldTypeFace);
			holder.nameView.setText(player.getFullNameFormattedFirstInitial());

			// Empty positions should say "No positions"
			if (TextUtils.isEmpty(player.positionString)) {
				// Writes the fallback text back into the player object, so the next bind of this
				// row finds a non-empty string.
				player.positionString = getString(R.string.no_positions);
			}

			holder.positionView.setText(player.positionString);

			// Null when the player has no access time; that null sends players with an email into
			// the resend-invite branch below.
			String lastLoginString = !TextUtils.isEmpty(player.lastAccessed) ? KOIDateUtils.convertDate(player.lastAccessed) : null;

			// Re-set last login view to default state so a recycled view keeps no old state
			resetLastLoginView(holder.lastLoginView);

			// If email is null, greyout text and say "No email"
			if (player.email == null) {
				holder.lastLoginView.setText(R.string.no_email);
				holder.lastLoginView.setAlpha(0.35f);
			} else {

				// If last login is not empty, display the string
				if (!TextUtils.isEmpty(lastLoginString)) {
					holder.lastLoginView.setText(lastLoginString);
				} else {

					// Else, display resend invite button
					holder.lastLoginView.setText(R.string.resend_invite);
					// Only this branch makes the cell clickable; resetLastLoginView has already
					// set it back to false for every other case.
					holder.lastLoginView.setClickable(true);

					// If season is expired, disable the resend invite button
					if (V3TeamActivity.mSeasonExpired) {
						holder.lastLoginView.setBackground(KOIResourceUtils.getDrawable(R.drawable.resend_invite_background_disabled));
					} else {
						holder.lastLoginView.setBackground(KOIResourceUtils.getDrawable(R.drawable.resend_invite_background));
						holder.lastLoginView.setTextColor(KOIResourceUtils.getColor(R.color.eldavex_blood_orange));
					}

					// A listener is set even when the season is expired, so the flag is checked
					// again when the click happens, not when the row was bound.
					holder.lastLoginView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!V3TeamActivity.mSeasonExpired) {
								resendInvite(player);
							}
						}
					});
				}
			}

			return v;
		}

		private void resendInvite(V3Player player) {
			ResendInviteRequest request = new ResendInviteRequest();
			request.unique = Integer.valueOf(player.userId);

			// The type param tells the API which role the invite is resent for
			request.setType(2);
			// Passes the signed-in user's current-role team id as the request params.
			request.setParams(User.getCurrentUser().currentRole.teamId);

			UserAPI.resendInvite(player.userId, request)
					.enqueue(new Callback<ResponseBody>() {
						@Override
						public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

							// Only status 200 counts as success; any other code, including another
							// 2xx, shows the failure toast.
							if (response.code() == 200) {
								KOIToastUtils.toast(getActivity(), R.string.resend_invite_success);
							} else {
								KOIToastUtils.toast(getActivity(), R.string.resend_invite_fail);
								KOILogUtils.LOGD(TAG, "failed to resend invite");
							}
						}

						@Override
						public void onFailure(Call<ResponseBody> call, Throwable t) {
							// Called when the request could not complete at all, as opposed to a
							// non-200 reply handled above.
							KOIToastUtils.toast(getActivity(), R.string.resend_invite_fail);
							KOILogUtils.LOGD(TAG, "failed to resend invite");
						}

					});
		}

		/**
		 * Undoes every change the resend-invite branch makes (text color, alpha, background,
		 * padding, clickable), so a recycled row that was a button shows plain text again.
		 */
		private void resetLastLoginView(TextView loginET) {
			loginET.setTextColor(KOIResourceUtils.getColor(R.color.black));
			loginET.setAlpha(1.0f);
			loginET.setBackground(null);
			loginET.setPadding(0,0,0,0);
			// With clickable false, taps on a recycled row no longer reach the listener set for
			// the player it showed before.
			loginET.setClickable(false);
		}

		@Override
		public int getCount() {
			return mV3FilteredPlayers.size();
		}

		@Override
		public Object getItem(int position) {
			return mV3FilteredPlayers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}
		@Override
		public int getPositionForSection(int sectionIndex) {
			// Maps a section back to the first row whose last name starts with that letter; with
			// sections A, B from the example above, section 0 gives row 1 and section 1 gives row
			// 0.
			return mapIndex.get(sections[sectionIndex]);
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every row reports section 0, whatever its letter.
			return 0;
		}

	}

	/**
	 * Holds the four text views found once per inflated row so recycled rows skip the lookups.
	 */
	private static class ViewHolder {
		public TextView jerseyView;
		public TextView nameView;
		public TextView positionView;
		public TextView lastLoginView;
	}
}
