/*
 * Tests for signing in and for the other actions on the login screen, run against the fake
 * `server` inherited from AppDriver. The tests read its `tokens`, `roles`, `emailRequests` and
 * `environments` collections, and its `failing` map makes a named request return an error status.
 * They cover a successful sign-in, a wrong password, empty fields, a user without a coaching role,
 * a refusal that arrives after the login screen is destroyed, and an ended tenure. They also cover
 * a password reset, the environment picker opened by tapping the version five times, and signing
 * out from Settings. `attempt` fills and submits the form, and `toast`, `dialogText` and
 * `position` read back what the UI shows.
 */
package com.eldavex.coach;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldavex.coach.pages.EnvironmentActivity;
import com.eldavex.coach.pages.FilmListActivity;
import com.eldavex.coach.pages.LoginActivity;
import com.eldavex.coach.pages.SettingsActivity;
import com.eldavex.network.models.League;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppDriver {

    @Test
    public void aCoachWithATeamLandsOnTheFilmListSignedIn() {
        assertTrue(signIn() instanceof FilmListActivity);
        assertEquals(COACH, User.getCurrentUser().email);
        assertEquals("Springfield Eagles", User.getCurrentUser().currentRole.team.name);
        // The first issued token must be stored in the `credentials` preference with a `Bearer `
        // prefix.
        String token = server.collection("tokens").get(0).get("access_token").getAsString();
        assertEquals("Bearer " + token, KOIPreference.getString("credentials"));
    }

    @Test
    public void aWrongPasswordShowsTheSignInFailureDialog() {
        Activity login = attempt(COACH, "wrong");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText().contains(login.getString(R.string.failed_to_sign_in)));
        // The server's own reason, not the generic hint.
        assertTrue(dialogText().contains("The credentials or refresh token are not valid."));
        assertFalse(KOIUtils.isUserLoggedIn());
        assertTrue(shown(login.findViewById(R.id.login_button)));
    }

    @Test
    public void anEmptyFieldShowsItsToastAndSendsNothing() {
        Activity login = launch();
        EditText password = (EditText) login.findViewById(R.id.password);
        password.setText(PASSWORD);
        // The login button stays disabled; the Enter key on the password field still tries.
        assertFalse(login.findViewById(R.id.login_button).isEnabled());
        password.onEditorAction(EditorInfo.IME_NULL);
        assertEquals(login.getString(R.string.enter_email), toast());
        // The user can still type the missing email.
        assertTrue(login.findViewById(R.id.username).isFocusable());
        ((EditText) login.findViewById(R.id.username)).setText(COACH);
        password.setText("");
        password.onEditorAction(EditorInfo.IME_NULL);
        assertEquals(login.getString(R.string.enter_password), toast());
        // No token was requested, so neither empty-field case reached the server.
        assertTrue(server.collection("tokens").isEmpty());
    }

    @Test
    public void aUserWithNoCoachingRoleGetsTheUnsupportedDialog() {
        Activity login = attempt("athlete@example.com", "athletepass");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText().contains(login.getString(R.string.unsupported_title)));
        assertFalse(KOIUtils.isUserLoggedIn());
        assertNull(User.getCurrentUser());
    }

    @Test
    public void aRefusalThatArrivesAfterTheLoginScreenIsGoneShowsNoDialog() throws InterruptedException {
        Activity login = attempt("athlete@example.com", "athletepass");
        // One task at a time, so the screen goes after the token's reply and before the team's.
        for (long end = System.currentTimeMillis() + 10000; !KOIUtils.isUserLoggedIn(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // With the login screen destroyed, the pending refusal signs the user out again but has no
        // screen to show a dialog on.
        lifecycle(login).pause().stop().destroy();
        waitFor(() -> !KOIUtils.isUserLoggedIn());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aCoachWhoseTenureEndedIsToldSo() {
        // Gives the coach's first role an end date in the past, so the sign-in must be rejected.
        server.collection("roles").get(0).addProperty("tenureEnd", "2016-01-01T00:00:00+0000");
        Activity login = attempt(COACH, PASSWORD);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText().contains(login.getString(R.string.tenure_passed_desc)));
        assertFalse(KOIUtils.isUserLoggedIn());
    }

    @Test
    public void resettingThePasswordAsksTheServerToMailTheUser() {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.username)).setText(COACH);
        login.findViewById(R.id.password_reset_button).performClick();
        String sent = login.getString(R.string.password_reset_successful);
        waitFor(() -> sent.equals(toast()));
        JsonObject request = server.collection("emailRequests").get(0);
        // The stored email request carries the user's id and a type, both expected to be 1.
        assertEquals(1, request.get("userId").getAsInt());
        assertEquals(1, request.get("type").getAsInt());
    }

    @Test
    public void aPasswordResetIsRefusedWithoutAKnownEmail() {
        Activity login = launch();
        EditText username = (EditText) login.findViewById(R.id.username);
        username.setText("");
        login.findViewById(R.id.password_reset_button).performClick();
        assertEquals(login.getString(R.string.enter_email), toast());
        username.setText("nobody@example.com");
        login.findViewById(R.id.password_reset_button).performClick();
        String failed = login.getString(R.string.password_reset_failed);
        waitFor(() -> failed.equals(toast()));
        // An unknown email fails on the server side, and no email request is recorded.
        assertTrue(server.collection("emailRequests").isEmpty());
    }

    @Test
    public void fiveTapsOnTheVersionPickTheServerEnvironment() {
        // Adds ten environments named `build-0` to `build-9`; they are among the twelve rows the
        // dynamic list is expected to show.
        for (int i = 0; i < 10; i++) {
            server.collection("environments").add(SharingDriver.json("{name: 'build-" + i + "', url: 'build-" + i + ".example'}"));
        }
        Activity login = launch();
        View version = login.findViewById(R.id.version);
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        // Four taps start nothing; the fifth opens the environment picker.
        assertNull(shadowOf(login).peekNextStartedActivity());
        version.performClick();
        Activity environments = next(login);
        assertTrue(environments instanceof EnvironmentActivity);
        ListView dynamic = (ListView) environments.findViewById(R.id.environments_dynamic_environments);
        waitFor(() -> dynamic.getAdapter() != null && dynamic.getChildCount() > 0);
        assertEquals(12, dynamic.getAdapter().getCount());
        // Scrolled, the second row on screen shows a later environment.
        dynamic.setSelection(8);
        waitFor(() -> dynamic.getFirstVisiblePosition() == 8);
        View row = dynamic.getChildAt(1);
        assertEquals("build-7", ((TextView) row.findViewById(R.id.environment_name_text_view)).getText().toString());
        row.performClick();
        assertEquals("https://build-7.example/intelligence-api/", KOIPreference.getString("pref_environment_https_url"));
        assertEquals(environments.getColor(R.color.eldavex_blood_orange), ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void theServerEnvironmentsStillOfferTheBuiltInOnesWhenTheListFails() {
        // With the environment list request returning 500, the dynamic list gets no adapter even
        // after a second. The static list still offers its two entries.
        server.failing.put("GET 0.1/world/environments", 500);
        Activity login = launch();
        for (int i = 0; i < 5; i++) {
            login.findViewById(R.id.version).performClick();
        }
        Activity environments = next(login);
        waitMillis(1000);
        assertNull(((ListView) environments.findViewById(R.id.environments_dynamic_environments)).getAdapter());
        assertEquals(2, ((ListView) environments.findViewById(R.id.environments_static_environments)).getAdapter().getCount());
    }

    @Test
    public void signingOutFromSettingsEndsTheSessionAndShowsTheLoginScreen() {
        Activity films = signIn();
        // Settings reads the sport from the leagues map the film list loads after sign-in.
        waitFor(() -> League.loadLeaguesMap() != null);
        // Same path to the drawer list as in LaunchTest: content root, then DrawerLayout, then its
        // child 1.
        ListView drawer = (ListView) ((DrawerLayout) ((ViewGroup) films.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        shadowOf(drawer).performItemClick(position(drawer, films.getString(R.string.navdrawer_item_settings)));
        Activity settings = next(films);
        assertTrue(settings instanceof SettingsActivity);
        Fragment fragment = settings.getFragmentManager().findFragmentById(R.id.container);
        ListView prefs = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Finds the preference whose key is `pref_key_sign_out` by scanning every row of the
        // settings list, and clicks it.
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            if ("pref_key_sign_out".equals(((Preference) prefs.getAdapter().getItem(i)).getKey())) {
                shadowOf(prefs).performItemClick(i);
            }
        }
        assertFalse(KOIUtils.isUserLoggedIn());
        assertNull(User.getCurrentUser());
        assertTrue(settings.isFinishing());
        assertTrue(next(settings) instanceof LoginActivity);
    }

    /**
     * Launches the login screen, fills both fields and taps the login button. It returns at once,
     * without waiting for the server's reply.
     */
    private Activity attempt(String email, String password) {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** The text of the latest toast, which KOIToastUtils shows in its own view. */
    private static String toast() {
        // Running the main looper first lets any pending toast be posted before the latest one is
        // read. The method returns null when no toast was shown.
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /**
     * Returns the first row whose item, converted with `String.valueOf`, equals the text exactly.
     * If no row matches, it fails the test with an AssertionError.
     */
    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Asserts the latest dialog is showing, then joins the text of every TextView in its window,
     * one per line, in tree order.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Walks the view tree depth first. Buttons count as TextViews, so their labels are included
     * too; views that are neither TextView nor ViewGroup add nothing.
     */
    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
