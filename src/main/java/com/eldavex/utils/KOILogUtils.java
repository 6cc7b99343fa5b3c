package com.eldavex.utils;

import com.eldavex.Config;

import timber.log.Timber;

/**
 * Koi Log utility class. Use this class to record log events.
 */
public class KOILogUtils {

    private KOILogUtils() {
    }

    private static final String LOG_PREFIX = "koi_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    /**
     * 23 is Android's log tag length limit. The prefix takes 4 characters, leaving 19 for the
     * name.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * Create a log tag for KOIs classes.
     */
    public static String makeLogTag(String str) {
        // Names of up to 19 characters are kept whole, giving a tag of at most 23. Longer names
        // are cut to their first 18 characters, so a 25-character name yields a 22-character tag.
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    /**
     * Don't use this when obfuscating class names!
     */
    public static String makeLogTag(Class cls) {
        // An anonymous class has an empty simple name, which gives the tag "koi_". A null class
        // throws.
        return makeLogTag(cls.getSimpleName());
    }

    public static void LOGD(String tag, String message) {
        // Only log "DEBUG" messages if it's a debuggable build. No logging otherwise.
        if (Config.DEBUGGABLE) {
            // Timber applies a tag only to the next log call on the same thread, so the tag must
            // be set immediately before each call.
            Timber.tag(tag);
            Timber.d(message);
        }
    }

    public static void LOGD(String tag, String message, Throwable cause) {
        // Only log "DEBUG" messages if it's a debuggable build. No logging otherwise.
        if (Config.DEBUGGABLE) {
            Timber.tag(tag);
            Timber.d(cause, message);
        }
    }

    /**
     * Unlike LOGD, the other levels are not gated by Config.DEBUGGABLE. Whether they appear
     * depends on the Timber trees in place.
     */
    public static void LOGV(String tag, String message) {
        Timber.tag(tag);
        Timber.v(message);
    }

    public static void LOGV(String tag, String message, Throwable cause) {
        Timber.tag(tag);
        Timber.v(cause, message);
    }

    public static void LOGI(String tag, String message) {
        Timber.tag(tag);
        Timber.i(message);
    }

    public static void LOGI(String tag, String message, Throwable cause) {
        Timber.tag(tag);
        Timber.i(cause, message);
    }

    public static void LOGW(String tag, String message) {
        Timber.tag(tag);
        Timber.w(message);
    }

    public static void LOGW(String tag, String message, Throwable cause) {
        Timber.tag(tag);
        Timber.w(cause, message);
    }

    public static void LOGE(String tag, String message) {
        Timber.tag(tag);
        Timber.e(message);
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Timber.tag(tag);
        Timber.e(cause, message);
    }
}
