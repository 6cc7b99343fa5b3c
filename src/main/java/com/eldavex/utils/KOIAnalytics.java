/*
 * Wraps one process-wide MixpanelAPI: init creates it from the application context and a project
 * token, getInstance hands out the wrapper, and the instance methods register super properties and
 * forward events. identify resets the super properties and attaches user, role, team and league
 * details to later events; updatePageViewSuperProperty replaces the Page View property.
 * getInstance returns null until init has run.
 */
package com.eldavex.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.eldavex.network.models.User;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides centralized analytics functionalities .
 *
 * KOIAnalytics must be initialized in the Application class.
 *
 * KOIAnalytics.init(this, "<MIXPANEL_PROJECT_TOKEN>");
 *
 * in your Application (or Activity) class.
 */
public class KOIAnalytics {

	/**
	 * Marked volatile so that the instance written by init is visible to threads that call
	 * getInstance later.
	 */
	private static volatile KOIAnalytics singleton = null;

	private final MixpanelAPI mixPanel;

    private KOIAnalytics(Application app, String projectToken) {
        mixPanel = MixpanelAPI.getInstance(app, projectToken);

    }

	public static void init(Context context, String projectToken) {

        // Once a first init has succeeded, later calls do nothing, even with a different token.
        if (singleton == null) {

            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            // Only the Application is passed on, not the caller's context, so an Activity given
            // here is not kept; the cast fails if the application context is not an Application.
            final Application app = (Application) context.getApplicationContext();
            if (app == null) {
                throw new IllegalArgumentException("Application context must not be null.");
            }

            synchronized (KOIAnalytics.class) {
                singleton = new KOIAnalytics(app, projectToken);
            }
        }
	}

	public static KOIAnalytics getInstance() {
		return (singleton);
	}

    /**
     * Clears earlier super properties, sets the Mixpanel distinct id to the user id as a string,
     * then registers the new set; user.currentRole must be non-null.
     */
    public void identify(User user, String sportName, String leagueName) {
        mixPanel.clearSuperProperties();
        mixPanel.identify(String.valueOf(user.id));
        JSONObject properties = new JSONObject();

        try {
            properties.put("First Name", user.firstName);
            properties.put("Last Name", user.lastName);
            properties.put("Email", user.email);
            properties.put("Role Name", user.currentRole.getRoleName());
            properties.put("User ID", user.id);

            if (!TextUtils.isEmpty(user.createdAt)) {
                properties.put("User Created", user.createdAt);
            }

            // The four team properties are added only when the role has a team, so sportName is
            // dropped when it has none.
            if (user.currentRole.team != null) {
                properties.put("Team ID", user.currentRole.team.id);
                properties.put("Role Team", user.currentRole.team.name);
                properties.put("League ID", user.currentRole.team.leagueId);
                properties.put("Sport Name", sportName);
            }

            // League Name depends only on leagueName being non-null, not on the team check above.
            if (leagueName != null) {
                properties.put("League Name", leagueName);
            }

            // registerSuperPropertiesOnce skips keys that are already registered, but they were
            // cleared at the start of this method, so every value here takes effect.
            mixPanel.registerSuperPropertiesOnce(properties);

        } catch (JSONException e) {
            e.printStackTrace();
            KOILogUtils.LOGE("KOIAnalytics", "Unable to add properties to JSONObject.");
        }

    }

    /**
     * Unlike identify, this overwrites any existing Page View value, so the latest page goes with
     * the events that follow.
     */
    public void updatePageViewSuperProperty(String pageView) {
        JSONObject properties = new JSONObject();

        try {
            properties.put("Page View", pageView);
        } catch (JSONException e) {
            e.printStackTrace();
            KOILogUtils.LOGE("KOIAnalytics", "Unable to add properties to JSONObject.");
        }

        // This runs even after a JSONException, registering whatever the object holds at that
        // point.
        mixPanel.registerSuperProperties(properties);
    }

    /**
     * Screen views are sent as ordinary events named after the screen, the same call that track
     * makes.
     */
    public void screen(String screenName) {
        mixPanel.track(screenName);
    }

    public void track(String eventName) {
        mixPanel.track(eventName);
    }

    /**
     * Takes the properties as a Map, where the overload below takes a JSONObject.
     */
    public void trackMap(String eventName, Map<String, Object> properties) {
        mixPanel.trackMap(eventName, properties);
    }

    public void track(String eventName, JSONObject properties) {
        mixPanel.track(eventName, properties);
    }

}
