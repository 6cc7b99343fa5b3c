/*
 * Robolectric tests that drive the coach app's film screens end to end: adding plays to reels,
 * drawing and saving telestrations, raw film playback and its Wi-Fi rule, game notes, and
 * highlight requests to the clip service. Each test seeds or changes the server's collections,
 * then walks the UI from sign-in through card taps, dialogs and touch events. It pumps the main
 * looper with until and idle until the expected view, toast or dialog text appears, then checks
 * what the server stored. Failures are produced by removing server records, mapping a "METHOD
 * path" key in server.failing to status 500, or pointing the API host at a closed local port. The
 * helpers find views by walking the view tree by id, type or text, and most of them skip views
 * that are not on screen.
 */
package com.eldavex.coach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldavex.coach.pages.GameNotesActivity;
import com.eldavex.coach.pages.RawFilmActivity;
import com.eldavex.network.models.Game;
import com.eldavex.player.Player;
import com.eldavex.utils.KOIPreference;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gives every test here a screen 1000dp tall; the drawing tests replace this with a 600dp-wide
 * configuration. Screen size matters because shownView only returns views with a visible on-screen
 * rectangle.
 */
@Config(qualifiers = "h1000dp")
public class FilmPlaysTest extends AppDriver {

    /**
     * Dates that row() looks for in a card's text: this game opens with a play list, while RAW
     * opens a RawFilmActivity.
     */
    private static final String BREAKDOWN = "Sep 10, 2016";
    private static final String RAW = "Sep 03, 2016";

    @Test
    public void selectedPlaysGoIntoAnExistingReel() {
        // Gives the first reel an empty plays array, so after the add the array reads exactly
        // "[1]".
        server.collection("reels").get(0).add("plays", new JsonArray());
        Activity film = openPlays(BREAKDOWN);
        selectFirstPlay(film);
        // The reel picker lists the existing reel "Red zone"; its first row is that reel.
        until(() -> dialogText().contains("Red zone"));
        shadowOf(dialogList()).performItemClick(0);
        until(() -> texts(film).contains("Play added to the reel."));
        assertEquals("[1]", server.collection("reels").get(0).get("plays").toString());
    }

    @Test
    public void selectedPlaysGoIntoANewReel() {
        Activity film = openPlays(BREAKDOWN);
        selectFirstPlay(film);
        until(() -> dialogText().contains("Red zone"));
        press("Create New Reel");
        // The padded name must be stored trimmed, as the assertion on "Goal line" below checks.
        dialogInput().setText("  Goal line  ");
        press("Save");
        until(() -> texts(film).contains("Play added to the reel."));
        // The seeded reel stays at index 0, so the new reel is the second entry.
        JsonObject reel = server.collection("reels").get(1);
        assertEquals("Goal line", reel.get("name").getAsString());
        assertEquals("[1]", reel.get("plays").toString());
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h1000dp")
    public void aTelestrationDrawnOnAPlayIsSaved() {
        Activity film = openPlays(BREAKDOWN);
        telestrate(film);
        // The done control disappears once saving ends, so null here shows the drawing mode was
        // left.
        assertEquals(null, shownView(film, R.id.tel_done));
        // The saved drawing is the first entry of playTelestrations on the first game, tied to
        // play 1.
        JsonObject saved = server.collection("games").get(0).getAsJsonArray("playTelestrations").get(0).getAsJsonObject();
        assertEquals(1, saved.get("playId").getAsInt());
        assertEquals(10.0, saved.get("time").getAsDouble(), 0.001);
        assertEquals(2, saved.getAsJsonArray("glyphs").get(0).getAsJsonObject().getAsJsonArray("vertices").size());
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h1000dp")
    public void aTelestrationTheServerRefusesIsReportedUnsaved() {
        Activity film = openPlays(BREAKDOWN);
        // Without its game record the server cannot store the drawing, so the save must fail and
        // show the error toast.
        server.collection("games").remove(0);
        telestrate(film);
        assertEquals(film.getString(R.string.error_failed_to_save_telestration), toast());
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h1000dp")
    public void aFreeHandStrokeIsSavedFromWhereItBegan() {
        Activity film = openPlays(BREAKDOWN);
        telestrate(film, R.id.tel_freehand);
        JsonObject glyph = server.collection("games").get(0).getAsJsonArray("playTelestrations").get(0).getAsJsonObject()
                .getAsJsonArray("glyphs").get(0).getAsJsonObject();
        // The down point and the one move: a stroke of one segment, which loads again.
        assertEquals(2, glyph.getAsJsonArray("vertices").size());
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h1000dp")
    public void rawFilmPlaysAndKeepsItsTelestration() {
        // Raw film refuses to open unless the active network is Wi-Fi or the Wi-Fi preference is
        // off, as onMobileDataRawFilmWaitsForWifiUnlessTheSettingAllowsIt shows.
        wifi();
        Activity raw = openGame(RAW);
        assertTrue(raw instanceof RawFilmActivity);
        // The drawing control appears only after the raw video screen has loaded.
        until(() -> shownView(raw, R.id.telestration) != null);
        telestrate(raw);
        assertEquals(null, shownView(raw, R.id.tel_done));
        // Raw film drawings are stored on the second game under rawTelestrations, not
        // playTelestrations.
        JsonObject saved = server.collection("games").get(1).getAsJsonArray("rawTelestrations").get(0).getAsJsonObject();
        assertEquals(1, saved.getAsJsonArray("glyphs").size());
    }

    @Test
    public void aGamesNotesOpenOnTheirOwnScreen() {
        // Seeds the third game with one note, whose content the notes screen must show.
        server.collection("games").get(2).add("notes", json("{'1': [{id: 2, noteTypeId: 1, gameId: 3, content: 'Blitz on third down'}]}"));
        Activity exchanges = drawer(signIn(), R.string.navdrawer_item_film_exchange);
        until(() -> exchanges.findViewById(R.id.film_exchange_target) != null);
        exchanges.findViewById(R.id.film_exchange_target).performClick();
        Activity games = next(exchanges);
        until(() -> shownView(games, R.id.notes_layout) != null);
        shownView(games, R.id.notes_layout).performClick();
        Activity notes = next(games);
        assertTrue(notes instanceof GameNotesActivity);
        assertEquals("Blitz on third down", ((TextView) notes.findViewById(R.id.game_notes)).getText().toString());
    }

    @Test
    public void aCustomHighlightIsRequestedFromTheClipService() {
        // Without this sportId the highlight control stays hidden, as
        // highlightsAreOfferedOnlyInTheClipServicesSport checks.
        server.collection("leagues").get(0).addProperty("sportId", 1);
        Activity film = openPlays(BREAKDOWN);
        until(() -> shownView(film, R.id.wsc_highlight_button) != null);
        shownView(film, R.id.wsc_highlight_button).performClick();
        // The tap first records a clip request on the server, then starts a browser activity. The
        // request's id travels as the requestId query parameter.
        until(() -> shadowOf(film).peekNextStartedActivity() != null);
        Intent browser = shadowOf(film).getNextStartedActivity();
        JsonObject request = server.collection("clipRequests").get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
        assertEquals("1", request.get("gameId").getAsString());
        assertEquals("1", request.get("teamId").getAsString());
        assertEquals(request.get("id").getAsString(), browser.getData().getQueryParameter("requestId"));
    }

    @Test
    public void theSeasonHighlightCardOrdersTheNewestSeason() {
        server.collection("leagues").get(0).addProperty("sportId", 1);
        // Adds a second season whose dates come after the seeded one. The request must name it
        // (seasonId 2) as the newest.
        server.collection("leagues").get(0).getAsJsonArray("seasons").add(json("{id: 2, leagueId: 1, startDate: '2017-08-01T00:00:00', endDate: '2018-07-31T00:00:00'}"));
        Activity list = signIn();
        // Waiting for the breakdown row as well as the card means the film list has also loaded
        // before the tap.
        until(() -> shownView(list, R.id.linear_layout_in_highlights_card) != null && row(list, BREAKDOWN) != null);
        ((View) shownView(list, R.id.linear_layout_in_highlights_card).getParent()).performClick();
        until(() -> shadowOf(list).peekNextStartedActivity() != null);
        JsonObject request = server.collection("clipRequests").get(0);
        assertEquals("2", request.get("seasonId").getAsString());
        assertEquals("1", request.get("leagueId").getAsString());
        Uri page = shadowOf(list).getNextStartedActivity().getData();
        assertEquals("https", page.getScheme());
        assertEquals(request.get("id").getAsString(), page.getQueryParameter("requestId"));
    }

    @Test
    public void highlightsAreOfferedOnlyInTheClipServicesSport() {
        Activity film = openPlays(BREAKDOWN);
        // The seeded league lacks the sportId set in the highlight tests, so the control must not
        // be shown.
        assertFalse(shown(film.findViewById(R.id.wsc_highlight)));
    }

    @Test
    public void aBlankReelNameMakesNoReel() {
        Activity film = openPlays(BREAKDOWN);
        selectFirstPlay(film);
        until(() -> dialogText().contains("Red zone"));
        press("Create New Reel");
        // An empty name leaves Save disabled. A name of only spaces still adds no reel, so the
        // count stays at the one seeded reel.
        assertFalse(button("Save").isEnabled());
        dialogInput().setText("   ");
        press("Save");
        // Gives any wrongly sent request a second of looper time to land before the reel count is
        // checked.
        idle(1000);
        assertEquals(1, server.collection("reels").size());
    }

    @Test
    public void onMobileDataRawFilmWaitsForWifiUnlessTheSettingAllowsIt() {
        Activity list = signIn();
        until(() -> row(list, RAW) != null);
        row(list, RAW).findViewById(R.id.film_target).performClick();
        // No wifi() call here, so the tap only shows the warning toast and starts no activity.
        assertEquals(list.getString(R.string.raw_film_wifi_warning), toast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        KOIPreference.put("pref_key_wifi", false);
        row(list, RAW).findViewById(R.id.film_target).performClick();
        assertTrue(next(list) instanceof RawFilmActivity);
    }

    @Test
    public void addingToAReelWhenTheServerIsUnreachableSaysSo() {
        Activity film = openPlays(BREAKDOWN);
        // The host is broken only after the plays have loaded, so just the reel request fails.
        unreachable();
        selectFirstPlay(film);
        until(() -> film.getString(R.string.added_to_reel_fail).equals(toast()));
        // On this failure the reel picker never opens.
        assertFalse(dialogText().contains("Red zone"));
    }

    @Test
    public void addingToAReelThatTheServerRefusesSaysSo() {
        server.collection("reels").get(0).add("plays", new JsonArray());
        Activity film = openPlays(BREAKDOWN);
        // Fails only the reel list fetch; later steps fail creating a reel, then updating reel 1.
        server.failing.put("GET v1/reels", 500);
        selectFirstPlay(film);
        until(() -> film.getString(R.string.added_to_reel_fail).equals(toast()));

        server.failing.clear();
        server.failing.put("POST v1/reels", 500);
        // Clears the earlier failure toast, so it cannot satisfy the next wait.
        ShadowToast.reset();
        film.findViewById(R.id.perform).performClick();
        until(() -> dialogText().contains("Red zone"));
        press("Create New Reel");
        dialogInput().setText("Goal line");
        press("Save");
        until(() -> film.getString(R.string.added_to_reel_fail).equals(toast()));
        // A refused create leaves only the seeded reel.
        assertEquals(1, server.collection("reels").size());

        server.failing.clear();
        server.failing.put("PUT v1/reels/1", 500);
        film.findViewById(R.id.perform).performClick();
        until(() -> dialogText().contains("Red zone"));
        shadowOf(dialogList()).performItemClick(0);
        // This failure is read from the screen's shown texts rather than from the latest toast.
        until(() -> texts(film).contains(film.getString(R.string.added_to_reel_fail)));
        assertFalse(texts(film).contains("Play added to the reel."));
        assertEquals("[]", server.collection("reels").get(0).get("plays").toString());
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h1000dp")
    public void aRawFilmDrawingThatCannotBeSavedIsReportedAndTheScreenIsFreed() {
        wifi();
        Activity raw = openGame(RAW);
        until(() -> shownView(raw, R.id.telestration) != null);
        unreachable();
        // telestrate returns only once the latest dialog stops showing, so this also checks that
        // the save's dialog closes after the failure.
        telestrate(raw);
        assertEquals(raw.getString(R.string.error_failed_to_save_telestration), toast());
        assertEquals(0, server.collection("games").get(1).getAsJsonArray("rawTelestrations").size());
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h1000dp")
    public void aRawFilmDrawingTheServerRefusesIsReportedUnsaved() {
        wifi();
        Activity raw = openGame(RAW);
        until(() -> shownView(raw, R.id.telestration) != null);
        // Refuses only the update of game 2, which the raw film's save sends.
        server.failing.put("PUT v1/games/2", 500);
        telestrate(raw);
        assertEquals(raw.getString(R.string.error_failed_to_save_telestration), toast());
        // After the refused save, the selected_game preference holds nothing.
        assertEquals(null, KOIPreference.get("selected_game", Game.class));
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h1000dp")
    public void rawFilmPausedBeforeLeavingPlaysOnItsReturn() {
        wifi();
        Activity raw = openGame(RAW);
        // Playback is paused by a tap, then the screen goes through a full stop and restart.
        until(() -> shownView(raw, R.id.pause) != null);
        shownView(raw, R.id.pause).performClick();
        lifecycle(raw).pause().stop().restart().resume();
        // Reads the activity's private player through reflection, because the test needs its
        // playback state.
        Player player = ReflectionHelpers.getField(raw, "mPlayer");
        // A positive duration means the player is ready again after the restart; the short idle
        // then lets queued work finish.
        until(() -> player.getPlayerControl().getDuration() > 0);
        idle(100);
        raw.findViewById(R.id.tel_container).performClick();
        // A second tap on the same control must resume playback that was paused before leaving.
        shownView(raw, R.id.pause).performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void rawFilmLeftBeforeItsGameArrivesBuildsNoPlayer() {
        wifi();
        Activity list = signIn();
        until(() -> row(list, RAW) != null);
        row(list, RAW).findViewById(R.id.film_target).performClick();
        final Activity raw;
        // The server answers nothing while its data is held, so the game arrives after the screen
        // is gone.
        synchronized (ReflectionHelpers.getField(server, "store")) {
            raw = next(list);
            lifecycle(raw).pause().stop().destroy();
        }
        // The game still reaches the destroyed screen once the server is released. The assertion
        // then checks that no player was built for it.
        until(() -> ReflectionHelpers.getField(raw, "mGame") != null);
        assertEquals(null, (Player) ReflectionHelpers.getField(raw, "mPlayer"));
    }

    /** Signs in and opens the game played on the given date from the film list. */
    private Activity openGame(String date) {
        Activity list = signIn();
        // The film list loads after sign-in, so the card is waited for before it is tapped.
        until(() -> row(list, date) != null);
        row(list, date).findViewById(R.id.film_target).performClick();
        return next(list);
    }

    /** Opens a broken-down game and waits for its plays. */
    private Activity openPlays(String date) {
        Activity film = openGame(date);
        // At least one play row with a checkbox means the plays have been bound.
        until(() -> !views(film.findViewById(R.id.play_list), R.id.checkbox).isEmpty());
        return film;
    }

    /** Adds to a reel through the menu: picks the first play and performs. */
    private void selectFirstPlay(Activity film) {
        film.findViewById(R.id.fab_add_to_reel).performClick();
        // Runs half a second of queued main-looper work after the tap, before the first checkbox
        // is ticked.
        idle(500);
        ((CheckBox) views(film.findViewById(R.id.play_list), R.id.checkbox).get(0)).setChecked(true);
        film.findViewById(R.id.perform).performClick();
    }

    /** Opens the drawing tools on the video shown, draws a stroke and saves it. */
    private void telestrate(Activity screen) {
        // View.NO_ID means no tool button is tapped, so the default tool draws.
        telestrate(screen, View.NO_ID);
    }

    /** The same with the given drawing tool picked first; View.NO_ID keeps the default tool. */
    private void telestrate(Activity screen, int tool) {
        shownView(screen, R.id.telestration).performClick();
        idle(100);
        if (tool != View.NO_ID) {
            shownView(screen, tool).performClick();
        }
        View canvas = shownView(screen, R.id.tel_canvas);
        // All three events share the down time t and are spaced 50ms apart. The stroke goes from
        // (100,100) through (200,150) and is lifted at (300,200).
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 150, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 200, 0));
        idle(100);
        shownView(screen, R.id.tel_done).performClick();
        // Needs some dialog to have been shown. If none was, getLatestDialog is null, and until
        // reports the resulting exception as an AssertionError.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Points the app's API host at a port nothing listens on. */
    private void unreachable() {
        // Port 1 on the local host has no listener, so every later API request fails to connect.
        KOIPreference.put("pref_environment_https_url", "http://127.0.0.1:1/");
    }

    /**
     * Makes the active network a connected Wi-Fi network, so raw film opens without the
     * mobile-data warning.
     */
    private void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens a screen from the navigation drawer of a top-level screen. */
    private Activity drawer(Activity from, int title) {
        // Relies on the content view's first child being the DrawerLayout and its second child
        // being the drawer's ListView.
        DrawerLayout layout = (DrawerLayout) ((ViewGroup) from.findViewById(android.R.id.content)).getChildAt(0);
        ListView rows = (ListView) layout.getChildAt(1);
        for (int i = 0; i < rows.getCount(); i++) {
            // Drawer items are compared by equals with the title string. Every matching row is
            // clicked, and next then returns the activity that was started.
            if (from.getString(title).equals(rows.getItemAtPosition(i))) {
                shadowOf(rows).performItemClick(i);
            }
        }
        return next(from);
    }

    /**
     * Returns the first film_target view whose shown text contains the date, or null, which
     * callers wait on.
     */
    private View row(Activity list, String date) {
        for (View v : views(list.getWindow().getDecorView(), R.id.film_target)) {
            if (texts(v).contains(date)) {
                return v;
            }
        }
        return null;
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    private void until(Callable<Boolean> condition) {
        // A wall-clock limit of 10 seconds, whatever the looper's virtual clock reads.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                // AssertionError is an Error, not an Exception, so a timeout passes through the
                // catch below unwrapped.
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Each pass advances the looper's clock by 50ms, running what falls due, then
                // sleeps 5ms of real time so other threads can progress.
                idle(50);
                Thread.sleep(5);
            }
        } catch (Exception e) {
            // Exceptions from the condition, and an interrupted sleep, surface as assertion
            // failures.
            throw new AssertionError(e);
        }
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns "" when no toast was shown. For a toast with a custom view, it returns the text
        // of the first TextView in that view; otherwise it returns the toast's plain text.
        return toast == null ? "" : toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) find(toast.getView(), TextView.class)).getText().toString();
    }

    private void idle(long ms) {
        // Moves the main looper's virtual clock forward by ms, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View dialogView() {
        return ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private String dialogText() {
        // Gives "" once the latest dialog is dismissed, so waits on dialog text ignore closed
        // dialogs.
        return dialogView() == null || !ShadowDialog.getLatestDialog().isShowing() ? "" : texts(dialogView());
    }

    private ListView dialogList() {
        // The first ListView in pre-order; null when no dialog or list exists, so a caller then
        // fails on use.
        return (ListView) find(dialogView(), ListView.class);
    }

    private TextView dialogInput() {
        return (TextView) find(dialogView(), android.widget.EditText.class);
    }

    private void press(String label) {
        button(label).performClick();
    }

    private View button(String label) {
        // views matches by id, so only views whose id is View.NO_ID are searched here. Any shown
        // TextView with the exact label counts as the button.
        for (View v : views(dialogView(), View.NO_ID)) {
            if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.isShown()) {
                return v;
            }
        }
        // A missing label fails the test at once instead of returning null.
        throw new AssertionError("no button " + label);
    }

    /**
     * Pre-order, depth-first search that tests the root first. It returns the first match, or
     * null; a null root also gives null.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = find(((ViewGroup) root).getChildAt(i), type);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private View shownView(Activity a, int id) {
        for (View v : views(a.getWindow().getDecorView(), id)) {
            // A view counts only if it is shown and has a non-empty visible rectangle on screen.
            // The first such view in tree order wins.
            if (v.isShown() && v.getGlobalVisibleRect(new Rect())) {
                return v;
            }
        }
        return null;
    }

    /**
     * Collects the root and all its descendants that carry the id, in pre-order.
     */
    private static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    private static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static String texts(View root) {
        if (root instanceof TextView) {
            // A hidden TextView adds nothing. Each shown text ends with "|", so contains checks
            // cannot join the end of one text to the start of the next.
            return root.isShown() ? ((TextView) root).getText() + "|" : "";
        }
        StringBuilder b = new StringBuilder();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                b.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return b.toString();
    }

    private static JsonObject json(String text) {
        // Gson's JsonParser reads leniently, which is what lets the seeds use single quotes and
        // unquoted names.
        return new JsonParser().parse(text).getAsJsonObject();
    }
}
