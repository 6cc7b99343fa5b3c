/*
 * Robolectric tests of the film list, film search, the breakdown screen with its plays, pager,
 * tabs, filter dialog and custom tags, list paging, empty states, and the site-config dialogs.
 * Tests reach the list through home(), wait with waitFor, and use later() to run a second of
 * queued main-looper work. Cards and plays are read by binding each adapter position into a fresh
 * row with getView or getGroupView, so rows beyond the screen are counted too. Filter steps go
 * through the latest dialog's first ListView, whose rows are matched by each item's toString.
 * Server collections are seeded or changed before sign-in when a test needs a different world.
 */
package com.eldavex.coach;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldavex.coach.pages.CustomTagFragment;
import com.eldavex.coach.pages.FilmActivity;
import com.eldavex.coach.pages.FilmSearchResultActivity;
import com.eldavex.coach.pages.SearchActivity;
import com.eldavex.network.models.Sport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilmTest extends AppDriver {

    // --- the jobs ---

    @Test
    public void theFilmListShowsTheGamesOfTheChosenTypeOnceTheSiteConfigPasses() {
        Activity home = home();
        assertEquals(asList("Springfield Eagles v Shelbyville Sharks, Breakdown", "Shelbyville Sharks v Ogdenville Owls, Raw Film",
                "Springfield Eagles v Shelbyville Sharks, Raw Film"), cards(home));

        // A new spinner selection refilters the list asynchronously, so each change is followed by
        // a wait on the card count before the contents are checked.
        Spinner types = (Spinner) home.findViewById(R.id.actionbar_spinner);
        types.setSelection(2);
        waitFor(() -> cards(home).size() == 1);
        assertEquals(asList("Shelbyville Sharks v Ogdenville Owls, Raw Film"), cards(home));
        types.setSelection(1);
        waitFor(() -> cards(home).size() == 2);
        assertFalse(cards(home).toString().contains("Owls"));
    }

    @Test
    public void searchingFilmShowsTheGamesOfTheTeamsNamed() {
        Activity home = home();
        shadowOf(home).clickMenuItem(R.id.menu_search);
        Activity search = next(home);
        assertTrue(search instanceof SearchActivity);
        ((SearchView) find(search.getWindow().getDecorView(), SearchView.class)).setQuery(" owls ", true);

        Activity results = next(search);
        assertTrue(results instanceof FilmSearchResultActivity);
        waitFor(() -> !cards(results).isEmpty());
        assertEquals(asList("Shelbyville Sharks v Ogdenville Owls, Raw Film"), cards(results));
        assertEquals("owls", ((AppCompatActivity) results).getSupportActionBar().getTitle());
    }

    @Test
    public void aFinalizedBreakdownShowsItsPlaysVideoShotChartAndStats() {
        Activity film = openBreakdown();
        assertEquals(asList("1  -  Springfield Eagles | Pass by A. Athlete", "2  -  Shelbyville Sharks | Run by R. Shark for Shelbyville Sharks"),
                plays(film));
        assertEquals("Played on Sep 10, 2016", text(film.getWindow().getDecorView(), R.id.date));

        ViewPager pager = (ViewPager) film.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        ExpandableListView list = (ExpandableListView) film.findViewById(R.id.play_list);
        // The position counts the list's header views, so headers plus one is the second play,
        // with id 1. The pager must then show page 1.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        list.setSelection(0); // ends the list's smooth scroll, which never settles off screen
        later();
        assertEquals(1, pager.getCurrentItem());

        TabLayout tabs = (TabLayout) film.findViewById(R.id.sliding_tabs);
        assertEquals(asList("Video", "Shot Chart", "Stats"), asList(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        tabs.getTabAt(2).select();
        assertTrue(shown(film.findViewById(R.id.stats_layout)));
        assertTrue(texts(film.findViewById(R.id.stats_layout)).contains("Passing"));
        tabs.getTabAt(1).select();
        later();
        // The Shot Chart tab narrows the list to the first play only, and going back to Video
        // restores both plays.
        assertTrue(shown(film.findViewById(R.id.arena_layout)));
        assertEquals(asList("1  -  Springfield Eagles | Pass by A. Athlete"), plays(film));
        tabs.getTabAt(0).select();
        later();
        assertFalse(shown(film.findViewById(R.id.arena_layout)));
        assertEquals(2, plays(film).size());
    }

    @Test
    public void filteringPlaysByAPlayAndTeamShowsTheMatchingPlays() {
        Activity film = openBreakdown();
        film.findViewById(R.id.fab_filter).performClick();
        // Each pick replaces the rows of the same latest dialog with the next level of choices,
        // ending with teams and players.
        assertEquals(asList("Offense", "Custom tags"), rows(dialog()));
        pick(dialog(), "Offense");
        assertEquals(asList("Passes", "Runs"), rows(dialog()));
        pick(dialog(), "Runs");
        assertEquals(asList("Teams", "Springfield Eagles", "Shelbyville Sharks", "Springfield Eagles Players", "#7 A. Athlete", "#22 J. Runner",
                "Shelbyville Sharks Players", "#12 R. Shark"), rows(dialog()));
        pick(dialog(), "Shelbyville Sharks");

        waitFor(() -> plays(film).size() == 1);
        assertTrue(plays(film).get(0).startsWith("2  -  Shelbyville Sharks | Run by"));
        // The label joins the chosen play type and team as "Runs: Shelbyville Sharks".
        assertEquals("Runs: Shelbyville Sharks", text(film.getWindow().getDecorView(), R.id.filter));
    }

    @Test
    public void taggingAPlayWithANewTagCreatesTheTagAndTheTagFiltersThePlays() {
        Activity film = openBreakdown();
        film.findViewById(R.id.fab_tag).performClick();
        ExpandableListView list = (ExpandableListView) film.findViewById(R.id.play_list);
        ((CheckBox) list.getExpandableListAdapter().getGroupView(1, false, null, list).findViewById(R.id.checkbox)).setChecked(true); // the opponent's play
        film.findViewById(R.id.perform).performClick();

        waitFor(() -> fragment(film, "CustomTagFragment") != null);
        CustomTagFragment tags = (CustomTagFragment) fragment(film, "CustomTagFragment");
        // The search text narrows the tag list to one row for this query.
        tags.mSearchView.setText("big PLAY");
        assertEquals(1, tags.mListView.getAdapter().getCount());
        tags.mSearchView.setText("Red zone");
        label(tags.mListView.getAdapter().getView(0, null, tags.mListView), "Red zone").performClick();
        tags.mDoneView.performClick();

        // The new tag becomes the third entry of customTags, and the second play then carries
        // exactly one tag id.
        waitFor(() -> server.collection("customTags").size() == 3 && server.collection("plays").get(1).get("customTagIds").getAsJsonArray().size() == 1);
        JsonObject created = server.collection("customTags").get(2);
        assertEquals("Red zone", created.get("name").getAsString());
        // The created tag belongs to team 1.
        assertEquals(1, created.get("teamId").getAsInt());
        assertTrue(server.collection("plays").get(1).get("customTagIds").getAsJsonArray().contains(created.get("id")));

        film.findViewById(R.id.fab_filter).performClick();
        pick(dialog(), "Custom tags");
        waitFor(() -> fragment(film, "FilterTagFragment") != null);
        // Binds each row of the filter tag list and taps the "Red zone" label wherever a row shows
        // it.
        ListView tagList = (ListView) find(fragment(film, "FilterTagFragment").getView(), ListView.class);
        for (int i = 0; i < tagList.getAdapter().getCount(); i++) {
            View row = tagList.getAdapter().getView(i, null, tagList);
            if (texts(row).contains("Red zone")) {
                label(row, "Red zone").performClick();
            }
        }
        waitFor(() -> plays(film).size() == 1);
        assertTrue(plays(film).get(0).startsWith("2  -  Shelbyville Sharks | Run by"));
        // A tag filter is labelled "Tag: " followed by the tag's name.
        assertEquals("Tag: Red zone", text(film.getWindow().getDecorView(), R.id.filter));
    }

    // --- rules and error paths the jobs rest on ---

    @Test
    public void aFilterThatMatchesNoPlayShowsAnEmptyListUnderItsLabel() {
        Activity film = openBreakdown();
        film.findViewById(R.id.fab_filter).performClick();
        pick(dialog(), "Offense");
        pick(dialog(), "Passes");
        pick(dialog(), "Shelbyville Sharks");
        waitFor(() -> plays(film).isEmpty());
        // The filter label stays visible even though it matches no play, and the list shows its
        // empty message.
        assertEquals("Passes: Shelbyville Sharks", text(film.getWindow().getDecorView(), R.id.filter));
        assertTrue(shown(film.findViewById(R.id.filter)));
        assertTrue(texts(film.getWindow().getDecorView()).contains("No plays available."));
    }

    @Test
    public void aBreakdownWithoutStatsOrOpposingPlayersStillListsItsPlaysAndFilters() {
        server.collection("stats").clear();
        server.collection("rosters").get(3).add("playerInfo", new JsonObject()); // the game's opposing roster
        Activity film = openBreakdown();
        film.findViewById(R.id.fab_filter).performClick();
        // Missing stats and an empty opposing roster still leave the same two top-level filter
        // choices.
        assertEquals(asList("Offense", "Custom tags"), rows(dialog()));
    }

    @Test
    public void scrollingToTheEndOfTheListLoadsTheNextPageOfGames() {
        // Adds 22 copies of the second game with ids 100 to 121, dated January 10 (i = 0) to
        // January 31 (i = 21). With the 3 seeded games that makes 25, of which the first page
        // shows 20.
        for (int i = 0; i < 22; i++) {
            JsonObject game = new JsonParser().parse(server.collection("games").get(1).toString()).getAsJsonObject();
            game.addProperty("id", 100 + i);
            game.addProperty("datePlayed", "2016-01-" + (10 + i) + "T19:00:00+0000");
            server.collection("games").add(game);
        }
        Activity home = home();
        assertEquals(20, cards(home).size());

        ListView list = (ListView) home.findViewById(R.id.collection_view);
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> {
            // Each poll runs a second of looper work, so the next page's request and binding can
            // finish.
            later();
            return cards(home).size() == 25;
        });
    }

    @Test
    public void aTypeOrSearchWithoutGamesShowsItsEmptyState() {
        // Removes the game that spinner position 2 alone shows, leaving that type empty.
        server.collection("games").remove(1);
        Activity home = home();
        ((Spinner) home.findViewById(R.id.actionbar_spinner)).setSelection(2);
        waitFor(() -> shown(home.findViewById(R.id.empty)));
        assertEquals("No films yet", text(home.findViewById(R.id.empty), R.id.empty_text));
        assertFalse(shown(home.findViewById(R.id.collection_view)));

        shadowOf(home).clickMenuItem(R.id.menu_search);
        Activity search = next(home);
        ((SearchView) find(search.getWindow().getDecorView(), SearchView.class)).setQuery("zebras", true);
        Activity results = next(search);
        waitFor(() -> shown(results.findViewById(R.id.empty)));
        // The search results use their own empty text, in capitals.
        assertEquals("NO RESULTS FOUND", text(results.findViewById(R.id.empty), R.id.empty_text));
        assertTrue(shown(results.findViewById(R.id.empty_text_content)));
    }

    @Test
    public void anAppBelowTheMinimumVersionIsStoppedByTheForcedUpdateDialog() {
        // Raises the required version so that the forced update dialog appears after sign-in.
        server.collection("siteConfigs").get(0).addProperty("minimum-version-number", "2.6.0");
        Activity home = signIn();
        waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("Update Required"));
        // Until the site config passes, the list's spinner is never inflated, and no cards load
        // even after queued work runs.
        assertNull(home.findViewById(R.id.actionbar_spinner));
        later();
        assertTrue(cards(home).isEmpty());
    }

    @Test
    public void aFailingSiteConfigShowsARetryDialogWhoseRetryLoadsTheList() {
        // Without the config record the first fetch fails. Adding it back before Retry lets the
        // retry succeed and load all three cards.
        JsonObject config = server.collection("siteConfigs").remove(0);
        Activity home = signIn();
        waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("Connection Problem"));
        assertNull(home.findViewById(R.id.actionbar_spinner));

        server.collection("siteConfigs").add(config);
        Dialog problem = dialog();
        find(problem.getWindow().getDecorView(), "Retry").performClick();
        assertFalse(problem.isShowing());
        waitFor(() -> cards(home).size() == 3);
    }

    // --- helpers ---

    /** Signs in and waits for the film list and for the sport of the coach's league. */
    private Activity home() {
        Activity home = signIn();
        // Also waits until a current sport id is set, that is, no longer -1.
        waitFor(() -> !cards(home).isEmpty() && Sport.getCurrentSportId() != -1);
        return home;
    }

    /** Opens the finalized game from the film list and waits for its plays and tabs. */
    private Activity openBreakdown() {
        Activity home = home();
        // The first card is the breakdown, as the list order in
        // theFilmListShowsTheGamesOfTheChosenTypeOnceTheSiteConfigPasses shows.
        cardViews(home).get(0).performClick();
        Activity film = next(home);
        assertTrue(film instanceof FilmActivity);
        // Waits for both plays and the tab strip, then runs queued work so the pager and tabs
        // settle.
        waitFor(() -> plays(film).size() == 2 && film.findViewById(R.id.sliding_tabs) != null);
        later();
        return film;
    }

    /** Runs what the main looper has queued for the next second. */
    private void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Fragment fragment(Activity screen, String tag) {
        // The screen must be a FragmentActivity, or the cast fails.
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private Dialog dialog() {
        // Null until some dialog has been shown.
        return ShadowDialog.getLatestDialog();
    }

    /** The film cards of the list, bound as the list binds them. */
    private List<View> cardViews(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.collection_view);
        List<View> cards = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet gives no cards.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a new row for each position, so nothing
            // is recycled between positions.
            View row = adapter.getView(i, null, list);
            for (View cell : all(row)) {
                // A film_target whose parent is not VISIBLE is skipped, so hidden card slots in a
                // row are not counted.
                if (cell.getId() == R.id.film_target && ((View) cell.getParent()).getVisibility() == View.VISIBLE) {
                    cards.add(cell);
                }
            }
        }
        return cards;
    }

    /** Each card as "home v away, index status". */
    private List<String> cards(Activity screen) {
        List<String> names = new ArrayList<>();
        for (View card : cardViews(screen)) {
            names.add(text(card, R.id.home_team) + " v " + text(card, R.id.away_team) + ", " + text(card, R.id.index_status));
        }
        return names;
    }

    /** Each play of the breakdown's list as "title | detail". */
    private List<String> plays(Activity film) {
        ExpandableListView list = (ExpandableListView) film.findViewById(R.id.play_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            // Only group rows are read; child rows of a play are ignored.
            View row = adapter.getGroupView(i, false, null, list);
            rows.add(text(row, R.id.play_title) + " | " + text(row, R.id.play_detail));
        }
        return rows;
    }

    /** The rows of a dialog's list. */
    private static List<String> rows(Dialog dialog) {
        ListView list = (ListView) find(dialog.getWindow().getDecorView(), ListView.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are the items' toString, which is what pick and the assertions compare against.
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    /** Taps the first row of a dialog's list that reads so. */
    private static void pick(Dialog dialog, String row) {
        ListView list = (ListView) find(dialog.getWindow().getDecorView(), ListView.class);
        // A label that is not in the list gives -1 here, and binding that position fails the test.
        int position = rows(dialog).indexOf(row);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The custom-tag label that reads so. */
    private static View label(View in, String text) {
        // The parent of the first TextView reading the text exactly. If no view matches, this
        // throws.
        return (View) find(in, text).getParent();
    }

    private static String text(View in, int id) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) in.findViewById(id)).getText());
    }

    private static String texts(View in) {
        StringBuilder sb = new StringBuilder();
        for (View v : all(in)) {
            if (v instanceof TextView) {
                // Unlike FilmPlaysTest's texts, hidden TextViews are included, and each text ends
                // with a newline.
                sb.append(((TextView) v).getText()).append('\n');
            }
        }
        return sb.toString();
    }

    private static View find(View in, Class<?> type) {
        for (View v : all(in)) {
            if (type.isInstance(v)) {
                return v;
            }
        }
        return null;
    }

    private static View find(View in, String text) {
        for (View v : all(in)) {
            // contentEquals compares the whole text exactly, with case and spaces counting.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        return null;
    }

    /**
     * The view itself first, then every descendant in pre-order.
     */
    private static List<View> all(View v) {
        List<View> views = new ArrayList<>();
        views.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) v).getChildAt(i)));
            }
        }
        return views;
    }
}
