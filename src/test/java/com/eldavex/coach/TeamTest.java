/*
 * Drives the coach app's roster screens in Robolectric against the sample server inherited from
 * AppDriver, once for the older roster screens and once for the season (V3) screens, picked
 * through the static Config.USEV3ROSTER flag. Each test edits the server's JSON collections in
 * place, signs in through openTeam and reaches views by id or by fixed child index. It then reads
 * list rows, toasts and dialogs back as plain strings to compare. A screen opened by a tap is
 * fetched with next, and a finished child screen's result must be handed back with returnTo before
 * the parent reacts to it. The @After hook resets the roster flag and pumps the main looper.
 */
package com.eldavex.coach;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldavex.Config;
import com.eldavex.coach.pages.AddReturningPlayerActivity;
import com.eldavex.coach.pages.CreatePlayerActivity;
import com.eldavex.coach.pages.EditPlayerActivity;
import com.eldavex.coach.pages.PlayerDetailActivity;
import com.eldavex.coach.pages.TeamActivity;
import com.eldavex.coach.pages.TeamSearchActivity;
import com.eldavex.coach.pages.V3CreatePlayerActivity;
import com.eldavex.coach.pages.V3EditPlayerActivity;
import com.eldavex.coach.pages.V3PlayerDetailActivity;
import com.eldavex.coach.pages.V3TeamActivity;
import com.eldavex.coach.pages.V3TeamSearchActivity;
import com.eldavex.network.models.League;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Relies on the inherited server, signIn, next, waitFor and shown; the tests change the server's
 * sample collections through record and collection, so each test's data edits come before or
 * during its run.
 */
public class TeamTest extends AppDriver {

    /**
     * Expected last-login text for the account whose lastAccessed seenAndBenched sets; rows
     * without a login show "No email", "N/A" or "Resend Invite" instead, depending on screen and
     * player.
     */
    private static final String SEEN = "Oct 02, 2016";

    /** Alex has signed in once; Sam is benched. */
    private void seenAndBenched() {
        // record hands back the object held in the collection itself, so addProperty edits the
        // server's data rather than a copy.
        record("users", "2").addProperty("lastAccessed", "2016-10-02T12:00:00+0000");
        // playerInfo is keyed by player id as a string; marking player 3 inactive moves that
        // player from pager page 0 to page 1 in the roster tests.
        record("rosters", "1").getAsJsonObject("playerInfo").getAsJsonObject("3").addProperty("isActive", false);
    }

    /**
     * Linear search by the id field compared as a string, so numeric and string ids both match;
     * the first match wins, and an unknown id fails the test with an AssertionError naming
     * collection and id instead of returning null.
     */
    private JsonObject record(String coll, String id) {
        for (JsonObject o : server.collection(coll)) {
            if (id.equals(o.get("id").getAsString())) {
                return o;
            }
        }
        throw new AssertionError(coll + " " + id);
    }

    /**
     * JsonParser parses leniently, which lets the fixtures below use unquoted keys and
     * single-quoted values; getAsJsonObject throws if the text is not an object.
     */
    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /** Signs in and opens the Team slot of the navigation drawer, the roster kind as given. */
    private Activity openTeam(boolean v3) {
        // The flag is static, so it must be set before sign-in for the drawer to open the matching
        // roster screen; settle puts it back after the test.
        Config.USEV3ROSTER = v3;
        // Raised here and then awaited as false below; that change is the sign the config read has
        // finished, which matters because the site config can override the roster flag.
        Config.FORCED_UPDATE = true;
        Activity films = signIn();
        // the film list has read the site config, which may turn the season roster off
        waitFor(() -> !Config.FORCED_UPDATE);
        return drawer(films, R.string.navdrawer_item_team);
    }

    private Activity drawer(Activity from, int title) {
        tap(from, from.getString(title));
        // next returns the activity that the tap on from started.
        return next(from);
    }

    /** Taps the navigation drawer's row that reads the text. */
    private static void tap(Activity from, String row) {
        // Depends on layout order: the content view's first child is the DrawerLayout, and its
        // second child is the drawer's ListView, whose adapter items are the row labels as
        // strings.
        DrawerLayout layout = (DrawerLayout) ((ViewGroup) from.findViewById(android.R.id.content)).getChildAt(0);
        ListView rows = (ListView) layout.getChildAt(1);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Every row with the label is clicked, not only the first; a label that matches
            // nothing clicks nothing, so the caller's next lookup finds no new screen.
            if (row.equals(rows.getAdapter().getItem(i))) {
                shadowOf(rows).performItemClick(i);
            }
        }
    }

    /** The list of a page of the screen's pager, once the page shows. */
    private ListView page(Activity screen, int page) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        // Waits for the pager to be shown, its adapter set and the page fragment's view created,
        // since none of these need exist yet when the screen opens.
        waitFor(() -> shown(pager) && pager.getAdapter() != null && ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView() != null);
        // instantiateItem is called again because the wait's condition lambda cannot hand back the
        // fragment it found.
        return (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView().findViewById(R.id.listview);
    }

    /** The rows a list shows, as "jersey|name|position|last login" lines. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Starts past header views so a header is not read as a player; with one header and two
        // players the adapter counts 3 and i runs 1 and 2. getView with a null convertView builds
        // a fresh row, so the text reflects the adapter's current data.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // An empty field stays an empty string between bars, so a row ending in "|" would mean
            // a blank last login.
            out.add(text(row, R.id.jersey_number) + "|" + text(row, R.id.name) + "|" + text(row, R.id.position) + "|" + text(row, R.id.last_login));
        }
        return out;
    }

    private static String text(View parent, int id) {
        // Throws if the id is absent or not a TextView, which fails the test at the lookup itself.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searches from the decor view so views anywhere in the window, toolbar included, can be
        // read.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Taps a menu item and returns the screen it opened. */
    private Activity menu(Activity screen, int item) {
        // clickMenuItem goes through the activity's options-menu handling, and next then returns
        // whatever screen that started.
        shadowOf(screen).clickMenuItem(item);
        return next(screen);
    }

    /** The texts of the dialog on top. */
    private static String dialog() {
        // Only the newest dialog is read; an older one still on screen is ignored.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String texts(View view) {
        // Depth first: a view's own text plus a newline, then its children's in child order. A
        // title "A" above a button "B" gives "A\nB\n", which the tests search with contains or
        // startsWith.
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        // The instanceof test in the condition stops the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Presses the button of the dialog on top that bears the label. */
    private static void press(int label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The label is resolved with the dialog's own context; if no view shows that exact text,
        // find returns null and performClick throws a NullPointerException.
        find(dialog.getWindow().getDecorView(), dialog.getContext().getString(label)).performClick();
    }

    /** The first view under the given one that bears the label, or is of the type. */
    private static View find(View view, Object labelOrType) {
        // A Class argument matches any instance, subclasses included; otherwise the text must
        // equal toString exactly, case included, and buttons match because Button is a TextView.
        // && binds tighter than ||, so the two tests stay separate.
        if (labelOrType instanceof Class && ((Class<?>) labelOrType).isInstance(view) || view instanceof TextView && labelOrType.toString().contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Pre-order: the view itself is checked before its children, and the first child subtree
        // with a hit ends the walk.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = find(((ViewGroup) view).getChildAt(i), labelOrType);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Hands the result of a finished screen to the one that started it. */
    private void returnTo(Activity parent, Activity child) {
        waitFor(child::isFinishing);
        // receiveResult matches the child's starting intent to the request the parent made and
        // delivers the child's result code and data to the parent's onActivityResult, which
        // Robolectric does not do on its own when the child finishes.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The text of the last toast shown. */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The latest toast of the whole test, so a toast shown earlier in the same test still
        // satisfies a wait for a non-null toast; null only until the first one appears.
        return toast == null ? null : texts(toast.getView()).trim();
    }

    private String title(Activity screen) {
        // Reads the toolbar's title, which the season screen sets from the season, not the
        // activity's own title.
        return ((Toolbar) screen.findViewById(R.id.toolbar_actionbar)).getTitle().toString();
    }

    /** Lets the screens' requests still in flight end against this test's server, which stops next. */
    @After
    public void settle() throws InterruptedException {
        // Puts back the default of true so a later test gets the season roster unless openTeam
        // says otherwise.
        Config.USEV3ROSTER = true;
        // Runs queued main-looper work for half a second, sleeping 10 ms between passes, so at
        // most about fifty passes; callbacks posted from other threads in that window still run.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // ----- the jobs

    @Test
    public void theRosterShowsActiveAndInactivePlayersWithPositionsAndLastLogin() {
        seenAndBenched();
        Activity team = openTeam(false);
        assertTrue(team instanceof TeamActivity);
        // Page 0 lists active players and page 1 inactive ones; only the row whose account has a
        // lastAccessed shows a date.
        assertEquals(Arrays.asList("7|A. Athlete|QB|" + SEEN, "22|J. Runner|RB|No email"), rows(page(team, 0)));
        assertEquals(Arrays.asList("55|S. Blocker|OL|No email"), rows(page(team, 1)));
        // The older screen's title is fixed text, while the season screen's comes from the current
        // season's short name, as the next test and the season-rollover test show.
        assertEquals("Team", title(team));
    }

    @Test
    public void theSeasonRosterShowsActiveAndInactivePlayersWithPositionsAndLastLogin() {
        seenAndBenched();
        Activity team = openTeam(true);
        assertTrue(team instanceof V3TeamActivity);
        assertEquals(Arrays.asList("7|A. Athlete|QB|" + SEEN, "22|J. Runner|RB|No email"), rows(page(team, 0)));
        assertEquals(Arrays.asList("55|S. Blocker|OL|No email"), rows(page(team, 1)));
        assertEquals("16-17 Roster", title(team));
    }

    @Test
    public void searchingTheRosterNarrowsItByName() {
        Activity team = openTeam(false);
        // Called only for its wait, so the roster has loaded before the search screen opens.
        page(team, 0);
        Activity search = menu(team, R.id.menu_search);
        assertTrue(search instanceof TeamSearchActivity);
        // Lowercase "run" here and uppercase "BLOCK" in the season test both match, so search
        // ignores case; result rows show "N/A" where the roster shows "No email".
        searchFor(search, "run");
        assertEquals(Arrays.asList("22|J. Runner|RB|N/A"), rows(results(search)));
    }

    @Test
    public void searchingTheSeasonRosterNarrowsItByName() {
        Activity team = openTeam(true);
        page(team, 0);
        Activity search = menu(team, R.id.menu_search);
        assertTrue(search instanceof V3TeamSearchActivity);
        searchFor(search, "BLOCK");
        assertEquals(Arrays.asList("55|S. Blocker|OL|N/A"), rows(results(search)));
    }

    /**
     * Assumes the search screen's root holds the SearchView at child 0 and the results list at
     * child 2; setQuery with submit false changes only the text, so the list narrows on text
     * change without a submit.
     */
    private static void searchFor(Activity search, String query) {
        ((SearchView) ((ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).setQuery(query, false);
    }

    private static ListView results(Activity search) {
        return (ListView) ((ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
    }

    @Test
    public void resendingAnInviteEmailsThePlayersUser() {
        resendInvite(false, 1);
    }

    @Test
    public void resendingAnInviteFromTheSeasonRosterEmailsThePlayersUser() {
        resendInvite(true, 0);
    }

    /** J. Runner's row: the sample's player 2, whose user is user 2. */
    private void resendInvite(boolean seasonRoster, int row) {
        Activity team = openTeam(seasonRoster);
        ListView list = page(team, 0);
        list.getAdapter().getView(row, null, list).findViewById(R.id.last_login).performClick();
        waitFor(() -> toast() != null);
        assertEquals(team.getString(R.string.resend_invite_success), toast());
        // get(0) holds only if the collection starts empty, so the first email request is the one
        // this tap made.
        assertEquals(2, server.collection("emailRequests").get(0).get("userId").getAsInt());
    }

    @Test
    public void addingAPlayerPutsThemOnTheRosterWithAnAccount() {
        Activity team = openTeam(false);
        page(team, 0);
        Activity add = menu(team, R.id.menu_add_player);
        assertTrue(add instanceof CreatePlayerActivity);
        fill(add, "Pat", "Passer", "12", "pat@example.com");
        shadowOf(add).clickMenuItem(R.id.menu_complete_changes);
        // The older form needs only its finish awaited, and the roster then refreshes with no
        // result handed back; the season form below needs returnTo.
        waitFor(add::isFinishing);
        assertEquals(add.getString(R.string.player_create_success), toast());
        // A new player with an email but no positions and no login shows "No positions" and
        // "Resend Invite".
        waitFor(() -> rows(page(team, 0)).contains("12|P. Passer|No positions|Resend Invite"));
        // The sample holds five players, as refusals also checks, so the new player is at index 5.
        JsonObject player = server.collection("players").get(5);
        // Follows the player's userId into users to prove an account was made with the typed
        // email.
        assertEquals("pat@example.com", record("users", player.get("userId").getAsString()).get("email").getAsString());
        // The jersey is stored in roster 1's playerInfo under the new player's id, not on the
        // player record.
        assertEquals("12", record("rosters", "1").getAsJsonObject("playerInfo").getAsJsonObject(player.get("id").getAsString()).get("jerseyNumber").getAsString());
    }

    @Test
    public void addingAPlayerToTheSeasonRosterPutsThemOnIt() {
        Activity team = openTeam(true);
        page(team, 0);
        Activity add = menu(team, R.id.menu_add_player);
        assertTrue(add instanceof V3CreatePlayerActivity);
        fill(add, "Pat", "Passer", "12", "pat@example.com");
        shadowOf(add).clickMenuItem(R.id.menu_complete_changes);
        returnTo(team, add);
        assertEquals(add.getString(R.string.player_created_success), toast());
        waitFor(() -> rows(page(team, 0)).contains("12|P. Passer|No positions|Resend Invite"));
        // The sample holds three users, as the linking test checks, so the new account lands at
        // index 3.
        assertEquals("pat@example.com", server.collection("users").get(3).get("email").getAsString());
    }

    private static void fill(Activity form, String first, String last, String jersey, String email) {
        type(form, R.id.firstname, first);
        type(form, R.id.lastname, last);
        type(form, R.id.jersey_number, jersey);
        type(form, R.id.email_address, email);
    }

    @Test
    public void editingAPlayerChangesTheirJerseyOnTheRoster() {
        editJersey(false, 3, EditPlayerActivity.class);
    }

    @Test
    public void editingASeasonPlayerChangesTheirJerseyOnTheRoster() {
        editJersey(true, 1, V3EditPlayerActivity.class);
    }

    /** Gives J. Runner (the row's player) jersey 23. */
    private void editJersey(boolean seasonRoster, int row, Class<?> screen) {
        Activity team = openTeam(seasonRoster);
        ListView list = page(team, 0);
        // performItemClick takes the ListView position; the two roster kinds need different
        // positions for the same player, as the callers show.
        shadowOf(list).performItemClick(row);
        Activity edit = next(team);
        assertEquals(screen, edit.getClass());
        type(edit, R.id.jersey_number, "23");
        shadowOf(edit).clickMenuItem(R.id.menu_complete_changes);
        returnTo(team, edit);
        assertEquals(edit.getString(R.string.player_update_success), toast());
        // The last login stays "No email" because seenAndBenched is not called in this path.
        waitFor(() -> rows(page(team, 0)).contains("23|J. Runner|RB|No email"));
        assertEquals("23", record("rosters", "1").getAsJsonObject("playerInfo").getAsJsonObject("2").get("jerseyNumber").getAsString());
    }

    @Test
    public void editingASeasonPlayerKeepsTheirNameAsWritten() {
        // A mixed-case surname is set first; the check below shows saving only the jersey writes
        // the surname back as it was, not recased.
        record("players", "2").addProperty("lastName", "McRunner");
        Activity team = openTeam(true);
        shadowOf(page(team, 0)).performItemClick(1);
        Activity edit = next(team);
        type(edit, R.id.jersey_number, "23");
        shadowOf(edit).clickMenuItem(R.id.menu_complete_changes);
        returnTo(team, edit);
        assertEquals(edit.getString(R.string.player_update_success), toast());
        assertEquals("McRunner", record("players", "2").get("lastName").getAsString());
    }

    /**
     * The tablet qualifiers select the layout in which a tapped player opens a detail screen
     * instead of the edit form.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp-land")
    public void onATabletAPlayerOpensTheirDetails() {
        seenAndBenched();
        Activity team = openTeam(false);
        shadowOf(page(team, 0)).performItemClick(1);
        Activity detail = next(team);
        assertTrue(detail instanceof PlayerDetailActivity);
        // The detail line joins "#" and jersey with the full first and last name, unlike the
        // list's initial-and-dot form.
        assertEquals("#7 Alex Athlete", text(detail, R.id.first_name_text));
        assertEquals("QB", text(detail, R.id.positions_text));
        assertEquals("athlete@example.com", text(detail, R.id.email_text));
        assertEquals(SEEN, text(detail, R.id.access_date_text));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp-land")
    public void onATabletASeasonPlayerOpensTheirDetails() {
        Activity team = openTeam(true);
        shadowOf(page(team, 0)).performItemClick(0);
        Activity detail = next(team);
        assertTrue(detail instanceof V3PlayerDetailActivity);
        assertEquals("#7 Alex Athlete", text(detail, R.id.first_name_text));
        assertEquals("QB", text(detail, R.id.positions_text));
        assertEquals("athlete@example.com", text(detail, R.id.email_text));
        // Without seenAndBenched no login date exists, so the season detail shows "N/A".
        assertEquals("N/A", text(detail, R.id.access_date_text));
    }

    /** Season 1 ended; season 2, just begun, has an empty roster. */
    private void newSeasonBegun() {
        // Season 1 stops being current; a current season 2 with an empty roster 9 is added, which
        // makes the season screen offer returning players.
        record("teamSeasons", "1").addProperty("isCurrent", false);
        server.collection("teamSeasons").add(json("{id: 2, teamId: 1, name: '2017-2018', shortName: '17-18', startDate: '2017-08-01T00:00:00+0000',"
                + " endDate: '2018-07-31T00:00:00+0000', isCurrent: true, isExpired: false, isActive: true}"));
        server.collection("rosters").add(json("{id: 9, teamId: 1, teamSeasonId: 2, playerInfo: {}}"));
    }

    @Test
    public void returningPlayersJoinTheNewSeason() {
        newSeasonBegun();
        Activity team = openTeam(true);
        waitFor(() -> shown(team.findViewById(R.id.add_returning_players_button)));
        assertEquals("Welcome to the 2017-2018 season!", text(team, R.id.new_season_auto_started_welcome));
        team.findViewById(R.id.add_returning_players_button).performClick();
        Activity returning = next(team);
        assertTrue(returning instanceof AddReturningPlayerActivity);
        ListView list = page(returning, 0);
        ((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.add_returning_player_checkbox)).setChecked(true);
        shadowOf(returning).clickMenuItem(R.id.menu_done);
        returnTo(team, returning);
        // Literal text, not a string resource.
        waitFor(() -> "Player added!".equals(toast()));
        // equals rather than contains, since the new roster should hold only the one added player.
        waitFor(() -> rows(page(team, 0)).equals(Arrays.asList("22|J. Runner|RB|No email")));
        assertTrue(record("rosters", "9").getAsJsonObject("playerInfo").has("2"));
    }

    @Test
    public void returningPlayersAreListedWhenThePositionsFailToLoad() {
        newSeasonBegun();
        // With no position sets on the server, the position request fails; the returning list must
        // still show players.
        server.collection("positionSets").clear();
        Activity team = openTeam(true);
        waitFor(() -> shown(team.findViewById(R.id.add_returning_players_button)));
        team.findViewById(R.id.add_returning_players_button).performClick();
        ListView list = page(next(team), 0);
        View runner = list.getAdapter().getView(2, null, list);
        assertEquals("J. Runner", text(runner, R.id.name));
        // A failed position load leaves the no-positions text in the position field.
        assertEquals(team.getString(R.string.no_positions), text(runner, R.id.position));
    }

    @Test
    public void theNextSeasonStartsFromTheEndedOne() {
        record("teamSeasons", "1").addProperty("isExpired", true);
        Activity team = openTeam(true);
        shadowOf(page(team, 0)).performItemClick(0);
        // A tap on a row of an ended season starts no screen.
        assertNull("an ended season's players are not edited", shadowOf(team).peekNextStartedActivity());
        TextView ended = (TextView) team.findViewById(R.id.season_messaging_text_view);
        assertEquals(team.getString(R.string.season_ended), ended.getText().toString());
        ended.performClick();
        assertTrue(dialog().contains("The new season begins Aug 01, 2017."));
        // Pressing the dialog's create-roster button starts the next season, after which the
        // screen shows the same welcome as an auto-started season.
        press(R.string.create_roster);
        waitFor(() -> shown(team.findViewById(R.id.add_returning_players_button)));
        assertEquals("Welcome to the 2017-2018 season!", text(team, R.id.new_season_auto_started_welcome));
        assertEquals("17-18 Roster", title(team));
        // Exactly one season was created: the sample's season plus the new one.
        assertEquals(2, server.collection("teamSeasons").size());
    }

    @Test
    public void aVolleyballCoachSwitchesFromTheUSToTheInternationalRotation() {
        // The league's sport id and the team's rotation preference are set so the settings screen
        // offers the rotation preference with the US title.
        record("leagues", "1").addProperty("sportId", 4);
        record("teamPreferences", "1").getAsJsonObject("attributes").addProperty("value", "united_states");
        Activity films = signIn();
        // Settings needs the leagues map to know the team's sport, so it must load before the
        // settings screen opens.
        waitFor(() -> League.loadLeaguesMap() != null);
        Activity settings = drawer(films, R.string.navdrawer_item_settings);
        Preference rotation = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container)).findPreference("pref_key_rotation");
        waitFor(() -> settings.getString(R.string.pref_rotation_us_system).equals(rotation.getTitle()));
        // Calls the preference's click listener directly, since a preference is not a view that
        // can be clicked.
        rotation.getOnPreferenceClickListener().onPreferenceClick(rotation);
        Activity vb = next(settings);
        assertTrue(vb.findViewById(R.id.vb_us).isSelected());
        vb.findViewById(R.id.vb_intl).performClick();
        // Waits for both selections to flip, since the change settles after the server call.
        waitFor(() -> vb.findViewById(R.id.vb_intl).isSelected() && !vb.findViewById(R.id.vb_us).isSelected());
        // The choice is saved to the team preference as "international".
        assertEquals("international", record("teamPreferences", "1").getAsJsonObject("attributes").get("value").getAsString());
    }

    // ----- rules and error paths

    @Test
    public void theSiteConfigCanTurnTheSeasonRosterOff() {
        // A false flag in the site config makes the Team slot open the older screen even with the
        // season flag set.
        record("siteConfigs", "1").addProperty("feature-flag-v3-rosters", false);
        assertTrue(openTeam(true) instanceof TeamActivity);
    }

    @Test
    public void theAddFormRefusesIncompleteDuplicateAndMalformedEntries() {
        refusals(false);
    }

    @Test
    public void theSeasonAddFormRefusesIncompleteDuplicateAndMalformedEntries() {
        refusals(true);
    }

    private void refusals(boolean v3) {
        Activity team = openTeam(v3);
        page(team, 0);
        Activity add = menu(team, R.id.menu_add_player);
        // A jersey of a single space and an empty email leave the complete action disabled, so no
        // save can start.
        fill(add, "Pat", "Passer", " ", "");
        waitFor(() -> true);
        assertFalse(((Toolbar) add.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.menu_complete_changes).isEnabled());
        // The sample name in other case with jersey 7 counts as a duplicate, so names compare
        // ignoring case.
        fill(add, "alex", "ATHLETE", "7", "");
        assertRefused(add, R.string.duplicate_player_error_title);
        assertTrue(dialog(), dialog().contains("name and jersey number"));
        // An existing account's email in other case is also refused as a duplicate.
        fill(add, "Pat", "Passer", "12", "Athlete@Example.com");
        assertRefused(add, R.string.duplicate_player_error_title);
        fill(add, "Pat", "Passer", "12", "pat@");
        assertRefused(add, R.string.invalid_email_title);
        // Still five players: none of the refused entries reached the server.
        assertEquals(5, server.collection("players").size());
    }

    /**
     * Passes dialog() as the assertion message so a failure shows the dialog text; the form must
     * stay open after a refusal.
     */
    private static void assertRefused(Activity form, int title) {
        shadowOf(form).clickMenuItem(R.id.menu_complete_changes);
        assertTrue(dialog(), dialog().startsWith(form.getString(title)));
        assertFalse(form.isFinishing());
    }

    @Test
    public void clearingAnEmailWhileChangingTheJerseySavesTheJersey() {
        Activity team = openTeam(false);
        // Position 1 of the older list is player 1, whose roster entry is checked at the end.
        shadowOf(page(team, 0)).performItemClick(1);
        Activity edit = next(team);
        type(edit, R.id.email_address, "");
        type(edit, R.id.jersey_number, "8");
        shadowOf(edit).clickMenuItem(R.id.menu_complete_changes);
        returnTo(team, edit);
        assertEquals(edit.getString(R.string.player_update_success), toast());
        // Clearing the email does not block the save; the jersey still reaches roster 1's entry
        // for player 1.
        assertEquals("8", record("rosters", "1").getAsJsonObject("playerInfo").getAsJsonObject("1").get("jerseyNumber").getAsString());
    }

    @Test
    public void aSeasonRosterWithoutACurrentSeasonShowsTheLoadError() {
        // With no season current, the season screen cannot pick a roster and shows its load-error
        // text.
        record("teamSeasons", "1").addProperty("isCurrent", false);
        Activity team = openTeam(true);
        waitFor(() -> shown(team.findViewById(R.id.empty)));
        assertEquals(team.getString(R.string.error_loading_roster), text(team, R.id.empty_text));
    }

    @Test
    public void aRosterWhosePositionsFailToLoadStillShowsItsPlayers() {
        positionsFailToLoad(false, 1);
    }

    @Test
    public void aSeasonRosterWhosePositionsFailToLoadStillShowsItsPlayers() {
        positionsFailToLoad(true, 0);
    }

    /** The position set request answers 404; Alex's row opens nothing until positions load. */
    private void positionsFailToLoad(boolean seasonRoster, int row) {
        server.collection("positionSets").clear();
        Activity team = openTeam(seasonRoster);
        ListView list = page(team, 0);
        // The full rows are the assertion message, so a failure shows what the list held.
        assertTrue(rows(list).toString(), rows(list).contains("22|J. Runner|No positions|No email"));
        shadowOf(list).performItemClick(row);
        // Until positions load, tapping a player starts no screen.
        assertNull(shadowOf(team).peekNextStartedActivity());
    }

    @Test
    public void aRosterWhoseTeamFailsToLoadStopsLoading() {
        // failing maps "METHOD path" to the status the server answers; an empty row list shows
        // loading stopped with no players shown.
        server.failing.put("GET v1/teams/1", 500);
        assertEquals(new ArrayList<String>(), rows(page(openTeam(false), 0)));
    }

    @Test
    public void aRosterWhosePlayersFailToLoadStopsLoading() {
        server.failing.put("GET v1/players", 500);
        assertEquals(new ArrayList<String>(), rows(page(openTeam(false), 0)));
    }

    @Test
    public void switchingToATeamWithoutALeagueShowsItsRoster() {
        // Only the row's start is checked because the last-login text is not fixed here.
        ListView list = page(switchToATeamWithoutALeague(false), 0);
        assertTrue(rows(list).toString(), rows(list).toString().contains("30|T. Fin|"));
    }

    @Test
    public void switchingToATeamWithoutALeagueEndsTheSeasonRostersLoading() {
        Activity team = switchToATeamWithoutALeague(true);
        waitFor(() -> shown(team.findViewById(R.id.empty)));
        assertEquals(team.getString(R.string.error_loading_roster), text(team, R.id.empty_text));
    }

    /** Opens the roster, then switches to a second team of the coach's, one with no league. */
    private Activity switchToATeamWithoutALeague(boolean v3) {
        // A role for user 1 on team 2 puts that team in the drawer, and removing its leagueId
        // leaves it without a league.
        server.collection("roles").add(json("{id: 4, userId: 1, type: 3, teamId: 2, tenureStart: '2015-01-01T00:00:00+0000', isDefault: false}"));
        record("teams", "2").remove("leagueId");
        Activity team = openTeam(v3);
        page(team, 0);
        // The label is team 2's name as the drawer shows it.
        tap(team, "Shelbyville Sharks");
        return team;
    }

    @Test
    public void aRosterWhoseUserDetailsAnswerAnErrorStillShowsItsPlayers() {
        userDetailsFailToLoad(500);
    }

    @Test
    public void aRosterWhoseUserDetailsGetNoAnswerStillShowsItsPlayers() {
        userDetailsFailToLoad(0);
    }

    /** The players' user lookup answers the status, or closes the connection for 0. */
    private void userDetailsFailToLoad(int status) {
        server.failing.put("GET v1/users", status);
        ListView list = page(openTeam(false), 0);
        // Players still appear when the user lookup fails, with "No email" in place of a login
        // date.
        assertTrue(rows(list).toString(), rows(list).contains("22|J. Runner|RB|No email"));
    }

    @Test
    public void anInviteTheServerRefusesSaysSo() {
        Activity team = openTeam(true);
        ListView list = page(team, 0);
        // The account is removed after the list has loaded, so the row is still shown but the
        // resend request fails.
        server.collection("users").remove(record("users", "2"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.last_login).performClick();
        waitFor(() -> toast() != null);
        assertEquals(team.getString(R.string.resend_invite_fail), toast());
    }

    @Test
    public void aRosterUpdateTheServerRefusesIsNotReportedAsAdded() {
        Activity team = openTeam(false);
        page(team, 0);
        Activity add = menu(team, R.id.menu_add_player);
        fill(add, "Pat", "Passer", "12", "");
        // Team 1 is removed before saving, so the roster update fails and the form reports an
        // update failure instead of success.
        server.collection("teams").remove(record("teams", "1"));
        shadowOf(add).clickMenuItem(R.id.menu_complete_changes);
        waitFor(add::isFinishing);
        assertEquals(add.getString(R.string.player_update_fail), toast());
    }

    @Test
    public void anEmailChangeForAUserTheServerNoLongerHasSaysSo() {
        Activity team = openTeam(false);
        shadowOf(page(team, 0)).performItemClick(1);
        Activity edit = next(team);
        type(edit, R.id.email_address, "alex@example.com");
        // The edited player's account is removed before saving, so the email change fails.
        server.collection("users").remove(record("users", "2"));
        shadowOf(edit).clickMenuItem(R.id.menu_complete_changes);
        waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.player_update_fail), toast());
    }

    @Test
    public void addingAnExistingAccountsEmailLinksThePlayerToIt() {
        Activity team = openTeam(false);
        page(team, 0);
        Activity add = menu(team, R.id.menu_add_player);
        // The email belongs to existing user 3, and the row below shows that account's surname
        // rather than the typed one.
        fill(add, "Mo", "R", "9", "rival@example.com");
        shadowOf(add).clickMenuItem(R.id.menu_complete_changes);
        waitFor(add::isFinishing);
        waitFor(() -> rows(page(team, 0)).contains("9|M. Rival|No positions|Resend Invite"));
        // The new player is linked to user 3, and the user count staying at three shows no account
        // was created.
        assertEquals(3, server.collection("players").get(5).get("userId").getAsInt());
        assertEquals(3, server.collection("users").size());
    }

    @Test
    public void playersAlreadyOnTheNewRosterAreLockedOnTheReturningList() {
        newSeasonBegun();
        // Player 1 is already on roster 9 with jersey 8, so the new season shows that number.
        record("rosters", "9").getAsJsonObject("playerInfo").add("1", json("{isActive: true, jerseyNumber: '8', positionIds: [1]}"));
        Activity team = openTeam(true);
        assertEquals("renumbered in the new season", Arrays.asList("8|A. Athlete|QB|Resend Invite"), rows(page(team, 0)));
        // In the season screen the add menu opens a sheet dialog instead of a form.
        shadowOf(team).clickMenuItem(R.id.menu_add_player);
        Dialog sheet = ShadowDialog.getLatestDialog();
        View returningItem = find(sheet.getWindow().getDecorView(), team.getString(R.string.add_returning_players));
        ((AdapterView<?>) find(sheet.getWindow().getDecorView(), AdapterView.class)).performItemClick(returningItem, 1, 0);
        ListView list = page(next(team), 0);
        // Adapter position 1 is player 1: already on the roster, so checked and locked.
        CheckBox alex = (CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.add_returning_player_checkbox);
        assertTrue(alex.isChecked());
        assertFalse(alex.isEnabled());
    }
}
