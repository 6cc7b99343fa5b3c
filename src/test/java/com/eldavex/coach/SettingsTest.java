package com.eldavex.coach;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eldavex.coach.pages.LoginActivity;
import com.eldavex.coach.pages.PrivacyPolicyActivity;
import com.eldavex.coach.pages.RawFilmActivity;
import com.eldavex.coach.pages.SettingsActivity;
import com.eldavex.coach.pages.WhatsNewActivity;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIPreference;
import com.eldavex.widgets.CollectionView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppDriver {

    @Test
    public void settingsOpenTheLinksThePolicyAndWhatsNew() {
        Activity settings = settings();
        assertEquals(Intent.ACTION_VIEW, tap(settings, "pref_key_terms").getAction());
        assertEquals("https://www.coachapp.example/terms", shadowOf(settings).getNextStartedActivity().getDataString());
        tap(settings, "pref_key_visit_web");
        assertEquals("https://www.coachapp.example/", shadowOf(settings).getNextStartedActivity().getDataString());
        tap(settings, "pref_key_visit_store");
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().contains("id=com.eldavex.coach"));
        tap(settings, "pref_key_privacy");
        assertTrue(next(settings) instanceof PrivacyPolicyActivity);
        tap(settings, "pref_key_version");
        assertTrue(next(settings) instanceof WhatsNewActivity);
    }

    @Test
    public void signingOutForgetsTheSessionAndShowsTheLogin() {
        Activity settings = settings();
        tap(settings, "pref_key_sign_out");
        assertTrue(next(settings) instanceof LoginActivity);
        assertTrue(settings.isFinishing());
        assertNull(KOIPreference.getString("access_token"));
        assertNull(User.getCurrentUser());
    }

    @Test
    public void rawFilmWaitsForWifiUntilTheSettingIsTurnedOff() {
        Activity films = signIn();
        openFilm(films, "28");
        assertTrue(AnalyticsTest.text(ShadowToast.getLatestToast().getView(), "Raw film plays on Wi-Fi only. You can change this in Settings."));
        assertNull(shadowOf(films).peekNextStartedActivity());

        Activity settings = settings(films);
        tap(settings, "pref_key_wifi");
        assertFalse(KOIPreference.get("pref_key_wifi", true));
        settings.finish();

        Activity relaunched = launch();
        openFilm(relaunched, "28");
        assertEquals(RawFilmActivity.class.getName(), shadowOf(relaunched).getNextStartedActivity().getComponent().getClassName());
    }

    /** Scrolls the film list to the game that shows the score and taps it. */
    void openFilm(Activity films, String score) {
        View content = films.findViewById(android.R.id.content);
        waitFor(() -> content.findViewById(R.id.film_target) != null);
        ListView list = AnalyticsTest.find(content, CollectionView.class, null);
        for (int i = 0; !AnalyticsTest.text(list, score); i++) {
            assertTrue("no film shows " + score, i < list.getCount());
            list.setSelection(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        View row = AnalyticsTest.find(list, TextView.class, score);
        while (row.findViewById(R.id.film_target) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.film_target).performClick();
    }

    static void dump(View v, String ind) {
        System.out.println("DBG " + ind + v.getClass().getSimpleName() + " " + v.getVisibility() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    /** Signs in and opens Settings from the navigation drawer. */
    Activity settings() {
        return settings(signIn());
    }

    Activity settings(Activity films) {
        ListView drawer = drawerList(films.getWindow().getDecorView());
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if ("Settings".equals(drawer.getAdapter().getItem(i))) {
                shadowOf(drawer).performItemClick(i);
            }
        }
        Activity settings = next(films);
        assertTrue(settings instanceof SettingsActivity);
        return settings;
    }

    static ListView drawerList(View root) {
        if (root instanceof ListView && ((ListView) root).getAdapter() != null
                && ((ListView) root).getAdapter().getItem(0) instanceof String) {
            return (ListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView hit = drawerList(((ViewGroup) root).getChildAt(i));
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Taps the settings row of the preference with the key; returns the screen it started, if any. */
    Intent tap(Activity settings, String key) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                shadowOf(list).performItemClick(i);
                return shadowOf(settings).peekNextStartedActivity();
            }
        }
        throw new AssertionError("no preference " + key);
    }
}
