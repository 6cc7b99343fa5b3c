/*
 * Robolectric tests of where the app starts and how its navigation drawer moves between screens.
 * Without stored credentials the launcher opens the login form. After `signIn()` it opens the film
 * list. One test clicks each drawer row in turn and follows the screen each click starts, using
 * the inherited `launch`, `signIn`, `next` and `waitFor` helpers.
 */
package com.eldavex.coach;

import android.app.Activity;
import android.widget.ListView;

import com.eldavex.coach.pages.AnalyticsDeciderActivity;
import com.eldavex.coach.pages.FilmExchangeListActivity;
import com.eldavex.coach.pages.FilmListActivity;
import com.eldavex.coach.pages.LoginActivity;
import com.eldavex.coach.pages.ReelListActivity;
import com.eldavex.coach.pages.SettingsActivity;
import com.eldavex.coach.pages.V3TeamActivity;
import com.eldavex.network.models.League;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppDriver {

    @Test
    public void withoutCredentialsTheLauncherShowsTheLoginScreen() {
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        assertTrue(shown(login.findViewById(R.id.username)));
        assertTrue(shown(login.findViewById(R.id.password)));
        assertTrue(shown(login.findViewById(R.id.login_button)));
    }

    @Test
    public void withCredentialsStoredTheLauncherOpensTheFilmList() {
        signIn();
        assertTrue(launch() instanceof FilmListActivity);
    }

    @Test
    public void theDrawerOpensEachScreen() {
        Class<?>[] screens = {FilmListActivity.class, ReelListActivity.class, V3TeamActivity.class,
                AnalyticsDeciderActivity.class, FilmExchangeListActivity.class, SettingsActivity.class};
        Activity from = signIn();
        // The loop ends on Settings, which reads the sport from the leagues map, so the map must
        // be loaded before the clicks start.
        waitFor(() -> League.loadLeaguesMap() != null);
        // Row `i` maps to `screens[i - 1]`. For example, `i = 1` clicks FilmListActivity, which is
        // the screen `signIn()` returned, so that click is skipped.
        for (int i = 1; i <= screens.length; i++) {
            // The first row is the coach's team (the account switch); the screens follow, and the
            // current one opens nothing.
            ListView drawer = drawerOf(from);
            shadowOf(drawer).performItemClick(i);
            if (screens[i - 1] == from.getClass()) {
                continue;
            }
            // Opening a different screen finishes the current one before the next activity is
            // read.
            assertTrue(from.isFinishing());
            Activity to = next(from);
            assertEquals(screens[i - 1], to.getClass());
            // Settings is not used as the next starting point; the screen before it stays in
            // `from`.
            from = to.getClass() == SettingsActivity.class ? from : to;
        }
    }

    private ListView drawerOf(Activity activity) {
        // The content root's first child is the DrawerLayout; its child 1, after the main content,
        // is the drawer's list.
        android.support.v4.widget.DrawerLayout layout = (android.support.v4.widget.DrawerLayout)
                ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (ListView) layout.getChildAt(1);
    }
}
