/*
 * Provides three separate view helpers: removing a view from accessibility handling, reading the
 * theme's action bar height, and building a horizontal shake animation. They share only the
 * single-attribute array used for the action bar lookup.
 */
package com.eldavex.utils;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.View;

import com.eldavex.R;

public class KOIUIUtils {

    /**
     * Calculate the actionbar size based on the theme
     */
    private static final int[] RES_IDS_ACTION_BAR_SIZE = {R.attr.actionBarSize};

    public static void setAccessibilityIgnore(View view) {
        view.setClickable(false);
        view.setFocusable(false);
        view.setContentDescription("");

        // Prevent TalkBack from speaking views we don't want to be handled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // setImportantForAccessibility is available only from API 16, hence the version guard.
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    public static int calculateActionBarSize(Context context) {
        // Each missing step returns 0, so callers always get a usable height.
        if (context == null) {
            return 0;
        }

        Resources.Theme curTheme = context.getTheme();
        if (curTheme == null) {
            return 0;
        }

        TypedArray att = curTheme.obtainStyledAttributes(RES_IDS_ACTION_BAR_SIZE);
        if (att == null) {
            return 0;
        }

        // getDimension returns pixels, or 0 when the theme does not define the attribute; the cast
        // truncates, e.g. 56.7 becomes 56.
        float size = att.getDimension(0, 0);
        // Recycled before returning, since the TypedArray is not read again.
        att.recycle();
        return (int) size;
    }

    public static ObjectAnimator nopeShake(View view) {
        final int delta = 10;
        final float keyFrames[] = {0.0f, 0.1f, 0.26f, 0.42f, 0.58f, 0.74f, 0.9f, 1.0f};
        final Keyframe[] nopeFrames = new Keyframe[keyFrames.length];

        nopeFrames[0] = Keyframe.ofFloat(keyFrames[0], 0.0f);
        for (int i = 1; i < keyFrames.length - 1; i++) {
            // Offsets alternate between -10 and +10: indexes 1, 3 and 5 go left at fractions 0.1,
            // 0.42 and 0.74, while 2, 4 and 6 go right at 0.26, 0.58 and 0.9.
            nopeFrames[i] = Keyframe.ofFloat(keyFrames[i], (i % 2 == 1) ? -delta : delta);
        }
        // The last frame returns to 0 so the view ends where it started.
        nopeFrames[keyFrames.length - 1] = Keyframe.ofFloat(keyFrames[keyFrames.length - 1], 0.0f);

        PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, nopeFrames);

        // The animator is returned unstarted, so the caller must call start() to see the 500 ms
        // shake.
        return ObjectAnimator.ofPropertyValuesHolder(view, pvhTranslateX).setDuration(500);
    }
}
