/*
 * Hosts the settings screen. The activity sets up a toolbar whose up arrow finishes it and adds a
 * preference fragment once. The fragment builds its entries from an XML resource, wires each
 * clickable entry to another screen, a browser page or sign-out, and removes the notification
 * group. Each time it resumes, it refreshes the version entry's layout and, for a volleyball user,
 * shows the team's rotation system and refreshes it from the server; for other sports it removes
 * the rotation group.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.eldavex.coach.R;
import com.eldavex.network.apis.TeamsAPI;
import com.eldavex.network.models.DataObject;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIGeneralConstants;
import com.eldavex.utils.KOIPreference;
import com.eldavex.widgets.KOICustomPreference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AbsBaseActivity {

    public static void callMe(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_settings);

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setTitle(R.string.title_settings);
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second copy.
        if (savedInstanceState == null) {
            // Display the fragment as the main content.
            getFragmentManager().beginTransaction().add(R.id.container, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment implements
            SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Set in setupSimplePreferencesScreen and reused by onResume to switch its layout.
         */
        private KOICustomPreference mVersionPreference;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Has to run first, because the notification category removed below only exists once
            // the XML has been loaded.
            setupSimplePreferencesScreen();

            PreferenceCategory notificationCategory = (PreferenceCategory) findPreference("pref_key_notification_settings");
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            // The notification group is removed for every user.
            preferenceScreen.removePreference(notificationCategory);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Checked again on each resume, so a change to the stored pref_version_name made
            // elsewhere shows when the screen returns. A missing value counts as different, since
            // TextUtils.equals(null, "2.5.0") is false.
            if (mVersionPreference != null) {
                if (!TextUtils.equals(KOIPreference.getString("pref_version_name"), "2.5.0")) {
                    mVersionPreference.setLayoutResource(R.layout.koi_custom_preference_whats_new_coach);
                } else {
                    mVersionPreference.setLayoutResource(R.layout.koi_custom_preference);
                }
            }
            // Sport id 4 is volleyball, which has rotation settings
            if (AbsBasePlayActivity.getCurrentUserSportId().intValue() == KOIGeneralConstants.VOLLEYBALL_SPORT_ID) {
                final Preference rotationPref = findPreference("pref_key_rotation");

                // The title is set at once from the team data already held, before the server
                // reply arrives.
                rotationPref.setTitle(KOIGeneralConstants.isVBRotationUS(User.getCurrentUser().currentRole.team.volleyball_rotation) ? getString(R.string.pref_rotation_us_system) : getString(R.string.pref_rotation_international_system));

                rotationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Opening the rotation screen pauses this one; onResume runs again on
                        // return and rebuilds the rotation title.
                        VBRotationSettingActivity.callMe(getActivity());
                        return true;
                    }
                });

                // The team's preferences hold its rotation and the id the rotation screen sends a
                // change to.
                TeamsAPI.getVBRotationSettings(String.valueOf(User.getCurrentUser().currentRole.teamId)).enqueue(new Callback<DataObject.DataObjectList>() {
                    @Override
                    public void onResponse(Call<DataObject.DataObjectList> call, Response<DataObject.DataObjectList> response) {
                        if (!response.isSuccessful()) {
                            return;
                        }
                        // Only the entry named VB_ROTATION_KEY is parsed, and after parsing the
                        // title is derived again from the current user's team rotation; other
                        // entries are ignored.
                        for (DataObject data : response.body().data) {
                            if (KOIGeneralConstants.VB_ROTATION_KEY.equals(data.attributes.get("name"))) {
                                VBRotationSettingActivity.parseVBSettings(data);
                                rotationPref.setTitle(KOIGeneralConstants.isVBRotationUS(User.getCurrentUser().currentRole.team.volleyball_rotation) ? R.string.pref_rotation_us_system : R.string.pref_rotation_international_system);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DataObject.DataObjectList> call, Throwable t) {
                        // On failure, the title set from the locally held team data stays.
                        t.printStackTrace();
                    }
                });
            } else {
                // For other sports the rotation group is removed; the null check covers a later
                // resume, when the group is already gone.
                PreferenceCategory rotationCategory = (PreferenceCategory) findPreference("pref_key_rotation_settings");

                if (rotationCategory != null) {
                    PreferenceScreen preferenceScreen = getPreferenceScreen();
                    preferenceScreen.removePreference(rotationCategory);
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        private void setupSimplePreferencesScreen() {
            // Add 'general' preferences, defined in the XML file
            addPreferencesFromResource(R.xml.preferences);

            // Each click listener returns true to mark the click as handled.
            Preference plans_and_packagesPref = findPreference("pref_key_plans_and_packages");
            plans_and_packagesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    PlansAndPackagesActivity.callMe(getActivity());

                    return true;
                }
            });

            Preference signOutPref = findPreference("pref_key_sign_out");
            // Shows the stored email under the sign-out entry.
            signOutPref.setSummary(KOIPreference.getString("user_email"));
            signOutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The host is cast to AbsBaseActivity; logout is called before the settings
                    // screen finishes.
                    AbsBaseActivity absBaseActivity = (AbsBaseActivity) getActivity();
                    absBaseActivity.logout();

                    absBaseActivity.finish();

                    return true;
                }
            });

            Preference termsPref = findPreference("pref_key_terms");
            termsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The terms, website and store entries open URLs from string resources in
                    // whichever app handles ACTION_VIEW, while privacy opens an in-app screen.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(getString(R.string.terms_url)));
                    startActivity(browserIntent);

                    return true;
                }
            });

            Preference privacyPref = findPreference("pref_key_privacy");
            privacyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent browserIntent = new Intent(getActivity(), PrivacyPolicyActivity.class);
                    startActivity(browserIntent);

                    return true;
                }
            });

            Preference eldavexPref = findPreference("pref_key_visit_web");
            eldavexPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(getString(R.string.eldavex_url)));
                    startActivity(browserIntent);

                    return true;
                }
            });

            Preference googlePlayPref = findPreference("pref_key_visit_store");
            googlePlayPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(getString(R.string.store_url)));
                    startActivity(browserIntent);

                    return true;
                }
            });

            mVersionPreference = (KOICustomPreference) findPreference("pref_key_version");
            // The summary is formatted from the fixed name "2.5.0" and the number 67.
            mVersionPreference.setSummary(getString(R.string.pref_version_description, "2.5.0", String.valueOf(67)));

            // Same test as in onResume: a missing or different stored name gets the what's-new
            // layout, and otherwise the layout from the XML is kept.
            if (!KOIPreference.contains("pref_version_name") || !KOIPreference.getString("pref_version_name").equals("2.5.0")) {
                mVersionPreference.setLayoutResource(R.layout.koi_custom_preference_whats_new_coach);
            }
            mVersionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Tapping the version entry opens the what's-new screen.
                    WhatsNewActivity.callMe(getActivity());

                    return true;
                }
            });
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        }
    }

    @Override
    public void logScreen() {

    }
}
