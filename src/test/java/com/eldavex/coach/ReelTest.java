package com.eldavex.coach;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.eldavex.coach.pages.ReelActivity;
import com.eldavex.coach.pages.ReelListActivity;
import com.eldavex.coach.pages.ReelVideoFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReelTest extends AppDriver {

    /** The app shows only plays of two events or more (PlayManager); the sample's plays have one. */
    @Before
    public void secondEvents() {
        for (JsonObject play : server.collection("plays")) {
            JsonObject event = new JsonParser().parse(play.getAsJsonArray("events").get(0).toString()).getAsJsonObject();
            event.addProperty("id", 100 + play.get("id").getAsInt());
            play.getAsJsonArray("events").add(event);
        }
    }

    /** Signs in and opens the reels slot of the navigation drawer, as a user does. */
    private Activity reels() {
        Activity films = signIn();
        ListView drawer = null;
        for (ListView list : views(films.getWindow().getDecorView(), ListView.class)) {
            drawer = list.getClass() == ListView.class ? list : drawer;
        }
        int slot = drawer.getCount() - 5;
        shadowOf(drawer).performItemClick(slot);
        Activity reels = next(films);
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
        views(reels.getWindow().getDecorView(), View.class).stream().filter(v -> v.getId() == R.id.reel_target)
                .findFirst().get().performClick();
        Activity reel = next(reels);
        try { waitFor(() -> pager(reel).getAdapter() != null); } catch (AssertionError e) {
            try {
            Object frag = field(reel, "mAbsBasePlayFragment");
            System.out.println("DBG plays=" + field(reel, "mPlays") + " frag=" + frag + " added=" + ((android.support.v4.app.Fragment) frag).isAdded()
                + " fplays=" + field(frag, "mPlays") + " listener=" + field(frag, "mUpdateViewListener") + " pager=" + pager(reel));
            } catch (Exception x) { x.printStackTrace(System.out); }
            throw e;
        }
        return reel;
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try { java.lang.reflect.Field f = c.getDeclaredField(name); f.setAccessible(true); return f.get(o); } catch (NoSuchFieldException e) { }
        }
        return "nofield";
    }

    private static ViewPager pager(Activity reel) {
        return views(reel.getWindow().getDecorView(), ViewPager.class).get(0);
    }

    /** The play ids of the video pager's pages, in page order. */
    private static List<Integer> pages(Activity reel) {
        List<Integer> ids = new ArrayList<>();
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager(reel).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            assertTrue(adapter.getItem(i) instanceof ReelVideoFragment);
            ids.add(adapter.getItem(i).getArguments().getInt("play_id"));
        }
        return ids;
    }

    @Test
    public void watchingAReelPagesItsPlaysInOrder() {
        Activity reel = watch(reels());
        assertTrue(reel instanceof ReelActivity);
        assertEquals(Arrays.asList(1, 2), pages(reel));
        List<String> rows = texts(reel, R.id.play_title);
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.get(0).startsWith("1  -  ") && rows.get(1).startsWith("2  -  "));
        assertEquals("Red zone", texts(reel, R.id.title).get(0));
    }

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
