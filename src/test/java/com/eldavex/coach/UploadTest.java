package com.eldavex.coach;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.eldavex.coach.pages.UploaderActivity;
import com.eldavex.services.FailedUploadService;
import com.eldavex.utils.UploaderUtils;
import com.eldavex.widgets.ColorPickerSwatch;
import com.google.gson.JsonObject;
import com.nhaarman.listviewanimations.util.Swappable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubs.AwsStandIn;
import vn.tungdx.mediapicker.MediaItem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadTest extends AppDriver {

    /**
     * `NEW_GAME` is the card date that `pickDate` produces (2016, month 8 counted from zero, day
     * 17). `GAME_2` is the date shown for seeded game 2; it is used to find that game's card and
     * open its editor.
     */
    private static final String NEW_GAME = "Sep 17, 2016", GAME_2 = "Sep 03, 2016";

    private AwsStandIn aws;
    /**
     * Built by the first `transfer()` call that finds a requested start, then reused for later
     * starts; null in tests that never upload.
     */
    private ServiceController<TransferService> transfers;
    /**
     * The active network saved by `network(false)`, so that `network(true)` can put the same info
     * back.
     */
    private NetworkInfo network;

    @Before
    public void startAws() throws Exception {
        aws = AwsStandIn.start();
    }

    @After
    public void stopAws() throws Exception {
        // The SDK keeps transfer listeners in a static map by transfer id; ids start again each test.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(Class.forName(TransferService.class.getPackage().getName() + ".TransferStatusUpdater"), "listeners")).clear();
        // Only tests that pumped the transfer service have one to destroy.
        if (transfers != null) {
            transfers.destroy();
        }
        aws.stop();
    }

    @Test
    public void uploadAGame() throws Exception {
        // A game played after the new one is listed above it.
        byId("games", "2").addProperty("datePlayed", "2016-10-01T19:00:00+0000");
        Activity film = signIn();
        // Type 0 is the first radio button in the game type dialog.
        Activity uploader = newGame(film, 0);
        pickDate(uploader);

        // The opponent: a team found by name, its colours, and a roster with a player added and edited.
        uploader.findViewById(R.id.opponent_team).performClick();
        Activity team = next(uploader);
        // "Shelby" gives two rows, and the first is picked; the title check below waits for the
        // team screen to load it.
        shadowOf(searchTeam(team, "Shelby", 2)).performItemClick(0);
        waitFor(() -> "Shelbyville High".equals(text(decor(team), R.id.name_title)));
        pickColour(team, R.id.team_color, 1);
        pickColour(team, R.id.number_color, 2);
        team.findViewById(R.id.roster).performClick();
        Activity roster = next(team);
        shadowOf(roster).clickMenuItem(R.id.menu_add_player);
        Activity player = next(roster);
        set(player, R.id.firstname, "Pat");
        set(player, R.id.lastname, "Rookie");
        set(player, R.id.jersey_number, "9");
        shadowOf(player).clickMenuItem(R.id.menu_complete_changes);
        returnTo(roster, player);
        ListView players = (ListView) roster.findViewById(R.id.listview);
        assertEquals(3, players.getAdapter().getCount());
        shadowOf(players).performItemClick(0);
        Activity edit = next(roster);
        set(edit, R.id.jersey_number, "10");
        shadowOf(edit).clickMenuItem(R.id.menu_complete_changes);
        returnTo(roster, edit);
        roster.onBackPressed();
        returnTo(team, roster);
        team.onBackPressed();
        returnTo(uploader, team);
        assertEquals("Shelbyville High", text(decor(uploader), R.id.opponent_team));

        // My team plays away.
        uploader.findViewById(R.id.my_team).performClick();
        Activity mine = next(uploader);
        mine.findViewById(R.id.game_location).performClick();
        shadowOf((ListView) views(dialog(), v -> v instanceof ListView).get(0)).performItemClick(1);
        tap(dialog(), film.getString(R.string.action_ok));
        mine.onBackPressed();
        returnTo(uploader, mine);

        // Two videos, previewed newest first and put in the other order.
        File first = video("first", 1000), second = video("second", 2000);
        Activity preview = pickVideos(uploader, first, second);
        ((Swappable) ((ListView) preview.findViewById(R.id.edit_collection_view)).getAdapter()).swapItems(0, 1);
        shadowOf(preview).clickMenuItem(R.id.action_done);
        returnTo(uploader, preview);
        assertEquals("2", text(decor(uploader), R.id.number_of_videos_indicator));
        set(uploader, R.id.notes, "Rain all game");

        // `save` returns the upload record the server opened; `partCount` is set from the video
        // count.
        JsonObject upload = save(film, uploader);
        assertEquals(2, upload.get("partCount").getAsInt());
        // Each check starts any transfer service work the app asked for, until the server has
        // recorded both parts.
        waitFor(() -> transfer() && upload.getAsJsonArray("parts").size() == 2);
        String guid = upload.get("guid").getAsString();
        // Parts are stored under "raw-uploads/" + guid + "_" + part number + ".mp4", numbered from
        // 1 in the preview's order.
        assertArrayEquals(Files.readAllBytes(first.toPath()), aws.objects().get("raw-uploads/" + guid + "_1.mp4"));
        assertArrayEquals(Files.readAllBytes(second.toPath()), aws.objects().get("raw-uploads/" + guid + "_2.mp4"));

        JsonObject game = last("games");
        assertEquals(guid, game.getAsJsonObject("video").get("guid").getAsString());
        assertEquals("Rain all game", note(game));
        assertFalse(game.get("isHomeGame").getAsBoolean());
        assertEquals("#9E9E9E", game.get("opposingSecondaryJerseyColor").getAsString());
        assertEquals("Shelbyville High", last("teams").get("name").getAsString());
        // The game points at the team created during this upload, which is the last team on the
        // server.
        assertEquals(game.get("opposingTeamId"), last("teams").get("id"));
        JsonObject rookie = last("players");
        assertEquals("Rookie", rookie.get("lastName").getAsString());
        assertEquals("10", last("rosters").getAsJsonObject("playerInfo").getAsJsonObject(rookie.get("id").getAsString()).get("jerseyNumber").getAsString());
        // The list shows the new game, now processing.
        String processing = film.getString(R.string.upload_in_progress_message);
        waitFor(() -> card(film, NEW_GAME) != null && shows(card(film, NEW_GAME), processing));
        // Stored upload data is cleared once the upload finishes.
        assertEquals(null, UploaderUtils.getUploadData());
    }

    @Test
    public void aTeamSearchWhoseLookupsFailStillOffersWhatItFound() {
        Activity uploader = newGame(signIn(), 0);
        uploader.findViewById(R.id.opponent_team).performClick();
        Activity team = next(uploader);
        // The schools fail to load: the team found is listed under its own name.
        server.failing.put("GET v1/schools", 500);
        ListView found = searchTeam(team, "Shelby", 2);
        assertEquals("Shelbyville Sharks", text(found.getChildAt(0), R.id.school));
        // The team search fails: the new team row is left.
        server.failing.put("GET v2/teams", 500);
        // The search fragment is still open from `searchTeam`, so the new name is typed straight
        // into it.
        View search = ((FragmentActivity) team).getSupportFragmentManager().findFragmentByTag("CanonicalTeamSearchFragment").getView();
        ((EditText) search.findViewById(R.id.search_user)).setText("Ogden");
        // Once the team search fails, only the row that offers a new team named after the query is
        // left.
        waitFor(() -> found.getAdapter().getCount() == 1 && shown(found));
        assertEquals(team.getString(R.string.canonical_new_team, "Ogden"), text(found.getChildAt(0), R.id.school));
    }

    @Test
    public void submittingForBreakdownNeedsABreakdownLeft() {
        // White jersey colours on game 2 let the submit reach the breakdown check. Status 0 is not
        // submitted, and 1 is submitted.
        JsonObject game = fillColours(byId("games", "2"));
        JsonObject plan = plan("teamPlans");
        // The package allows no games, and the plan's single game is already used, so no breakdown
        // is left.
        plan("teamPackages").addProperty("maxGamesPerPackage", 0);
        plan.addProperty("maxGamesPerPlan", 1); // game 1 has used it
        Activity editor = edit(signIn(), GAME_2);

        editor.findViewById(R.id.submit_for_breakdown).performClick();
        waitFor(() -> shows(dialog(), editor.getString(R.string.no_remaining_breakdowns_title)));
        tap(dialog(), editor.getString(R.string.action_ok_gotit));
        // Dismissing the notice leaves the game unsubmitted.
        assertEquals(0, game.get("status").getAsInt());

        // Raising the plan limit to 2 frees one breakdown, so the same tap now submits and closes
        // the editor.
        plan.addProperty("maxGamesPerPlan", 2);
        editor.findViewById(R.id.submit_for_breakdown).performClick();
        waitFor(editor::isFinishing);
        assertEquals(1, game.get("status").getAsInt());
        assertTrue(game.has("submittedAt"));
    }

    @Test
    public void editAnUploadedGame() {
        Activity film = signIn();
        Activity editor = edit(film, GAME_2);
        assertEquals("Shelbyville Sharks", text(decor(editor), R.id.my_team));
        set(editor, R.id.score_opponent, "14");
        set(editor, R.id.notes, "Zone defence");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        tap(dialog(), editor.getString(R.string.action_proceed)); // not on Wi-Fi
        waitFor(editor::isFinishing);
        returnTo(film, editor);

        JsonObject game = byId("games", "2");
        assertEquals(14, game.get("opposingFinalScore").getAsInt());
        assertEquals("Zone defence", note(game));
        // The film list's card for game 2 picks up the new score once the editor's result is
        // handed back.
        waitFor(() -> "14".equals(text(card(film, GAME_2), R.id.away_team_score)));
    }

    @Test
    public void deleteAnUploadedGame() {
        Activity film = signIn();
        Activity editor = edit(film, GAME_2);
        shadowOf(editor).clickMenuItem(R.id.action_delete);
        tap(dialog(), editor.getString(R.string.action_delete));
        waitFor(editor::isFinishing);
        returnTo(film, editor);

        assertTrue(byId("games", "2").get("isDeleted").getAsBoolean());
        assertEquals(null, card(film, GAME_2));
        ((Spinner) film.findViewById(R.id.actionbar_spinner)).setSelection(2); // loads the list again, of game 2's type alone
        waitFor(() -> shown(film.findViewById(R.id.empty)));
    }

    @Test
    public void aDeleteTheServerRefusesSaysSoAndLeavesTheGame() {
        Activity editor = edit(signIn(), GAME_2);
        server.failing.put("PUT v1/games/2", 500);
        shadowOf(editor).clickMenuItem(R.id.action_delete);
        tap(dialog(), editor.getString(R.string.action_delete));
        waitFor(() -> shows(dialog(), "Could not delete this game. Try again later."));
        // A result code of 0 is `RESULT_CANCELED`, so the editor sent no success to the film list.
        assertEquals(0, shadowOf(editor).getResultCode());
    }

    @Test
    public void retryAFailedUpload() throws Exception {
        Activity film = signIn();
        JsonObject upload = startUpload(film);
        String failed = film.getString(R.string.upload_failed_message);
        // With no active network the transfer fails. The wait keeps starting service work until
        // the card shows the failed message.
        network(false);
        waitFor(() -> transfer() && card(film, failed) != null);
        assertTrue(UploaderUtils.getUploadData().isFailed);

        // The network comes back before retrying, or the retried transfer would fail the same way.
        network(true);
        tap(card(film, failed), film.getString(R.string.retry_upload));
        tap(dialog(), film.getString(R.string.action_proceed));
        waitFor(() -> transfer() && upload.getAsJsonArray("parts").size() == 1);
        assertTrue(aws.objects().containsKey("raw-uploads/" + upload.get("guid").getAsString() + "_1.mp4"));
        assertEquals(null, UploaderUtils.getUploadData());
    }

    @Test
    public void anUploadThatGetsNoAwsTokenFailsAndCanBeRetried() throws Exception {
        // With no token the upload fails before any transfer runs, so the wait below does not call
        // `transfer()`. Adding the token back lets the retry go through.
        JsonObject token = server.collection("cognitoTokens").remove(0);
        Activity film = signIn();
        JsonObject upload = saveUpload(film);
        String failed = film.getString(R.string.upload_failed_message);
        waitFor(() -> card(film, failed) != null);
        assertTrue(UploaderUtils.getUploadData().isFailed);

        server.collection("cognitoTokens").add(token);
        tap(card(film, failed), film.getString(R.string.retry_upload));
        tap(dialog(), film.getString(R.string.action_proceed));
        waitFor(() -> transfer() && upload.getAsJsonArray("parts").size() == 1);
        assertEquals(null, UploaderUtils.getUploadData());
    }

    @Test
    public void deleteAFailedUpload() throws Exception {
        Activity film = signIn();
        startUpload(film);
        JsonObject game = last("games");
        String failed = film.getString(R.string.upload_failed_message);
        network(false);
        waitFor(() -> transfer() && card(film, failed) != null);
        // Delete on the failed card, confirmed in the dialog, removes the game from the server and
        // clears the stored upload.
        tap(card(film, failed), film.getString(R.string.delete_upload));
        tap(dialog(), film.getString(R.string.action_delete));
        // The list drops the card once the app has the server's answer, a moment after the server acts.
        waitFor(() -> !server.collection("games").contains(game) && card(film, NEW_GAME) == null);
        assertEquals(null, UploaderUtils.getUploadData());
    }

    @Test
    public void cancelAnUpload() throws Exception {
        Activity film = signIn();
        startUpload(film);
        JsonObject game = last("games");
        // The cancel button sits on the uploading card that `startUpload` waited for.
        card(film, NEW_GAME).findViewById(R.id.cancel).performClick();
        tap(dialog(), film.getString(R.string.action_delete));
        waitFor(() -> !server.collection("games").contains(game));
        assertEquals(null, UploaderUtils.getUploadData());
    }

    @Test
    public void anUploadIsTerminatedWhenTheListGoes() throws Exception {
        Activity film = signIn();
        JsonObject upload = startUpload(film);
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Taking the film list through pause, stop and destroy while uploading leaves the upload
        // marked failed.
        instrumentation.callActivityOnPause(film);
        instrumentation.callActivityOnStop(film);
        instrumentation.callActivityOnDestroy(film);
        assertTrue(UploaderUtils.getUploadData().isFailed);

        // The service is built from the start that the app requested for it, then started once,
        // with flags 0 and start id 1.
        Robolectric.buildService(FailedUploadService.class, started(FailedUploadService.class)).create().startCommand(0, 1);
        // The service reports the upload as terminated to the server and clears the stored data.
        waitFor(() -> "terminated".equals(upload.get("status").getAsString()) && UploaderUtils.getUploadData() == null);
    }

    @Test
    public void aNewGameNeedsItsDateTeamsAndVideosToBeSaved() {
        Activity uploader = newGame(signIn(), 3); // scouting: no team is the coach's
        int games = server.collection("games").size();
        shadowOf(uploader).clickMenuItem(R.id.action_save);
        // The dialog's text is the prefix resource followed by each missing field on its own line.
        assertTrue(shows(dialog(), uploader.getString(R.string.missing_information_content_save) + "Game date\nMy team name\nOpponent name\nVideos"));
        // No game is created when the save is refused.
        assertEquals(games, server.collection("games").size());
    }

    @Test
    public void aRegularGameNeedsAnActivePlayer() {
        // Every roster entry is marked inactive, so a regular game has no active player.
        byId("rosters", "1").getAsJsonObject("playerInfo").entrySet().forEach(e -> e.getValue().getAsJsonObject().addProperty("isActive", false));
        Activity film = signIn();
        pickType(film, 1);
        waitFor(() -> shows(dialog(), film.getString(R.string.empty_roster_title)));
        // The empty roster dialog stops the flow: no uploader activity was started.
        assertEquals(null, shadowOf(film).peekNextStartedActivity());
    }

    @Test
    public void withOnlyPackageBreakdownsLeftTheCoachIsAskedFirst() {
        JsonObject game = fillColours(byId("games", "2"));
        plan("teamPlans").addProperty("maxGamesPerPlan", 1);
        Activity editor = edit(signIn(), GAME_2);
        editor.findViewById(R.id.submit_for_breakdown).performClick();
        // The dialog's content is the resource formatted with "5"; answering yes submits the game
        // anyway.
        waitFor(() -> shows(dialog(), editor.getString(R.string.no_remaining_breakdowns_in_plans_content, "5")));
        tap(dialog(), editor.getString(R.string.action_yes));
        waitFor(editor::isFinishing);
        assertEquals(1, game.get("status").getAsInt());
    }

    @Test
    public void aGameSentForBreakdownIsNotSentAgain() {
        // The game of Sep 10 is seeded as already submitted, so the editor hides the submit
        // button.
        assertFalse(shown(edit(signIn(), "Sep 10, 2016").findViewById(R.id.submit_for_breakdown)));
    }

    /** From the film list: the upload button, the cellular warning, a game type; returns the uploader. */
    private Activity newGame(Activity film, int type) {
        pickType(film, type);
        // The uploader starts only after the type dialog has been handled, so the wait covers any
        // delay in between.
        waitFor(() -> shadowOf(film).peekNextStartedActivity() != null);
        Activity uploader = next(film);
        assertEquals(UploaderActivity.class, uploader.getClass());
        // The uploader can show a dialog while it opens; tests start only once it has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return uploader;
    }

    private void pickType(Activity film, int type) {
        // The upload button may not show until the list has loaded.
        waitFor(() -> shown(film.findViewById(R.id.upload)));
        film.findViewById(R.id.upload).performClick();
        // The first dialog is the cellular warning, and proceeding opens the game type dialog. The
        // 500 ms idle lets work posted with a delay after the type tap run.
        tap(dialog(), film.getString(R.string.action_proceed));
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.game_type)).getChildAt(type).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A game against a new team with one video, saved and uploading; returns the server's upload. */
    private JsonObject startUpload(Activity film) throws Exception {
        JsonObject upload = saveUpload(film);
        // The card's progress bar shows once the upload is running.
        waitFor(() -> card(film, NEW_GAME) != null && shown(card(film, NEW_GAME).findViewById(R.id.progress)));
        return upload;
    }

    /** A game against a new team with one video, saved; returns the server's upload. */
    private JsonObject saveUpload(Activity film) throws Exception {
        Activity uploader = newGame(film, 0);
        pickDate(uploader);
        uploader.findViewById(R.id.opponent_team).performClick();
        Activity team = next(uploader);
        shadowOf(searchTeam(team, "Tigers", 1)).performItemClick(0); // the new team row
        team.onBackPressed();
        returnTo(uploader, team);
        Activity preview = pickVideos(uploader, video("game", 1000));
        shadowOf(preview).clickMenuItem(R.id.action_done);
        returnTo(uploader, preview);
        return save(film, uploader);
    }

    /** Opens the editor from the edit link of the game played on the date. */
    private Activity edit(Activity film, String date) {
        waitFor(() -> card(film, date) != null);
        card(film, date).findViewById(R.id.edit).performClick();
        Activity editor = next(film);
        // The editor is ready once it shows the game's date and no dialog is open.
        waitFor(() -> date.equals(text(decor(editor), R.id.game_date)) && !ShadowDialog.getLatestDialog().isShowing());
        return editor;
    }

    private void pickDate(Activity uploader) {
        uploader.findViewById(R.id.game_date).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // `DatePickerDialog` months count from zero, so 8 is September; the card then reads
        // `NEW_GAME`.
        date.updateDate(2016, 8, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types in the team search and returns its list once it shows the rows. */
    private ListView searchTeam(Activity team, String name, int rows) {
        team.findViewById(R.id.team_name).performClick();
        idle();
        View search = ((FragmentActivity) team).getSupportFragmentManager().findFragmentByTag("CanonicalTeamSearchFragment").getView();
        ((EditText) search.findViewById(R.id.search_user)).setText(name);
        ListView found = (ListView) search.findViewById(R.id.searched_school_team_listview);
        // The search answers asynchronously, so this waits for the exact row count rather than any
        // rows.
        waitFor(() -> found.getAdapter().getCount() == rows && shown(found));
        return found;
    }

    private void pickColour(Activity team, int button, int index) {
        team.findViewById(button).performClick();
        // Runs the pending fragment transaction now, so the colour dialog fragment can be found by
        // its "color" tag straight after the click.
        team.getFragmentManager().executePendingTransactions();
        View colours = ((android.app.DialogFragment) team.getFragmentManager().findFragmentByTag("color")).getDialog().getWindow().getDecorView();
        // `index` counts swatches in layout order within the dialog's window.
        views(colours, v -> v instanceof ColorPickerSwatch).get(index).performClick();
        idle();
    }

    /** Hands the uploader what the media picker returns for the files; returns the preview. */
    private Activity pickVideos(Activity uploader, File... files) {
        uploader.findViewById(R.id.select_video_layout).performClick();
        // The intent the uploader started for the media picker; it is consumed and answered with
        // the chosen files under "extra_media_selected".
        Intent picker = shadowOf(uploader).getNextStartedActivity();
        ArrayList<MediaItem> items = new ArrayList<>();
        for (File file : files) {
            items.add(new MediaItem(Uri.fromFile(file)));
        }
        shadowOf(uploader).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_media_selected", items));
        // The uploader opens a preview of the picked videos, which is returned.
        return next(uploader);
    }

    /** Saves a new game and hands the result to the film list; returns the upload the server opened. */
    private JsonObject save(Activity film, Activity uploader) {
        shadowOf(uploader).clickMenuItem(R.id.action_save);
        waitFor(uploader::isFinishing);
        returnTo(film, uploader);
        return last("uploads");
    }

    /** Hands the finished screen's result to the screen that started it. */
    private void returnTo(Activity caller, Activity screen) {
        // Fails with the screen's name if it did not finish.
        assertTrue(screen + " is still open", screen.isFinishing());
        // The screen's own starting intent is passed, so the caller can match the result to the
        // request it made.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** The next start of the service that the app asked for, other services' starts passed over. */
    private Intent started(Class<?> service) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Each call takes one queued service start. Starts of other services are dropped, and the
        // search recurses until it finds a match or the queue is empty (null). With starts queued
        // as A, T, A and `service` T, the first A is dropped and T is returned.
        return intent == null || intent.getComponent().getClassName().equals(service.getName()) ? intent : started(service);
    }

    /** Starts the SDK's transfer service for each start the app asked for; true to go on waiting. */
    private boolean transfer() {
        Intent intent = started(TransferService.class);
        if (intent != null) {
            // Later starts reuse the same service instance with the new intent instead of building
            // a second one.
            transfers = transfers == null ? Robolectric.buildService(TransferService.class, intent).create() : transfers.withIntent(intent);
            transfers.startCommand(0, 1);
        }
        // Always true, so a wait condition can pump transfers and still be decided by what follows
        // `&&`.
        return true;
    }

    /** The device loses its network, or gets it back, as the system tells apps. */
    private void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Turning the network off saves the current info first; turning it on sets that saved info
        // back.
        network = on ? network : manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(on ? network : null);
        // The app learns of the change only through this broadcast; `idle()` lets its receivers
        // run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private File video(String name, long modified) throws Exception {
        File file = File.createTempFile(name, ".mp4");
        file.deleteOnExit();
        Files.write(file.toPath(), (name + " video bytes").getBytes());
        // The modified time, in ms since the epoch, decides the order in which the preview lists
        // the videos.
        file.setLastModified(modified);
        return file;
    }

    private JsonObject fillColours(JsonObject game) {
        for (String colour : new String[] {"primaryJerseyColor", "secondaryJerseyColor", "opposingPrimaryJerseyColor", "opposingSecondaryJerseyColor"}) {
            game.addProperty(colour, "#FFFFFF");
        }
        return game;
    }

    /** The coach's team's plan or package. */
    private JsonObject plan(String kind) {
        // The first entry of team 1's `teamPlans` or `teamPackages` array, changed in place on the
        // server's JSON.
        return byId("teams", "1").getAsJsonArray(kind).get(0).getAsJsonObject();
    }

    private JsonObject byId(String collection, String id) {
        // Null when no object has that id.
        return server.collection(collection).stream().filter(o -> o.get("id").getAsString().equals(id)).findFirst().orElse(null);
    }

    private JsonObject last(String collection) {
        // The newest object in a collection; it throws when the collection is empty.
        return server.collection(collection).get(server.collection(collection).size() - 1);
    }

    private String note(JsonObject game) {
        // The content of the first note stored under key "1".
        return game.getAsJsonObject("notes").getAsJsonArray("1").get(0).getAsJsonObject().get("content").getAsString();
    }

    /** The film list's card showing the text, scrolled to; null if none shows it. */
    private View card(Activity film, String shows) {
        ListView list = (ListView) film.findViewById(R.id.collection_view);
        // A list lays out only the rows on screen, so it is scrolled one row at a time until the
        // text shows or the rows run out.
        for (int i = 0; i < list.getCount() && !shows(decor(film), shows); i++) {
            list.setSelection(i);
            idle();
        }
        List<View> hits = views(decor(film), text(shows));
        View view = hits.isEmpty() ? null : hits.get(0);
        // Climbs from the matching text up to the first ancestor that holds an edit link, which is
        // the card; this is null if the root is reached first.
        while (view != null && view.findViewById(R.id.edit) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    private void set(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String text(View root, int id) {
        // A null root, such as a missing card, gives null.
        return root == null ? null : ((TextView) root.findViewById(id)).getText().toString();
    }

    private Predicate<View> text(String text) {
        // Matches whole text only, and only on views that are shown.
        return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown();
    }

    private boolean shows(View root, String text) {
        return !views(root, text(text)).isEmpty();
    }

    private View decor(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    /** The window of the dialog shown last. */
    private View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void idle() {
        // Runs the tasks already queued on the main looper, without moving the clock ahead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown view with the text under the root (a card, a screen's or a dialog's window). */
    private void tap(View root, String text) {
        // Taps the first match and fails if the text is not shown.
        views(root, text(text)).get(0).performClick();
        idle();
    }

    /** The views under the root that pass the test, in layout order. */
    private List<View> views(View root, Predicate<View> test) {
        List<View> hits = new ArrayList<>();
        // Pre-order, depth-first: a parent comes before its children.
        if (test.test(root)) {
            hits.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            hits.addAll(views(((ViewGroup) root).getChildAt(i), test));
        }
        return hits;
    }
}
