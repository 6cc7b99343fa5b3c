package com.eldavex.coach;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.eldavex.coach.pages.UploaderActivity;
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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import stubs.AwsStandIn;
import vn.tungdx.mediapicker.MediaItem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadTest extends AppDriver {

    private AwsStandIn aws;
    private ServiceController<TransferService> transfers;

    @Before
    public void startAws() throws Exception {
        aws = AwsStandIn.start();
    }

    @After
    public void stopAws() throws Exception {
        aws.stop();
    }

    @Test
    public void uploadAGame() throws Exception {
        Activity film = signIn();
        Activity uploader = newGame(film, 0);
        pickDate(uploader);

        // The opponent: a team found by name, its colours, and a roster with a player added and edited.
        uploader.findViewById(R.id.opponent_team).performClick();
        Activity team = next(uploader);
        team.findViewById(R.id.team_name).performClick();
        idle();
        DialogFragment search = (DialogFragment) ((FragmentActivity) team).getSupportFragmentManager().findFragmentByTag("CanonicalTeamSearchFragment");
        ((EditText) search.getView().findViewById(R.id.search_user)).setText("Shelby");
        ListView found = (ListView) search.getView().findViewById(R.id.searched_school_team_listview);
        waitFor(() -> found.getAdapter().getCount() == 2 && shown(found));
        shadowOf(found).performItemClick(0);
        waitFor(() -> "Shelbyville High".contentEquals(((TextView) team.findViewById(R.id.name_title)).getText()));
        pickColour(team, R.id.team_color, 1);
        pickColour(team, R.id.number_color, 2);
        team.findViewById(R.id.roster).performClick();
        Activity roster = next(team);
        shadowOf(roster).clickMenuItem(R.id.menu_add_player);
        Activity player = next(roster);
        ((EditText) player.findViewById(R.id.firstname)).setText("Pat");
        ((EditText) player.findViewById(R.id.lastname)).setText("Rookie");
        ((EditText) player.findViewById(R.id.jersey_number)).setText("9");
        shadowOf(player).clickMenuItem(R.id.menu_complete_changes);
        returnTo(roster, player);
        ListView players = (ListView) roster.findViewById(R.id.listview);
        assertEquals(3, players.getAdapter().getCount());
        shadowOf(players).performItemClick(0);
        player = next(roster);
        ((EditText) player.findViewById(R.id.jersey_number)).setText("10");
        shadowOf(player).clickMenuItem(R.id.menu_complete_changes);
        returnTo(roster, player);
        roster.onBackPressed();
        returnTo(team, roster);
        team.onBackPressed();
        returnTo(uploader, team);
        assertEquals("Shelbyville High", ((TextView) uploader.findViewById(R.id.opponent_team)).getText().toString());

        // My team plays away.
        uploader.findViewById(R.id.my_team).performClick();
        Activity mine = next(uploader);
        mine.findViewById(R.id.game_location).performClick();
        shadowOf((ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, 0)).performItemClick(1);
        tap(ShadowDialog.getLatestDialog(), "OK");
        mine.onBackPressed();
        returnTo(uploader, mine);

        // Two videos picked, previewed and put in the other order.
        File first = video("first", 1000), second = video("second", 2000);
        uploader.findViewById(R.id.select_video_layout).performClick();
        Intent picker = shadowOf(uploader).getNextStartedActivity();
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(new MediaItem(Uri.fromFile(first)));
        items.add(new MediaItem(Uri.fromFile(second)));
        shadowOf(uploader).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_media_selected", items));
        Activity preview = next(uploader);
        ListView videos = (ListView) preview.findViewById(R.id.edit_collection_view);
        ((Swappable) videos.getAdapter()).swapItems(0, 1);
        shadowOf(preview).clickMenuItem(R.id.action_done);
        returnTo(uploader, preview);
        assertEquals("2", ((TextView) uploader.findViewById(R.id.number_of_videos_indicator)).getText().toString());
        ((EditText) uploader.findViewById(R.id.notes)).setText("Rain all game");

        shadowOf(uploader).clickMenuItem(R.id.action_save);
        waitFor(uploader::isFinishing);
        returnTo(film, uploader);
        JsonObject upload = server.collection("uploads").get(0);
        waitFor(() -> transfer() && upload.getAsJsonArray("parts").size() == 2);

        String guid = upload.get("guid").getAsString();
        assertArrayEquals(Files.readAllBytes(first.toPath()), aws.objects().get("raw-uploads/" + guid + "_1.mp4"));
        assertArrayEquals(Files.readAllBytes(second.toPath()), aws.objects().get("raw-uploads/" + guid + "_2.mp4"));
        JsonObject game = server.collection("games").get(server.collection("games").size() - 1);
        assertEquals(guid, game.getAsJsonObject("video").get("guid").getAsString());
        System.out.println("DBG game " + game);
        System.out.println("DBG teams " + server.collection("teams"));
        System.out.println("DBG players " + server.collection("players"));
        System.out.println("DBG rosters " + server.collection("rosters"));
    }

    /** From the film list: the upload button, the cellular warning, a game type; returns the uploader. */
    private Activity newGame(Activity film, int type) {
        waitFor(() -> shown(film.findViewById(R.id.upload)));
        film.findViewById(R.id.upload).performClick();
        tap(ShadowDialog.getLatestDialog(), "Proceed");
        RadioGroup types = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.game_type);
        types.getChildAt(type).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> shadowOf(film).peekNextStartedActivity() != null);
        Activity uploader = next(film);
        assertEquals(UploaderActivity.class, uploader.getClass());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return uploader;
    }

    private void pickDate(Activity uploader) {
        uploader.findViewById(R.id.game_date).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2016, 8, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void pickColour(Activity team, int button, int index) {
        team.findViewById(button).performClick();
        team.getFragmentManager().executePendingTransactions();
        Dialog colours = ((android.app.DialogFragment) team.getFragmentManager().findFragmentByTag("color")).getDialog();
        find(colours.getWindow().getDecorView(), ColorPickerSwatch.class, index).performClick();
        idle();
    }

    /** Hands the finished screen's result to the screen that started it. */
    private void returnTo(Activity caller, Activity screen) {
        assertTrue(screen + " is still open", screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Starts the SDK's transfer service for each start the app asked for; true to go on waiting. */
    private boolean transfer() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent != null && intent.getComponent().getClassName().equals(TransferService.class.getName())) {
            transfers = transfers == null ? Robolectric.buildService(TransferService.class, intent).create() : transfers.withIntent(intent);
            transfers.startCommand(0, 1);
        }
        return true;
    }

    private File video(String name, long modified) throws Exception {
        File file = File.createTempFile(name, ".mp4");
        file.deleteOnExit();
        Files.write(file.toPath(), (name + " video bytes").getBytes());
        file.setLastModified(modified);
        return file;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view showing the text in the dialog. */
    private void tap(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), TextView.class, text);
        assertTrue("no " + text, view != null);
        view.performClick();
        idle();
    }

    /** The first shown view of the type showing the text (a String) or the index-th one (an int). */
    private View find(View root, Class<?> type, Object which) {
        ArrayList<View> hits = new ArrayList<>();
        collect(root, type, which, hits);
        return which instanceof Integer ? hits.get((Integer) which) : hits.isEmpty() ? null : hits.get(0);
    }

    private void collect(View root, Class<?> type, Object which, ArrayList<View> hits) {
        if (type.isInstance(root) && (!(which instanceof String) || ((String) which).contentEquals(((TextView) root).getText()) && root.isShown())) {
            hits.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            collect(((ViewGroup) root).getChildAt(i), type, which, hits);
        }
    }
}
