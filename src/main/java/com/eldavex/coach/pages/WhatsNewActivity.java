/*
 * Shows a list of app versions, each row pairing an entry from one string array with the
 * description at the same index in a second array. onCreate loads both arrays, gives only the
 * versions to the adapter, and records a version name preference. The toolbar menu offers an
 * acknowledgements item that opens the attribution URL in a viewing app. The list rows are
 * display-only.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldavex.coach.R;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;

public class WhatsNewActivity extends AbsBaseActivity {
    private static final String TAG = KOILogUtils.makeLogTag(WhatsNewActivity.class);

    /**
     * Parallel arrays indexed by list position; the adapter's item count follows mVersions alone.
     */
    String mVersions[];
    String mDescriptions[];

    @Bind(R.id.whats_new_list_view)
    ListView mListView;


    public static void callMe(Context context) {

        Intent whatsNewIntent = new Intent(context, WhatsNewActivity.class);
        context.startActivity(whatsNewIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu to display the options
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.whats_new_menu, menu);

        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int id = item.getItemId();
        switch (id) {
            case R.id.menu_acknowledgements:
                Intent i = new Intent(Intent.ACTION_VIEW);  // "android.intent.action.VIEW"
                // The URL goes to whichever app can view it; with no such app, startActivity
                // throws.
                i.setData(Uri.parse(getString(R.string.attribution_url)));
                startActivity(i);
                result = true;
                break;
            default:
                // Unhandled items fall back to the base activity's handling.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_whats_new);
        ButterKnife.bind(this);

        Toolbar Tb = getActionBarToolbar();
        Tb.setTitle(R.string.title_whats_new);

        Tb.setNavigationIcon(R.drawable.ic_up);
        Tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Load version numbers and content abouts changes to this app's versions
        mVersions = KOIResourceUtils.getStringArray(R.array.whats_new_coach_versions);
        // Must be loaded before the list draws, since getView reads mDescriptions directly rather
        // than through the adapter.
        mDescriptions = KOIResourceUtils.getStringArray(R.array.whats_new_coach_descriptions);
        WhatsNewListAdapter listAdapter = new WhatsNewListAdapter(this, R.layout.r_whats_new, mVersions);
        mListView.setAdapter(listAdapter);

        // Set version_name preference for persistent storage
        KOIPreference.put("pref_version_name", "2.5.0");
    }


    @Override
    protected void logScreen() {
    }

    // Used to populate the list with which content and version
    private class WhatsNewListAdapter extends ArrayAdapter<String> {
        public WhatsNewListAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder; // to reference the child views for later actions

            if (convertView == null) {
                LayoutInflater vi = getLayoutInflater();
                convertView = vi.inflate(R.layout.r_whats_new, parent, false);
                // cache view fields into the holder
                holder = new ViewHolder();
                holder.version = (TextView) convertView.findViewById(R.id.whats_new_version_text_view);
                holder.description = (TextView) convertView.findViewById(R.id.whats_new_description_text_view);
                // associate the holder with the view for later re-use
                convertView.setTag(holder);
            } else {
                // view already defined, retrieve view holder
                holder = (ViewHolder) convertView.getTag();
            }

            String version;

            // Example: with five versions and four descriptions, row 4 fails this check, shows a
            // toast and logs an error, and its texts stay as inflated or as a recycled row left
            // them.
            if (position < mDescriptions.length && position < mVersions.length) {
                // Display both version number and description
                version = KOIResourceUtils.getString(R.string.whats_new_version) + mVersions[position];
                holder.version.setText(version);
                holder.description.setText(mDescriptions[position]);
            } else {
                KOIToastUtils.toast(getBaseContext(), "Problem with \"What's New\" documentation.");

                KOILogUtils.LOGE(TAG, "Version and Description Arrays are of different length. " +
                                "Go to whats_new.xml and make sure they are both accounted for.");
            }

            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Together with isEnabled returning false, rows cannot be tapped or selected.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Cached on each row view through its tag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView version;
            TextView description;
        }
    }
}
