package com.eldavex.widgets;

import android.support.design.widget.Snackbar;

/**
 * Colors a Snackbar by the kind of message it shows: red for an alert, green for a confirmation
 * and blue for information.
 */
public class ColoredSnackbar {

    private static final int ALERT_COLOR = 0xFFD32F2F;
    private static final int CONFIRM_COLOR = 0xFF388E3C;
    private static final int INFO_COLOR = 0xFF1976D2;

    public static Snackbar alert(Snackbar snackbar) {
        return colorSnackbar(snackbar, ALERT_COLOR);
    }

    public static Snackbar confirm(Snackbar snackbar) {
        return colorSnackbar(snackbar, CONFIRM_COLOR);
    }

    public static Snackbar info(Snackbar snackbar) {
        return colorSnackbar(snackbar, INFO_COLOR);
    }

    private static Snackbar colorSnackbar(Snackbar snackbar, int color) {
        snackbar.getView().setBackgroundColor(color);
        return snackbar;
    }
}
