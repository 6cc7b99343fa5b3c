/*
 * Holds the app's shared constants: sport IDs, preference and request-parameter key strings, small
 * UI values, and two football lookup tables. Code elsewhere reads these fields directly, and some
 * keys are defined as aliases of others, so changing one literal can change several names at once.
 * Two helpers sit alongside them: one reads a stored volleyball rotation code and one builds a set
 * of league IDs. Two enums map a numeric string index to a display label, and their lookups return
 * an empty string when no index matches.
 */
package com.eldavex.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * The KOI General Constants class consists of KOI-related static finals of general KOI parameters.
 */

public class KOIGeneralConstants {

    /**
     * Each sport gets a distinct ID from 1 to 10 in this block; they are plain ints, so any code
     * comparing sport IDs depends on these exact values.
     */
    public static final int
            SHOT_CHART_TOUCH_AREA = 33,

    BASKETBALL_SPORT_ID = 1,
            FOOTBALL_SPORT_ID = 2,
            LACROSSE_SPORT_ID = 3,
            VOLLEYBALL_SPORT_ID = 4,
            SOCCER_SPORT_ID = 5,
            ICE_HOCKEY_SPORT_ID = 6,
            BASEBALL_SPORT_ID = 7,
            TENNIS_SPORT_ID = 8,
            FIELD_HOCKEY_SPORT_ID = 9,
            WRESTLING_SPORT_ID = 10;

    /**
     * Kept as a String rather than an int, so it can be placed directly into text such as a
     * request parameter value without conversion.
     */
    public static final String LIST_COUNT = "1000";

    //Preferences for onboarding
    public static final String
            PREF_LOGIN_EMAIL = "login_email",
            PREF_USER_EMAIL = "user_email";

    //Preferences for loaded tags
    public static final String KOI_PREF_LOADED_TAGS = "LOADED_TAGS";
    /**
     * Ends in an underscore so that appending an ID yields a key such as "TAG_12".
     */
    public static final String KOI_PREF_PREFIX_TAG = "TAG_";
    /**
     * Same prefix pattern as above, e.g. appending "7" gives "REL_USERID_7".
     */
    public static final String KOI_PREF_PREFIX_RELATED_USERID = "REL_USERID_";

    //Onboarding tutorials Parameters
    public static final String
            KOI_PREF_ONBOARDING_UPLOADER = "pref_uploader_onbaording",
            KOI_PREF_FILM_EXCHANGE = "pref_film_exchange",
            KOI_PREF_FILM_EXCHANGE_GAME = "pref_film_exchange_game",
            KOI_PREF_FILTER_PLAY = "filter_play",
            KOI_PREF_FILTER_PLAYER = "filter_player",
            KOI_PREF_GUIDE_SWIPE = "pref_swipe",
            KOI_PREF_GUIDE_PINCH_TO_ZOOM = "pref_pinch_to_zoom",
            KOI_PREF_GUIDE_TAP_SHOTCHART = "pref_tap_shotchart",
            KOI_PREF_WHATS_NEW = "pref_whats_new";

    //SETTING PREFERENCES DEFINITIONS
    public static final String
            KOI_PREF_SETTING_NOTIFICATION_KEY = "pref_key_notification_settings",
            KOI_PREF_SETTING_PRIVACY_KEY = "pref_key_privacy",
            KOI_PREF_SETTING_VERSION_KEY = "pref_key_version",
            KOI_PREF_SETTING_TERMS_KEY = "pref_key_terms",
            KOI_PREF_SETTING_ROTATION = "pref_key_rotation",
            KOI_PREF_SETTING_NEW_BREAKDOWNS_KEY = "pref_key_new_breakdowns",
            KOI_PREF_SETTING_CONTINUOUS_KEY = "pref_key_continuous",
            KOI_PREF_SETTING_ROTATION_SETTIGNS = "pref_key_rotation_settings",
            KOI_PREF_SETTING_WIFI_KEY = "pref_key_wifi",
            KOI_PREF_SETTING_NOTIFICATION_SOUND_KEY = "pref_key_notification_sound",
            KOI_PREF_SETTING_PLANS_AND_PACKAGES_KEY = "pref_key_plans_and_packages",
            KOI_PREF_SETTING_WEB_KEY = "pref_key_visit_web",
            KOI_PREF_SETTING_STORE_KEY = "pref_key_visit_store",
            KOI_PREF_SETTING_ACCOUNT_KEY = "pref_key_account_settings",
            KOI_PREF_SETTING_SIGN_OUT_KEY = "pref_key_sign_out";

    //Plans and Packages items
    public static final String
            KOI_PREF_PLANS_AND_PACKAGES_PLAN_NAME = "pref_key_plan_name",
            KOI_PREF_PLANS_AND_PACKAGES_CATEGORY_PLAN = "pref_key_plans_category",
            KOI_PREF_PLANS_AND_PACKAGES_CATEGORY_EXTRA_BREAKDOWNS = "pref_key_extra_breakdown_packages_category",
            KOI_PREF_PLANS_AND_PACKAGES_PLANS_PURCHASED_BY = "pref_key_plans_purchased_by",
            KOI_PREF_PLANS_AND_PACKAGES_PLANS_EXPIRES = "pref_key_plans_expires",
            KOI_PREF_PLANS_AND_PACKAGES_PLANS_PLANS_TURNAROUND_TIME = "pref_key_plans_turn_around_time",

    //Plans and Packages items
    KOI_PREF_PLANS_AND_PACKAGES_BREAKDOWNS_PURCHASED_BY = "pref_key_breakdowns_purchased_by",
            KOI_PREF_PLANS_AND_PACKAGES_BREAKDOWNS_USED = "pref_key_breakdowns_used",
            KOI_PREF_PLANS_AND_PACKAGES_BREAKDOWNS_TOTAL_BREAKDOWNS = "pref_key_breakdowns_total_breakdowns",
            KOI_PREF_PLANS_AND_PACKAGES_BREAKDOWNS_TURNAROUND_TIME = "pref_key_breakdowns_turnaround_time",
            KOI_PREF_PLANS_AND_PACKAGES_BREAKDOWNS_EXPIRES = "pref_key_breakdowns_expires",
            KOI_PREF_PLANS_AND_PACKAGES_BREAKDOWNS_PER_WEEK = "pref_key_plans_breakdowns_per_week",
            KOI_PREF_PLANS_AND_PACKAGES_BREAKDOWNS_PER_SEASON = "pref_key_plans_breakdowns_per_season";

    /**
     * Some keys share a literal: WSC_PARAM_KEY_USER_ID and KOI_USER_ID_KEY are both "userId", so
     * either name produces the same key. Bracketed keys such as "filter[sportId]" and "role[]"
     * carry the brackets as part of the literal text.
     */
    public static final String

            //Onboarding Package
            KOI_PREF_LOGIN_AS_EMAIL = "pref_environment_login_as_email",
            ///Registration credentials
            KOI_PREF_CREDENTIALS = "credentials",
            KOI_PREF_ACCESS_TOKEN = "access_token",
            KOI_PREF_TOKEN_TYPE = "token_type",
            KOI_PREF_REFRESH_TOKEN = "refresh_token",
            KOI_PREF_EXPIRATION = "expires_in",
            KOI_PREF_ENVIRONMENT_URL = "pref_environment_https_url",
            KOI_PREF_VERSION_NAME = "pref_version_name",

    //Volleyball rotation
    VB_ROTATION_KEY = "volleyball_rotation",
            VB_ROTATION_US_VALUE = "united_states",
            VB_ROTATION_INTL_VALUE = "international",

    KOI_GENDER_KEY = "gender",
            WSC_PARAM_KEY_USER_ID = "userId",
            KOI_USER_ID_KEY = "userId",
            KOI_SPORT_ID_KEY = "sportId",
            KOI_LEAGUE_ID_KEY = "leagueId",

    //Sort By
    KOI_SORT_BY_KEY = "sortBy",

    //Sort Order
    KOI_SORT_ORDER_KEY = "sortOrder",

    //Filter Sport Id
    KOI_FILTER_SPORT_ID_KEY = "filter[sportId]",

    //Filter Family
    KOI_FILTER_FAMILY_KEY = "filter[productFamily]",

    //Player Role
    KOI_ROLE_KEY = "role[]",

    //Player filter
    KOI_PLAYER_FILTER_NAME = "Player",

            KOI_ROSTER_ID_KEY = "rosterId",
            KOI_GAME_ID_KEY = "gameId",
            KOI_REEL_ID_KEY = "reelId",
            KOI_TEAMNAME_KEY = "teamName",
            KOI_COMPETITION_LEVEL_KEY = "competitionLevel",
            KOI_TEAM_ID_KEY = "teamId",
            KOI_CONFERENCE_KEY = "conference",
            KOI_USER_PREFERENCES_DATA_TYPE = "user-preferences",
            KOI_NAME_KEY = "name",
            KOI_MASCOT_KEY = "mascot",
            KOI_CONFERENCE_TEAM_ID_KEY = "conferenceTeamId",
            KOI_NOTIFICATION_SYSTEM_ENABLED_KEY = "notification_system_enabled",
            KOI_PREFERENCE_TYPE = "notify_on_new_breakdowns",
            KOI_FCM_TOKEN_KEY = "fcm_token",
            KOI_FCM_TOKEN_SAVED_REMOTELY_KEY = "fcm_token_saved_remotely",
            KOI_PUSH_TOKENS_DATA_TYPE = "push-tokens",
            KOI_TEAM_KEY = "team",
            KOI_RELATED_USER_ID_KEY = "relatedUserId",
            KOI_COUNT_KEY = "count",
            KOI_TEAM_PREFERENCES_DATA_TYPE = "team-preferences",
            KOI_SPORTS_ASSOCIATION_KEY = "sportsAssociation",
            KOI_SUSPENSION_KEY = "isSuspended",
            KOI_DATE_PLAYED_KEY = "datePlayed",
            KOI_OPPONENT_TEAM_NAME_KEY = "opponentTeamName",
            KOI_IS_ACTIVE_KEY = "isActive",
            KOI_IS_DELETED_KEY = "isDeleted",
            KOI_FULL_NAME_KEY = "fullName",
            KOI_VIDEO_STATUS_KEY = "videoStatus",
            KOI_START_KEY = "start",
            AWS_BUCKET = "eldavex-com-shared-transcode-temp",

            KOI_PREF_LEAGUE_HASH_MAP_TOKEN = "leagues_hash_map_token",

    // Basketball abbreviation
    BASKETBALL_ABBREVIATION = "BB",

    // Women's lacrosse abbreviation
    WOMEN_LACROSSE_ABBREVIATION = "WLax",

    // Men's lacrosse abbreviation
    MEN_LACROSSE_ABBREVIATION = "MLax",

    // Soccer abbreviation
    SOCCER_ABBREVIATION = "Scr";

    /**
     * These int codes are what isVBRotationUS compares against; they are separate from the string
     * values VB_ROTATION_US_VALUE and VB_ROTATION_INTL_VALUE above.
     */
    public static final int

    // Volleyball rotation US steering wheel
    VB_ROTATION_US = 1,

    // Volleyball rotation International steering wheel
    VB_ROTATION_INTL = 2;

    // 16:9 aspect ratio for video
    public static final double VIDEO_RATIO = 9d / 16d;

    public static final String

    KOI_UPLOAD_GAME_KEY = "upload_game",
            KOI_UPLOAD_DATA_KEY = "upload_data";

    /**
     * ANALYTICS_SUBTITLE_COLOR is a hex literal above Integer.MAX_VALUE; Java accepts it as an int
     * because hex literals wrap, so its stored value is negative.
     */
    public static final int

    FAM_ALPHA_DURATION = 400,

    GUIDE_ALPHA_DURATION = 2_000,

    ANALYTICS_SUBTITLE_COLOR = 0xBBFFFFFF;

    /**
     * Several of these reuse KOI_* constants instead of repeating literals, so editing
     * KOI_GAME_ID_KEY, KOI_TEAM_ID_KEY, KOI_LEAGUE_ID_KEY or KOI_REEL_ID_KEY also changes the
     * matching WSC_PARAM_KEY_* value.
     */
    public static final String

    WSC_PARAM_KEY_MONTH = "month",

    WSC_PARAM_KEY_SEASON_ID = "seasonId",

    WSC_PARAM_KEY_GAME_ID = KOI_GAME_ID_KEY,

    WSC_PARAM_KEY_TEAM_ID = KOI_TEAM_ID_KEY,

    WSC_PARAM_KEY_LEAGUE_ID = KOI_LEAGUE_ID_KEY,

    WSC_PARAM_KEY_REEL_ID = KOI_REEL_ID_KEY,

    WSC_PARAM_KEY_REQUEST_ID = "requestId",

    WSC_PARAM_KEY_PLAYER_ID = "playerId";

    //Helper to quickly determine if the setting VB_ROTATION_KEY defined by the user
    //is US or international
    public static boolean isVBRotationUS(Integer currentUserVBRotationSetting) {
        // Null counts as not US; otherwise the Integer is unboxed and compared with
        // VB_ROTATION_US, so 1 gives true and 2 or null give false.
        return currentUserVBRotationSetting != null ? currentUserVBRotationSetting == VB_ROTATION_US : false;
    }

    /**
     * A new HashSet is built on every call, so a caller can add to or remove from the result
     * without affecting later calls.
     */
    public static Set<String> getElevenManAmericanFootballLeagues() {
        Set<String> elevenManAmericanFootballLeaguesSet = new HashSet<>();
        // IDs are stored as Strings, so a membership test needs contains("38"); contains(38) with
        // an Integer never matches.
        elevenManAmericanFootballLeaguesSet.add("3");
        elevenManAmericanFootballLeaguesSet.add("4");
        elevenManAmericanFootballLeaguesSet.add("38");
        return elevenManAmericanFootballLeaguesSet;
    }


    /**
     * The American football (NFL) defensive gaps.
     */

    public enum Gap {
        /**
         * Indexes run "1" to "8" from the leftmost gap to the rightmost; getName returns the first
         * match, so indexes must stay unique.
         */
        D_LEFT("1", "D Left"),
        C_LEFT("2", "C Left"),
        B_LEFT("3", "B Left"),
        A_LEFT("4", "A Left"),
        A_RIGHT("5", "A Right"),
        B_RIGHT("6", "B Right"),
        C_RIGHT("7", "C Right"),
        D_RIGHT("8", "D Right");

        /**
         * The index is text, so lookups compare strings: "04" does not match "4".
         */
        public final String index;
        /**
         * This field is the display label; the built-in name() method still returns the constant
         * identifier, e.g. A_LEFT.name is "A Left" but A_LEFT.name() is "A_LEFT".
         */
        public final String name;

        Gap(String i, String n) {
            index = i;
            name = n;
        }

        /**
         * Scans values() in order and returns the label of the first index equal to the argument,
         * e.g. "4" gives "A Left".
         */
        public static String getName(String i) {
            for (Gap gap : values()) {
                if (gap.index.equals(i)) {
                    return gap.name;
                }
            }

            // An unknown index yields an empty string, never null; a null argument also lands
            // here, because equals(null) is false for every entry.
            return "";
        }
    }

    /**
     * The American football passing zones.
     */

    public enum PassingZone {
        /**
         * Sixteen zones indexed "1" to "16", grouped as five loss zones, five short zones, three
         * middle zones and three deep zones, each group ordered left to right.
         */
        LOSS_FAR_LEFT("1", "Loss Far Left"),
        LOSS_LEFT("2", "Loss Left"),
        LOSS_MIDDLE("3", "Loss Middle"),
        LOSS_RIGHT("4", "Loss Right"),
        LOSS_FAR_RIGHT("5", "Loss Far Right"),
        LEFT_FLAT("6", "Left Flat"),
        LEFT_HOOK("7", "Left Hook"),
        HOLE_MIDDLE("8", "Hole Middle"),
        RIGHT_HOOK("9", "Right Hook"),
        RIGHT_FLAT("10", "Right Flat"),
        LEFT("11", "Left"),
        MIDDLE("12", "Middle"),
        RIGHT("13", "Right"),
        DEEP_LEFT("14", "Deep Left"),
        DEEP_MIDDLE("15", "Deep Middle"),
        DEEP_RIGHT("16", "Deep Right");

        public final String index;
        public final String name;

        PassingZone(String i, String n) {
            index = i;
            name = n;
        }

        /**
         * Same linear lookup as Gap.getName, e.g. "10" gives "Right Flat", while "0", "17" or null
         * give "".
         */
        public static String getName(String i) {
            for (PassingZone passingZone : values()) {
                if (passingZone.index.equals(i)) {
                    return passingZone.name;
                }
            }

            return "";
        }
    }

}
