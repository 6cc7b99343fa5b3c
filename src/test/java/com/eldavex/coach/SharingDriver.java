package com.eldavex.coach;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the sharing and film exchange tests: the drawer, bottom sheets, dialogs and toasts. */
public abstract class SharingDriver extends AppDriver {

    /** Opens a screen from the navigation drawer of a top-level screen. */
    Activity drawer(Activity from, int title) {
        ListView rows = (ListView) ((ViewGroup) ((ViewGroup) from.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        for (int i = 0; i < rows.getCount(); i++) {
            if (from.getString(title).equals(rows.getItemAtPosition(i))) {
                shadowOf(rows).performItemClick(i);
            }
        }
        return next(from);
    }

    /** Picks the item of the bottom sheet now showing that reads the given title. */
    void sheet(String title) {
        waitFor(() -> position(title) >= 0);
        shadowOf(grid()).performItemClick(position(title));
        waitFor(() -> true);
    }

    static GridView grid() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        return sheet instanceof BottomSheet && sheet.isShowing() ? (GridView) first(sheet.getWindow().getDecorView(), GridView.class::isInstance) : null;
    }

    static int position(String title) {
        for (int i = 0; grid() != null && i < grid().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) grid().getItemAtPosition(i)).getTitle()))) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T fragment(Activity activity, String tag) {
        waitFor(() -> ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the button of the latest dialog that reads the given text. */
    static void press(String button) {
        first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof Button && button.equals(((Button) v).getText().toString())).performClick();
    }

    static String dialogText() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The text of the latest toast, which the app draws in its own view. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : toast.getView() == null ? ShadowToast.getTextOfLatestToast() : text(toast.getView()).trim();
    }

    /** The text of every text view in a tree, one a line. */
    static String text(View view) {
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view of a tree, depth first, that passes the test. */
    static View first(View view, Predicate<View> test) {
        View found = test.test(view) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = first(((ViewGroup) view).getChildAt(i), test);
        }
        return found;
    }

    static View shownView(Activity activity, int id) {
        return first(activity.getWindow().getDecorView(), v -> v.getId() == id && v.isShown());
    }

    static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    static JsonObject last(List<JsonObject> records) {
        return records.get(records.size() - 1);
    }
}
