package com.eldavex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Static access to the app's resources through the context given to init (KOIUtils.init).
 */
public class KOIResourceUtils {

    private static Context ctx;

    private KOIResourceUtils() {
    }

    public static void init(Context context) {
        ctx = context;
    }

    public static String getString(int resId) {
        return ctx.getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return ctx.getString(resId, formatArgs);
    }

    public static String[] getStringArray(int resId) {
        return ctx.getResources().getStringArray(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(ctx, resId);
    }

    /**
     * Reads an array whose items are colours (or colour references).
     */
    public static int[] getColorArray(int resId) {
        TypedArray array = ctx.getResources().obtainTypedArray(resId);
        int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0);
        }
        array.recycle();
        return colors;
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(ctx, resId);
    }

    public static int getInteger(int resId) {
        return ctx.getResources().getInteger(resId);
    }

    public static float getDimension(int resId) {
        return ctx.getResources().getDimension(resId);
    }

    /**
     * The dimension in pixels, truncated.
     */
    public static int getDimensionInPx(int resId) {
        return ctx.getResources().getDimensionPixelOffset(resId);
    }

    /**
     * The dimension in pixels, rounded and at least 1 for a non-zero size.
     */
    public static int getDimensionPixelSize(int resId) {
        return ctx.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Converts dp to pixels.
     */
    public static int getPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics()));
    }

    /**
     * {width, height} of the screen in pixels, in the current orientation.
     */
    public static int[] getScreenSize() {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * 0 when the system names no status bar height.
     */
    public static int getStatusBarHeight() {
        Resources resources = ctx.getResources();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }
}
