/*
 * Robolectric tests for sharing games, reels and plays. Each test signs in, taps a Share control
 * and picks entries from the bottom sheets that follow. It then works the sharing dialog fragment
 * found by its tag and checks the toast, the share chooser intent and the records of the test
 * server. shareGame(), shareReel() and people() reach the dialogs, choose() and checkTheExchange()
 * pick entries in them, and fields() flattens a server record into a short string for a single
 * assertion. Records added to a server collection before a dialog opens appear as existing shares,
 * while records changed after it loads stand for changes made elsewhere meanwhile.
 */
package com.eldavex.coach;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldavex.coach.pages.EldavexSharingFragment;
import com.eldavex.coach.pages.FilmExchangeSharingFragment;
import com.eldavex.coach.pages.TeamSharingFragment;
import com.eldavex.coach.pages.V3EldavexSharingFragment;
import com.eldavex.coach.pages.V3FilmExchangeSharingFragment;
import com.eldavex.coach.pages.V3ScheduledFilmExchangeSharingFragment;
import com.eldavex.network.models.UserRoleTypeahead;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SharingTest extends SharingDriver {

    /**
     * Titles of the share bottom-sheet entries, and the toast shown after a successful update.
     */
    static final String RAW = "Share Raw Film", RAW_AND_BREAKDOWN = "Share Raw Film & Breakdown", USERS = "Share with Users",
            PUBLIC = "Share Public Link", EXCHANGE = "Share to Film Exchange", UPDATED = "Sharing updated.";
    /**
     * Existing shares, written with unquoted keys that JsonParser accepts. TEAM_SHARE shares game
     * 1 with team 2, and PUBLIC_SHARE has no recipient, which marks a public link; the shares
     * collection starts with one record, so either becomes its second.
     */
    static final String TEAM_SHARE = "{id: 2, userId: 1, gameId: 1, sharedWithTeamId: 2, isBreakdownShared: false}";
    static final String PUBLIC_SHARE = "{id: 2, userId: 1, gameId: 1, isBreakdownShared: false}";

    @Test
    public void sharingAGameWithAnotherCoachAddsAShareForTheirTeam() {
        // choose() returns the dialog, so Done is tapped straight after the coach is picked.
        choose(people(RAW_AND_BREAKDOWN), "Morgan Rival").mDoneView.performClick();
        waitFor(() -> toast().equals(UPDATED));
        // Game 1 goes to team 2 with isBreakdownShared true, because raw film and breakdown were
        // shared.
        assertEquals("[1, 2, true]", fields(last(shares()), "gameId", "sharedWithTeamId", "isBreakdownShared"));
    }

    @Test
    public void removingATeamFromAGamesSharesDeletesTheShare() {
        shares().add(json(TEAM_SHARE));
        V3EldavexSharingFragment dialog = people(RAW);
        // The existing team share fills the selected list with one row before anything changes.
        waitFor(() -> dialog.mSelectedEntityListview.getChildCount() == 1);
        assertEquals("Shelbyville Sharks Coaching Staff", text(row(dialog.mSelectedEntityListview, 0), R.id.full_name));
        row(dialog.mSelectedEntityListview, 0).findViewById(R.id.delete).performClick();
        dialog.mDoneView.performClick();
        waitFor(() -> toast().equals(UPDATED));
        // Only the starting record remains after the team's share is deleted.
        assertEquals(1, shares().size());
    }

    @Test
    public void sharingAPublicLinkAddsAPublicShareAndOffersTheLink() {
        Activity films = shareGame(RAW, PUBLIC);
        // No public share exists yet, so the switch starts off.
        assertFalse(publicSwitch().isChecked());
        publicSwitch().setChecked(true);
        press("Done");
        // The chooser wraps the actual share intent, whose text is the link to game 1.
        Intent link = chooser(films).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(films.getString(R.string.share_game_url_text, "1"), link.getStringExtra(Intent.EXTRA_TEXT));
        // A public share has neither a team nor a user, and isBreakdownShared is false for a raw
        // film share.
        assertEquals("[1, null, null, false]", fields(last(shares()), "gameId", "sharedWithTeamId", "sharedWithUserId", "isBreakdownShared"));
    }

    @Test
    public void sharingAReelsPublicLinkMakesItPublicAndOffersTheLink() {
        Activity reels = shareReel(PUBLIC);
        publicSwitch().setChecked(true);
        press("Done");
        Intent link = chooser(reels).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(reels.getString(R.string.share_reel_url_text, "1"), link.getStringExtra(Intent.EXTRA_TEXT));
        // For a reel the share carries reelId where a game share carries gameId.
        assertEquals("[1, null, null]", fields(last(shares()), "reelId", "sharedWithTeamId", "sharedWithUserId"));
    }

    @Test
    public void sharingThePublicLinkWithTheBreakdownChangesTheRawFilmShare() {
        shares().add(json(PUBLIC_SHARE));
        Activity films = shareGame(RAW_AND_BREAKDOWN, PUBLIC);
        // The existing public share turns the switch on when the dialog opens.
        assertTrue(publicSwitch().isChecked());
        press("Done");
        chooser(films);
        // The count stays at 2, so the existing share was changed to include the breakdown and no
        // second one was added.
        assertEquals(2, shares().size());
        assertTrue(last(shares()).get("isBreakdownShared").getAsBoolean());
    }

    /**
     * Runs with the sw600dp-w600dp-h1000dp resource qualifiers, so the screens are laid out from
     * the matching resources.
     */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h1000dp")
    public void sharingAPlaysClipFromItsBreakdownMakesThePlayPublicAndOffersItsLink() {
        Activity films = signIn();
        waitFor(() -> card(films, "Breakdown") != null);
        card(films, "Breakdown").performClick();
        Activity film = next(films);
        // More than one view may carry the share id; shownView() takes the one on screen.
        waitFor(() -> shownView(film, R.id.share) != null);
        shownView(film, R.id.share).performClick();
        sheet("Share Clip");
        Intent link = chooser(film).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(film.getString(R.string.share_play_url_text, "1"), link.getStringExtra(Intent.EXTRA_TEXT));
        // Play 1 is shared by user 1 with no team or user recipient, that is, publicly.
        assertEquals("[1, 1, null, null]", fields(last(shares()), "playId", "userId", "sharedWithTeamId", "sharedWithUserId"));
    }

    @Test
    public void sharingAReelWithATeammateSavesTheirShare() {
        server.collection("users").get(1).addProperty("lastAccessed", "2016-10-02T12:00:00+0000"); // teammates who never signed in are not offered
        TeamSharingFragment dialog = fragment(shareReel("Share with Team"), "TeamSharingFragment");
        // One teammate row is offered.
        waitFor(() -> dialog.mTeamListView.getChildCount() == 1);
        assertEquals("7 Alex Athlete", text(row(dialog.mTeamListView, 0), R.id.full_name));
        row(dialog.mTeamListView, 0).findViewById(R.id.is_shared).performClick();
        dialog.mDoneView.performClick();
        waitFor(() -> toast().equals(UPDATED));
        // Reel 1 is shared with user 2, with isTelestrationsShared set.
        assertEquals("[1, 2, true]", fields(last(shares()), "reelId", "sharedWithUserId", "isTelestrationsShared"));
    }

    @Test
    public void recheckingATeammateAlreadySharedWithLeavesNothingToSave() {
        server.collection("users").get(1).addProperty("lastAccessed", "2016-10-02T12:00:00+0000");
        shares().add(json("{id: 2, userId: 1, reelId: 1, sharedWithUserId: 2}"));
        TeamSharingFragment dialog = fragment(shareReel("Share with Team"), "TeamSharingFragment");
        waitFor(() -> dialog.mTeamListView.getChildCount() == 1);
        CheckBox shared = (CheckBox) row(dialog.mTeamListView, 0).findViewById(R.id.is_shared);
        // The reel already shared with user 2 opens with that row ticked.
        assertTrue(shared.isChecked());
        shared.performClick();
        // Unticking and ticking again returns to the saved state, so Done stays disabled with
        // nothing to save.
        shared.performClick();
        assertFalse(dialog.mDoneView.isEnabled());
    }

    @Test
    public void aShareTheServerRefusesSaysSo() {
        server.collection("users").get(1).addProperty("lastAccessed", "2016-10-02T12:00:00+0000");
        TeamSharingFragment dialog = fragment(shareReel("Share with Team"), "TeamSharingFragment");
        waitFor(() -> dialog.mTeamListView.getChildCount() == 1);
        server.collection("reels").clear(); // deleted elsewhere meanwhile
        row(dialog.mTeamListView, 0).findViewById(R.id.is_shared).performClick();
        dialog.mDoneView.performClick();
        waitFor(() -> !toast().isEmpty());
        assertEquals("Could not share.", toast());
    }

    @Test
    public void sharingAReelWithAnotherCoachSharesItWithTheirTeam() {
        EldavexSharingFragment dialog = fragment(shareReel(USERS), "EldavexSharingFragment");
        dialog.mSearchView.setText("Morgan");
        // Search results arrive asynchronously, so the test waits for at least one before clicking
        // the first.
        waitFor(() -> dialog.mSearchUserListView.getCount() > 0);
        shadowOf(dialog.mSearchUserListView).performItemClick(0);
        dialog.mDoneView.performClick();
        waitFor(() -> toast().equals(UPDATED));
        // Picking the coach shares reel 1 with their team, team 2.
        assertEquals("[1, 2]", fields(last(shares()), "reelId", "sharedWithTeamId"));
    }

    @Test
    public void aReelsSharedTeamsShowTheirOwnSchools() {
        // Two team shares of reel 1 are added, team 3 first; the rows follow that order, each
        // naming its own team's school.
        shares().add(json("{id: 2, userId: 1, reelId: 1, sharedWithTeamId: 3}"));
        shares().add(json("{id: 3, userId: 1, reelId: 1, sharedWithTeamId: 2}"));
        EldavexSharingFragment dialog = fragment(shareReel(USERS), "EldavexSharingFragment");
        waitFor(() -> dialog.mSelectedEntityListview.getChildCount() == 2);
        assertEquals("Ogdenville High Coaching Staff", text(row(dialog.mSelectedEntityListview, 0), R.id.full_name));
        assertEquals("Shelbyville High Coaching Staff", text(row(dialog.mSelectedEntityListview, 1), R.id.full_name));
    }

    @Test
    public void addingAGameToTheFilmExchangeFromTheFilmList() {
        V3FilmExchangeSharingFragment dialog = fragment(shareGame(RAW_AND_BREAKDOWN, EXCHANGE), "V3FilmExchangeSharingFragment");
        checkTheExchange(dialog.mFilmExchangeListView);
        dialog.mDoneView.performClick();
        waitFor(() -> toast().equals("Shared to the film exchange."));
        // The exchange record holds game 1, its video 1 and team 1 as the team that added it, with
        // the association, conference, gender and sportId of the fixture.
        assertEquals("[1, 1, 1, NFHS, Central, M, 2]", fields(last(server.collection("filmExchangeFilms")),
                "gameId", "videoId", "addedByTeamId", "sportsAssociation", "conference", "gender", "sportId"));
    }

    @Test
    public void addingAScheduledGameToTheFilmExchange() {
        // Adds game 4 of team 1 with status 0 and no video.
        server.collection("games").add(json("{id: 4, gameType: 1, teamId: 1, opposingTeamId: 2, uploaderTeamId: 1, uploaderUserId: 1,"
                + " status: 0, datePlayed: '2016-09-20T19:00:00+0000'}"));
        // A null kind skips the first menu, since sharing this game goes straight to the ways to
        // share.
        Activity films = shareGame(null, EXCHANGE);
        V3ScheduledFilmExchangeSharingFragment dialog = fragment(films, "VScheduled3FilmExchangeSharingFragment");
        checkTheExchange(dialog.mFilmExchangeListView);
        dialog.mDoneView.performClick();
        waitFor(() -> toast().equals(films.getString(R.string.scheduled_game_shared_film_exchange)));
        // The exchange record for the scheduled game has no videoId.
        assertEquals("[4, null]", fields(last(server.collection("filmExchangeFilms")), "gameId", "videoId"));
    }

    @Test
    public void exchangesTheServerCannotListCloseTheExchangeDialogWithTheError() {
        // Listing team 1's film exchanges answers with status 500.
        server.failing.put("GET teams/1/film-exchanges", 500);
        Activity films = shareGame(RAW_AND_BREAKDOWN, EXCHANGE);
        waitFor(() -> toast().equals(films.getString(R.string.error_loading_film_exchanges)));
        // After the error the dialog is gone, so its tag no longer finds a fragment.
        assertNull(((FragmentActivity) films).getSupportFragmentManager().findFragmentByTag("V3FilmExchangeSharingFragment"));
    }

    @Test
    public void aShareToAnExchangeTheServerRefusesSaysItFailed() {
        V3FilmExchangeSharingFragment dialog = fragment(shareGame(RAW_AND_BREAKDOWN, EXCHANGE), "V3FilmExchangeSharingFragment");
        checkTheExchange(dialog.mFilmExchangeListView);
        // A matching exchange record is stored after the dialog loaded, so the share that follows
        // is refused.
        server.collection("filmExchangeFilms").add(json("{id: 2, gameId: 1, videoId: 1, sportsAssociation: NFHS, conference: Central, gender: M, sportId: 2}"));
        dialog.mDoneView.performClick();
        waitFor(() -> toast().equals("Could not share to the film exchange."));
        // The count stays at 2, the starting record and the one added here, so the refused share
        // saved nothing.
        assertEquals(2, server.collection("filmExchangeFilms").size());
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h1000dp")
    public void addingARawGameToTheFilmExchangeFromItsFilm() {
        // The active network is made a connected Wi-Fi link, so tapping raw film opens it and does
        // not show the Wi-Fi-only toast.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity films = signIn();
        waitFor(() -> card(films, "Ogdenville Owls") != null);
        card(films, "Ogdenville Owls").performClick();
        Activity raw = next(films);
        waitFor(() -> shownView(raw, R.id.share) != null);
        shownView(raw, R.id.share).performClick();
        sheet(EXCHANGE);
        FilmExchangeSharingFragment dialog = fragment(raw, "FilmExchangeSharingFragment");
        checkTheExchange(dialog.mFilmExchangeListView);
        dialog.mDoneView.performClick();
        waitFor(() -> toast().equals("Shared to the film exchange."));
        // The raw game is game 2, with video 2.
        assertEquals("[2, 2, NFHS, Central]", fields(last(server.collection("filmExchangeFilms")), "gameId", "videoId", "sportsAssociation", "conference"));
    }

    @Test
    public void yourselfAndYourOwnTeamCannotBeChosen() {
        V3EldavexSharingFragment dialog = people(RAW);
        // Choosing oneself shows a toast and adds no row.
        choose(dialog, "Casey Coach");
        assertEquals("You cannot share with yourself.", toast());
        // A player of one's own team is refused the same way.
        choose(dialog, "Alex Athlete");
        assertEquals("Games are shared with your team's players automatically.", toast());
        dialog.mDoneView.performClick();
        // With nothing chosen, Done leaves the dialog open and adds no share.
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(1, shares().size());
    }

    @Test
    public void aNameWithAnApostropheIsFound() {
        // The third user's last name is given an apostrophe, and the search must still return them
        // by full name.
        server.collection("users").get(2).addProperty("lastName", "O'Rival");
        V3EldavexSharingFragment dialog = choose(people(RAW), "Morgan O'Rival");
        // The found user becomes the one selected row.
        waitFor(() -> dialog.mSelectedEntityListview.getChildCount() == 1);
    }

    @Test
    public void aShareAlreadyRemovedElsewhereReportsTheFailedDelete() {
        shares().add(json(TEAM_SHARE));
        V3EldavexSharingFragment dialog = people(RAW);
        waitFor(() -> dialog.mSelectedEntityListview.getChildCount() == 1);
        // The team share is removed on the server after the dialog loaded, so its delete fails.
        shares().remove(1);
        row(dialog.mSelectedEntityListview, 0).findViewById(R.id.delete).performClick();
        dialog.mDoneView.performClick();
        // Only the start of the message is matched, so any further text after it does not matter.
        waitFor(() -> toast().startsWith("There was a problem deleting one or more shares."));
    }

    @Test
    public void turningThePublicLinkOffDeletesThePublicShare() {
        shares().add(json(PUBLIC_SHARE));
        Activity films = shareGame(RAW, PUBLIC);
        // Turning the switch off for an existing public share deletes that share.
        publicSwitch().setChecked(false);
        press("Done");
        waitFor(() -> toast().equals(UPDATED));
        assertEquals(1, shares().size());
        // Turning the link off opens no chooser.
        assertNull(shadowOf(films).getNextStartedActivity());
    }

    /** Signs in, taps Share on the film list's first game, then picks from the menus that follow. */
    Activity shareGame(String kind, String way) {
        Activity films = signIn();
        // Games load after sign-in, so the test waits for a share button; findViewById takes the
        // first one in the view tree.
        waitFor(() -> shown(films.findViewById(R.id.share)));
        films.findViewById(R.id.share).performClick();
        if (kind != null) {
            sheet(kind);
        }
        sheet(way);
        return films;
    }

    /** The dialog for sharing the first game with people, by way of the given kind of share. */
    V3EldavexSharingFragment people(String kind) {
        // The dialog is fetched by the tag V3KrossoverSharingFragment.
        return fragment(shareGame(kind, USERS), "V3KrossoverSharingFragment");
    }

    List<JsonObject> shares() {
        // Tests add and remove records through this list to change what the server holds.
        return server.collection("shares");
    }

    /** Opens the reels from the drawer and taps Share on the first reel, then the way to share. */
    Activity shareReel(String way) {
        // The reels screen is opened from the drawer of the signed-in film list.
        Activity reels = drawer(signIn(), R.string.navdrawer_item_reels);
        waitFor(() -> shown(reels.findViewById(R.id.share)));
        reels.findViewById(R.id.share).performClick();
        sheet(way);
        return reels;
    }

    /** Searches the sharing dialog for a person and taps them in the results. */
    V3EldavexSharingFragment choose(V3EldavexSharingFragment dialog, String name) {
        dialog.mSearchView.setText(name);
        // Waits until the first result is the wanted person, so a result left over from earlier
        // typing is not clicked.
        waitFor(() -> dialog.mSearchUserListView.getCount() > 0
                && name.equals(((UserRoleTypeahead) dialog.mSearchUserListView.getItemAtPosition(0)).getFullName()));
        shadowOf(dialog.mSearchUserListView).performItemClick(0);
        return dialog;
    }

    void checkTheExchange(ListView exchanges) {
        // One exchange is offered; its name is checked and its checkbox ticked.
        waitFor(() -> exchanges.getChildCount() == 1);
        assertEquals("Central Conference Exchange", text(row(exchanges, 0), R.id.film_exchange_name));
        row(exchanges, 0).findViewById(R.id.is_shared).performClick();
    }

    Switch publicSwitch() {
        // The public link settings open as a MaterialDialog, whose custom view holds the switch.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return (Switch) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.share_settings_switch);
    }

    /** The share chooser the screen opened. */
    Intent chooser(Activity activity) {
        // peek waits without consuming the intent; get then takes it, so later checks see only
        // newer starts.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    /** The film list's card that reads the given text. */
    static android.view.View card(Activity films, String reads) {
        // Depth-first search for a shown film card whose text contains the string. It returns null
        // while none exists, so waitFor can poll it.
        return first(films.getWindow().getDecorView(), v -> v.getId() == R.id.film_target && v.isShown() && text(v).contains(reads));
    }

    /**
     * Joins the named fields of a record as "[a, b]"; for example gameId 1, sharedWithTeamId 2 and
     * isBreakdownShared true give "[1, 2, true]".
     */
    static String fields(JsonObject record, String... names) {
        StringBuilder out = new StringBuilder();
        for (String name : names) {
            // An absent field appends null, which prints as "null", so a record with no recipient
            // reads like "[1, null, null, false]".
            out.append(out.length() == 0 ? "[" : ", ").append(record.has(name) ? record.get(name).getAsString() : null);
        }
        return out + "]";
    }
}
