package com.eldavex.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * Key-value store over the app's default SharedPreferences (the same file the settings screen
 * writes), read through the context KOIUtils.init keeps. Strings and booleans are kept as such;
 * any other object is kept as its Gson JSON and read back with get(key, class).
 */
public class KOIPreference {

    private static final Gson gson = new Gson();

    private KOIPreference() {
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(KOIUtils.ctx);
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    /**
     * A null value removes the key.
     */
    public static boolean put(String key, String value) {
        return prefs().edit().putString(key, value).commit();
    }

    public static boolean put(String key, boolean value) {
        return prefs().edit().putBoolean(key, value).commit();
    }

    /**
     * Stores the object as JSON; a null object removes the key.
     */
    public static boolean put(String key, Object value) {
        return put(key, value == null ? null : gson.toJson(value));
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static boolean getBoolean(String key) {
        return get(key, false);
    }

    public static boolean get(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static <T> T get(String key, Class<T> clazz) {
        return gson.fromJson(getString(key), clazz);
    }

    public static boolean remove(String key) {
        return prefs().edit().remove(key).commit();
    }
}
