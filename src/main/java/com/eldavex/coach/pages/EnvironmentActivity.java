/*
 * Lets the user choose which API base URL the app talks to and flip the debug, upload and roster
 * flags in Config. Two lists are shown: a fixed pair of static environments, and a list fetched
 * from EnvironmentsAPI whose hosts are expanded into full URLs. Tapping a row in either list
 * stores its URL in currentURL and the "pref_environment_https_url" preference, then repaints the
 * visible rows of both lists so only rows matching that URL are highlighted. Pressing back saves
 * the login-as email and returns the current debug flag as the activity result.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldavex.Config;
import com.eldavex.coach.R;
import com.eldavex.network.apis.EnvironmentsAPI;
import com.eldavex.network.models.Environment;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIResourceUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class EnvironmentActivity extends AppCompatActivity {

    // Extras
    public static final String EXTRA_DEBUG_MODE = "debug_mode";

    @Bind(R.id.environments_static_environments)
    ListView mStaticEnvironmentsListView;

    @Bind(R.id.environments_dynamic_environments)
    ListView mDynamicEnvironmentsListView;

    @Bind(R.id.environments_debug_switch)
    Switch mDebugSwitch;

    @Bind(R.id.login_as)
    EditText mLoginAs;

    @Bind(R.id.environments_upload_switch)
    Switch mUploadSwitch;

    @Bind(R.id.environments_roster_switch)
    Switch mV3RosterSwitch;

    /**
     * Backing lists for the two adapters; resetAllRowsBackgrounds indexes them by row position.
     * mDynamicEnvironments stays null until a response with a body arrives.
     */
    private List<Environment> mStaticEnvironments;
    private List<Environment> mDynamicEnvironments;

    /**
     * The URL each row is compared with to decide its highlight. It is loaded from preferences in
     * onCreate and changed only by setNewURL.
     */
    private String currentURL;

    /**
     * Uses request code 0; the result is delivered when the user presses back.
     */
    public static void callMe(Activity activity){
        Intent i = new Intent(activity, EnvironmentActivity.class);
        activity.startActivityForResult(i, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_environments);
        // Must follow setContentView, because the bound views only exist once the layout is
        // inflated.
        ButterKnife.bind(this);

        currentURL = KOIPreference.getString("pref_environment_https_url");

        mStaticEnvironments = getStaticList();
        EnvironmentListViewAdapter adapter = new EnvironmentListViewAdapter(
                this, mStaticEnvironments);
        mStaticEnvironmentsListView.setAdapter(adapter);
        // Each switch is checked before its listener is attached, so the initial state does not
        // fire the listener; after that, toggling writes straight into the static Config field.
        mUploadSwitch.setChecked(Config.UPLOADABLE);
        mUploadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Config.UPLOADABLE = isChecked;
            }
        });
        mV3RosterSwitch.setChecked(Config.USEV3ROSTER);
        mV3RosterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Config.USEV3ROSTER = isChecked;
            }
        });
        // Dynamic Environments
        getDynamicList();

        mDebugSwitch.setChecked(Config.DEBUGGABLE);
        mDebugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Config.DEBUGGABLE = isChecked;
            }
        });

        String loginAs = KOIPreference.getString("pref_environment_login_as_email");
        // Leaves the field as the layout has it when nothing has been stored.
        if(!TextUtils.isEmpty(loginAs)) {
            mLoginAs.setText(loginAs);
        }

    }

    @Override
    public void onBackPressed() {
        // The text is trimmed, and an empty field leaves the previously stored email in place
        // rather than clearing it.
        String loginAs = mLoginAs.getText().toString().trim();

        // Make sure to save login as preference
        if(!TextUtils.isEmpty(loginAs)) {
            KOIPreference.put("pref_environment_login_as_email", loginAs);
        }

        // Pass along current status of debug mode
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEBUG_MODE, Config.DEBUGGABLE);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Built fresh on each call, pre-production first and production second; these URLs are what
     * rows compare with currentURL.
     */
    private List<Environment> getStaticList() {
        List<Environment> statics = new ArrayList<Environment>();
        statics.add(new Environment(KOIResourceUtils.getString(R.string.environments_pre_prod),
            "https://v2-pre-prod.coachapp.example/intelligence-api/"));
        statics.add(new Environment(KOIResourceUtils.getString(R.string.environments_production),
            "https://app.coachapp.example/intelligence-api/"));
        return statics;
    }

    /**
     * Requests environments matching "build-*". A null body returns without setting an adapter,
     * and a failure is only printed, so in both cases the dynamic list stays empty.
     */
    public void getDynamicList() {
        EnvironmentsAPI.get("build-*").enqueue(new retrofit2.Callback<List<Environment>>() {
            @Override
            public void onResponse(Call<List<Environment>>call,
                                   Response<List<Environment>> response) {

                // Parse result to Environments
                if(response.body() == null) {
                    return;
                }
                mDynamicEnvironments = response.body();
                for(Environment environment : mDynamicEnvironments) {
                    // Turn the returned host into a full API url
                    environment.url = "https://" + environment.url + "/intelligence-api/";
                }

                // Set the adapter
                EnvironmentListViewAdapter adapter = new EnvironmentListViewAdapter(
                        EnvironmentActivity.this, mDynamicEnvironments);
                mDynamicEnvironmentsListView.setAdapter(adapter);

                // Set colors
                resetAllRowsBackgrounds();

            }

            @Override
            public void onFailure(Call<List<Environment>>call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Does not repaint anything; callers follow it with resetAllRowsBackgrounds.
     */
    private void setNewURL(String url) {
        // Update the current url, local reference and pref
        this.currentURL = url;
        KOIPreference.put("pref_environment_https_url", url);
    }

    /**
     * Only the child views currently attached are repainted. Child i shows adapter position
     * getFirstVisiblePosition() + i, so with first visible position 3, child 0 is environment 3.
     * Rows scrolled out of view get their colour from getView when they are rebuilt.
     */
    private void resetAllRowsBackgrounds() {

        // Go through the static environments and set their backgrounds depending on if they
        // are the current url
        for(int i = 0; i < mStaticEnvironmentsListView.getChildCount(); i++) {
            View view = mStaticEnvironmentsListView.getChildAt(i);

            Environment rowEnvironment = mStaticEnvironments.get(mStaticEnvironmentsListView.getFirstVisiblePosition() + i);
            if(rowEnvironment.url.equals(currentURL)) {
                view.setBackgroundColor(KOIResourceUtils.getColor(R.color.eldavex_blood_orange));

            } else {
                view.setBackgroundColor(KOIResourceUtils.getColor(R.color.transparent));
            }
        }

        // Go through the dynamic environments and set their backgrounds depending on if they
        // are the current url
        for(int i = 0; i < mDynamicEnvironmentsListView.getChildCount(); i++) {
            View view = mDynamicEnvironmentsListView.getChildAt(i);

            Environment rowEnvironment = mDynamicEnvironments.get(mDynamicEnvironmentsListView.getFirstVisiblePosition() + i);
            if(rowEnvironment.url.equals(currentURL)) {
                view.setBackgroundColor(KOIResourceUtils.getColor(R.color.eldavex_blood_orange));

            } else {
                view.setBackgroundColor(KOIResourceUtils.getColor(R.color.transparent));
            }
        }

    }

    /**
     * Shared by both lists; every row compares its environment's URL with the activity's
     * currentURL.
     */
    private class EnvironmentListViewAdapter extends ArrayAdapter<Environment> {

        public EnvironmentListViewAdapter(Context context, List<Environment> objects) {
            super(context, R.layout.r_environment, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Grab the data for this item
            View row = convertView;
            final ViewHolder viewHolder;

            // Check if an existing view is being reused, otherwise inflate the view
            if (row == null) {

                // Build the view
                row = LayoutInflater.from(getContext()).inflate(R.layout.r_environment, parent,
                        false);

                // Build the view holder
                viewHolder = new ViewHolder();
                viewHolder.nameTV = (TextView) row.findViewById(R.id.environment_name_text_view);

                // Cache views for faster lookups
                row.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) row.getTag();
            }

            // Grab the item from the position in the list
            final Environment environment = getItem(position);

            // Set the text
            viewHolder.nameTV.setText(environment.name);

            // Set the colors
            if(environment.url.equals(currentURL)) {
                row.setBackgroundColor(KOIResourceUtils.getColor(R.color.eldavex_blood_orange));
            } else {
                row.setBackgroundColor(KOIResourceUtils.getColor(R.color.transparent));

            }

            // Handle onClick for the row, set the url, change the colors
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNewURL(environment.url);
                    resetAllRowsBackgrounds();
                }
            });
            return row;
        }

        /**
         * Repaints the visible rows whenever the adapter reports changed data.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            resetAllRowsBackgrounds();
        }

        /**
         * Caches the name TextView in the row's tag.
         */
        public class ViewHolder {
            TextView nameTV;
        }
    }

}
