package com.eldavex.coach;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.eldavex.coach.pages.LaunchDeciderActivity;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app from its start, LaunchDeciderActivity, against the API server's stand-in, which
 * runs in-process on a free port; the preferences point every host at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    protected static final String COACH = "coach@example.com";
    protected static final String PASSWORD = "coachpass";

    protected ApiServer server;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        User.currentUser = null;
        server = ApiServer.start(Paths.get(dataFile()), 0);
        String url = "http://127.0.0.1:" + server.port() + "/";
        KOIPreference.put("pref_environment_https_url", url);
        KOIPreference.put("pref_environments_url", url);
        KOIPreference.put("pref_wsc_url", url);
    }

    /** The server's data; a test class may name its own file under src/test/resources. */
    protected String dataFile() {
        return "stubs/server/sample.json";
    }

    @After
    public void stopServer() {
        // Screens left running would take the next test's bus events and late replies.
        for (ActivityController<? extends Activity> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Starts the app as its launcher does and returns the screen it opens. */
    protected Activity launch() {
        return next(Robolectric.buildActivity(LaunchDeciderActivity.class).setup().get());
    }

    /** Starts the screen that the given one started last. */
    protected Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was started from " + from, intent != null);
        return start(intent);
    }

    protected Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // Robolectric gives a screen's Resources the JVM's class loader, which holds android-all
            // uninstrumented; framework drawables must load through the sandbox's.
            Field classLoader = Resources.class.getDeclaredField("mClassLoader");
            classLoader.setAccessible(true);
            classLoader.set(controller.get().getResources(), Resources.class.getClassLoader());
            screens.add(controller);
            return controller.setup().get();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The lifecycle of a screen started here, to pause, resume or destroy it as the system would. */
    protected ActivityController<? extends Activity> lifecycle(Activity screen) {
        for (ActivityController<? extends Activity> controller : screens) {
            if (controller.get() == screen) {
                return controller;
            }
        }
        throw new AssertionError(screen + " was not started here");
    }

    /** Signs the sample coach in through the login screen and returns the screen it opens. */
    protected Activity signIn() {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.username)).setText(COACH);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /** Runs the main looper until the condition holds, the server answering meanwhile. */
    protected void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for this many milliseconds, the server answering meanwhile. */
    protected void waitMillis(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected boolean shown(View view) {
        return view != null && view.isShown();
    }
}
