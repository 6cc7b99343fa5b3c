/*
 * Base fragment that shows a paged list in a CollectionView, manages the loading, empty and
 * fade-in states, and opens sharing dialogs for the sharing managers it creates. A load starts in
 * loadFromArguments, which resets paging, turns scrolling off and posts a DataLoadedEvent. Unless
 * isFilmHome is set, it first fetches related users into mRelatedUserMap, and then attachArguments
 * stores the bundle and calls the subclass loadData. The subclass then calls updateCollectionView,
 * which rebuilds the inventory from getItemCount, keeps the scroll position for added pages and
 * fades in on full reloads. onScroll asks for further pages by clearing the full-reload flag in
 * the same bundle and calling loadData again.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldavex.coach.R;
import com.eldavex.managers.SharingManager;
import com.eldavex.managers.V3SharingManager;
import com.eldavex.network.apis.UserAPI;
import com.eldavex.network.models.Shares;
import com.eldavex.network.models.User;
import com.eldavex.network.models.V3GameRelation;
import com.eldavex.network.models.V3Share;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.events.DataLoadedEvent;
import com.eldavex.utils.internal.BusProvider;
import com.eldavex.widgets.CollectionView;
import com.eldavex.widgets.CollectionViewCallbacks;
import com.eldavex.widgets.LoadMoreCallbacks;
import com.squareup.otto.Bus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public abstract class AbsListFragment extends Fragment implements CollectionViewCallbacks,
        AbsListView.OnScrollListener, SharingManager.EldavexSharingListener,
        V3SharingManager.V3EldavexSharingListener, SharingManager.TeamSharingListener,
        SharingManager.FilmExchangeSharingListener,
        V3SharingManager.V3FilmExchangeSharingListener,
        V3SharingManager.V3ScheduledGameFilmExchangeSharingListener {

    private static String TAG = KOILogUtils.makeLogTag(AbsListFragment.class);
    public static final String EXTRA_GAME_ID_FROM_FILM_HOME = "game_id_from_film_home";
    public static final String EXTRA_IS_FULL_RELOAD = "is_full_reload";
    public static final String EXTRA_QUERY = "query";

    /**
     * This is set in onAttach, which runs before onCreate, so onCreate can read its assets. A host
     * that does not extend AbsBaseActivity fails the cast there.
     */
    protected AbsBaseActivity mActivity;
    protected CollectionView mCollectionView;
    protected View mEmptyView;
    protected View mLoadingView;
    protected TextView mEmptyTextView;
    protected TextView mEmptyTextContentView;
    protected ImageView mImageView;
    /**
     * The map is keyed by user id and replaced on each load that is not film home; on film home
     * this class never assigns it, so it can be null.
     */
    protected Map<Integer, User> mRelatedUserMap;

    /**
     * Holds the item count from the last update, and 0 marks a fresh load. updateCollectionView
     * uses it to tell a truly empty list from a later page that came back empty.
     */
    protected int start;
    /**
     * Only onScroll sets this, and this class never clears it, so subclasses must reset it once a
     * page has arrived or paging stops.
     */
    protected boolean isLoading;
    protected boolean isNewlyLoaded;
    /**
     * Reset to 1 on each fresh load; this class never advances it.
     */
    protected Integer mPage = 1;
    protected boolean isFilmHome = false;
    protected Bus eventBus = new BusProvider().get();

    protected Typeface mBoldTypeFace;
    protected Typeface mRegularTypeFace;
    protected Typeface mMediumTypeFace;
    protected SharingManager mSharingManager;
    protected V3SharingManager mV3SharingManager;

    /**
     * This is the bundle given to loadFromArguments and not a copy, so changes to the reload flag
     * here are seen by the caller's bundle.
     */
    protected Bundle mArguments;

    protected boolean isSuggestedHeader, isHighlightsHeader;

    protected abstract int getContentViewRes();

    protected abstract int getRowViewRes();

    protected abstract int getDisplayColumns();

    protected abstract int getItemCount();

    protected abstract void loadData();

    /**
     * Serves both as the count of related users fetched and as the id of the single inventory
     * group.
     */
    protected static final int LOADING_USER_COUNT = 1000;
    /**
     * Paging is offered only once at least this many items are loaded.
     */
    protected static final int LOADING_ITEM_COUNT = 20;
    protected static final int ANIM_DURATION = 500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBoldTypeFace = TypefaceUtils.load(mActivity.getAssets(), "KODIN-Bold.otf");
        mRegularTypeFace = TypefaceUtils.load(mActivity.getAssets(), "KODIN-Regular.otf");
        mMediumTypeFace = TypefaceUtils.load(mActivity.getAssets(), "KODIN-Medium.otf");

        // Both managers report sharing actions back through the open methods at the end of this
        // class.
        mSharingManager = new SharingManager(mActivity);
        mSharingManager.setSharingListener(this);
        mV3SharingManager = new V3SharingManager(mActivity);
        mV3SharingManager.setSharingListener(this);
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        final View root = inflater.inflate(getContentViewRes(), container, false);
        mCollectionView = (CollectionView) root.findViewById(R.id.collection_view);
        mEmptyTextView = (TextView) root.findViewById(R.id.empty_text);
        mEmptyTextContentView = (TextView) root.findViewById(R.id.empty_text_content);
        mEmptyView = root.findViewById(R.id.empty);
        mLoadingView = root.findViewById(R.id.loading);
        mImageView = (ImageView) root.findViewById(R.id.logo);
        mCollectionView.setOnScrollListener(this);

        return root;
    }


    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mActivity = (AbsBaseActivity) activity;
    }

    public boolean canCollectionViewScrollUp() {
        // A direction of -1 tests whether the list can still scroll toward its top.
        return ViewCompat.canScrollVertically(mCollectionView, -1);
    }

    public void animateReload() {
        // The list fades from fully clear to opaque over ANIM_DURATION ms, slowing down as it
        // ends.
        mCollectionView.setAlpha(0f);
        mCollectionView.animate().alpha(1f).setDuration(ANIM_DURATION)
                .setInterpolator(new DecelerateInterpolator());
    }

    public void addSuggestedUpdateHeader(View headerView) {
        isSuggestedHeader = true;
        mCollectionView.addHeaderView(headerView);
    }

    public void addHighlightsHeader(View headerView) {
        isHighlightsHeader = true;
        mCollectionView.addHeaderView(headerView);
    }

    public void removeSuggestedUpdateHeader(View headerView) {
        isSuggestedHeader = false;
        mCollectionView.removeHeaderView(headerView);
    }

    public void removeHighlightsHeader(View headerView) {
        isHighlightsHeader = false;
        mCollectionView.removeHeaderView(headerView);
    }

    public boolean isCollectionViewHeaderSet() {
        // This counts any header, including ones added outside the two header methods above.
        return mCollectionView.getHeaderViewsCount() > 0;
    }

    public void loadFromArguments(final Bundle arguments) {

        start = 0;
        isNewlyLoaded = true;
        mPage = 1;
        // isNewlyLoaded was just set to true, so scrolling is always off here until
        // updateCollectionView turns it back on.
        mCollectionView.setScrollEnabled(!isNewlyLoaded);
        eventBus.post(new DataLoadedEvent(true));
        if (isFilmHome) {
            attachArguments(arguments);
        } else {
            Map<String, String> options = new HashMap<>();
            // User.getCurrentUser() must return a user here or the request is never made.
            options.put("relatedUserId", String.valueOf(User.getCurrentUser().id));
            options.put("count", String.valueOf(LOADING_USER_COUNT));
            // Fetches up to LOADING_USER_COUNT users related to the current user before loading
            // list data. On failure the list data still loads, with an empty related-user map.
            UserAPI.getUsers(options).enqueue(new Callback<List<User>>() {
                @Override
                public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                    // body() is null for a non-2xx response, so an HTTP error also goes on to load
                    // the list, with an empty map.
                    final List<User> users = response.body();
                    mRelatedUserMap = new HashMap<>();
                    if (users != null) {
                        for (User user : users) {
                            mRelatedUserMap.put(user.id, user);
                            // Each user is also stored globally through putRelatedUser, as well as
                            // in this fragment's map.
                            User.putRelatedUser(user);
                        }
                    }
                    attachArguments(arguments);
                }

                @Override
                public void onFailure(Call<List<User>> call, Throwable t) {
                    t.printStackTrace();
                    KOILogUtils.LOGD("Retrofit", "User Failure - " + t.getMessage());
                    mRelatedUserMap = new HashMap<>();
                    attachArguments(arguments);
                }
            });
        }
    }

    private void attachArguments(final Bundle arguments) {
        // A bundle with a query key means search mode, and search results always count as a full
        // reload.
        if (arguments.containsKey(EXTRA_QUERY)) {
            arguments.putBoolean(EXTRA_IS_FULL_RELOAD, true);
            // An empty query hides both the spinner and the list and returns without calling
            // loadData, so mArguments keeps the previous bundle.
            if (TextUtils.isEmpty(arguments.getString(EXTRA_QUERY))) {
                mLoadingView.setPadding(0, 0, 0, 0);
                mLoadingView.setVisibility(View.GONE);
                mCollectionView.setVisibility(View.GONE);
                return;
            } else {
                showLoadingView();
            }
        }

        mArguments = arguments;
        loadData();
    }

    public void setContentTopClearance(int topClearance) {
        mCollectionView.setContentTopClearance(topClearance);
    }


    protected void showEmptyView(boolean show) {
        // Showing or hiding the empty view always hides the spinner, and the list takes the
        // opposite visibility.
        mEmptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mCollectionView.setVisibility(!show ? View.VISIBLE : View.GONE);
    }

    protected void showLoadingView() {
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mCollectionView.setVisibility(View.GONE);
    }

    protected void showLoadMoreProgress(boolean show) {
        // Nothing happens when the host does not implement LoadMoreCallbacks.
        if (mActivity instanceof LoadMoreCallbacks)
            ((LoadMoreCallbacks) mActivity).showProgressBar(show);
    }


    @Override
    public View newCollectionItemView(Context context, int groupId, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(getRowViewRes(), parent, false);

    }

    protected void updateCollectionView() {

        final int groupItemCount = getItemCount();
        // A missing bundle counts as an added page, so the scroll state is kept and there is no
        // fade.
        final boolean dataIsFullReload = mArguments != null
                && mArguments.getBoolean(EXTRA_IS_FULL_RELOAD);

        // Update collection view.
        // Build inventory based on current data set.
        CollectionView.Inventory inv;

        // The empty view shows only when a fresh load returns nothing. Otherwise start takes the
        // total, so pages of 20 then 40 items set start to 20, then 40.
        if (start == 0 && groupItemCount == 0) {
            showEmptyView(true);
            inv = new CollectionView.Inventory();
        } else {
            start = groupItemCount;
            showEmptyView(false);
            inv = prepareInventory(groupItemCount);
        }
        KOILogUtils.LOGD(TAG, "Updating CollectionView with inventory, # groups = "
                + inv.getGroupCount() + " total items = " + inv.getTotalItemCount());

        // Saving state before updating the Collection view for a non-full-reload
        Parcelable state = null;
        // updateInventory rebuilds the rows, so the saved state puts the scroll position back
        // after an added page.
        if (!dataIsFullReload)
            state = mCollectionView.onSaveInstanceState();

        mCollectionView.setScrollEnabled(true);
        if (this instanceof CollectionViewCallbacks) {
            mCollectionView.setCollectionAdapter(this);
        } else {
            throw new ClassCastException("Fragment must implement CollectionViewCallback.");
        }

        mCollectionView.updateInventory(inv, dataIsFullReload);

        // Restore the Collection view state for a non-full-reload
        if (state != null)
            mCollectionView.onRestoreInstanceState(state);

        if (dataIsFullReload)
            animateReload();
    }

    protected CollectionView.Inventory prepareInventory(int count) {
        final CollectionView.Inventory inventory = new CollectionView.Inventory();
        // There is one group with no header, and item i points to position i of the subclass data.
        // count therefore has to be the total loaded so far, not just the newest page.
        final CollectionView.InventoryGroup group = new CollectionView.InventoryGroup(
                LOADING_USER_COUNT).setDisplayCols(getDisplayColumns()).setShowHeader(false)
                .setHeaderLabel("");

        for (int i = 0; i < count; ++i) {
            group.addItemWithCustomDataIndex(i);
        }

        inventory.addGroup(group);
        return inventory;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {

        // Example: first 5, visible 16, total 21 gives 21 >= 21, so the end of the list is on
        // screen.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

        // firstVisibleItem > 0 means the user has scrolled, so a first layout that fits on screen
        // does not start paging.
        if (firstVisibleItem > 0 && loadMore && !isLoading && getItemCount() >= LOADING_ITEM_COUNT) {
            isNewlyLoaded = false;
            isLoading = true;
            if (mActivity instanceof LoadMoreCallbacks) {
                showLoadMoreProgress(true);
                // Clearing the flag makes updateCollectionView keep the scroll position and skip
                // the fade.
                mArguments.putBoolean(EXTRA_IS_FULL_RELOAD, false);
                loadData();
            }
        }
    }


    @Override
    public void openEldavexSharing(Shares shares, boolean shareBreakdown) {

        final Bundle bundle = new Bundle();
        // Whether the breakdown is shared is passed to the dialog as an argument.
        bundle.putBoolean(EldavexSharingFragment.EXTRA_BREAKDOWN_SHARED, shareBreakdown);

        final FragmentManager fm = getFragmentManager();
        final EldavexSharingFragment dialogFragment = new EldavexSharingFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setShares(shares);
        dialogFragment.show(fm, "EldavexSharingFragment");
    }

    @Override
    public void openV3EldavexSharing(List<V3Share> shares, V3GameRelation gameRelation, boolean shareBreakdown) {

        final Bundle bundle = new Bundle();
        bundle.putBoolean(V3EldavexSharingFragment.EXTRA_BREAKDOWN_SHARED, shareBreakdown);

        final FragmentManager fm = getFragmentManager();
        final V3EldavexSharingFragment dialogFragment = new V3EldavexSharingFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setShares(shares);
        dialogFragment.setGameRelation(gameRelation);
        // The tag is the name under which the FragmentManager holds this dialog.
        dialogFragment.show(fm, "V3KrossoverSharingFragment");
    }


    @Override
    public void openTeamSharing(Shares shares) {
        final FragmentManager fm = getFragmentManager();
        final TeamSharingFragment dialogFragment = new TeamSharingFragment();
        dialogFragment.setShares(shares);
        dialogFragment.show(fm, "TeamSharingFragment");
    }

    @Override
    public void openFilmExchangeSharing(Shares shares) {
        final FragmentManager fm = getFragmentManager();
        final FilmExchangeSharingFragment dialogFragment = new FilmExchangeSharingFragment();
        dialogFragment.setShares(shares);
        dialogFragment.show(fm, "FilmExchangeSharingFragment");
    }

    @Override
    public void openV3FilmExchangeSharing(List<V3Share> shares, V3GameRelation gameRelation) {
        final FragmentManager fm = getFragmentManager();
        final V3FilmExchangeSharingFragment dialogFragment = new V3FilmExchangeSharingFragment();
        // This dialog gets only the game relation.
        dialogFragment.setGameRelation(gameRelation);
        dialogFragment.show(fm, "V3FilmExchangeSharingFragment");
    }

    @Override
    public void openV3ScheduledFilmExchangeSharing(List<V3Share> shares, V3GameRelation gameRelation) {
        final FragmentManager fm = getFragmentManager();
        final V3ScheduledFilmExchangeSharingFragment dialogFragment = new V3ScheduledFilmExchangeSharingFragment();
        // As with the other dialogs, it is shown through this fragment's FragmentManager under a
        // fixed tag.
        dialogFragment.setGameRelation(gameRelation);
        dialogFragment.show(fm, "VScheduled3FilmExchangeSharingFragment");
    }

}
