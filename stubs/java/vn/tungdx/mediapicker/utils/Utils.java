/*
 * Stand-in for the tungdx media picker's Utils (vn.tungdx.mediapicker.utils), written for this
 * project, with the one helper the app calls.
 */
package vn.tungdx.mediapicker.utils;

import java.util.Locale;

public final class Utils {

    private Utils() {
    }

    /**
     * A length in milliseconds as minutes and seconds, with hours in front from an hour on: 75000
     * gives "1:15" and 3725000 gives "1:02:05".
     */
    public static String makeDurationString(long durationMs) {
        long seconds = durationMs / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
