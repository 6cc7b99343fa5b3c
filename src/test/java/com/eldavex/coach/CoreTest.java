/*
 * Tests two layers beneath the screens against the server AppDriver starts before each test. One
 * test checks that KOIPreference values and the current user set with setCurrentUser are still
 * read back after the cached User.currentUser is cleared. The other checks that the leagues API
 * refuses a call without credentials and accepts it once the auth API's token is stored.
 */
package com.eldavex.coach;

import com.eldavex.network.apis.AuthAPI;
import com.eldavex.network.apis.LeaguesAPI;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.Token;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIPreference;

import org.junit.Test;

import java.util.ArrayList;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class CoreTest extends AppDriver {

    @Test
    public void storedValuesAndObjectsSurviveANewRead() {
        KOIPreference.put("login_email", COACH);
        User user = new User();
        user.email = COACH;
        user.roles = new ArrayList<>();
        user.roles.add(new Role());
        User.setCurrentUser(user);

        // With the cached field cleared, getCurrentUser has to rebuild the user from what
        // setCurrentUser stored, including the one role.
        User.currentUser = null;
        assertEquals(COACH, KOIPreference.getString("login_email"));
        assertEquals(COACH, User.getCurrentUser().email);
        assertEquals(1, User.getCurrentUser().roles.size());

        KOIPreference.remove("login_email");
        assertFalse(KOIPreference.contains("login_email"));
        assertNull(KOIPreference.getString("login_email"));
    }

    @Test
    public void theAuthClientSendsTheStoredCredentialsToTheEnvironment() throws Exception {
        // No credentials are stored yet, so the server answers 401.
        assertEquals(401, LeaguesAPI.get(1).execute().code());

        Token token = AuthAPI.authorizeUser(COACH, PASSWORD).execute().body();
        // Credentials are stored as the token type and access token joined by one space.
        KOIPreference.put("credentials", token.token_type + " " + token.access_token);
        Response<com.eldavex.network.models.League> league = LeaguesAPI.get(1).execute();
        assertEquals(200, league.code());
        assertEquals("High School Football", league.body().name);
    }
}
