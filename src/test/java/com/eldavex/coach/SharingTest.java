package com.eldavex.coach;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.cocosw.bottomsheet.BottomSheet;
import com.eldavex.coach.pages.EldavexSharingFragment;
import com.eldavex.coach.pages.FilmExchangeSharingFragment;
import com.eldavex.coach.pages.TeamSharingFragment;
import com.eldavex.coach.pages.V3EldavexSharingFragment;
import com.eldavex.coach.pages.V3FilmExchangeSharingFragment;
import com.eldavex.coach.pages.V3ScheduledFilmExchangeSharingFragment;
import com.eldavex.network.models.UserRoleTypeahead;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static com.eldavex.coach.FilmExchangeTest.drawer;
import static com.eldavex.coach.FilmExchangeTest.json;
import static com.eldavex.coach.FilmExchangeTest.last;
import static com.eldavex.coach.FilmExchangeTest.press;
import static com.eldavex.coach.FilmExchangeTest.processed;
import static java.util.Arrays.asList;
import static com.eldavex.coach.FilmExchangeTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SharingTest extends AppDriver {

    @Before
    public void passTheSiteConfig() {
        passTheSiteConfig(this);
    }

    /** The film list loads once the site config names versions this build can compare. */
    static void passTheSiteConfig(AppDriver driver) {
        driver.server.collection("siteConfigs").get(0).addProperty("planned-force-upgrade-to-version", "2.0.0");
    }

    @Test
    public void sharingAGameWithAnotherCoachAddsAShareForTheirTeam() {
        Activity films = signIn();
        shareFirstGame(films);
        sheet(films.getString(R.string.share_raw_and_breakdown));
        sheet("Share with Users");
        V3EldavexSharingFragment dialog = (V3EldavexSharingFragment) fragment(films, "V3KrossoverSharingFragment");
        dialog.mSearchView.setText("Morgan");
        waitFor(() -> dialog.mSearchUserListView.getCount() > 0);
        shadowOf(dialog.mSearchUserListView).performItemClick(0);
        dialog.mDoneView.performClick();
        waitFor(() -> toast().equals(films.getString(R.string.sharing_updated)));
        JsonObject share = last(server.collection("shares"));
        assertEquals(1, share.get("gameId").getAsInt());
        assertEquals(2, share.get("sharedWithTeamId").getAsInt());
        assertTrue(share.get("isBreakdownShared").getAsBoolean());
    }

    @Test
    public void removingATeamFromAGamesSharesDeletesTheShare() {
        server.collection("shares").add(json("{id: 2, userId: 1, gameId: 1, sharedWithTeamId: 2, isBreakdownShared: false}"));
        Activity films = signIn();
        shareFirstGame(films);
        sheet(films.getString(R.string.share_raw_film));
        sheet("Share with Users");
        V3EldavexSharingFragment dialog = (V3EldavexSharingFragment) fragment(films, "V3KrossoverSharingFragment");
        waitFor(() -> dialog.mSelectedEntityListview.getChildCount() == 1);
        View row = dialog.mSelectedEntityListview.getChildAt(0);
        assertEquals(films.getString(R.string.team_coaching_staff, "Shelbyville Sharks"), ((TextView) row.findViewById(R.id.full_name)).getText().toString());
        row.findViewById(R.id.delete).performClick();
        dialog.mDoneView.performClick();
        waitFor(() -> toast().equals(films.getString(R.string.sharing_updated)));
        assertEquals(1, server.collection("shares").size());
    }

    @Test
    public void sharingAPublicLinkAddsAPublicShareAndOffersTheLink() {
        Activity films = signIn();
        shareFirstGame(films);
        sheet(films.getString(R.string.share_raw_film));
        sheet("Share Public Link");
        Switch publicLink = publicSwitch();
        assertFalse(publicLink.isChecked());
        publicLink.setChecked(true);
        press(films.getString(R.string.action_done));
        Intent chooser = chooser(films);
        assertEquals(films.getString(R.string.share_game_url_text, "1"), chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        JsonObject share = last(server.collection("shares"));
        assertEquals(1, share.get("gameId").getAsInt());
        assertFalse(share.has("sharedWithTeamId") || share.has("sharedWithUserId"));
        assertFalse(share.get("isBreakdownShared").getAsBoolean());
    }

    @Test
    public void sharingThePublicLinkWithTheBreakdownChangesTheRawFilmShare() {
        server.collection("shares").add(json("{id: 2, userId: 1, gameId: 1, isBreakdownShared: false}"));
        Activity films = signIn();
        shareFirstGame(films);
        sheet(films.getString(R.string.share_raw_and_breakdown));
        sheet("Share Public Link");
        assertTrue(publicSwitch().isChecked());
        press(films.getString(R.string.action_done));
        chooser(films);
        assertEquals(2, server.collection("shares").size());
        assertTrue(last(server.collection("shares")).get("isBreakdownShared").getAsBoolean());
    }

    @Test
    public void yourselfAndYourOwnTeamCannotBeChosen() {
        Activity films = signIn();
        shareFirstGame(films);
        sheet(films.getString(R.string.share_raw_film));
        sheet("Share with Users");
        V3EldavexSharingFragment dialog = (V3EldavexSharingFragment) fragment(films, "V3KrossoverSharingFragment");
        choose(dialog, "Casey Coach");
        assertEquals(films.getString(R.string.cannot_share_with_yourself), toast());
        choose(dialog, "Alex Athlete");
        assertEquals(films.getString(R.string.games_automatically_shared_with_team_players), toast());
        dialog.mDoneView.performClick();
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(1, server.collection("shares").size());
    }

    @Test
    public void aShareAlreadyRemovedElsewhereReportsTheFailedDelete() {
        server.collection("shares").add(json("{id: 2, userId: 1, gameId: 1, sharedWithTeamId: 2, isBreakdownShared: false}"));
        Activity films = signIn();
        shareFirstGame(films);
        sheet(films.getString(R.string.share_raw_film));
        sheet("Share with Users");
        V3EldavexSharingFragment dialog = (V3EldavexSharingFragment) fragment(films, "V3KrossoverSharingFragment");
        waitFor(() -> dialog.mSelectedEntityListview.getChildCount() == 1);
        server.collection("shares").remove(1);
        dialog.mSelectedEntityListview.getChildAt(0).findViewById(R.id.delete).performClick();
        dialog.mDoneView.performClick();
        waitFor(() -> toast().startsWith("There was a problem deleting one or more shares."));
    }

    @Test
    public void turningThePublicLinkOffDeletesThePublicShare() {
        server.collection("shares").add(json("{id: 2, userId: 1, gameId: 1, isBreakdownShared: false}"));
        Activity films = signIn();
        shareFirstGame(films);
        sheet(films.getString(R.string.share_raw_film));
        sheet("Share Public Link");
        publicSwitch().setChecked(false);
        press(films.getString(R.string.action_done));
        waitFor(() -> toast().equals(films.getString(R.string.sharing_updated)));
        assertEquals(1, server.collection("shares").size());
        assertNull(shadowOf(films).getNextStartedActivity());
    }

    @Test
    public void withoutFilmExchangeTheShareMenuOffersNone() {
        server.collection("roles").get(0).addProperty("hasFilmExchange", false);
        Activity films = signIn();
        shareFirstGame(films);
        sheet(films.getString(R.string.share_raw_film));
        waitFor(() -> position(grid(ShadowDialog.getLatestDialog()), "Share with Users") >= 0);
        assertEquals(-1, position(grid(ShadowDialog.getLatestDialog()), "Share to Film Exchange"));
    }

    @Test
    public void uncheckingATeammateRemovesTheirReelShare() {
        server.collection("users").get(1).addProperty("lastAccessed", "2016-10-02T12:00:00+0000");
        server.collection("shares").add(json("{id: 2, userId: 1, reelId: 1, sharedWithUserId: 2, isTelestrationsShared: true}"));
        Activity reels = drawer(this, signIn(), R.string.navdrawer_item_reels);
        waitFor(() -> shown(reels.findViewById(R.id.share)));
        reels.findViewById(R.id.share).performClick();
        sheet("Share with Team");
        TeamSharingFragment dialog = (TeamSharingFragment) fragment(reels, "TeamSharingFragment");
        waitFor(() -> dialog.mTeamListView.getChildCount() == 1);
        CheckBox shared = (CheckBox) dialog.mTeamListView.getChildAt(0).findViewById(R.id.is_shared);
        assertTrue(shared.isChecked());
        shared.performClick();
        dialog.mDoneView.performClick();
        waitFor(() -> toast().equals(reels.getString(R.string.sharing_updated)));
        assertEquals(1, server.collection("shares").size());
    }

    /** Searches the sharing dialog for a person and taps them in the results. */
    void choose(V3EldavexSharingFragment dialog, String name) {
        dialog.mSearchView.setText(name);
        waitFor(() -> dialog.mSearchUserListView.getCount() > 0
                && name.equals(((UserRoleTypeahead) dialog.mSearchUserListView.getItemAtPosition(0)).getFullName()));
        shadowOf(dialog.mSearchUserListView).performItemClick(0);
    }

    @Test
    public void sharingAReelWithATeammateSavesTheirShare() {
        server.collection("users").get(1).addProperty("lastAccessed", "2016-10-02T12:00:00+0000");
        Activity reels = drawer(this, signIn(), R.string.navdrawer_item_reels);
        waitFor(() -> shown(reels.findViewById(R.id.share)));
        reels.findViewById(R.id.share).performClick();
        sheet("Share with Team");
        TeamSharingFragment dialog = (TeamSharingFragment) fragment(reels, "TeamSharingFragment");
        waitFor(() -> dialog.mTeamListView.getChildCount() == 1);
        View row = dialog.mTeamListView.getChildAt(0);
        assertEquals("7 Alex Athlete", ((TextView) row.findViewById(R.id.full_name)).getText().toString());
        row.findViewById(R.id.is_shared).performClick();
        dialog.mDoneView.performClick();
        waitFor(() -> toast().equals(reels.getString(R.string.sharing_updated)));
        JsonObject share = last(server.collection("shares"));
        assertEquals(1, share.get("reelId").getAsInt());
        assertEquals(2, share.get("sharedWithUserId").getAsInt());
        assertTrue(share.get("isTelestrationsShared").getAsBoolean());
    }

    @Test
    public void sharingAReelWithAnotherCoachSharesItWithTheirTeam() {
        Activity reels = drawer(this, signIn(), R.string.navdrawer_item_reels);
        waitFor(() -> shown(reels.findViewById(R.id.share)));
        reels.findViewById(R.id.share).performClick();
        sheet("Share with Users");
        EldavexSharingFragment dialog = (EldavexSharingFragment) fragment(reels, "EldavexSharingFragment");
        dialog.mSearchView.setText("Morgan");
        waitFor(() -> dialog.mSearchUserListView.getCount() > 0);
        shadowOf(dialog.mSearchUserListView).performItemClick(0);
        dialog.mDoneView.performClick();
        waitFor(() -> toast().equals(reels.getString(R.string.sharing_updated)));
        JsonObject share = last(server.collection("shares"));
        assertEquals(1, share.get("reelId").getAsInt());
        assertEquals(2, share.get("sharedWithTeamId").getAsInt());
    }

    @Test
    public void addingAGameToTheFilmExchangeFromTheFilmList() {
        Activity films = signIn();
        shareFirstGame(films);
        sheet(films.getString(R.string.share_raw_and_breakdown));
        sheet("Share to Film Exchange");
        V3FilmExchangeSharingFragment dialog = (V3FilmExchangeSharingFragment) fragment(films, "V3FilmExchangeSharingFragment");
        checkFirstExchange(dialog.mFilmExchangeListView);
        dialog.mDoneView.performClick();
        waitFor(() -> toast().equals(films.getString(R.string.film_exchange_shared)));
        JsonObject film = last(server.collection("filmExchangeFilms"));
        assertEquals("[1, 1, 1, NFHS+Central+M+2]", asList(film.get("gameId").getAsInt(), film.get("videoId").getAsInt(),
                film.get("addedByTeamId").getAsInt(), exchange(film)).toString());
    }

    @Test
    public void addingAScheduledGameToTheFilmExchange() {
        server.collection("games").add(json("{id: 4, gameType: 1, teamId: 1, opposingTeamId: 2, uploaderTeamId: 1, uploaderUserId: 1, status: 0,"
                + " datePlayed: '2016-09-20T19:00:00+0000', createdAt: '2016-09-01T08:00:00+0000'}"));
        Activity films = signIn();
        shareFirstGame(films);
        sheet("Share to Film Exchange");
        V3ScheduledFilmExchangeSharingFragment dialog = (V3ScheduledFilmExchangeSharingFragment) fragment(films, "VScheduled3FilmExchangeSharingFragment");
        checkFirstExchange(dialog.mFilmExchangeListView);
        dialog.mDoneView.performClick();
        waitFor(() -> toast().equals(films.getString(R.string.scheduled_game_shared_film_exchange)));
        JsonObject film = last(server.collection("filmExchangeFilms"));
        assertEquals(4, film.get("gameId").getAsInt());
        assertFalse(film.has("videoId"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h1000dp")
    public void addingARawGameToTheFilmExchangeFromItsFilm() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        processed(this, 2);
        Activity films = signIn();
        waitFor(() -> card(films, "Ogdenville Owls") != null);
        card(films, "Ogdenville Owls").performClick();
        Activity raw = next(films);
        waitFor(() -> shownView(raw, R.id.share) != null);
        shownView(raw, R.id.share).performClick();
        sheet("Share to Film Exchange");
        FilmExchangeSharingFragment dialog = (FilmExchangeSharingFragment) fragment(raw, "FilmExchangeSharingFragment");
        checkFirstExchange(dialog.mFilmExchangeListView);
        dialog.mDoneView.performClick();
        waitFor(() -> toast().equals(raw.getString(R.string.film_exchange_shared)));
        JsonObject film = last(server.collection("filmExchangeFilms"));
        assertEquals("[2, 2, NFHS+Central+M+2]", asList(film.get("gameId").getAsInt(), film.get("videoId").getAsInt(), exchange(film)).toString());
    }

    void checkFirstExchange(ListView exchanges) {
        waitFor(() -> exchanges.getChildCount() == 1);
        assertEquals("Central Conference Exchange", ((TextView) exchanges.getChildAt(0).findViewById(R.id.film_exchange_name)).getText().toString());
        exchanges.getChildAt(0).findViewById(R.id.is_shared).performClick();
    }

    static String exchange(JsonObject film) {
        return film.get("sportsAssociation").getAsString() + "+" + film.get("conference").getAsString() + "+"
                + film.get("gender").getAsString() + "+" + film.get("sportId").getAsString();
    }

    /** The game card of the film list that names the given team. */
    static View card(Activity films, String team) {
        for (View card : views(films.getWindow().getDecorView(), R.id.film_target)) {
            StringBuilder text = new StringBuilder();
            FilmExchangeTest.collect(card, text);
            if (card.isShown() && text.toString().contains(team)) {
                return card;
            }
        }
        return null;
    }

    static View shownView(Activity activity, int id) {
        for (View view : views(activity.getWindow().getDecorView(), id)) {
            if (view.isShown()) {
                return view;
            }
        }
        return null;
    }

    static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id) {
            out.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    Switch publicSwitch() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return (Switch) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.share_settings_switch);
    }

    /** The share chooser the screen opened. */
    Intent chooser(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    /** Taps Share on the first game of the film list. */
    void shareFirstGame(Activity films) {
        waitFor(() -> shown(films.findViewById(R.id.share)));
        films.findViewById(R.id.share).performClick();
    }

    /** Picks the item of the bottom sheet now showing that reads the given title. */
    void sheet(String title) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheet && ShadowDialog.getLatestDialog().isShowing()
                && position(grid(ShadowDialog.getLatestDialog()), title) >= 0);
        GridView grid = grid(ShadowDialog.getLatestDialog());
        shadowOf(grid).performItemClick(position(grid, title));
        waitFor(() -> true);
    }

    static GridView grid(Dialog sheet) {
        return find(sheet.getWindow().getDecorView(), GridView.class);
    }

    static int position(GridView grid, String title) {
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof MenuItem && title.equals(String.valueOf(((MenuItem) item).getTitle()))) {
                return i;
            }
        }
        return -1;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    android.support.v4.app.Fragment fragment(Activity activity, String tag) {
        waitFor(() -> ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }
}
