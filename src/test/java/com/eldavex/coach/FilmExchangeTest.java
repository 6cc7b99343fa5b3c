/*
 * Robolectric tests for the film exchange screens. Each test signs in, opens the exchange list
 * from the drawer, and drives the game list, copy and remove actions, playback and error messages,
 * checking both the views and the in-process server's collections. Some tests change server
 * collections before opening the screens so the app loads a suspension or a film of its own team,
 * and others change them afterwards so only the later action meets the change. The phone tests
 * pause the list by hand when a game opens on its own screen and resume it after that screen
 * finishes.
 */
package com.eldavex.coach;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import com.eldavex.coach.pages.FilmExchangeRawFilmActivity;
import com.eldavex.player.Player;
import com.eldavex.widgets.PinnedSectionListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilmExchangeTest extends SharingDriver {

    /**
     * Serves as a suspension record and, with teamId replaced, as an exchange film record carrying
     * the same association, conference, gender and sport.
     */
    static final String SUSPENSION = "{teamId: 1, sportsAssociation: NFHS, conference: Central, gender: M, sportId: 2}";

    @Test
    public void browsingAnExchangeListsItsGamesUnderPinnedDateHeaders() {
        Activity exchanges = exchanges();
        // The exchange's label holds the conference line and the gender and sport line, and the
        // lock stays hidden while there is no suspension.
        assertEquals("Central Conference Exchange\nM Football\n", text(exchanges.findViewById(R.id.film_exchange_target)));
        assertFalse(shown(exchanges.findViewById(R.id.lock)));
        exchanges.findViewById(R.id.film_exchange_target).performClick();
        PinnedSectionListView list = gameList(next(exchanges));
        // Two rows: a pinned date header at position 0 and the one game at position 1.
        assertEquals(2, list.getCount());
        assertTrue(((PinnedSectionListView.PinnedSectionListAdapter) list.getAdapter()).isItemViewTypePinned(list.getAdapter().getItemViewType(0)));
        assertEquals("AUG 27, 2016", text(row(list, 0), R.id.section_header));
        assertEquals("Shelbyville Sharks", text(row(list, 1), R.id.away_team));
    }

    @Test
    public void aSuspendedExchangeShowsItsLockAndDoesNotOpen() {
        // Added before sign-in, so the exchange list loads it and shows the lock.
        server.collection("filmExchangeSuspensions").add(json(SUSPENSION));
        Activity exchanges = exchanges();
        assertTrue(shown(exchanges.findViewById(R.id.lock)));
        exchanges.findViewById(R.id.film_exchange_target).performClick();
        assertTrue(dialogText().contains(exchanges.getString(R.string.film_exchange_locked)));
        // A locked exchange shows the dialog and starts no screen.
        assertNull(shadowOf(exchanges).getNextStartedActivity());
    }

    @Test
    public void copyingAnExchangeGameCopiesItToMyTeam() {
        Activity games = openExchange();
        PinnedSectionListView list = gameList(games);
        // Row 1 is the game; row 0 is its date header.
        row(list, 1).findViewById(R.id.action_layout).performClick();
        press(games.getString(R.string.copy));
        waitFor(() -> toast().equals(games.getString(R.string.copy_confirmation)));
        assertEquals(games.getString(R.string.copied), text(row(list, 1), R.id.action_text));
        // The copy is the server's newest game, pointing back at game 3 and uploaded by team 1.
        JsonObject copy = last(server.collection("games"));
        assertEquals(3, copy.get("copiedFromGameId").getAsInt());
        assertEquals(1, copy.get("uploaderTeamId").getAsInt());
    }

    @Test
    public void removingMyTeamsGameTakesItOutOfTheExchange() {
        // Adds an exchange film for game 1 added by the user's own team, which makes the list four
        // rows and gives that game a Remove action in place of Copy.
        server.collection("filmExchangeFilms").add(json(SUSPENSION.replace("teamId: 1", "id: 2, gameId: 1, videoId: 1, addedByTeamId: 1, addedByUserId: 1")));
        Activity games = openExchange();
        PinnedSectionListView list = gameList(games);
        assertEquals(4, list.getCount());
        assertEquals(games.getString(R.string.remove), text(row(list, 1), R.id.action_text));
        row(list, 1).findViewById(R.id.action_layout).performClick();
        press(games.getString(R.string.remove));
        waitFor(() -> toast().equals(games.getString(R.string.film_removed)));
        // Removing drops the game and its date header, leaving two rows, and leaves one film on
        // the server.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, server.collection("filmExchangeFilms").size());
    }

    @Test
    public void onAPhoneAnExchangeGamePlaysOnItsOwnScreen() {
        Activity games = openExchange();
        PinnedSectionListView list = gameList(games);
        // A phone opens the game on its own screen; the check on isFinishing makes sure it did not
        // close straight away.
        Activity film = onItsScreen(games, list);
        assertTrue(film instanceof FilmExchangeRawFilmActivity && !film.isFinishing());
        assertEquals("Shelbyville Sharks", text(film.getWindow().getDecorView(), R.id.away_team));
        assertEquals(film.getString(R.string.copy), text(film.getWindow().getDecorView(), R.id.action_text));

        film.findViewById(R.id.action_layout).performClick();
        press(games.getString(R.string.copy));
        waitFor(() -> toast().equals(games.getString(R.string.copy_confirmation)));
        film.finish();
        // Resuming the list by hand lets it refresh, so the copied label shows once the reply
        // arrives.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(games);
        waitFor(() -> games.getString(R.string.copied).equals(text(row(list, 1), R.id.action_text)));
    }

    @Test
    public void onAPhoneRemovingMyTeamsGameOnItsScreenTakesItAndItsDateOffTheList() {
        server.collection("filmExchangeFilms").add(json(SUSPENSION.replace("teamId: 1", "id: 2, gameId: 1, videoId: 1, addedByTeamId: 1, addedByUserId: 1")));
        Activity games = openExchange();
        PinnedSectionListView list = gameList(games);
        Activity film = onItsScreen(games, list);
        film.findViewById(R.id.action_layout).performClick();
        press(games.getString(R.string.remove));
        // Removing on the film screen closes it; the list resumed afterwards must drop the game
        // and its date header.
        waitFor(film::isFinishing);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(games);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Shelbyville Sharks", text(row(list, 1), R.id.away_team));
    }

    @Test
    public void onAPhoneAnExchangeGamePausedBeforeLeavingPlaysOnItsReturn() {
        Activity games = openExchange();
        Activity film = onItsScreen(games, gameList(games));
        waitFor(() -> shownView(film, R.id.pause) != null);
        shownView(film, R.id.pause).performClick();
        // The film screen goes through a full pause, stop, restart and resume while it is paused.
        lifecycle(film).pause().stop().restart().resume();
        Player player = ReflectionHelpers.getField(film, "mPlayer");
        // A positive duration means the player has loaded the media again after the return.
        waitFor(() -> player.getPlayerControl().getDuration() > 0);
        film.findViewById(R.id.tel_container).performClick();
        shownView(film, R.id.pause).performClick();
        assertTrue(player.isPlaying());
    }

    /** Opens the list's first game on its own screen, as a phone does, the list paused under it. */
    Activity onItsScreen(Activity games, PinnedSectionListView list) {
        // Taps row 1, since row 0 is the date header.
        row(list, 1).performClick();
        Activity film = next(games);
        // Pauses the list as it would be while the film screen covers it.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(games);
        return film;
    }

    /**
     * On a tablet in landscape the game plays in a VideoDialogFragment, with the copy action
     * inside the dialog.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletAnExchangeGamePlaysInADialog() {
        Activity games = openExchange();
        row(gameList(games), 1).performClick();
        DialogFragment video = fragment(games, "VideoDialogFragment");
        assertTrue(video.getDialog().isShowing());
        assertEquals(games.getString(R.string.copy), text(video.getDialog().getWindow().getDecorView(), R.id.action_text));
    }

    @Test
    public void aGameWhoseFilmIsStillProcessingSaysSoInsteadOfPlaying() {
        // With the third game's video status set to 2, tapping the game must show the processing
        // dialog and start no screen.
        server.collection("games").get(2).getAsJsonObject("video").addProperty("status", 2);
        Activity games = openExchange();
        row(gameList(games), 1).performClick();
        assertTrue(dialogText().contains(games.getString(R.string.in_processing_dialog_title)));
        assertNull(shadowOf(games).getNextStartedActivity());
    }

    @Test
    public void aCopyTheServerRefusesShowsItsReason() {
        Activity games = openExchange();
        PinnedSectionListView list = gameList(games);
        // Added after the list has loaded, so only the copy request meets the suspension. The
        // server refuses it, its reason reaches the dialog, the game count stays 3 and the row
        // keeps Copy.
        server.collection("filmExchangeSuspensions").add(json(SUSPENSION));
        row(list, 1).findViewById(R.id.action_layout).performClick();
        press(games.getString(R.string.copy));
        waitFor(() -> dialogText().contains(games.getString(R.string.copy_fail_title)));
        assertTrue(dialogText().contains("Your team is suspended from this film exchange."));
        assertEquals(3, server.collection("games").size());
        assertEquals(games.getString(R.string.copy), text(row(list, 1), R.id.action_text));
    }

    @Test
    public void removingAGameAlreadyGoneFromTheExchangeSaysItFailed() {
        // The exchange film is marked as added by the user's team so the row offers Remove.
        // Clearing the server's films after loading makes the removal fail while the list keeps
        // its two rows.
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
    public void anExchangeWhoseGamesCannotLoadSaysSoInsteadOfLoadingForever() {
        Activity exchanges = exchanges();
        // Stopping the server after the exchanges have loaded makes the games request fail; the
        // test waits for the loading view to disappear and for the error toast.
        server.stop();
        exchanges.findViewById(R.id.film_exchange_target).performClick();
        Activity games = next(exchanges);
        waitFor(() -> shownView(games, R.id.loading) == null);
        assertEquals(games.getString(R.string.load_film_exchange_games_error), toast());
    }

    Activity exchanges() {
        // Goes through the navigation drawer slot and waits until the exchange list shows its
        // first exchange.
        Activity exchanges = drawer(signIn(), R.string.navdrawer_item_film_exchange);
        waitFor(() -> exchanges.findViewById(R.id.film_exchange_target) != null);
        return exchanges;
    }

    /**
     * Taps the first exchange and returns the game list screen it starts.
     */
    Activity openExchange() {
        Activity exchanges = exchanges();
        exchanges.findViewById(R.id.film_exchange_target).performClick();
        return next(exchanges);
    }

    /** The list of the tab on screen (the pager keeps both tabs' lists), once it shows games. */
    PinnedSectionListView gameList(Activity games) {
        // Waits until the shown list has child views, meaning its games have loaded and been laid
        // out.
        waitFor(() -> shownView(games, R.id.sectionlist) != null && ((PinnedSectionListView) shownView(games, R.id.sectionlist)).getChildCount() > 0);
        return (PinnedSectionListView) shownView(games, R.id.sectionlist);
    }
}
