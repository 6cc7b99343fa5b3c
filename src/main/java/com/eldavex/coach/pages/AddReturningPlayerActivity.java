/*
 * Lets the user pick players from two tabbed lists and hands the picks back to the caller. callMe
 * packs a position map and three player lists into the intent and starts the activity for a
 * result. onCreate reads them back and builds a two-page pager, each page an
 * AddReturningPlayersFragment given the full list plus either the active or the inactive list. The
 * fragments report every check and uncheck through addPlayer and removePlayer, which update
 * mPlayersToAdd and switch the done item on when the list gains its first player and off when it
 * empties. Done returns mPlayersToAdd under "players_to_add" with RESULT_OK and finishes.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldavex.coach.R;
import com.eldavex.network.models.V3Player;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.widgets.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity for adding returning players from the active and inactive rosters
 *
 */
public class AddReturningPlayerActivity extends AbsBaseActivity implements AddReturningPlayersFragment.AddReturningPlayerListener {

    /**
     * Passed to startActivityForResult in callMe, so the caller's onActivityResult gets this code
     * back with the picked players.
     */
    public static final int REQUEST_CODE = 144;

    private static final String TAG = KOILogUtils.makeLogTag(AddReturningPlayerActivity.class);

    /**
     * Read by both menu callbacks. It starts false, so done stays disabled until a player is
     * picked.
     */
    private boolean isMenuButtonEnabled = false;

    @Bind(R.id.view_pager)
    public ViewPager mViewPager;

    @Bind(R.id.sliding_tabs)
    public SlidingTabLayout mSlidingTabLayout;

    @Bind(R.id.loading)
    public View mLoadingView;

    private ViewPagerAdapter mViewPagerAdapter;

    private ArrayList<V3Player> mAllV3Players;
    private ArrayList<V3Player> mActiveV3Players;
    private ArrayList<V3Player> mInactiveV3Players;
    private HashMap<Integer, String> mPositionsById;

    private ArrayList<V3Player> mPlayersToAdd;

    /**
     * These keys must match the ones onCreate reads. The map travels as a Serializable extra and
     * the lists as Parcelable array lists.
     */
    public static void callMe(Activity activity, HashMap<Integer, String> positionsById, ArrayList<V3Player> allPlayers,
                              ArrayList<V3Player> activePlayers, ArrayList<V3Player> inactivePlayers) {
        Intent intent = new Intent(activity, AddReturningPlayerActivity.class);
        intent.putExtra("positions_by_id", positionsById);
        intent.putParcelableArrayListExtra("all_players", allPlayers);
        intent.putParcelableArrayListExtra("active_players", activePlayers);
        intent.putParcelableArrayListExtra("inactive_players", inactivePlayers);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void logScreen() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_add_returning_players);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Unchecked cast of the HashMap that callMe stored as a Serializable extra.
        mPositionsById = (HashMap<Integer, String>) intent.getSerializableExtra("positions_by_id");
        mAllV3Players = intent.getParcelableArrayListExtra("all_players");
        mActiveV3Players = intent.getParcelableArrayListExtra("active_players");
        mInactiveV3Players = intent.getParcelableArrayListExtra("inactive_players");
        // Starts empty. It holds the players the fragments report as checked, in check order, and
        // closeActivity returns it.
        mPlayersToAdd = new ArrayList<>();

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setTitle(R.string.title_activity_add_returning_players);
        toolbar.setNavigationIcon(R.drawable.ic_action_cancel_x);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        displayViewPager();

        // Zero for both animations turns off the window transition into this activity.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.add_returning_players_menu, menu);
        MenuItem menuItem;
        menuItem = menu.findItem(R.id.menu_done);
        // The enabled state follows isMenuButtonEnabled. onPrepareOptionsMenu applies it again
        // after each invalidateOptionsMenu call.
        menuItem.setEnabled(isMenuButtonEnabled);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_done);
        menuItem.setEnabled(isMenuButtonEnabled);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        boolean ret;

        switch (id) {
            case R.id.menu_done:
                closeActivity();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        return false;
    }

    private void displayViewPager() {

        // If building the pager throws, only the error toast is shown, and the tab setup below
        // still runs.
        try {
            mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mViewPagerAdapter);
            mViewPager.setVisibility(View.VISIBLE);
            mSlidingTabLayout.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
        } catch (Exception e) {
            onFailure();
        }

        // Tabs use the tab_indicator layout with its text1 view for the title. setViewPager comes
        // last, after the strip's look is set.
        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        Resources res = getResources();
        mSlidingTabLayout.setSelectedIndicatorColors(res.getColor(R.color.tab_selected_strip));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    private void onFailure() {
        KOIToastUtils.toast(this, getString(R.string.error_loading_roster));
    }

    @Override
    public void addPlayer(V3Player player) {
        mPlayersToAdd.add(player);
        // Only the step from empty to one player re-enables done. For example, picking A and then
        // B calls invalidateOptionsMenu once.
        if(mPlayersToAdd.size() == 1) {
            isMenuButtonEnabled = true;
            invalidateOptionsMenu();
        }
    }

    @Override
    public void removePlayer(V3Player player) {
        mPlayersToAdd.remove(player);
        // ArrayList.remove drops the first element equal to player. When the list reaches zero,
        // done is disabled again.
        if(mPlayersToAdd.size() == 0) {
            isMenuButtonEnabled = false;
            invalidateOptionsMenu();
        }
    }

    /**
     * The result is set before finish so the caller's onActivityResult receives the picks.
     */
    private void closeActivity() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("players_to_add", mPlayersToAdd);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Page 0 lists active players and page 1 inactive ones. Both pages get mAllPlayers to mark
     * players already on the roster.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private int[] pageTitles = {
                R.string.active,
                R.string.inactive,
        };

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            AddReturningPlayersFragment addReturningPlayersFragment = null;

            // Any position other than 0 or 1 returns null. getCount limits the pager to those two.
            switch (position) {
                case 0:
                    addReturningPlayersFragment = AddReturningPlayersFragment.getInstance(mAllV3Players, mActiveV3Players,mPositionsById);
                    addReturningPlayersFragment.setAddReturningPlayerListener(AddReturningPlayerActivity.this);
                    break;
                case 1:
                    addReturningPlayersFragment = AddReturningPlayersFragment.getInstance(mAllV3Players,mInactiveV3Players,mPositionsById);
                    addReturningPlayersFragment.setAddReturningPlayerListener(AddReturningPlayerActivity.this);
                    break;
            }
            return addReturningPlayersFragment;
        }

        /**
         * A fragment restored by the fragment manager comes back here without getItem, so the
         * listener is attached again. Without it, checks on restored pages would show the
         * fragment's error toast.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof AddReturningPlayersFragment) {
                ((AddReturningPlayersFragment) item).setAddReturningPlayerListener(AddReturningPlayerActivity.this);
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes pageTitles by page position, so the titles line up with getItem: 0 is
            // active, 1 is inactive.
            return getString(pageTitles[position]);
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }
    }
}
