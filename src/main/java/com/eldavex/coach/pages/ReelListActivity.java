/*
 * Lists the user's reels and opens one in ReelActivity when it is picked. The list fragment is
 * built only after tag caching finishes, and it is reloaded on refresh, on an account change, or
 * when a ReelListUpdateEvent arrives on the bus. A ReelUpdateEvent updates a single reel's plays
 * in place instead.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eldavex.coach.R;
import com.eldavex.network.models.Reel;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.Tag;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.events.ReelListUpdateEvent;
import com.eldavex.utils.events.ReelUpdateEvent;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ReelListActivity extends AbsListActivity implements ReelListFragment.Callbacks, Tag.TagListener {

    private static final String TAG = KOILogUtils.makeLogTag(ReelListActivity.class);

    private OttoBusEventHandler ottoBusEventHandler;

    @Override
    public void tagsCached() {
        initListFragment();
    }

    public static void callMe(Context from) {
        Intent intent = new Intent(from, ReelListActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.app_name;
    }

    @Override
    protected int getContentViewRes() {
        return R.layout.a_reels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ottoBusEventHandler = new OttoBusEventHandler();
        eventBus.register(ottoBusEventHandler);
        // Starts tag caching; tagsCached then creates the list fragment, so the list waits for
        // tags.
        getTagSets();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(ottoBusEventHandler);
    }

    @Override
    protected void logScreen() {
    }

    private void getTagSets() {
        Tag.cacheAllTags(this);
    }

    @Override
    public void onReelSelected(Reel reel, View clickedView) {
        // The selection is stored even for an empty reel; ReelActivity removes it on destroy.
        KOIPreference.put(ReelActivity.EXTRA_SELECTED_REEL, reel);

        // A reel with a null or empty play list only shows a toast and is never opened.
        if (reel.plays == null || reel.plays.size() == 0) {
            KOIToastUtils.toast(this, R.string.empty_reel);
        } else {
            ReelActivity.callMe(this, reel);
        }
    }

    @Override
    protected void refresh() {
        reloadListFragment();
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_REELS;
    }

    @Override
    protected void onAccountChangeRequested(Role role) {
        super.onAccountChangeRequested(role);
        // Runs after the superclass has switched roles, so the reload uses the new account.
        reloadListFragment();
    }

    /**
     * Passes the reel id and its new play ids straight to the fragment, which must be a
     * ReelListFragment.
     */
    protected void onUpdateReel(int reelId, List<Integer> pids) {
        ((ReelListFragment) mAbsListFragment).updateReel(reelId, pids);
    }

    protected void onRefreshReelList() {
        refresh();
    }

    @Override
    protected SearchActivity.SearchType getSearchType() {
        return SearchActivity.SearchType.REEL;
    }

    private class OttoBusEventHandler {
        @Subscribe
        public void onReelListRefreshed(ReelListUpdateEvent event) {
            onRefreshReelList();
        }

        @Subscribe
        public void onReelUpdated(ReelUpdateEvent event) {
            onUpdateReel(event.reelId, event.plays);
        }
    }
}
