/*
 * Shows the current user's reels as a grid, fetched from the reels API with filters built from an
 * optional search query and the current role's view permissions. loadData sends one request for
 * the first 20 reels, and its callback passes the body to onReelsLoaded. That method either fills
 * in the empty view or sorts the reels newest first, stores them in mReels and asks the base class
 * to redraw. bindCollectionItemView reads mReels by index to fill each cell and forwards taps to
 * the host activity through mCallbacks, which falls back to a no-op object while detached.
 * updateReel patches play lists in place on the stored reels.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.eldavex.Config;
import com.eldavex.coach.APIPermissions;
import com.eldavex.coach.R;
import com.eldavex.network.apis.ReelsAPI;
import com.eldavex.network.models.Reel;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.Share;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIDateUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;
import com.eldavex.utils.events.DataLoadedEvent;
import com.eldavex.utils.internal.Permissioned;
import com.eldavex.utils.internal.PermissionsCache;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A fragment representing a list of Items.
 * <p/>
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class ReelListFragment extends AbsListFragment {

    /**
     * Replaced as a whole by each non-empty load; getItemCount and bindCollectionItemView read it,
     * so it has to be assigned before the grid asks for items.
     */
    private List<Reel> mReels;

    @Override
    protected int getContentViewRes() {
        return R.layout.f_reellist;
    }

    /**
     * Starts as the shared no-op, so a tap that arrives before onAttach or after onDetach does
     * nothing instead of reaching a stale activity.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time if the host cannot receive reel selections, rather than later on
        // the first tap.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = sDummyCallbacks;
    }

    /**
     * No-op fallback shared by every instance; onDetach restores it so the fragment drops its
     * reference to the activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onReelSelected(Reel reel, View clickedView) {

        }
    };

    public interface Callbacks {
        void onReelSelected(Reel reel, View clickedView);
    }

    @Override
    protected void loadData() {
        // The "query" argument is optional; when it is null or empty, no name filter is sent and
        // all viewable reels are requested.
        String query = mArguments.getString("query");

        HashMap<String, String> options = new HashMap<>();

        if (!TextUtils.isEmpty(query)) {
            options.put("name", query);
        }

        options.put("sortOrder", "desc");
        options.put("sortBy", "updatedAt");
        // Always asks for the first page: offset 0, 20 reels, most recently updated first, and not
        // deleted.
        options.put("start", "0");
        options.put("count", String.valueOf(20));
        options.put("isDeleted", "0");

        User user = User.getCurrentUser();
        APIPermissions pm = new APIPermissions(user.currentRole);
        // Added after the fixed options, so any key the permission map shares with them overwrites
        // the value set above.
        options.putAll(pm.getViewableReels());

        ReelsAPI.getReels(options).enqueue(new Callback<List<Reel>>() {
            @Override
            public void onResponse(Call<List<Reel>> call, Response<List<Reel>> response) {
                List<Reel> reels = response.body();
                // An error status gives no body; it is handled like a failure.
                if (reels == null) {
                    return;
                }

                // Each returned reel's entry in the shared permission cache is dropped before
                // display, so later permission checks such as the share button in
                // bindCollectionItemView are not served from an earlier entry.
                for (Reel reel : reels) {
                    PermissionsCache.getPermissionCache().discardPermission(reel);
                }

                onReelsLoaded(reels);
            }

            @Override
            public void onFailure(Call<List<Reel>> call, Throwable t) {
                // A failure is only logged: the view stays as it was and no DataLoadedEvent is
                // posted.
                t.printStackTrace();
            }
        });
    }

    public void onReelsLoaded(List<Reel> newlyLoadedReels) {
        // The response can arrive after the fragment has left its activity, when getString and the
        // views can no longer be used.
        if (!isAdded())
            return;

        // On a fresh load, earlier reels are forgotten, so an empty response shows the empty view
        // instead of keeping an old list.
        mReels = isNewlyLoaded ? null : mReels;

        if (newlyLoadedReels.size() == 0) {
            // The empty view appears only when there is nothing at all to show; with reels already
            // held, an empty page just stops the load-more spinner.
            if (mReels == null || mReels.size() == 0) {
                // A search gets the no-results image and text; otherwise the generic message is
                // shown with its detail line hidden.
                if (mArguments.containsKey("query")) {
                    mImageView.setImageResource(R.drawable.search_no_results_found);
                    mEmptyTextView.setText(getString(R.string.no_results_found).toUpperCase());
                    mEmptyTextView.setTypeface(mBoldTypeFace);
                    mEmptyTextView.setVisibility(View.VISIBLE);
                    mEmptyTextContentView.setText(R.string.no_reel_results_found_content);
                    mEmptyView.setPadding(0, 0, 0, 0);
                } else {
                    mImageView.setImageResource(R.drawable.eldavex_gray_logo);
                    mEmptyTextView.setText(R.string.no_reels_loaded);
                    mEmptyTextContentView.setVisibility(View.GONE);
                }

                showEmptyView(true);
            } else {
                if (Config.DEBUGGABLE) {
                    KOIToastUtils.toast(mActivity, R.string.no_films_loaded);
                }

                showLoadMoreProgress(false);
            }

            // Also posted on the empty path, so listeners learn that loading finished whether or
            // not reels came back.
            eventBus.post(new DataLoadedEvent(false));
            return;
        }

        // Sorts newest first by comparing rhs to lhs; reels with updatedAt values 5 and 9 end up
        // ordered 9, then 5.
        Collections.sort(newlyLoadedReels, new Comparator<Reel>() {
            @Override
            public int compare(Reel lhs, Reel rhs) {
                return rhs.updatedAt.compareTo(lhs.updatedAt);
            }
        });

        mReels = newlyLoadedReels;
        updateCollectionView();

        eventBus.post(new DataLoadedEvent(false));
    }

    @Override
    protected int getItemCount() {
        return mReels.size();
    }

    @Override
    protected int getDisplayColumns() {
        return getResources().getInteger(R.integer.film_home_grid_columns);
    }

    @Override
    protected int getRowViewRes() {
        return R.layout.r_reel;
    }

    @Override
    public void bindCollectionItemView(Context context, View view, final int groupId, final int indexInGroup, final int dataIndex, Object tag) {
        // Cells at or past the end of mReels are left unbound.
        if (dataIndex < mReels.size()) {
            final Reel reel = mReels.get(dataIndex);

            TextView date = (TextView) ButterKnife.findById(view, R.id.date);
            TextView title = (TextView) ButterKnife.findById(view, R.id.title);
            TextView source = (TextView) ButterKnife.findById(view, R.id.source);
            TextView share = (TextView) ButterKnife.findById(view, R.id.share);


            source.setTypeface(mMediumTypeFace);

            User user = User.getCurrentUser();
            Role currentRole = user.currentRole;
            String sourceText = getSource(currentRole, reel);

            // getSource returns null when no source user is found, and that becomes an empty
            // label.
            if (TextUtils.isEmpty(sourceText)) {
                sourceText = "";
            }

            // Debug builds append the reel id, so a label "X" for reel 42 becomes "X (42)", and a
            // missing label becomes " (42)".
            if (Config.DEBUGGABLE) {
                sourceText += " (" + reel.id + ")";
            }

            source.setText(sourceText);
            title.setTypeface(mBoldTypeFace);
            title.setText(reel.name);
            date.setTypeface(mMediumTypeFace);
            date.setText(KOIDateUtils.convertDate(reel.updatedAt));

            share.setTypeface(mMediumTypeFace);
            // INVISIBLE rather than GONE keeps the button's space, so cells line up whether or not
            // the user may share.
            share.setVisibility(reel.hasPermissionsForOption(Permissioned.KOIPermissionOption.KOIPermissionOptionSharing.optionValue, User.getCurrentUser()) ? View.VISIBLE : View.INVISIBLE);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSharingManager.shareReelSecond(reel);
                }
            });


            // Listeners are replaced on every bind, and each captures this cell's reel.
            ButterKnife.findById(view, R.id.reel_target).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbacks.onReelSelected(reel, v);
                }
            });
        }
    }

    /**
     * Sets the plays, converted to strings, on every stored reel whose id matches. Reels with a
     * null id are skipped, nothing happens before the first load, and no redraw is requested.
     */
    public void updateReel(int reelId, List<Integer> plays) {
        if (mReels != null) {
            for (Reel reel : mReels) {
                if (reel.id != null && reel.id.equals(reelId)) {
                    reel.plays = KOIUtils.intList2StrList(plays);
                }
            }
        }
    }

    /**
     * Picks whose name labels a reel: the current user if they own it, the uploader if the role's
     * team owns it, and otherwise the user who shared it with the role. Uploader and sharer are
     * looked up in mRelatedUserMap, and a missed lookup or a missing share gives null. "Shared by"
     * appears only in the third case, because shareForRole stays null in the other two.
     */
    private String getSource(Role role, Reel reel) {
        User sourceUser = null;
        Share shareForRole = null;
        String sourceLabel = null;
        if (reel.isOwnedByUser(User.getCurrentUser())) {
            sourceUser = User.getCurrentUser();
        } else if (reel.isOwnedByTeam(role.team)) {
            sourceUser = mRelatedUserMap.get(reel.uploaderUserId);
        } else {
            shareForRole = reel.getShare(role);

            if (shareForRole != null) {
                sourceUser = mRelatedUserMap.get(shareForRole.userId);
            }
        }

        if (sourceUser != null) {
            sourceLabel = getString(shareForRole != null ? R.string.shared_by : R.string.created_by,
                    sourceUser.getFullName(true));
        }

        return sourceLabel;
    }
}
