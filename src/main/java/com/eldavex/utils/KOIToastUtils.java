/*
 * Shows toasts styled with the eldavex_toast layout when given an Activity, and falls back to the
 * platform's plain toast for any other Context. The public methods differ only in duration,
 * position or text source. All of them except longToast build their Toast through one of the two
 * private getEldavexToast overloads and then show it; longToast always uses the plain platform
 * toast.
 */
package com.eldavex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eldavex.R;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class KOIToastUtils {

    /**
     * Display a toast message.
     *
     * @param context  App or activity context of the toast display
     * @param s        Text to be displayed
     * @param duration Can be Toast.LENGTH_LONG or Toast.LENGTH_SHORT.
     */
    public static void toast(Context context, CharSequence s, int duration) {

        Toast toast = getEldavexToast(context, s);
        // Replaces the LENGTH_SHORT that getEldavexToast sets on both paths.
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * Display a toast message.
     */
    public static void toast(Context context, CharSequence s) {

        Toast toast = getEldavexToast(context, s);
        toast.show();
    }

    /**
     * Display a toast message centered in the bottom of the screen.
     */
    public static void toastOnCenter(Context context, CharSequence s) {

        Toast toast = getEldavexToast(context, s);
        // For an Activity this repeats the position getEldavexToast already set; for any other
        // context it is what moves the plain toast to the bottom center, 120 pixels up.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
        toast.show();
    }

    public static void toast(Context context, int resourceId) {
        // A null context shows nothing here; the CharSequence overloads have no such check.
        if(context != null) {
            Toast kToast = getEldavexToast(context, resourceId);
            kToast.show();
        }
    }

    /**
     * Make and show a long, regular toast message.
     */
    public static void longToast(Context context, CharSequence s) {

        Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
        toast.show();
    }

    private static Toast getEldavexToast(Context context, CharSequence s) {

        Toast toast;

        // The styled layout needs the Activity's inflater and view tree, so other contexts get the
        // default toast.
        if (context instanceof Activity) {

            Activity activity = (Activity) context;

            LayoutInflater inflater = activity.getLayoutInflater();
            // When the Activity's view tree has no toast_layout_root view, the root argument is
            // null and inflate returns the new layout unattached.
            View layout = inflater.inflate(R.layout.eldavex_toast,
                    (ViewGroup) activity.findViewById(R.id.toast_layout_root));

            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            text.setText(s);

            // A bare Toast has no view until setView, so the inflated layout must be attached
            // before show().
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
            toast.setView(layout);
        } else {
            // Neither the custom layout nor a gravity is applied here, so the platform's default
            // look and position are used.
            toast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
        }

        return toast;
    }

    private static Toast getEldavexToast(Context context, int resourceId) {

        Toast toast;

        if (context instanceof Activity) {

            Activity activity = (Activity) context;

            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.eldavex_toast,
                    (ViewGroup) activity.findViewById(R.id.toast_layout_root));

            // Only the resource-id overload loads and applies the KODIN-Bold.otf typeface; the
            // CharSequence overload keeps whatever typeface the layout gives.
            Typeface tf = TypefaceUtils.load(context.getAssets(), "KODIN-Bold.otf");

            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            // setText(int) resolves the string resource itself, so a resource ID that does not
            // exist fails here.
            text.setText(resourceId);
            text.setTypeface(tf);

            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
            toast.setView(layout);
        } else {
            toast = Toast.makeText(context, resourceId, Toast.LENGTH_SHORT);
        }

        return toast;
    }
}
