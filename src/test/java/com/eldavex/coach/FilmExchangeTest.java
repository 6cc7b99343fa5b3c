package com.eldavex.coach;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldavex.coach.pages.FilmExchangeRawFilmActivity;
import com.eldavex.coach.pages.FilmListActivity;
import com.eldavex.widgets.PinnedSectionListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class FilmExchangeTest extends AppDriver {

    @Before
    public void passTheSiteConfig() {
        SharingTest.passTheSiteConfig(this);
    }

    @Test
    public void browsingAnExchangeListsItsGamesUnderPinnedDateHeaders() {
        Activity exchanges = drawer(signIn(), R.string.navdrawer_item_film_exchange);
        waitFor(() -> exchanges.findViewById(R.id.film_exchange_target) != null);
        assertEquals("Central Conference Exchange", text(exchanges, R.id.conference_info));
        assertEquals("M Football", text(exchanges, R.id.sport_info));
        assertFalse(shown(exchanges.findViewById(R.id.lock)));

        exchanges.findViewById(R.id.film_exchange_target).performClick();
        Activity games = next(exchanges);
        PinnedSectionListView list = gameList(games);
        assertEquals(2, list.getCount());
        assertTrue(((PinnedSectionListView.PinnedSectionListAdapter) list.getAdapter()).isItemViewTypePinned(list.getAdapter().getItemViewType(0)));
        assertEquals("Shelbyville Sharks", ((TextView) list.getChildAt(1).findViewById(R.id.away_team)).getText().toString());
    }

    @Test
    public void aSuspendedExchangeShowsItsLockAndDoesNotOpen() {
        server.collection("filmExchangeSuspensions").add(json("{teamId: 1, sportsAssociation: NFHS, conference: Central, gender: M, sportId: 2}"));
        Activity exchanges = drawer(signIn(), R.string.navdrawer_item_film_exchange);
        waitFor(() -> exchanges.findViewById(R.id.film_exchange_target) != null);
        assertTrue(shown(exchanges.findViewById(R.id.lock)));

        exchanges.findViewById(R.id.film_exchange_target).performClick();
        assertTrue(dialogText().contains(exchanges.getString(R.string.film_exchange_locked)));
        assertNull(shadowOf(exchanges).getNextStartedActivity());
    }

    @Test
    public void copyingAnExchangeGameCopiesItToMyTeam() {
        Activity games = openExchange();
        PinnedSectionListView list = gameList(games);
        row(list, 1).findViewById(R.id.action_layout).performClick();
        press(games.getString(R.string.copy));
        waitFor(() -> toast().equals(games.getString(R.string.copy_confirmation)));
        assertEquals(games.getString(R.string.copied), ((TextView) row(list, 1).findViewById(R.id.action_text)).getText().toString());
        JsonObject copy = last(server.collection("games"));
        assertEquals(3, copy.get("copiedFromGameId").getAsInt());
        assertEquals(1, copy.get("uploaderTeamId").getAsInt());
    }

    @Test
    public void removingMyTeamsGameTakesItOutOfTheExchange() {
        server.collection("filmExchangeFilms").add(json("{id: 2, gameId: 1, videoId: 1, addedByTeamId: 1, addedByUserId: 1,"
                + " sportsAssociation: NFHS, conference: Central, gender: M, sportId: 2}"));
        Activity games = openExchange();
        PinnedSectionListView list = gameList(games);
        assertEquals(4, list.getCount());
        assertEquals(games.getString(R.string.remove), ((TextView) row(list, 1).findViewById(R.id.action_text)).getText().toString());
        row(list, 1).findViewById(R.id.action_layout).performClick();
        press(games.getString(R.string.remove));
        waitFor(() -> toast().equals(games.getString(R.string.film_removed)));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, server.collection("filmExchangeFilms").size());
    }

    @Test
    public void onAPhoneAnExchangeGamePlaysOnItsOwnScreen() {
        processed(this, 3);
        Activity games = openExchange();
        row(gameList(games), 1).performClick();
        Activity film = next(games);
        assertTrue(film instanceof FilmExchangeRawFilmActivity);
        assertFalse(film.isFinishing());
        assertEquals("Shelbyville Sharks", text(film, R.id.away_team));
        assertEquals(film.getString(R.string.copy), text(film, R.id.action_text));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletAnExchangeGamePlaysInADialog() {
        processed(this, 3);
        Activity games = openExchange();
        row(gameList(games), 1).performClick();
        waitFor(() -> true);
        DialogFragment video = (DialogFragment) ((FragmentActivity) games).getSupportFragmentManager().findFragmentByTag("VideoDialogFragment");
        assertTrue(video.getDialog().isShowing());
        assertEquals(games.getString(R.string.copy), ((TextView) video.getDialog().findViewById(R.id.action_text)).getText().toString());
    }

    @Test
    public void aGameWhoseFilmIsStillProcessingSaysSoInsteadOfPlaying() {
        Activity games = openExchange();
        row(gameList(games), 1).performClick();
        assertTrue(dialogText().contains(games.getString(R.string.in_processing_dialog_title)));
        assertNull(shadowOf(games).getNextStartedActivity());
    }

    @Test
    public void aCopyTheServerRefusesShowsItsReason() {
        Activity games = openExchange();
        PinnedSectionListView list = gameList(games);
        server.collection("filmExchangeSuspensions").add(json("{teamId: 1, sportsAssociation: NFHS, conference: Central, gender: M, sportId: 2}"));
        row(list, 1).findViewById(R.id.action_layout).performClick();
        press(games.getString(R.string.copy));
        waitFor(() -> dialogText().contains(games.getString(R.string.copy_fail_title)));
        assertTrue(dialogText().contains("Your team is suspended from this film exchange."));
        assertEquals(3, server.collection("games").size());
        assertEquals(games.getString(R.string.copy), ((TextView) row(list, 1).findViewById(R.id.action_text)).getText().toString());
    }

    @Test
    public void removingAGameAlreadyGoneFromTheExchangeSaysItFailed() {
        server.collection("filmExchangeFilms").get(0).addProperty("addedByTeamId", 1);
        Activity games = openExchange();
        PinnedSectionListView list = gameList(games);
        server.collection("filmExchangeFilms").clear();
        row(list, 1).findViewById(R.id.action_layout).performClick();
        press(games.getString(R.string.remove));
        waitFor(() -> toast().equals(games.getString(R.string.remove_film_error)));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void withoutExchangesTheFilmListOpensInstead() {
        server.collection("filmExchanges").get(0).add("teamIds", new JsonParser().parse("[2]"));
        Activity exchanges = drawer(signIn(), R.string.navdrawer_item_film_exchange);
        waitFor(() -> shadowOf(exchanges).peekNextStartedActivity() != null);
        assertEquals(FilmListActivity.class.getName(), shadowOf(exchanges).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens a screen from the navigation drawer of a top-level screen. */
    static Activity drawer(AppDriver driver, Activity from, int title) {
        DrawerLayout layout = (DrawerLayout) ((ViewGroup) from.findViewById(android.R.id.content)).getChildAt(0);
        ListView rows = (ListView) layout.getChildAt(1);
        for (int i = 0; i < rows.getCount(); i++) {
            if (from.getString(title).equals(rows.getItemAtPosition(i))) {
                shadowOf(rows).performItemClick(i);
                return driver.next(from);
            }
        }
        fail("no drawer row " + from.getString(title));
        return null;
    }

    Activity drawer(Activity from, int title) {
        return drawer(this, from, title);
    }

    Activity openExchange() {
        Activity exchanges = drawer(signIn(), R.string.navdrawer_item_film_exchange);
        waitFor(() -> exchanges.findViewById(R.id.film_exchange_target) != null);
        exchanges.findViewById(R.id.film_exchange_target).performClick();
        return next(exchanges);
    }

    /** Marks a game's video and its transcode as processed, so it can be watched. */
    static void processed(AppDriver driver, int gameId) {
        JsonObject video = driver.server.collection("games").get(gameId - 1).getAsJsonObject("video");
        video.addProperty("status", 4);
        video.getAsJsonArray("videoTranscodeProfiles").get(0).getAsJsonObject().addProperty("status", 4);
    }

    static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    static JsonObject last(List<JsonObject> records) {
        return records.get(records.size() - 1);
    }

    static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The text of every view in the latest dialog. */
    static String dialogText() {
        StringBuilder out = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The text of the latest toast, which the app draws in its own view. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        StringBuilder out = new StringBuilder();
        if (toast != null && toast.getView() != null) {
            collect(toast.getView(), out);
        }
        return toast == null ? "" : toast.getView() == null ? ShadowToast.getTextOfLatestToast() : out.toString().trim();
    }

    static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Taps the button of the latest dialog that reads the given text. */
    static void press(String button) {
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
        assertNotNull("no button " + button, found);
        found.performClick();
    }

    static View find(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list of the exchange's available games, once loaded. */
    PinnedSectionListView gameList(Activity games) {
        waitFor(() -> shownList(games.getWindow().getDecorView()) != null && shownList(games.getWindow().getDecorView()).getChildCount() > 0);
        return shownList(games.getWindow().getDecorView());
    }

    /** The pager keeps both tabs' lists; this is the one on screen. */
    static PinnedSectionListView shownList(View view) {
        if (view instanceof PinnedSectionListView && view.isShown()) {
            return (PinnedSectionListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PinnedSectionListView found = shownList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
