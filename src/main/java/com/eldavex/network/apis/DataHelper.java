package com.eldavex.network.apis;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.jasminb.jsonapi.ReflectionUtils;
import com.github.jasminb.jsonapi.ResourceConverter;
import com.github.jasminb.jsonapi.annotations.Relationship;
import com.github.jasminb.jsonapi.retrofit.JSONAPIConverterFactory;
import com.eldavex.Config;
import com.eldavex.utils.KOIPreference;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import static com.eldavex.utils.KOIGeneralConstants.KOI_PREF_CREDENTIALS;
import static com.eldavex.utils.KOIGeneralConstants.KOI_PREF_ENVIRONMENT_URL;

/**
 * Builds a new Retrofit for every call. The API server's base URL is the environment the user
 * picked ("pref_environment_https_url"); the auth-header clients send the stored credentials
 * ("Bearer <token>", saved by LoginActivity) as the Authorization header. String replies decode
 * raw, everything else through Gson, or JSON:API on the V3 client.
 */
public class DataHelper {

    public static final String PREF_ENVIRONMENTS_URL = "pref_environments_url";
    public static final String PREF_WSC_URL = "pref_wsc_url";

    public static Retrofit makeRetrofit() {
        return build(KOIPreference.getString(KOI_PREF_ENVIRONMENT_URL), false,
                ScalarsConverterFactory.create(), GsonConverterFactory.create());
    }

    public static Retrofit makeRetrofitWithAuthHeader() {
        return build(KOIPreference.getString(KOI_PREF_ENVIRONMENT_URL), true,
                ScalarsConverterFactory.create(), GsonConverterFactory.create());
    }

    public static Retrofit makeAuthRetrofit() {
        return makeRetrofitWithAuthHeader();
    }

    /**
     * Stats and analytics tables come back as the raw body, which StatTable parses itself.
     */
    public static Retrofit makeRetrofitForTables() {
        return build(KOIPreference.getString(KOI_PREF_ENVIRONMENT_URL), true, ScalarsConverterFactory.create());
    }

    /**
     * JSON:API documents of the given resource types and of every type their relationships reach
     * (the converter fails on a related resource of a type it was not given); any other type, such
     * as DeleteResponse, goes through Gson. Attributes a model does not declare are ignored.
     */
    public static Retrofit makeV3RetrofitWithAuthHeader(Class<?>... types) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        JSONAPIConverterFactory factory = new JSONAPIConverterFactory(new ResourceConverter(objectMapper, withRelatedTypes(types)));
        factory.setAlternativeFactory(GsonConverterFactory.create());
        return build(KOIPreference.getString(KOI_PREF_ENVIRONMENT_URL), true, factory);
    }

    public static Retrofit makeEnvironmentsRetrofit() {
        return build(getSetting(PREF_ENVIRONMENTS_URL, Config.ENVIRONMENTS_BASE_URL), false,
                GsonConverterFactory.create());
    }

    public static Retrofit makeWSCRetrofit() {
        return build(getSetting(PREF_WSC_URL, Config.WSC_BASE_URL_HTTP), false,
                ScalarsConverterFactory.create(), GsonConverterFactory.create());
    }

    private static Class<?>[] withRelatedTypes(Class<?>... types) {
        Set<Class<?>> found = new LinkedHashSet<>();
        Deque<Class<?>> pending = new ArrayDeque<>(Arrays.asList(types));
        while (!pending.isEmpty()) {
            Class<?> type = pending.pop();
            if (found.add(type)) {
                for (Field field : ReflectionUtils.getAnnotatedFields(type, Relationship.class, true)) {
                    pending.push(ReflectionUtils.getFieldType(field));
                }
            }
        }
        return found.toArray(new Class<?>[found.size()]);
    }

    private static String getSetting(String key, String defaultValue) {
        String value = KOIPreference.getString(key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    private static Retrofit build(String baseUrl, boolean withAuthHeader, Converter.Factory... factories) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (withAuthHeader) {
            client.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder request = chain.request().newBuilder();
                    String credentials = KOIPreference.getString(KOI_PREF_CREDENTIALS);
                    if (credentials != null) {
                        request.header("Authorization", credentials);
                    }
                    return chain.proceed(request.build());
                }
            });
        }
        client.addInterceptor(new HttpLoggingInterceptor().setLevel(Config.INTERCEPTOR_LOG_LEVEL));

        Retrofit.Builder retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build());
        for (Converter.Factory factory : factories) {
            retrofit.addConverterFactory(factory);
        }
        return retrofit.build();
    }
}
