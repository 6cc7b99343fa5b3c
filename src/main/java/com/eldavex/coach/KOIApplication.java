package com.eldavex.coach;

import android.app.Application;
import android.content.pm.PackageManager;

import com.eldavex.Config;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOIUtils;

import timber.log.Timber;

/**
 * Sets up the app-wide helpers before any screen starts, and keeps the installed version name.
 */
public class KOIApplication extends Application {

    private static final String MIXPANEL_PROJECT_TOKEN = "MIXPANEL_PROJECT_TOKEN";

    public static String versionName;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            KOIUtils.printStackTrace(e);
        }

        if (Config.DEBUGGABLE) {
            Timber.plant(new Timber.DebugTree());
        }

        KOIUtils.init(this);
        KOIAnalytics.init(this, MIXPANEL_PROJECT_TOKEN);
        KOIDebugUtils.install(this);
    }
}
