/*
 * Routes app launch: clears the banner flag and stores a default environment URL only if none is
 * saved. It then opens the film list for a logged-in user or the login screen otherwise, and
 * finishes itself so it leaves no back-stack entry.
 */
package com.eldavex.coach.pages;

import android.app.Activity;
import android.os.Bundle;

import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIUtils;

public class LaunchDeciderActivity extends Activity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    KOIPreference.put("BANNER_KEY", false);
    if (!KOIPreference.contains("pref_environment_https_url")) {
      KOIPreference.put("pref_environment_https_url", "https://app.example/intelligence-api/");
    }
    if (KOIUtils.isUserLoggedIn()) {
      KOIPreference.remove("leagues_hash_map_token");
      FilmListActivity.callMe(this);
    } else {
      LoginActivity.callMe(this);
    }
    finish();
  }
}
