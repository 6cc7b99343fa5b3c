package com.eldavex.coach;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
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
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnalyticsTest extends AppDriver {

    @Test
    public void teamAnalyticsShowTheTeamsTablesAndFilterByGameType() {
        Activity decider = drawer(signIn(), "Analytics");
        assertTrue(decider instanceof AnalyticsDeciderActivity);
        waitFor(() -> shown(decider.findViewById(R.id.analytics_player_listview)));

        decider.findViewById(R.id.analytics_team_layout).performClick();
        Activity team = next(decider);
        assertTrue(team instanceof TeamAnalyticsActivity);
        waitFor(() -> shown(team.findViewById(R.id.analytics_layout)));
        assertTrue(text(team.findViewById(R.id.analytics_table), "38"));

        shadowOf(team).clickMenuItem(R.id.menu_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.game_type_spinner)).setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(filter.getWindow().getDecorView(), "Done");
        waitFor(() -> shown(team.findViewById(R.id.analytics_layout)) && text(team.findViewById(R.id.analytics_table), "17"));
        assertEquals("2016-17 | Non-Conference", String.valueOf(((Toolbar) team.findViewById(R.id.toolbar_actionbar)).getSubtitle()));
    }

    @Test
    public void aPlayersAnalyticsOpenFromTheListAndItsSearch() {
        Activity decider = drawer(signIn(), "Analytics");
        waitFor(() -> shown(decider.findViewById(R.id.analytics_player_listview)));
        ListView players = (ListView) decider.findViewById(R.id.analytics_player_listview);
        assertEquals(3, players.getAdapter().getCount());
        shadowOf(players).performItemClick(0);
        assertPasser(next(decider));

        shadowOf(decider).clickMenuItem(R.id.menu_search);
        Activity search = next(decider);
        assertTrue(search instanceof AnalyticsSearchActivity);
        find(search.getWindow().getDecorView(), SearchView.class, null).setQuery("ATH", false);
        ListView results = find(search.getWindow().getDecorView(), ListView.class, null);
        assertEquals(1, results.getAdapter().getCount());
        shadowOf(results).performItemClick(0);
        assertPasser(next(search));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aPlayersAnalyticsOpenFromThePlayersDetails() {
        Activity details = openPlayer(drawer(home(), "Team"), "Athlete");
        assertTrue(details instanceof PlayerDetailActivity);
        shadowOf(details).clickMenuItem(R.id.menu_player_analytics);
        assertPasser(next(details));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aPlayersAnalyticsOpenFromTheV3RostersDetails() {
        com.eldavex.Config.USEV3ROSTER = true;
        server.collection("siteConfigs").get(0).addProperty("feature-flag-v3-rosters", false);
        Activity details = openPlayer(drawer(home(), "Team"), "Athlete");
        assertTrue(details instanceof V3PlayerDetailActivity);
        shadowOf(details).clickMenuItem(R.id.menu_player_analytics);
        Activity screen = next(details);
        assertTrue(screen instanceof V3PlayerAnalyticsActivity);
        waitFor(() -> shown(screen.findViewById(R.id.analytics_layout)));
        assertTrue(text(screen.findViewById(R.id.analytics_table), "180"));
    }

    @Test
    public void aGamesStatsTabShowsItsTables() {
        Activity film = openGame(home(), "21");
        waitFor(() -> find(film.findViewById(R.id.toolbar_actionbar), TextView.class, "Stats") != null);
        TabLayout tabs = (TabLayout) film.findViewById(R.id.sliding_tabs);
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
        shadowOf((ListView) decider.findViewById(R.id.analytics_player_listview)).performItemClick(2);
        assertMessage(next(decider), "Could not load analytics. Check your connection.");

        server.collection("analytics").get(0).remove("tables");
        decider.findViewById(R.id.analytics_team_layout).performClick();
        assertMessage(next(decider), "Could not load analytics. Check your connection.");
    }

    @Test
    public void aTeamWithoutPlayersSeesTheNoPlayersMessage() {
        server.collection("rosters").get(0).add("playerInfo", new JsonObject());
        Activity decider = drawer(signIn(), "Analytics");
        assertMessage(decider, "No players to show.");
        assertFalse(shown(decider.findViewById(R.id.analytics_player_listview)));
    }

    @Test
    public void aGameWhoseStatsFailOpensWithoutAStatsTab() {
        server.collection("stats").get(0).remove("tables");
        Activity film = openGame(home(), "21");
        waitFor(() -> find(film.findViewById(R.id.toolbar_actionbar), TextView.class, "Video") != null);
        assertEquals(2, ((TabLayout) film.findViewById(R.id.sliding_tabs)).getTabCount());
        assertFalse(text(film.findViewById(R.id.toolbar_actionbar), "Stats"));
    }

    void assertMessage(Activity screen, String message) {
        waitFor(() -> shown(screen.findViewById(R.id.empty_text)));
        assertEquals(message, ((TextView) screen.findViewById(R.id.empty_text)).getText().toString());
    }

    /** Taps the film list's first game, which shows the score, and returns its film screen. */
    Activity openGame(Activity films, String score) {
        waitFor(() -> text(films.findViewById(android.R.id.content), score));
        View row = find(films.findViewById(android.R.id.content), TextView.class, score);
        while (row.findViewById(R.id.film_target) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.film_target).performClick();
        Activity film = next(films);
        assertTrue(film instanceof FilmActivity);
        return film;
    }

    /** Signs in and waits for the film list to apply the site's feature flags. */
    Activity home() {
        Activity films = signIn();
        try { waitFor(() -> shown(films.findViewById(R.id.actionbar_spinner))); } catch (AssertionError e) {
            View sp = films.findViewById(R.id.actionbar_spinner);
            System.out.println("DBG spinner " + sp + " " + (sp == null ? "" : sp.getVisibility() + " " + sp.getParent() + " " + ((View) sp.getParent()).isShown()) + " usev3=" + com.eldavex.Config.USEV3ROSTER + " forced=" + com.eldavex.Config.FORCED_UPDATE);
            throw e; }
        return films;
    }

    /** Taps the roster row of the player with the last name and returns the screen it opens. */
    Activity openPlayer(Activity team, String lastName) {
        waitFor(() -> playerRow(team.getWindow().getDecorView(), lastName) != null);
        ListView list = playerRow(team.getWindow().getDecorView(), lastName);
        shadowOf(list).performItemClick((Integer) list.getTag(R.id.analytics_player_listview));
        return next(team);
    }

    /** The list under root that holds the player, tagged with the player's row. */
    static ListView playerRow(View root, String lastName) {
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                try {
                    if (item != null && !(item instanceof String) && lastName.equals(item.getClass().getField("lastName").get(item))) {
                        list.setTag(R.id.analytics_player_listview, i);
                        return list;
                    }
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView hit = playerRow(((ViewGroup) root).getChildAt(i), lastName);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The analytics of Alex Athlete, the sample team's passer. */
    void assertPasser(Activity screen) {
        assertTrue(screen instanceof PlayerAnalyticsActivity);
        waitFor(() -> shown(screen.findViewById(R.id.analytics_layout)));
        assertEquals("A. Athlete", String.valueOf(((Toolbar) screen.findViewById(R.id.toolbar_actionbar)).getTitle()));
        assertTrue(text(screen.findViewById(R.id.analytics_table), "180"));
    }

    /** Opens a slot of the screen's navigation drawer and returns the screen it starts. */
    Activity drawer(Activity from, String slot) {
        ListView list = find(from.getWindow().getDecorView(), ListView.class, slot);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (slot.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                return next(from);
            }
        }
        throw new AssertionError("no drawer slot " + slot);
    }

    /** The first view of the type under root whose adapter or text holds the given text. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || holds(root, text))) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T hit = find(((ViewGroup) root).getChildAt(i), type, text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    static boolean holds(View v, String text) {
        if (v instanceof TextView) {
            return text.equals(((TextView) v).getText().toString());
        }
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++) {
                if (text.equals(String.valueOf(((ListView) v).getAdapter().getItem(i)))) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean text(View root, String text) {
        return find(root, TextView.class, text) != null;
    }

    static void tap(View root, String text) {
        View v = find(root, TextView.class, text);
        assertTrue("nothing shows " + text, v != null);
        v.performClick();
    }
}
