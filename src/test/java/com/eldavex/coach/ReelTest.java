/*
 * Tests for team reels: listing them, opening one and paging its plays, renaming, deleting,
 * reordering plays by drag, drawing telestrations, searching, and the empty-reel case. Each test
 * reaches the reel list through the drawer, as `reels()` does, and reads or changes reels in the
 * fake server's `reels` collection through `reel(id)`. The `@Before` method edits the sample plays
 * before any screen loads them. Helpers find views by type with the recursive `views`, and read
 * visible texts, toasts, dialogs and buttons, so the tests can work through dialogs without
 * relying on ids.
 */
package com.eldavex.coach;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldavex.Config;
import com.eldavex.coach.pages.ReelActivity;
import com.eldavex.coach.pages.ReelListActivity;
import com.eldavex.coach.pages.ReelSearchResultActivity;
import com.eldavex.coach.pages.ReelVideoFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReelTest extends AppDriver {

    /** The app shows only plays of two events or more (PlayManager); the sample's plays have one. */
    @Before
    public void secondEvents() {
        // Re-parsing the first event's JSON makes an independent copy, so changing its id leaves
        // the original untouched. Play 1, for example, gains a second event with id 101.
        for (JsonObject play : server.collection("plays")) {
            JsonObject event = new JsonParser().parse(play.getAsJsonArray("events").get(0).toString()).getAsJsonObject();
            event.addProperty("id", 100 + play.get("id").getAsInt());
            play.getAsJsonArray("events").add(event);
        }
    }

    /** Signs in and opens the reels slot of the navigation drawer, as a user does. */
    private Activity reels() {
        Activity films = signIn();
        // The film list first checks the site config for a forced update; until then search is shut.
        waitFor(() -> !Config.FORCED_UPDATE);
        ListView drawer = null;
        // The drawer is the last view in the tree whose class is exactly ListView; subclasses of
        // ListView are skipped.
        for (ListView list : views(films.getWindow().getDecorView(), ListView.class)) {
            drawer = list.getClass() == ListView.class ? list : drawer;
        }
        // The reels row is counted from the end of the drawer. With seven rows (the team row plus
        // six screens) this gives row 2, ReelListActivity.
        int slot = drawer.getCount() - 5;
        shadowOf(drawer).performItemClick(slot);
        Activity reels = next(films);
        // The list is ready once a visible title has been filled in.
        waitFor(() -> !texts(reels, R.id.title).isEmpty());
        return reels;
    }

    @Test
    public void browsingReelsListsTheTeamsReels() {
        Activity reels = reels();
        assertTrue(reels instanceof ReelListActivity);
        assertEquals("[Red zone]", texts(reels, R.id.title).toString());
    }

    /** Opens the first reel of the list and waits for its plays. */
    private Activity watch(Activity reels) {
        firstReel(reels).performClick();
        // A device hands the reel over parcelled, as a copy; Robolectric would pass the same object.
        Parcel parcel = Parcel.obtain();
        shadowOf(reels).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Activity reel = start(Intent.CREATOR.createFromParcel(parcel));
        waitFor(() -> pager(reel).getAdapter() != null);
        return reel;
    }

    private static View firstReel(Activity reels) {
        // Returns the first view in depth-first order with the id `reel_target`; `get()` throws if
        // the list has none.
        return views(reels.getWindow().getDecorView(), View.class).stream().filter(v -> v.getId() == R.id.reel_target).findFirst().get();
    }

    private static ViewPager pager(Activity reel) {
        return views(reel.getWindow().getDecorView(), ViewPager.class).get(0);
    }

    /** The play ids of the video pager's pages, in page order. */
    private static List<Integer> pages(Activity reel) {
        List<Integer> ids = new ArrayList<>();
        // Each page must be a ReelVideoFragment, and its play id is read from its `play_id`
        // argument.
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager(reel).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            assertTrue(adapter.getItem(i) instanceof ReelVideoFragment);
            ids.add(adapter.getItem(i).getArguments().getInt("play_id"));
        }
        return ids;
    }

    @Test
    public void watchingAReelPagesItsPlaysInOrder() {
        // Credits reel 1 to user 2, whose name the creator line is then expected to show.
        reel(1).addProperty("uploaderUserId", 2);
        Activity reel = watch(reels());
        assertTrue(reel instanceof ReelActivity);
        assertEquals(Arrays.asList(1, 2), pages(reel));
        List<String> rows = texts(reel, R.id.play_title);
        assertEquals(2, rows.size());
        // Each row title starts with the play's position in the reel, followed by `  -  `.
        assertTrue(rows.toString(), rows.get(0).startsWith("1  -  ") && rows.get(1).startsWith("2  -  "));
        assertEquals("Red zone", texts(reel, R.id.title).get(0));
        assertEquals("Created by Alex Athlete on Sep 12, 2016", texts(reel, R.id.date_creator).get(0));
    }

    @Test
    public void aReelWhoseRequestsFailStaysOpenAndShowsThePlaysItCould() {
        Activity reels = reels();
        // Makes the plays request fail only after the reel list has loaded, so the failure hits
        // the reel screen. After a second that screen is still open, but its pager has no adapter.
        server.failing.put("GET v1/plays", 500);
        firstReel(reels).performClick();
        Activity failed = next(reels);
        waitMillis(1000);
        assertFalse(failed.isFinishing());
        assertEquals(null, pager(failed).getAdapter());

        server.failing.clear();
        // With only the games request listed in `failing`, the reel still pages both plays.
        server.failing.put("GET v1/games", 0);
        Activity reel = watch(reels);
        assertEquals(Arrays.asList(1, 2), pages(reel));
    }

    /** Taps Edit, picks the Rename action and enters the name in the rename dialog. */
    private Dialog rename(Activity reel, String name) {
        reel.findViewById(R.id.fab_edit).performClick();
        // In the edit dialog's action list, row 0 is Rename; `reorder` uses row 1.
        shadowOf(views(dialog().getWindow().getDecorView(), ListView.class).get(0)).performItemClick(0);
        Dialog rename = dialog();
        views(rename.getWindow().getDecorView(), EditText.class).get(0).setText(name);
        return rename;
    }

    @Test
    public void renamingAReelSavesTheNewName() {
        Activity reel = watch(reels());
        // The name is saved with its surrounding spaces trimmed: `  Goal line ` becomes `Goal
        // line`.
        button(rename(reel, "  Goal line "), "Save").performClick();
        waitFor(() -> "Reel renamed.".equals(toast()));
        assertEquals("Goal line", reel(1).get("name").getAsString());
        assertEquals("Goal line", texts(reel, R.id.title).get(0));
    }

    @Test
    public void deletingAReelClosesItAndEmptiesTheList() {
        Activity reels = reels();
        Activity reel = watch(reels);
        reel.findViewById(R.id.fab_delete).performClick();
        button(dialog(), "Delete").performClick();
        waitFor(reel::isFinishing);
        assertEquals("Reel deleted.", toast());
        assertTrue(reel(1).get("isDeleted").getAsBoolean());
        // The deleted reel leaves the list, which then shows its empty text.
        waitFor(() -> texts(reels, R.id.title).isEmpty());
        assertEquals("[No reels yet]", texts(reels, R.id.empty_text).toString());
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheReelAndALaterRenameDoesNotDeleteIt() {
        Activity reel = watch(reels());
        // The reel's PUT fails, so the delete is refused. The rename that follows must not carry
        // `isDeleted` to the server.
        server.failing.put("PUT v1/reels/1", 500);
        reel.findViewById(R.id.fab_delete).performClick();
        button(dialog(), "Delete").performClick();
        waitFor(() -> toast() != null);
        assertEquals("Could not delete the reel.", toast());
        assertFalse(reel.isFinishing());

        server.failing.clear();
        button(rename(reel, "Goal line"), "Save").performClick();
        waitFor(() -> "Reel renamed.".equals(toast()));
        assertEquals("Goal line", reel(1).get("name").getAsString());
        assertFalse(reel(1).get("isDeleted").getAsBoolean());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h800dp")
    public void reorderingPlaysByDragSavesTheOrderOnBack() {
        Activity reel = watch(reels());
        ListView list = reorder(reel);
        // Dragging list position 1 onto position 2 swaps the two plays, as the expected page order
        // [2, 1] shows.
        drag(list, 1, 2);
        // Going back with a changed order asks whether to save it; Yes saves.
        reel.onBackPressed();
        button(dialog(), "Yes").performClick();
        waitFor(() -> pages(reel).equals(Arrays.asList(2, 1)));
        // Quotes are stripped so the stored order matches whether the ids are saved as numbers or
        // as strings.
        assertEquals("[2,1]", reel(1).get("plays").toString().replace("\"", ""));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp")
    public void drawingATelestrationOnAPlaySavesIt() {
        telestrate(watch(reels()));
        JsonObject saved = reel(1).getAsJsonArray("telestrations").get(0).getAsJsonObject();
        assertEquals(1, saved.get("playId").getAsInt());
        assertEquals(1, saved.getAsJsonArray("glyphs").size());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp")
    public void aTelestrationThatCannotBeSavedIsReported() {
        Activity reel = watch(reels());
        // With the server stopped, saving the telestration fails, and the failure must show as a
        // toast.
        server.stop();
        telestrate(reel);
        assertEquals(reel.getString(R.string.error_failed_to_save_telestration), toast());
    }

    /** Draws an arrow on the reel's first play and taps Done; waits for the saving dialog to close. */
    private void telestrate(Activity reel) {
        // The first page's view shows the telestration button only once it is ready.
        View page = ((FragmentStatePagerAdapter) pager(reel).getAdapter()).getItem(0).getView();
        waitFor(() -> shown(page.findViewById(R.id.telestration)));
        page.findViewById(R.id.telestration).performClick();
        // Done stays disabled until something has been drawn.
        assertFalse(page.findViewById(R.id.tel_done).isEnabled());
        View canvas = page.findViewById(R.id.tel_canvas);
        long t = SystemClock.uptimeMillis();
        // One stroke from (40, 40) to (140, 100), made of a down event, two moves and an up event;
        // the save is expected to hold one glyph.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 90, 70, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 140, 100, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 140, 100, 0));
        page.findViewById(R.id.tel_done).performClick();
        // Returns once the saving dialog, the latest dialog, has closed.
        waitFor(() -> !dialog().isShowing());
    }

    /** Opens search from the reel list and submits the query. */
    private Activity search(String query) {
        Activity reels = reels();
        shadowOf(reels).clickMenuItem(R.id.menu_search);
        Activity search = next(reels);
        // Submitting the query, with the second argument `true`, starts the results screen.
        views(search.getWindow().getDecorView(), SearchView.class).get(0).setQuery(query, true);
        return next(search);
    }

    @Test
    public void searchingReelsListsTheMatches() {
        Activity results = search("red");
        assertTrue(results instanceof ReelSearchResultActivity);
        waitFor(() -> !texts(results, R.id.title).isEmpty());
        assertEquals("[Red zone]", texts(results, R.id.title).toString());
    }

    @Test
    public void searchingWithoutMatchShowsNoResults() {
        Activity results = search("kickoff");
        waitFor(() -> shown(results.findViewById(R.id.empty_text)));
        assertEquals("NO RESULTS FOUND", texts(results, R.id.empty_text).get(0));
        assertEquals("Try searching for another reel.", texts(results, R.id.empty_text_content).get(0));
    }

    /** Taps Edit and picks the Reorder action; returns the drag list. */
    private ListView reorder(Activity reel) {
        reel.findViewById(R.id.fab_edit).performClick();
        shadowOf(views(dialog().getWindow().getDecorView(), ListView.class).get(0)).performItemClick(1);
        waitFor(() -> true);
        return (ListView) reel.findViewById(R.id.edit_collection_view);
    }

    @Test
    public void anEmptyReelShowsItsToastInsteadOfOpening() {
        // A second reel with no plays. It is listed before `Red zone`, so `firstReel` picks it.
        JsonObject empty = new JsonParser().parse("{id: 2, name: 'Empty', uploaderUserId: 1, uploaderTeamId: 1, plays: [],"
                + " isDeleted: false, telestrations: [], createdAt: '2016-09-13T10:00:00+0000', updatedAt: '2016-09-13T10:00:00+0000'}").getAsJsonObject();
        server.collection("reels").add(empty);
        Activity reels = reels();
        assertEquals("[Empty, Red zone]", texts(reels, R.id.title).toString());
        firstReel(reels).performClick();
        assertEquals("This reel has no plays.", toast());
        // Opening it only shows a toast and starts no activity.
        assertEquals(null, shadowOf(reels).getNextStartedActivity());
    }

    @Test
    public void renameRefusesABlankNameAndReportsAFailedSave() {
        Activity reel = watch(reels());
        Dialog rename = rename(reel, "");
        // Save is disabled for an empty name. A name of only spaces can be tapped but saves
        // nothing, so no toast appears.
        assertTrue(!button(rename, "Save").isEnabled());
        views(rename.getWindow().getDecorView(), EditText.class).get(0).setText("   ");
        button(rename, "Save").performClick();
        waitFor(() -> true);
        assertEquals(null, toast());

        // With the server stopped, the rename fails; both the shown title and the stored name keep
        // the old value.
        server.stop();
        button(rename(reel, "Goal line"), "Save").performClick();
        waitFor(() -> toast() != null);
        assertEquals("Could not rename the reel.", toast());
        assertEquals("Red zone", texts(reel, R.id.title).get(0));
        assertEquals("Red zone", reel(1).get("name").getAsString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h800dp")
    public void reorderClosesWithoutAskingWhenNothingMovedAndAKeptOrderSurvivesARename() {
        Activity reel = watch(reels());
        ListView list = reorder(reel);
        // Back with nothing moved closes the reorder list without asking, and the action buttons
        // return.
        reel.onBackPressed();
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(shown(reel.findViewById(R.id.fam_layout)));

        drag(reorder(reel), 1, 2);
        reel.onBackPressed();
        button(dialog(), "Yes").performClick();
        waitFor(() -> pages(reel).equals(Arrays.asList(2, 1)));
        // A rename after a saved reorder must keep the stored play order [2, 1].
        button(rename(reel, "Goal line"), "Save").performClick();
        waitFor(() -> "Reel renamed.".equals(toast()));
        assertEquals("[2,1]", reel(1).get("plays").toString().replace("\"", ""));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp")
    public void aReelOpenedFromSearchTakesATelestration() {
        Activity results = search("red");
        waitFor(() -> !texts(results, R.id.title).isEmpty());
        // `watch` also works from the search results, since it only needs a screen showing a reel
        // target.
        telestrate(watch(results));
        assertEquals(1, reel(1).getAsJsonArray("telestrations").size());
    }

    /** Drags the row at one list position by its handle onto the row at another, and lets go. */
    private void drag(ListView list, int from, int to) {
        // The touch point is the centre of the `from` row's drag handle, in list coordinates. `dy`
        // is the distance between the two rows' tops.
        View handle = list.getChildAt(from).findViewById(R.id.list_row_draganddrop_touchview);
        int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        float dy = list.getChildAt(to).getTop() - list.getChildAt(from).getTop();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The drag starts on the first move past the touch slop and switches rows once it has
        // moved a full row from there.
        for (int step = 1; step <= 6; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE, x, y + dy * step / 4, 0));
            waitFor(() -> true);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy * 6 / 4, 0));
        waitFor(() -> true);
    }

    private JsonObject reel(int id) {
        // Returns the server's stored reel with that id; `get()` throws if there is none.
        return server.collection("reels").stream().filter(r -> r.get("id").getAsInt() == id).findFirst().get();
    }

    /** The text of the latest toast, which the app builds with its own view. */
    private static String toast() {
        // Unlike the login tests, this does not run the main looper first. It reads the first
        // TextView in the latest toast's view, or returns null if no toast was shown.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : views(toast.getView(), TextView.class).get(0).getText().toString();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the first button in the dialog whose label equals the text exactly; `get()` throws
     * if none matches.
     */
    private static Button button(Dialog dialog, String text) {
        return views(dialog.getWindow().getDecorView(), Button.class).stream()
                .filter(b -> text.equals(b.getText().toString())).findFirst().get();
    }

    /**
     * Searches depth first, root before its children, so results come in layout order and include
     * the root itself when it matches.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Collects only views that have this id and are currently shown, in tree order, so hidden
     * copies of a layout are left out.
     */
    private static List<String> texts(Activity activity, int id) {
        List<String> found = new ArrayList<>();
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.getId() == id && view.isShown()) {
                found.add(view.getText().toString());
            }
        }
        return found;
    }
}
