/*
 * Robolectric tests that sign in, open Settings from the navigation drawer, and drive its rows and
 * the screens they start. They check started intents, stored preferences, toasts and the records
 * of the test server. The helpers build on each other. settings() opens Settings, plans() goes on
 * to Plans & Packages and waits for it to load, and checkout() picks a breakdown package there and
 * opens the checkout, whose form fill() and choose() complete. Preference rows are found by key
 * through row(), which tap() and pref() both use. Server data is changed before the screen that
 * reads it loads, unless a test means to change it under an already loaded screen.
 */
package com.eldavex.coach;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldavex.coach.pages.LoginActivity;
import com.eldavex.coach.pages.OrderBreakdownsActivity;
import com.eldavex.coach.pages.PrivacyPolicyActivity;
import com.eldavex.coach.pages.RawFilmActivity;
import com.eldavex.coach.pages.SettingsActivity;
import com.eldavex.coach.pages.WhatsNewActivity;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIPreference;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppDriver {

    @Test
    public void settingsOpenTheLinksAndThePrivacyPolicy() {
        Activity settings = settings();
        // The toolbar title is a CharSequence, so String.valueOf makes it comparable with a
        // String.
        assertEquals("Settings", String.valueOf(((Toolbar) settings.findViewById(R.id.toolbar_actionbar)).getTitle()));
        tap(settings, "pref_key_terms");
        // Links open as ACTION_VIEW intents, not screens of the app, so each tap is checked
        // through the next started intent; getNextStartedActivity also consumes it, so the
        // following tap is checked against its own intent.
        Intent terms = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://www.coachapp.example/terms", terms.getDataString());
        tap(settings, "pref_key_visit_web");
        assertEquals("https://www.coachapp.example/", shadowOf(settings).getNextStartedActivity().getDataString());
        tap(settings, "pref_key_visit_store");
        // Only the package id is checked in the store link, so the rest of its address may vary.
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().contains("id=com.eldavex.coach"));
        tap(settings, "pref_key_privacy");
        // Unlike the links, the privacy policy is an activity of the app, so next() yields the
        // started screen itself.
        Activity policy = next(settings);
        assertTrue(policy instanceof PrivacyPolicyActivity);
        assertTrue(AnalyticsTest.text(policy.findViewById(android.R.id.content), policy.getString(R.string.privacy_policy_text)));
    }

    @Test
    public void signingOutForgetsTheSessionAndShowsTheLogin() {
        Activity settings = settings();
        // The sign-out row's summary equals the COACH value of the base driver.
        assertEquals(COACH, pref(settings, "pref_key_sign_out").getSummary());
        tap(settings, "pref_key_sign_out");
        assertTrue(next(settings) instanceof LoginActivity);
        // Settings finishes as the login opens, so Back cannot return to it signed out.
        assertTrue(settings.isFinishing());
        assertNull(KOIPreference.getString("access_token"));
        assertNull(User.getCurrentUser());
    }

    @Test
    public void rawFilmWaitsForWifiUntilTheSettingIsTurnedOff() {
        // With the Wi-Fi setting at its default, tapping raw film shows the toast and starts
        // nothing.
        Activity films = signIn();
        openRawFilm(films);
        assertTrue(AnalyticsTest.text(ShadowToast.getLatestToast().getView(), "Raw film plays on Wi-Fi only. You can change this in Settings."));
        assertNull(shadowOf(films).peekNextStartedActivity());

        Activity settings = settings(films);
        // One tap toggles the preference; get() falls back to true when the key is unset, so false
        // here shows the tap stored the new value.
        tap(settings, "pref_key_wifi");
        assertFalse(KOIPreference.get("pref_key_wifi", true));
        settings.finish();

        // Settings is closed and the app launched again, so the second attempt checks that the
        // stored choice outlasts the screen that made it.
        Activity relaunched = launch();
        openRawFilm(relaunched);
        // With the setting off, the same tap now starts the raw film player.
        assertEquals(RawFilmActivity.class.getName(), shadowOf(relaunched).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whatsNewListsEachVersionAndIsThenNoLongerNew() {
        Activity settings = settings();
        // Until the release notes are opened, the version row uses the what's-new layout.
        assertEquals(R.layout.koi_custom_preference_whats_new_coach, pref(settings, "pref_key_version").getLayoutResource());
        tap(settings, "pref_key_version");
        Activity whatsNew = next(settings);
        assertTrue(whatsNew instanceof WhatsNewActivity);
        ListView versions = (ListView) whatsNew.findViewById(R.id.whats_new_list_view);
        // The list holds one row per version, three here.
        assertEquals(3, versions.getCount());
        assertTrue(AnalyticsTest.text(versions, "Version 2.5.0"));
        assertTrue(AnalyticsTest.text(versions, "Choose the US or international volleyball rotation system in Settings."));
        // The acknowledgements menu item opens a web link, checked by its data string.
        shadowOf(whatsNew).clickMenuItem(R.id.menu_acknowledgements);
        assertEquals("https://www.coachapp.example/attributions", shadowOf(whatsNew).getNextStartedActivity().getDataString());

        // After the notes were opened once, a fresh launch shows the plain koi_custom_preference
        // layout, so the version is no longer marked new.
        Activity again = settings(launch());
        assertEquals(R.layout.koi_custom_preference, pref(again, "pref_key_version").getLayoutResource());
    }

    @Test
    public void aRotationChangeTheServerRefusesKeepsTheShownSystem() {
        // The league's sportId is set to 4 before Settings opens, so the rotation screen loads
        // with it and starts with the international system selected.
        server.collection("leagues").get(0).addProperty("sportId", 4);
        Activity settings = settings();
        tap(settings, "pref_key_rotation");
        Activity rotation = next(settings);
        assertTrue(rotation.findViewById(R.id.vb_intl).isSelected());

        // Emptying teamPreferences makes the server fail the save of the new system, which gives
        // the generic error toast.
        server.collection("teamPreferences").clear();
        rotation.findViewById(R.id.vb_us).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(AnalyticsTest.text(ShadowToast.getLatestToast().getView(), "Something went wrong."));
        // After the failure the shown selection stays as it was: international selected, US not.
        assertTrue(rotation.findViewById(R.id.vb_intl).isSelected());
        assertFalse(rotation.findViewById(R.id.vb_us).isSelected());
    }

    @Test
    public void plansAndPackagesShowTheTeamsPlanAndWhatIsLeft() {
        Activity plans = plans();
        assertEquals("Season Plan", pref(plans, "pref_key_plan_name").getSummary());
        // Summaries give a count followed by how many remain, e.g. 10 with 9 left per week and 0
        // used with 5 left.
        assertEquals("10, 9 left", pref(plans, "pref_key_plans_breakdowns_per_week").getSummary());
        assertEquals("36-48 hrs", pref(plans, "pref_key_plans_turn_around_time").getSummary());
        assertEquals("0, 5 left", pref(plans, "pref_key_breakdowns_used").getSummary());
        assertTrue(shown(plans.findViewById(R.id.add_extra_breakdowns_button)));
    }

    @Test
    public void aTeamWithNoPlanOrPackageSeesTheEmptyState() {
        // The first team's plans and packages are both emptied, so the screen shows the empty
        // state and hides the extra-breakdowns section.
        server.collection("teams").get(0).add("teamPlans", new JsonArray());
        server.collection("teams").get(0).add("teamPackages", new JsonArray());
        // A unitQuantity of 1 on the first product makes its option label singular, "Breakdown",
        // as checked at the end.
        server.collection("products").get(0).addProperty("unitQuantity", 1);
        Activity plans = plans();
        assertTrue(shown(plans.findViewById(R.id.plans_empty_state_layout)));
        assertFalse(shown(plans.findViewById(R.id.add_extra_breakdowns_layout)));
        plans.findViewById(R.id.order_breakdowns_button).performClick();
        Activity order = next(plans);
        assertTrue(order instanceof OrderBreakdownsActivity);
        // Purchasable packages load after the order screen opens, so the test waits for their
        // layout.
        waitFor(() -> shown(order.findViewById(R.id.purchasable_breakdowns_layout)));
        assertEquals("Breakdown", ((TextView) order.findViewById(R.id.breakdowns_label_option_1)).getText().toString());
    }

    @Test
    public void plansTheServerCannotFindLeaveTheScreenLoading() {
        Activity settings = settings();
        // Teams are cleared only after sign-in has used them, so it is the plans screen's own
        // request that finds none.
        server.collection("teams").clear();
        tap(settings, "pref_key_plans_and_packages");
        Activity plans = next(settings);
        // The expected outcome is that nothing changes, so a fixed wait stands in for a condition:
        // the screen stays loading and never reaches the empty state.
        waitMillis(2000);
        assertTrue(shown(plans.findViewById(R.id.loading)));
        assertFalse(shown(plans.findViewById(R.id.plans_empty_state_layout)));
    }

    @Test
    public void orderingBreakdownsMakesTheOrderButThePaymentIsRefused() {
        Activity checkout = checkout();
        // checkout() already chose the second package, whose count is shown as 10.
        assertEquals("10", ((TextView) checkout.findViewById(R.id.breakdowns_option)).getText().toString());
        fill(checkout);
        checkout.findViewById(R.id.purchase_button).performClick();
        // The refusal arrives as a dialog; the condition waits until it is showing and carries the
        // failure text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AnalyticsTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "The transaction could not be completed."));
        assertTrue(shown(checkout.findViewById(R.id.purchase_button)));

        // The order is created before payment: one record, still pending, for 450, with no payment
        // nonce stored and product 2 on it.
        assertEquals(1, server.collection("orders").size());
        JsonObject made = server.collection("orders").get(0);
        assertEquals("pending", made.get("status").getAsString());
        assertEquals(450, made.get("amount").getAsInt());
        assertFalse(made.has("paymentMethodNonce"));
        assertEquals(2, server.collection("orderProducts").get(0).get("productId").getAsInt());
    }

    @Test
    public void purchaseWaitsForAFiveDigitZipALongEnoughCardAndItsCode() {
        Activity checkout = checkout();
        View purchase = checkout.findViewById(R.id.purchase_button);
        TextView zip = (TextView) checkout.findViewById(R.id.zip_code);
        TextView card = (TextView) checkout.findViewById(R.id.card_number);
        TextView code = (TextView) checkout.findViewById(R.id.card_ccv);
        // Expiry is set first, so only zip, card and code decide the button below.
        choose(checkout, R.id.exp_month, 0);
        choose(checkout, R.id.exp_year, 3);
        zip.setText("1234");
        card.setText("41111111111");
        code.setText("12");
        // A 4-digit zip, an 11-digit card and a 2-digit code keep purchase disabled.
        assertFalse(purchase.isEnabled());
        zip.setText("12345");
        card.setText("411111111111");
        // A 5-digit zip and a 12-digit card still wait for a 3-digit code.
        assertFalse(purchase.isEnabled());
        code.setText("123");
        // The 3-digit code completes the form, so 12 card digits are enough.
        assertTrue(purchase.isEnabled());
        zip.setText("123456");
        // A 6-digit zip disables purchase again, so the zip must have exactly five digits.
        assertFalse(purchase.isEnabled());
        // Text containing a letter is not accepted, and the card field ends up empty.
        card.setText("4111 1111 1111 x");
        assertEquals("", card.getText().toString());
    }

    @Test
    public void aCheckoutThatCannotReachTheServerShowsTheFailure() {
        Activity checkout = checkout();
        fill(checkout);
        // The server is stopped after the form is ready, so the purchase request cannot connect.
        server.stop();
        checkout.findViewById(R.id.purchase_button).performClick();
        // Loading shows at once, before the failure comes back.
        assertTrue(shown(checkout.findViewById(R.id.loading)));
        waitFor(() -> shown(checkout.findViewById(R.id.purchase_button)));
        assertTrue(AnalyticsTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "The transaction could not be completed."));
        // No order record is made when the server cannot be reached.
        assertTrue(server.collection("orders").isEmpty());
    }

    /** Orders the second of the breakdown packages listed and returns the checkout it opens. */
    Activity checkout() {
        // Starts from a team that has a plan, whose extra-breakdowns button opens the order
        // screen.
        Activity plans = plans();
        plans.findViewById(R.id.add_extra_breakdowns_button).performClick();
        Activity order = next(plans);
        waitFor(() -> shown(order.findViewById(R.id.purchasable_breakdowns_layout)));
        // Option 3 holds 20 breakdowns and option 2 costs $450, the amount the refused-payment
        // test finds on the order.
        assertEquals("20", ((TextView) order.findViewById(R.id.breakdowns_option_3)).getText().toString());
        assertEquals("$450", ((TextView) order.findViewById(R.id.price_option_2)).getText().toString());
        // Checkout stays disabled until a package is chosen.
        assertFalse(order.findViewById(R.id.checkout_button).isEnabled());
        order.findViewById(R.id.breakdown_option_2).performClick();
        order.findViewById(R.id.checkout_button).performClick();
        return next(order);
    }

    /** Enters a card: its zip code, number, code and expiry. */
    void fill(Activity checkout) {
        ((TextView) checkout.findViewById(R.id.zip_code)).setText("12345");
        ((TextView) checkout.findViewById(R.id.card_number)).setText("4111111111111111");
        ((TextView) checkout.findViewById(R.id.card_ccv)).setText("123");
        // The expiry pickers take the first month row and the fourth year row.
        choose(checkout, R.id.exp_month, 0);
        choose(checkout, R.id.exp_year, 3);
    }

    /** Taps a picker field of the checkout, the row at the index of its list and OK. */
    void choose(Activity checkout, int field, int row) {
        checkout.findViewById(field).performClick();
        // The picker opens as the latest dialog; its list row is clicked, then its OK button.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        shadowOf(AnalyticsTest.find(picker, ListView.class, null)).performItemClick(row);
        AnalyticsTest.tap(picker, "OK");
    }

    /** Opens Plans & Packages from Settings and waits for it to load. */
    Activity plans() {
        Activity settings = settings();
        tap(settings, "pref_key_plans_and_packages");
        Activity plans = next(settings);
        // The screen counts as loaded once its loading view is hidden.
        waitFor(() -> !shown(plans.findViewById(R.id.loading)));
        return plans;
    }

    /** Taps the sample's raw film, which has no breakdown. */
    void openRawFilm(Activity films) {
        // Films appear after sign-in, so the test waits for a film card before tapping the one
        // reading 28.
        waitFor(() -> films.findViewById(R.id.film_target) != null);
        AnalyticsTest.tapFilm(films, "28");
    }

    /** Signs in and opens Settings from the navigation drawer. */
    Activity settings() {
        return settings(signIn());
    }

    /**
     * Opens Settings through the drawer of a given film list, so a test can go on using that
     * screen afterwards; the type check fails early if another screen opened.
     */
    Activity settings(Activity films) {
        AnalyticsTest.tapSlot(films, "Settings");
        Activity settings = next(films);
        assertTrue(settings instanceof SettingsActivity);
        return settings;
    }

    /** Taps the settings row of the preference with the key. */
    static void tap(Activity settings, String key) {
        // The click goes to the position row() found, so it reaches the right preference wherever
        // it sits in the list.
        shadowOf((ListView) settings.findViewById(android.R.id.list)).performItemClick(row(settings, key));
    }

    static Preference pref(Activity screen, String key) {
        // Returns the Preference behind the row, so tests can read its summary and layout.
        return (Preference) ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getItem(row(screen, key));
    }

    /**
     * Searches the adapter in order for the first Preference with the key, skipping items that are
     * not preferences; a missing key fails the test with an AssertionError that names it.
     */
    static int row(Activity screen, String key) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return i;
            }
        }
        throw new AssertionError("no preference " + key);
    }
}
