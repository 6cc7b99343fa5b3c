package com.eldavex.coach;

import android.app.Activity;

import com.eldavex.coach.pages.FilmListActivity;
import com.eldavex.coach.pages.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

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
    public void signingInOpensTheFilmList() {
        assertTrue(signIn() instanceof FilmListActivity);
    }
}
