package com.eldavex.coach;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.cocosw.bottomsheet.BottomSheet;
import com.eldavex.coach.pages.V3EldavexSharingFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.eldavex.coach.FilmExchangeTest.json;
import static com.eldavex.coach.FilmExchangeTest.last;
import static com.eldavex.coach.FilmExchangeTest.press;
import static com.eldavex.coach.FilmExchangeTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SharingTest extends AppDriver {

    @Before
    public void passTheSiteConfig() {
        // The film list loads once the site config names versions this build can compare.
        server.collection("siteConfigs").get(0).addProperty("planned-force-upgrade-to-version", "2.0.0");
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
