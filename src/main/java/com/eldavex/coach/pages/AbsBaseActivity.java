package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eldavex.Config;
import com.eldavex.coach.R;
import com.eldavex.network.apis.LeaguesAPI;
import com.eldavex.network.models.League;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIUtils;
import com.eldavex.utils.internal.BusProvider;
import com.eldavex.widgets.CollectionView;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Base activity of every screen: the shared typefaces, the event bus, the action bar toolbar and,
 * for the top-level screens that name their slot with getSelfNavDrawerItem, the navigation drawer
 * that opens each of them from the others, with the account switch above the slots.
 */
public abstract class AbsBaseActivity extends AppCompatActivity {
    protected static final int NAVDRAWER_ITEM_FILM = 0;
    protected static final int NAVDRAWER_ITEM_REELS = 1;
    protected static final int NAVDRAWER_ITEM_TEAM = 2;
    protected static final int NAVDRAWER_ITEM_ANALYTICS = 3;
    protected static final int NAVDRAWER_ITEM_FILM_EXCHANGE = 5;
    protected static final int NAVDRAWER_ITEM_SETTINGS = 6;
    protected static final int NAVDRAWER_ITEM_INVALID = -1;

    private static final int[] NAVDRAWER_ITEMS = {NAVDRAWER_ITEM_FILM, NAVDRAWER_ITEM_REELS,
            NAVDRAWER_ITEM_TEAM, NAVDRAWER_ITEM_ANALYTICS, NAVDRAWER_ITEM_FILM_EXCHANGE,
            NAVDRAWER_ITEM_SETTINGS};
    private static final int[] NAVDRAWER_TITLES = {R.string.navdrawer_item_film,
            R.string.navdrawer_item_reels, R.string.navdrawer_item_team,
            R.string.navdrawer_item_analytics, R.string.navdrawer_item_film_exchange,
            R.string.navdrawer_item_settings};

    protected Bus eventBus = new BusProvider().get();

    protected Typeface mBoldTypeFace;
    protected Typeface mRegularTypeFace;
    protected Typeface mMediumTypeFace;

    private Toolbar mActionBarToolbar;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private List<Role> mDrawerRoles = new ArrayList<>();
    private List<View> mHideableHeaderViews = new ArrayList<>();
    private boolean mActionBarShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBoldTypeFace = TypefaceUtils.load(getAssets(), "KODIN-Bold.otf");
        mRegularTypeFace = TypefaceUtils.load(getAssets(), "KODIN-Regular.otf");
        mMediumTypeFace = TypefaceUtils.load(getAssets(), "KODIN-Medium.otf");

        setOrientation();
        logScreen();

        // The leagues map (league id to sport id) is cleared at each sign-in and launch; the first
        // screen after it loads it again.
        if (KOIUtils.isUserLoggedIn() && League.loadLeaguesMap() == null) {
            loadLeaguesMap();
        }
    }

    /**
     * AppCompat puts the activity's label over the toolbar's title here; the title that the screen
     * set in onCreate stays.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        CharSequence title = mActionBarToolbar == null ? null : mActionBarToolbar.getTitle();
        super.onPostCreate(savedInstanceState);
        if (title != null) {
            mActionBarToolbar.setTitle(title);
        }
    }

    private void loadLeaguesMap() {
        HashMap<String, String> options = new HashMap<>();
        options.put("count", "1000");
        LeaguesAPI.query(options).enqueue(new Callback<List<League>>() {
            @Override
            public void onResponse(Call<List<League>> call, Response<List<League>> response) {
                if (response.isSuccessful()) {
                    HashMap<Integer, Integer> leaguesHashMap = new HashMap<>();
                    for (League league : response.body()) {
                        leaguesHashMap.put(league.id, league.sportId);
                    }
                    League.saveLeaguesMap(leaguesHashMap);
                }
            }

            @Override
            public void onFailure(Call<List<League>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Top-level screens get their layout inside a drawer layout, with the drawer's list beside it.
     */
    @Override
    public void setContentView(int layoutResID) {
        if (getSelfNavDrawerItem() == NAVDRAWER_ITEM_INVALID) {
            super.setContentView(layoutResID);
            return;
        }

        mDrawerLayout = new DrawerLayout(this);
        mDrawerLayout.addView(getLayoutInflater().inflate(layoutResID, mDrawerLayout, false));

        mDrawerList = new ListView(this);
        mDrawerList.setBackgroundColor(Color.WHITE);
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                (int) (280 * getResources().getDisplayMetrics().density),
                DrawerLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.START;
        mDrawerLayout.addView(mDrawerList, params);
        super.setContentView(mDrawerLayout);

        populateNavDrawer();
    }

    /**
     * Rows: the user's coaching roles first (the account switch), then the screens.
     */
    private void populateNavDrawer() {
        mDrawerRoles.clear();
        List<String> rows = new ArrayList<>();
        User user = User.getCurrentUser();
        if (user != null && user.roles != null) {
            for (Role role : user.roles) {
                if (role.isCoachingStaff() && role.team != null) {
                    mDrawerRoles.add(role);
                    boolean current = user.currentRole != null && role.id.equals(user.currentRole.id);
                    rows.add((current ? "\u2713 " : "") + role.team.name);
                }
            }
        }
        for (int title : NAVDRAWER_TITLES) {
            rows.add(getString(title));
        }

        mDrawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                if (position < mDrawerRoles.size()) {
                    onAccountChangeRequested(mDrawerRoles.get(position));
                    populateNavDrawer();
                } else {
                    goToNavDrawerItem(NAVDRAWER_ITEMS[position - mDrawerRoles.size()]);
                }
            }
        });
    }

    /**
     * Opens the screen of the slot, unless it is this one, and closes this screen, so the
     * top-level screens replace each other.
     */
    private void goToNavDrawerItem(int item) {
        if (item == getSelfNavDrawerItem()) {
            return;
        }

        Context context = this;
        switch (item) {
            case NAVDRAWER_ITEM_FILM:
                FilmListActivity.callMe(context);
                break;
            case NAVDRAWER_ITEM_REELS:
                ReelListActivity.callMe(context);
                break;
            case NAVDRAWER_ITEM_TEAM:
                if (Config.USEV3ROSTER) {
                    V3TeamActivity.callMe(context);
                } else {
                    TeamActivity.callMe(context);
                }
                break;
            case NAVDRAWER_ITEM_ANALYTICS:
                AnalyticsDeciderActivity.callMe(context);
                break;
            case NAVDRAWER_ITEM_FILM_EXCHANGE:
                FilmExchangeListActivity.callMe(context);
                break;
            case NAVDRAWER_ITEM_SETTINGS:
                SettingsActivity.callMe(context);
                break;
        }
        finish();
    }

    /**
     * The toolbar of the layout (R.id.toolbar_actionbar), set as the action bar on first use. On a
     * top-level screen its navigation button opens the drawer.
     */
    protected Toolbar getActionBarToolbar() {
        if (mActionBarToolbar == null) {
            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (mActionBarToolbar != null) {
                setSupportActionBar(mActionBarToolbar);
                if (mDrawerLayout != null) {
                    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                            mActionBarToolbar, R.string.navdrawer_open, R.string.navdrawer_close);
                    mDrawerLayout.addDrawerListener(toggle);
                    toggle.syncState();
                }
            }
        }
        return mActionBarToolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The slot of this screen in the navigation drawer, or NAVDRAWER_ITEM_INVALID for a screen
     * with no drawer.
     */
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_INVALID;
    }

    /**
     * The account switch: the chosen role becomes the current user's role, in memory and in
     * preferences. Screens reload their data for it after this returns.
     */
    protected void onAccountChangeRequested(Role role) {
        User user = User.getCurrentUser();
        user.currentRole = role;
        User.setCurrentUser(user);
    }

    /**
     * Forgets the signed-in session and opens the login screen, or brings it back to the top.
     */
    public void logout() {
        KOIPreference.remove("credentials");
        KOIPreference.remove("access_token");
        KOIPreference.remove("token_type");
        KOIPreference.remove("expires_in");
        KOIPreference.remove("refresh_token");
        KOIPreference.remove("user_email");
        User.setCurrentUser(null);

        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Called once the site config check is done. Nothing to do by default.
     */
    protected void onUpdateChecked() {
    }

    protected boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Empty by default; screens that lock their orientation override it. Called from onCreate.
     */
    protected void setOrientation() {
    }

    /**
     * Empty by default, and called once from each onCreate.
     */
    protected void logScreen() {
    }

    public void trackCurrentUser() {
    }

    public boolean canSwipeRefreshChildScrollUp() {
        return false;
    }

    protected void requestDataRefresh() {
    }

    /**
     * Hides the registered header views while the list scrolls down and shows them again when it
     * scrolls back up.
     */
    protected void enableActionBarAutoHide(CollectionView collectionView) {
        collectionView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mLastFirstVisibleItem != -1 && firstVisibleItem != mLastFirstVisibleItem) {
                    boolean shown = firstVisibleItem < mLastFirstVisibleItem;
                    if (shown != mActionBarShown) {
                        mActionBarShown = shown;
                        onActionBarAutoShowOrHide(shown);
                    }
                }
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    protected void registerHideableHeaderView(View hideableHeaderView) {
        mHideableHeaderViews.add(hideableHeaderView);
    }

    /**
     * Slides the registered header views out above the screen, or back in.
     */
    protected void onActionBarAutoShowOrHide(boolean shown) {
        for (View view : mHideableHeaderViews) {
            view.animate().translationY(shown ? 0 : -view.getBottom()).setDuration(200);
        }
    }

    /**
     * No base layout holds a swipe-to-refresh view, so there is no progress offset to move.
     */
    protected void setProgressBarTopWhenActionBarShown(int progressBarTopWhenActionBarShown) {
    }
}
