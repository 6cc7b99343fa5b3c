/*
 * Robolectric tests that walk the analytics screens end to end. Each test signs in through
 * AppDriver, reaches a screen through the navigation drawer, menu items or list taps, and checks
 * tables, titles and messages against the in-process server's data. Some tests first edit that
 * data to remove fields, add odd values or make loads fail. Every screen change goes through next,
 * which starts the screen the previous one last started, so a tap must come before each next call.
 * The static helpers search view trees depth first, and waitFor keeps the main looper running
 * while the server's replies arrive.
 */
package com.eldavex.coach;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldavex.coach.pages.AnalyticsDeciderActivity;
import com.eldavex.coach.pages.AnalyticsSearchActivity;
import com.eldavex.coach.pages.FilmActivity;
import com.eldavex.coach.pages.PlayerAnalyticsActivity;
import com.eldavex.coach.pages.PlayerDetailActivity;
import com.eldavex.coach.pages.V3PlayerAnalyticsActivity;
import com.eldavex.coach.pages.V3PlayerDetailActivity;
import com.eldavex.coach.pages.TeamAnalyticsActivity;
import com.eldavex.widgets.CollectionView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fresh server is started from the data file before every test, so edits to server collections
 * made before signIn hold only for the test that makes them.
 */
public class AnalyticsTest extends AppDriver {

    @Test
    public void teamAnalyticsShowTheTeamsTablesAndFilterByGameType() {
        // signIn returns the first screen after login, and drawer taps its Analytics slot and then
        // starts whatever screen that tap launched.
        Activity decider = drawer(signIn(), "Analytics");
        assertTrue(decider instanceof AnalyticsDeciderActivity);
        // The player list fills from an asynchronous reply, so the test waits until it shows
        // before touching the decider.
        waitFor(() -> shown(decider.findViewById(R.id.analytics_player_listview)));

        // The click only queues an intent; next builds and sets up the activity it names.
        decider.findViewById(R.id.analytics_team_layout).performClick();
        Activity team = next(decider);
        assertTrue(team instanceof TeamAnalyticsActivity);
        waitFor(() -> shown(team.findViewById(R.id.analytics_layout)));
        // text needs a TextView whose whole text equals the value, so "38" must be one cell's full
        // text, not part of a longer one.
        assertTrue(text(team.findViewById(R.id.analytics_table), "38"));

        // The filter menu item opens a dialog, and getLatestDialog returns the most recently shown
        // one.
        shadowOf(team).clickMenuItem(R.id.menu_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.game_type_spinner)).setSelection(2);
        // Idling the main looper delivers the spinner's selection change before Done is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(filter.getWindow().getDecorView(), "Done");
        // The layout alone may still show the old table, so the new value is part of the wait
        // condition.
        waitFor(() -> shown(team.findViewById(R.id.analytics_layout)) && text(team.findViewById(R.id.analytics_table), "17"));
        // getSubtitle may return null; String.valueOf turns that into "null", so the assertion
        // fails instead of throwing.
        assertEquals("2016-17 | Non-Conference", String.valueOf(((Toolbar) team.findViewById(R.id.toolbar_actionbar)).getSubtitle()));
    }

    @Test
    public void aSeasonWhoseDatesDoNotParseIsLeftOut() {
        // Adds a second season to the first league whose startDate carries a time and whose
        // endDate does not; the team table must still show the same value as with the sample data
        // alone.
        server.collection("leagues").get(0).getAsJsonArray("seasons").add(SharingDriver.json("{id: 2, leagueId: 1, startDate: '2017-08-01T00:00:00', endDate: '2018-07-31'}"));
        Activity decider = drawer(signIn(), "Analytics");
        waitFor(() -> shown(decider.findViewById(R.id.analytics_player_listview)));

        decider.findViewById(R.id.analytics_team_layout).performClick();
        Activity team = next(decider);
        waitFor(() -> shown(team.findViewById(R.id.analytics_layout)));
        assertTrue(text(team.findViewById(R.id.analytics_table), "38"));
    }

    @Test
    public void playersWithoutALastNameOrWithAnUnknownPositionAreListedAndSearched() {
        // The third player loses its lastName and the first player gets position id 9 on top of
        // its own, yet the list must still count three rows.
        server.collection("players").get(2).remove("lastName");
        server.collection("players").get(0).getAsJsonArray("positionIds").add(9);
        Activity decider = drawer(signIn(), "Analytics");
        waitFor(() -> shown(decider.findViewById(R.id.analytics_player_listview)));
        ListView players = (ListView) decider.findViewById(R.id.analytics_player_listview);
        assertEquals(3, players.getAdapter().getCount());
        // row finds the adapter position through each item's public lastName field, and getView
        // renders that row on its own, without a recycled view.
        View passer = players.getAdapter().getView(row(players, "Athlete"), null, players);
        // The added id must not change the passer's shown position from "QB".
        assertEquals("QB", ((TextView) passer.findViewById(R.id.position)).getText().toString());

        shadowOf(decider).clickMenuItem(R.id.menu_search);
        Activity search = next(decider);
        // The search screen starts unfiltered with all three players.
        assertEquals(3, find(search.getWindow().getDecorView(), ListView.class, null).getAdapter().getCount());
        // The false argument sets the query without submitting it, so the results must narrow
        // while the text changes.
        find(search.getWindow().getDecorView(), SearchView.class, null).setQuery("ATH", false);
        assertEquals(1, find(search.getWindow().getDecorView(), ListView.class, null).getAdapter().getCount());
    }

    @Test
    public void playersAreListedAndSearchedWhenTheirPositionsFailToLoad() {
        // With no position sets on the server, positions cannot load, and each row shows the
        // no_positions string instead.
        server.collection("positionSets").clear();
        Activity decider = drawer(signIn(), "Analytics");
        waitFor(() -> shown(decider.findViewById(R.id.analytics_player_listview)));
        ListView players = (ListView) decider.findViewById(R.id.analytics_player_listview);
        assertEquals(3, players.getAdapter().getCount());
        View passer = players.getAdapter().getView(row(players, "Athlete"), null, players);
        assertEquals(decider.getString(R.string.no_positions), ((TextView) passer.findViewById(R.id.position)).getText().toString());

        shadowOf(decider).clickMenuItem(R.id.menu_search);
        // next already fails if nothing was started; this checks that the started screen is the
        // search screen.
        assertTrue(next(decider) instanceof AnalyticsSearchActivity);
    }

    @Test
    public void aPlayersAnalyticsOpenFromTheListAndItsSearch() {
        Activity decider = drawer(signIn(), "Analytics");
        waitFor(() -> shown(decider.findViewById(R.id.analytics_player_listview)));
        ListView players = (ListView) decider.findViewById(R.id.analytics_player_listview);
        assertEquals(3, players.getAdapter().getCount());
        // assertPasser expects Alex Athlete's analytics, so the first row in the list's order must
        // be that player.
        shadowOf(players).performItemClick(0);
        assertPasser(next(decider));

        shadowOf(decider).clickMenuItem(R.id.menu_search);
        Activity search = next(decider);
        assertTrue(search instanceof AnalyticsSearchActivity);
        find(search.getWindow().getDecorView(), SearchView.class, null).setQuery("ATH", false);
        ListView results = find(search.getWindow().getDecorView(), ListView.class, null);
        assertEquals(1, results.getAdapter().getCount());
        // The single result of the "ATH" query must open the same player's analytics.
        shadowOf(results).performItemClick(0);
        assertPasser(next(search));
    }

    /**
     * The sw600dp qualifier runs with tablet-width resources.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void aPlayersAnalyticsOpenFromThePlayersDetails() {
        // rosters(false) makes the Team slot open the older roster screens, so tapping a player
        // opens PlayerDetailActivity.
        rosters(false);
        Activity details = openPlayer(drawer(signIn(), "Team"), "Athlete");
        assertTrue(details instanceof PlayerDetailActivity);
        shadowOf(details).clickMenuItem(R.id.menu_player_analytics);
        assertPasser(next(details));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aPlayersAnalyticsOpenFromTheV3RostersDetails() {
        // With v3 rosters on, the same tap opens V3PlayerDetailActivity, whose analytics item
        // starts V3PlayerAnalyticsActivity.
        rosters(true);
        Activity details = openPlayer(drawer(signIn(), "Team"), "Athlete");
        assertTrue(details instanceof V3PlayerDetailActivity);
        shadowOf(details).clickMenuItem(R.id.menu_player_analytics);
        Activity screen = next(details);
        assertTrue(screen instanceof V3PlayerAnalyticsActivity);
        waitFor(() -> shown(screen.findViewById(R.id.analytics_layout)));
        assertTrue(text(screen.findViewById(R.id.analytics_table), "180"));
    }

    @Test
    public void aGamesStatsTabShowsItsTables() {
        // Opens the film list's game that shows "21" as its score.
        Activity film = openGame(signIn(), "21");
        // The Stats tab appears only once the game's stats have loaded, so its label in the
        // toolbar is the sign to go on.
        waitFor(() -> find(film.findViewById(R.id.toolbar_actionbar), TextView.class, "Stats") != null);
        TabLayout tabs = (TabLayout) film.findViewById(R.id.sliding_tabs);
        // The stats tab is taken to be the last tab.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        View stats = film.findViewById(R.id.stats_layout);
        assertTrue(shown(stats));
        assertTrue(text(stats.findViewById(R.id.table), "Alex Athlete"));
        assertTrue(text(stats.findViewById(R.id.table), "180"));
        assertEquals("Passing", ((TextView) stats.findViewById(R.id.table_title_textView)).getText().toString());
    }

    @Test
    public void analyticsWithoutDataOrWithAnErrorReplyShowTheMessage() {
        Activity decider = drawer(signIn(), "Analytics");
        waitFor(() -> shown(decider.findViewById(R.id.analytics_player_listview)));
        // The third player's analytics have no data on the server, so the screen must show the
        // connection message.
        shadowOf((ListView) decider.findViewById(R.id.analytics_player_listview)).performItemClick(2);
        assertMessage(next(decider), "Could not load analytics. Check your connection.");

        // With the first analytics record stripped of its tables, the team screen must show the
        // same message as a failed load.
        server.collection("analytics").get(0).remove("tables");
        decider.findViewById(R.id.analytics_team_layout).performClick();
        assertMessage(next(decider), "Could not load analytics. Check your connection.");
    }

    @Test
    public void aGameWhoseStatsFailOpensWithoutAStatsTab() {
        // Without tables in the stats reply, the game must still open with only its first two tabs
        // and no Stats label.
        server.collection("stats").get(0).remove("tables");
        Activity film = openGame(signIn(), "21");
        waitFor(() -> find(film.findViewById(R.id.toolbar_actionbar), TextView.class, "Video") != null);
        assertEquals(2, ((TabLayout) film.findViewById(R.id.sliding_tabs)).getTabCount());
        assertFalse(text(film.findViewById(R.id.toolbar_actionbar), "Stats"));
    }

    /**
     * Waits until the empty view shows, then requires its whole text to equal the message.
     */
    void assertMessage(Activity screen, String message) {
        waitFor(() -> shown(screen.findViewById(R.id.empty_text)));
        assertEquals(message, ((TextView) screen.findViewById(R.id.empty_text)).getText().toString());
    }

    /** Opens the film list's game that shows the score. */
    Activity openGame(Activity films, String score) {
        // The film list has film_target views only after the films have loaded.
        waitFor(() -> films.findViewById(R.id.film_target) != null);
        tapFilm(films, score);
        Activity film = next(films);
        assertTrue(film instanceof FilmActivity);
        return film;
    }

    /** Scrolls the filled film list to the game that shows the score and taps it. */
    static void tapFilm(Activity films, String score) {
        // With null text, find returns the first CollectionView in depth-first order.
        ListView list = find(films.findViewById(android.R.id.content), CollectionView.class, null);
        // A ListView builds views only for visible rows, so the loop scrolls one row at a time,
        // forcing measure and layout at the current size so that new children exist. For example,
        // a score on row 5 is found after i runs 0 to 5, and the assertion fails once i reaches
        // the row count.
        for (int i = 0; !text(list, score); i++) {
            assertTrue("no film shows " + score, i < list.getCount());
            list.setSelection(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        // Climbs from the score's TextView to the first ancestor holding a film_target, which is
        // the part of the row that takes the click.
        View row = find(list, TextView.class, score);
        while (row.findViewById(R.id.film_target) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.film_target).performClick();
    }

    /** The roster screens the app uses, with the site leaving the choice alone. */
    void rosters(boolean v3) {
        // The flag is a static field and outlives the test, which is why resetRosters sets it
        // back.
        com.eldavex.Config.USEV3ROSTER = v3;
        // Takes the v3-rosters flag out of the first site config, so the app goes by the static
        // flag alone.
        server.collection("siteConfigs").get(0).remove("feature-flag-v3-rosters");
    }

    /** The app starts with the v3 rosters on; later tests start so too. */
    @After
    public void resetRosters() {
        com.eldavex.Config.USEV3ROSTER = true;
    }

    /** Taps the roster row of the player with the last name and returns the screen it opens. */
    Activity openPlayer(Activity team, String lastName) {
        View root = team.getWindow().getDecorView();
        // The roster fills asynchronously; the lambda's result is not kept, so roster searches the
        // tree again once the wait ends.
        waitFor(() -> roster(root, lastName) != null);
        ListView list = roster(root, lastName);
        shadowOf(list).performItemClick(row(list, lastName));
        return next(team);
    }

    /** The list under root with a row for the player with the last name. */
    static ListView roster(View root, String lastName) {
        // Depth-first search that returns the first ListView, itself or below root, whose adapter
        // holds the last name. The ViewGroup check in the loop condition ends the search at leaf
        // views.
        if (root instanceof ListView && row((ListView) root, lastName) >= 0) {
            return (ListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView hit = roster(((ViewGroup) root).getChildAt(i), lastName);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /**
     * getField sees only public fields, including inherited ones. Items without a lastName field
     * throw and are skipped, and a list with no adapter or no match gives -1. For example, a match
     * at the second row returns 1.
     */
    static int row(ListView list, String lastName) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            try {
                if (item != null && lastName.equals(item.getClass().getField("lastName").get(item))) {
                    return i;
                }
            } catch (ReflectiveOperationException notAPlayer) {
                // rows of other lists
            }
        }
        return -1;
    }

    /** The analytics of Alex Athlete, the sample team's passer. */
    void assertPasser(Activity screen) {
        // The toolbar title shows the first name's initial followed by the last name.
        assertTrue(screen instanceof PlayerAnalyticsActivity);
        waitFor(() -> shown(screen.findViewById(R.id.analytics_layout)));
        assertEquals("A. Athlete", String.valueOf(((Toolbar) screen.findViewById(R.id.toolbar_actionbar)).getTitle()));
        assertTrue(text(screen.findViewById(R.id.analytics_table), "180"));
    }

    /** Opens a slot of the screen's navigation drawer and returns the screen it starts. */
    Activity drawer(Activity from, String slot) {
        tapSlot(from, slot);
        return next(from);
    }

    static void tapSlot(Activity from, String slot) {
        // Takes the DrawerLayout's second child as the slot list, which depends on the layout
        // placing the list after the content.
        ListView list = (ListView) find(from.getWindow().getDecorView(), DrawerLayout.class, null).getChildAt(1);
        // Items are compared with equals, so they must be Strings equal to the label. Every
        // matching row is clicked, and with no match nothing is clicked, so the caller's next
        // fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (slot.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
    }

    /** The first view of the type under root that shows the text, or any one when text is null. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type, String text) {
        // The text match casts root to TextView, so a non-null text needs type to be TextView or a
        // subclass; a null getText is compared as "null".
        if (type.isInstance(root) && (text == null || text.equals(String.valueOf(((TextView) root).getText())))) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            // Children are searched in order, and the first hit in pre-order is returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T hit = find(((ViewGroup) root).getChildAt(i), type, text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /**
     * True when any TextView under root shows exactly the text, or, with null text, when root has
     * any TextView at all.
     */
    static boolean text(View root, String text) {
        return find(root, TextView.class, text) != null;
    }

    static void tap(View root, String text) {
        View v = find(root, TextView.class, text);
        // Fails with the missing text named, rather than with a null pointer on the click.
        assertTrue("nothing shows " + text, v != null);
        v.performClick();
    }
}
