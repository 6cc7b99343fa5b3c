/*
 * Shows the film list screen, but only after a site config fetch decides whether the app may be
 * used. onCreate registers a bus handler and requests the config. On success it either shows a
 * forced-update dialog that can't be dismissed and posts a failed DataLoadedEvent, or sets Config
 * flags, calls onUpdateChecked and builds the toolbar spinner. A failed fetch is retried once
 * silently, then a retry/support dialog appears. Choosing a spinner entry rebuilds gameTypeFilter
 * and reloads the list fragment with it, and a FilmListUpdateEvent on the bus reloads the list
 * too.
 */
package com.eldavex.coach.pages;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldavex.Config;
import com.eldavex.coach.KOIApplication;
import com.eldavex.coach.R;
import com.eldavex.network.apis.SiteConfigAPI;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.V3GameRelation;
import com.eldavex.network.models.V3SiteConfig;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;
import com.eldavex.utils.events.DataLoadedEvent;
import com.eldavex.utils.events.FilmListUpdateEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class FilmListActivity extends AbsListActivity implements FilmListFragment.Callbacks {

    private static final String TAG = KOILogUtils.makeLogTag(FilmListActivity.class);

    private Spinner mSpinnerView;
    private FilmFilterSpinnerAdapter mTopLevelSpinnerAdapter;
    /**
     * Spinner position that was last handled, or -1 before any. This lets the listener skip a
     * repeated position and treat the first selection as the initial load, which sends no
     * analytics.
     */
    private int prevSelection;
    private OttoBusEventHandler ottoBusEventHandler;

    /**
     * Ordinal strings of KOIGameType values, built by updateGameTypeFilter and read by
     * initListFragment. It stays null until the first spinner selection.
     */
    private String[] gameTypeFilter;

    /**
     * Set true in onCreate and cleared by the first failure, so each activity instance gets one
     * silent retry. Success never resets it, so any later failure goes straight to the error
     * dialog.
     */
    private boolean isFirstSiteConfigFailure;

    public static void callMe(Context caller) {
        Intent i = new Intent(caller, FilmListActivity.class);
        caller.startActivity(i);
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
        return R.layout.a_film_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts empty and is filled only in trySetUpActionBarSpinner, after the site
        // config succeeds.
        mTopLevelSpinnerAdapter = new FilmFilterSpinnerAdapter(true);
        prevSelection = -1;
        ottoBusEventHandler = new OttoBusEventHandler();

        // A separate handler object is registered rather than the activity itself, and onDestroy
        // unregisters the same object.
        eventBus.register(ottoBusEventHandler);

        isFirstSiteConfigFailure = true;
        // The request is asynchronous, so the spinner and the list are not set up until its
        // callback runs.
        checkForUpdatesAndFeatureFlags();
    }

    /**
     * Fetches the site config, and the callback drives everything that follows. A usable response
     * needs a 2xx status, a body and a non-null mMinimumVersion. If the running version is below
     * that minimum, the app is blocked. Otherwise the feature flags are applied and the spinner is
     * built. Every other outcome, including onFailure, goes to onSiteConfigFailure.
     */
    private void checkForUpdatesAndFeatureFlags(){
        Map<String, String> options = new HashMap<>();
        options.put("filter[clientId]", "2");

        // Grab the site config file in order to check the minimum version and planned for force update version
        SiteConfigAPI.getSiteConfig(options, V3SiteConfig.class).enqueue(new Callback<V3SiteConfig>() {
            @Override
            public void onResponse(Call<V3SiteConfig> call, Response<V3SiteConfig> response) {
                // The body can be null even on a response, which is why the check below also tests
                // it.
                V3SiteConfig siteConfig = response.body();

                // if the call succeeded
                if (response.isSuccessful() && siteConfig != null && siteConfig.mMinimumVersion != null) {
                    // if the version is below the forced update version, attempt to force the user to update
                    if (KOIUtils.isCurrentVersionBelowMinimum(KOIApplication.versionName, siteConfig.mMinimumVersion)) {
                        // force an update by telling the user that this version of the app is out of date
                        try {
                        // With autoDismiss(false) and cancelable(false) the dialog stays up after
                        // a button press and can't be backed out of, so the user can only go to
                        // the store or, in debug builds, sign out.
                        new MaterialDialog.Builder(FilmListActivity.this).title(R.string.forced_update_dialog_title)
                                .content(R.string.forced_update_dialog_content)
                                .autoDismiss(false)
                                .cancelable(false)
                                .positiveText(R.string.update)
                                .neutralText(Config.DEBUGGABLE ? "Sign Out" : "")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        KOIUtils.openGooglePlay(FilmListActivity.this);
                                    }

                                    @Override
                                    public void onNeutral(MaterialDialog dialog) {
                                        // The neutral label is empty in release builds, and this
                                        // guard makes sure that button does nothing there.
                                        if (Config.DEBUGGABLE) {
                                            logout();
                                            LoginActivity.callMe(FilmListActivity.this);
                                            finish();
                                        }
                                    }
                                })
                                .show();
                        }
                        catch (Exception e){
                            // An exception while building or showing the dialog is only printed;
                            // the failed DataLoadedEvent below is posted in either case.
                            e.printStackTrace();
                        }

                        // Data was not loaded properly, since the user can't use the app now
                        // we post this error with the event bus
                        eventBus.post(new DataLoadedEvent(false));
                    } else {
                        // else see if there is a version where the user begins to get an update reminder
                        if (siteConfig.mPlannedForceUpgradeVersion != null && KOIUtils.isCurrentVersionBelowMinimum(KOIApplication.versionName, siteConfig.mPlannedForceUpgradeVersion)) {
                            // toggle the boolean to show the user an update reminder dialog
                            Config.SUGGEST_UPDATE = true;
                        }

                        // Checking for null before the unboxed test avoids a NullPointerException.
                        // This path can only switch UPLOADABLE on, never off.
                        if (siteConfig.mShowMobileUploader != null && siteConfig.mShowMobileUploader) {
                            Config.UPLOADABLE = true;
                        }

                        // The v3 roster stays on unless the site config turns its flag off.
                        if (!Config.DEBUGGABLE && siteConfig.mV3RostersFeatureFlag != null && !siteConfig.mV3RostersFeatureFlag) {
                            // USEV3ROSTER is turned off only in non-debug builds and only when the
                            // flag is explicitly false. A missing flag leaves the current value
                            // alone.
                            Config.USEV3ROSTER = false;
                        }

                        // This is the only place the code shown sets FORCED_UPDATE, and it only
                        // clears it.
                        Config.FORCED_UPDATE = false;

                        // onUpdateChecked runs before the spinner is built, so it runs before the
                        // first list load that the spinner triggers.
                        onUpdateChecked();

                        // if there is not a forced update required
                        trySetUpActionBarSpinner();
                    }
                } else {
                    // A non-2xx status, an empty body or a missing minimum version all count as
                    // failures here, just like a network error.
                    onSiteConfigFailure();
                }
            }

            @Override
            public void onFailure(Call<V3SiteConfig> call, Throwable t) {
                t.printStackTrace();
                // Transport and parsing errors share the same retry-then-dialog handling as bad
                // responses.
                onSiteConfigFailure();
            }
        });
    }

    /**
     * The first failure re-requests immediately without telling the user. After that, each failure
     * shows a blocking dialog. Retry re-requests and dismisses the dialog, so a further failure
     * opens a new one. Contact support opens an email chooser and leaves the dialog up.
     */
    private void onSiteConfigFailure() {
        if (isFirstSiteConfigFailure) {
            isFirstSiteConfigFailure = false;
            // retry now
            checkForUpdatesAndFeatureFlags();
        }
        else {
            try {
                new MaterialDialog.Builder(this)
                        .title(R.string.error_api_call_failed_title)
                        .content(R.string.error_api_call_failed_content)
                        .autoDismiss(false)
                        .cancelable(false)
                        .positiveText(R.string.retry_site_config)
                        .neutralText(R.string.contact_support)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                checkForUpdatesAndFeatureFlags();
                                dialog.dismiss();
                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {
                                super.onNeutral(dialog);

                                // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to
                                // email apps. The recipient, subject and body are passed as
                                // extras, and the body includes the device model and Android
                                // release.
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{FilmListActivity.this.getString(R.string.support_email)});
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, FilmListActivity.this.getString(R.string.fe_support_subject));
                                emailIntent.putExtra(Intent.EXTRA_TEXT, FilmListActivity.this.getString(R.string.support_message, Build.MODEL, Build.VERSION.RELEASE, "2.5.0"));

                                startActivity(Intent.createChooser(emailIntent, FilmListActivity.this.getString(R.string.support_client)));
                            }
                        })
                        .show();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onCreate, so a destroyed activity no longer
        // receives list refresh events.
        eventBus.unregister(ottoBusEventHandler);
    }

    @Override
    public void logScreen() {}

    @Override
    public void onFilmSelected(V3GameRelation game) {
        // Clears the cached game under "selected_game", the key FilmVideoFragment reads and
        // rewrites, so a stale game isn't reused.
        KOIPreference.put("selected_game", null);

        if (game.isBreakdown()) {
            FilmActivity.callMe(this, game.getId());
        } else {
            KOIUtils.NetworkStatus networkStatus = KOIUtils.getConnectivity();

            // "pref_key_wifi" defaults to true. For example, on mobile data with default settings
            // the user only sees a toast and no screen opens; turning the preference off allows
            // raw film on any connection.
            if (networkStatus != KOIUtils.NetworkStatus.WIFI && KOIPreference.get("pref_key_wifi", true)) {
                // using older mobile connection and wifi data sync option is enabled
                KOIToastUtils.toast(FilmListActivity.this, R.string.raw_film_wifi_warning);
            } else {

                RawFilmActivity.callMe(this, game.getId());
            }
        }
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_FILM;
    }

    /**
     * On account change, refresh the page by calling onGameFilterSelected and filtering by the
     * current spinner selection.
     * @param role the new account selected
     */
    @Override
    protected void onAccountChangeRequested(Role role) {
        super.onAccountChangeRequested(role);
        // Before the spinner exists the position is -1, getTag returns null, and
        // onGameFilterSelected does nothing.
        onGameFilterSelected(mTopLevelSpinnerAdapter.getTag(mSpinnerView != null ? mSpinnerView.getSelectedItemPosition() : -1));
    }

    @Override
    protected void refresh() {
        reloadListFragment();
    }

    @Override
    protected void initListFragment() {
        // The current filter goes into the inherited filter arguments under "game_type" before the
        // reload; the "ALL" option stores an empty array.
        mFilterArguments.putStringArray("game_type", gameTypeFilter);

        reloadListFragment();
    }

    /**
     * Refills the adapter with three options in a fixed order: position 0 is ALL, 1 is BREAKDOWN
     * and 2 is SCOUTING. It then inflates the spinner layout into the toolbar. The first selection
     * callback arrives while prevSelection is still -1, which loads the list without sending
     * analytics.
     */
    private void trySetUpActionBarSpinner() {
        Toolbar toolbar = getActionBarToolbar();

        KOILogUtils.LOGD(TAG, "Configuring Action Bar spinner.");
        mTopLevelSpinnerAdapter.clear();

        mTopLevelSpinnerAdapter.addItem(FilmOption.ALL, R.string.actionbar_spinner_all, R.drawable.ic_all, false, 0);
        mTopLevelSpinnerAdapter.addItem(FilmOption.BREAKDOWN, R.string.actionbar_spinner_breakdowns, R.drawable.ic_regular, false, 0);
        mTopLevelSpinnerAdapter.addItem(FilmOption.SCOUTING, R.string.actionbar_spinner_scouting, R.drawable.ic_scouting, false, 0);

        View abv = LayoutInflater.from(this).inflate(R.layout.actionbar_spinner, toolbar, false);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        toolbar.addView(abv, lp);

        mSpinnerView = ButterKnife.findById(abv, R.id.actionbar_spinner);
        mSpinnerView.setAdapter(mTopLevelSpinnerAdapter);

        mSpinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private boolean doAnalytics = true;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Re-selecting the current position would reload the list for nothing, so it is
                // ignored.
                if (prevSelection == position) {
                    return;
                }
                // Only the very first selection (prevSelection -1) skips analytics; every later
                // change is tracked.
                if (prevSelection < 0)
                    doAnalytics = false;
                else
                    doAnalytics = true;
                prevSelection = position;
                KOILogUtils.LOGD(TAG, mTopLevelSpinnerAdapter.getTitle(position) + " selected");

                FilmOption selected = mTopLevelSpinnerAdapter.getTag(position);
                // The filter must be updated first, because onGameFilterSelected calls
                // initListFragment, which reads gameTypeFilter.
                updateGameTypeFilter(selected);
                onGameFilterSelected(selected);

                if (doAnalytics) {
                    // Each option maps to a fixed analytics label; the three branches cover every
                    // FilmOption value.
                    String filterName = "";
                    if(selected.equals(FilmOption.ALL))
                        filterName = "All Film";
                    else if(selected.equals(FilmOption.SCOUTING))
                        filterName = "Scouting & Scrimmages";
                    else if(selected.equals(FilmOption.BREAKDOWN))
                        filterName = "Regular Games";

                    Map<String, Object> analyticsMap = new HashMap<>();
                    analyticsMap.put("Film Filter Names",filterName);
                    KOIAnalytics.getInstance().trackMap("Film Home Filtered", analyticsMap);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Colors the header bar once the spinner has been added to the toolbar.
        findViewById(R.id.headerbar).setBackgroundColor(KOIResourceUtils.getColor(R.color.theme_primary));
    }

    /**
     * A null option, from an out-of-range position, is ignored and nothing reloads.
     */
    private void onGameFilterSelected(FilmOption selected) {
        if (selected != null) {
            KOILogUtils.LOGD(TAG, "onGameFilterSelected: " + selected.name());
            initListFragment();
        }
    }

    /** The options of the FilmHome drop-down menu. By selecting an item, we can filter out the
     * games loaded from the server. The types are {@link V3GameRelation.KOIGameType} but we use
     * this enum to filter because each type of the drop-down menu item may have multiple filter
     * which can be used as an OR condition.
     */
    private enum FilmOption {
        ALL, BREAKDOWN, SCOUTING
    }

    /**
     * Feeds the toolbar spinner. The collapsed view shows the title in a bold font, while each
     * drop-down row shows the title with the item's icon on the left. Both kinds report view type
     * 0, so a recycled view may be of the wrong kind; the "DROPDOWN" and "NON_DROPDOWN" view tags
     * tell them apart and trigger a fresh inflate when they differ.
     */
    private class FilmFilterSpinnerAdapter extends BaseAdapter {

        private ArrayList<FilmFilterSpinnerItem> mItems = new ArrayList<>();
        private int mDotSize;
        private boolean mTopLevel;

        private FilmFilterSpinnerAdapter(boolean topLevel) {
            mTopLevel = topLevel;
        }

        public void clear() {
            mItems.clear();
        }

        public void addItem(FilmOption tag, int title, int iconRes, boolean indented, int color) {
            mItems.add(new FilmFilterSpinnerItem(tag, title, iconRes, indented, color));
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only if it was inflated by this method; otherwise the
            // drop-down layout is inflated and tagged.
            if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
                convertView = getLayoutInflater().inflate(R.layout.explore_spinner_item_dropdown,
                        parent, false);
                convertView.setTag("DROPDOWN");
            }

            View dividerView = ButterKnife.findById(convertView, R.id.divider_view);
            TextView normalTextView = ButterKnife.findById(convertView, R.id.normal_text);
            normalTextView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.GONE);

            setUpNormalDropdownView(position, normalTextView);

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Changing the view that shows as selected
            if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
                // The top-level adapter, which is the only one built here, uses the action bar
                // layout for the selected item.
                int layoutId = mTopLevel ? R.layout.explore_spinner_item_actionbar
                        : R.layout.explore_spinner_item;
                convertView = getLayoutInflater().inflate(layoutId, parent, false);
                convertView.setTag("NON_DROPDOWN");
            }

            Typeface typeface = TypefaceUtils.load(getAssets(), "KODIN-Bold.otf");
            TextView tv = ButterKnife.findById(convertView, android.R.id.text1);
            tv.setText(getTitle(position));
            tv.setTypeface(typeface);

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Each getter below checks bounds and returns a default for an invalid position: -1 for
         * the title, 0 for the icon and color, null for the tag.
         */
        private int getTitle(int position) {
            return position >= 0 && position < mItems.size() ? mItems.get(position).title : -1;
        }

        private int getIcon(int position) {
            return position >= 0 && position < mItems.size() ? mItems.get(position).iconRes : 0;
        }

        private int getColor(int position) {
            return position >= 0 && position < mItems.size() ? mItems.get(position).color : 0;
        }

        private FilmOption getTag(int position) {
            return position >= 0 && position < mItems.size() ? mItems.get(position).tag : null;
        }

        private void setUpNormalDropdownView(int position, TextView textView) {
            textView.setText(getTitle(position));
            textView.setCompoundDrawablesWithIntrinsicBounds(KOIResourceUtils.getDrawable(getIcon(position)), null,
                    null, null);
        }
    }

    /**
     * Holds one spinner entry as the adapter stores it.
     */
    private static class FilmFilterSpinnerItem {

        FilmOption tag;
        int title;
        int iconRes;
        boolean indented;
        int color;

        FilmFilterSpinnerItem(FilmOption tag, int title, int iconRes, boolean indented, int color) {
            this.tag = tag;
            this.title = title;
            this.iconRes = iconRes;
            this.indented = indented;
            this.color = color;
        }
    }

    /**
     * Turns a filter option into the list of game-type ordinals sent as "game_type". ALL gives an
     * empty array, meaning no type filter. BREAKDOWN gives three entries (conference,
     * non-conference, playoff) and SCOUTING gives two (scouting, scrimmage). The values come from
     * ordinal(), so they follow the declaration order of KOIGameType.
     */
    private void updateGameTypeFilter(FilmOption selected) {
        switch (selected){
            case ALL:
                gameTypeFilter = new String[0];
                break;
            case BREAKDOWN:
                gameTypeFilter = new String[3];
                gameTypeFilter[0] = String.valueOf(V3GameRelation.KOIGameType.KOIGameTypeConference.ordinal());
                gameTypeFilter[1] = String.valueOf(V3GameRelation.KOIGameType.KOIGameTypeNonConference.ordinal());
                gameTypeFilter[2] = String.valueOf(V3GameRelation.KOIGameType.KOIGameTypePlayoff.ordinal());
                break;
            case SCOUTING:
                gameTypeFilter = new String[2];
                gameTypeFilter[0] = String.valueOf(V3GameRelation.KOIGameType.KOIGameTypeScouting.ordinal());
                gameTypeFilter[1] = String.valueOf(V3GameRelation.KOIGameType.KOIGameTypeScrimmage.ordinal());
                break;
            default:
                break;
        }
    }

    /**
     * Called from the bus handler, which lets a FilmListUpdateEvent reload the list.
     */
    protected void onRefreshFilmList() {
        refresh();
    }

    @Override
    protected SearchActivity.SearchType getSearchType() {
        return SearchActivity.SearchType.FILM;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only to the list fragment.
        mAbsListFragment.onActivityResult(requestCode, resultCode, data);
    }

    private class OttoBusEventHandler {

        @Subscribe
        public void onFilmListRefreshed(FilmListUpdateEvent event) {
            onRefreshFilmList();
        }

    }

}
