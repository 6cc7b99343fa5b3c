/*
 * Holds app-wide settings as static fields: the deployer endpoint, API version labels and base
 * URLs for each server environment, test login accounts, a log tag, and runtime switches for
 * debugging, uploads, roster version, update prompts and HTTP logging. Nothing here picks an
 * environment; callers choose which constants to read. The final String fields are compile-time
 * constants, so their values are copied into any class that uses them, and a change needs those
 * classes rebuilt. The boolean and log-level fields are not final and can be changed while the app
 * runs.
 */
package com.eldavex;

import okhttp3.logging.HttpLoggingInterceptor;

public class Config {

    //connection settings
    public static final String ENVIRONMENTS_BASE_URL = "http://deployer.api.example/api/";

    /**
     * Version labels are grouped by environment, with suffix _2 or _3 giving the newer path
     * segment, each ending up as "v1", "v2" or "v3".
     */
    public static final String PRODUCTION_API_VERSION = "v1";
    public static final String API_VERSION = "v1";
    public static final String API_VERSION_2 = "v2";
    public static final String API_VERSION_3 = "v3";
    public static final String LOCAL_API_VERSION = "v1";
    public static final String CDN_API_VERSION = "v1";
    public static final String QA_API_VERSION = "v1";
    public static final String TEMP_API_VERSION = "v1";
    public static final String PRE_PROD_API_VERSION = "v1";
    public static final String TEMP_API_VERSION_2 = "v2";
    public static final String PRODUCTION_API_VERSION_2 = "v2";
    public static final String QA_API_VERSION_2 = "v2";
    public static final String TEMP_API_VERSION_3 = "v3";
    public static final String LOCAL_API_VERSION_2 = "v2";
    public static final String CDN_API_VERSION_2 = "v2";
    public static final String PRE_PROD_API_VERSION_2 = "v2";

    /**
     * Each environment has an HTTPS and an HTTP base URL, and the TEMP pair holds the same values
     * as this default pair.
     */
    public static final String BASE_URL_HTTPS = "https://staging.api.example/intelligence-api/";
    public static final String BASE_URL_HTTP = "http://staging.api.example/intelligence-api/";
    public static final String CDN_BASE_URL_HTTPS = "https://cdn.api.example/intelligence-api/";
    public static final String CDN_BASE_URL_HTTP = "http://cdn.api.example/intelligence-api/";

    public static final String TEMP_BASE_URL_HTTPS = "https://staging.api.example/intelligence-api/";
    public static final String TEMP_BASE_URL_HTTP = "http://staging.api.example/intelligence-api/";

    public static final String PRE_PROD_BASE_URL_HTTPS = "https://preprod.api.example/intelligence-api/";
    public static final String PRE_PROD_BASE_URL_HTTP = "http://preprod.api.example/intelligence-api/";

    /**
     * This host has only an HTTP form, with no HTTPS counterpart.
     */
    public static final String WSC_BASE_URL_HTTP = "http://clips.media.example/";

    public static final String QA_BASE_URL_HTTPS = "https://qa.api.example/intelligence-api/";
    public static final String QA_BASE_URL_HTTP = "http://qa.api.example/intelligence-api/";

    public static final String PRODUCTION_BASE_URL_HTTPS = "https://prod.api.example/intelligence-api/";
    public static final String PRODUCTION_BASE_URL_HTTP = "http://prod.api.example/intelligence-api/";

    /**
     * The local server is expected on port 4436 for both schemes.
     */
    public static final String LOCAL_BASE_URL_HTTPS = "https://localhost:4436/intelligence-api/";
    public static final String LOCAL_BASE_URL_HTTP = "http://localhost:4436/intelligence-api/";

    public static final String USER_ID_FOR_TESTING = "";
    /**
     * Login accounts for tests, one pair each for the default, production and QA environments.
     */
    public static final String TESTING_LOGIN_USERNAME = "tester@mail.example";
    public static final String TESTING_LOGIN_PASSWORD = "PASSWORD_PLACEHOLDER";

    public static final String PRODUCTION_TESTING_LOGIN_USERNAME = "demo@mail.example";
    public static final String PRODUCTION_TESTING_LOGIN_PASSWORD = "PASSWORD_PLACEHOLDER";

    public static final String QA_TESTING_LOGIN_USERNAME = "tester@mail.example";
    public static final String QA_TESTING_LOGIN_PASSWORD = "PASSWORD_PLACEHOLDER";

    public static final String LOG_TAG = "KOICoach";

    public static boolean DEBUGGABLE = false;
    public static boolean UPLOADABLE = false;
    public static boolean USEV3ROSTER = true;
    public static boolean FORCED_UPDATE = true;
    public static boolean SUGGEST_UPDATE = false;
    /**
     * Copied from DEBUGGABLE once when the class initialises, so setting DEBUGGABLE later does not
     * change this flag.
     */
    public static boolean VIEW_STACK_TRACE = DEBUGGABLE;
    public static boolean DEVELOPER_MODE = false;
    /**
     * BODY makes OkHttp's logging interceptor log request and response lines, headers and bodies.
     */
    public static HttpLoggingInterceptor.Level INTERCEPTOR_LOG_LEVEL = HttpLoggingInterceptor.Level.BODY;  //log full request body
}
