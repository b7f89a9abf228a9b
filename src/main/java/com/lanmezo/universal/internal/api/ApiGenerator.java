package com.lanmezo.universal.internal.api;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.lanmezo.universal.R;
import com.lanmezo.universal.Universal;
import com.lanmezo.universal.util.Environment;

import java.security.SecureRandom;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit APIs of the platform, one per Environment. The base URL of each environment
 * is a setting: the string resources universal_api_url_* (the app may override them), or the
 * system property universal.api.url for every environment at once.
 */
public final class ApiGenerator {

    public static final String BASE_URL_PROPERTY = "universal.api.url";

    /**
     * Static so that its level can be set before any client exists.
     */
    private static final HttpLoggingInterceptor LOGGING_INTERCEPTOR = new HttpLoggingInterceptor();

    /**
     * Built lazily by client() and only under get's class lock.
     */
    private static OkHttpClient client;
    /** The base URL each cached API was made with, so a changed setting gives a new one. */
    private static final Map<Object, String> baseUrls = new IdentityHashMap<>();

    private ApiGenerator() {
    }

    @NonNull
    public static synchronized <T> T get(@NonNull Class<T> api, @NonNull Map<Environment, T> cache, @NonNull Environment env) {
        final String baseUrl = baseUrl(env);
        T instance = cache.get(env);
        // A changed property or resource gives a new instance.
        if (instance == null || !baseUrl.equals(baseUrls.get(instance))) {
            // Scalars comes before Gson, so Call<String> methods get the raw body and every other
            // type goes through Gson. Retrofit requires the base URL to end with '/'.
            instance = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(api);
            // put returns the replaced instance, or null; its URL entry is dropped so baseUrls
            // never holds stale APIs.
            baseUrls.remove(cache.put(env, instance));
            baseUrls.put(instance, baseUrl);
        }
        return instance;
    }

    /**
     * Shared by every client; usable before Universal.init, as UniversalSettings sets its level.
     */
    @NonNull
    public static HttpLoggingInterceptor loggingInterceptor() {
        return LOGGING_INTERCEPTOR;
    }

    @NonNull
    public static SecureRandom newSecureRandom() {
        return new SecureRandom();
    }

    @NonNull
    static String baseUrl(@NonNull Environment env) {
        // A non-empty property overrides every environment; an empty one is ignored.
        final String url = System.getProperty(BASE_URL_PROPERTY);
        if (url != null && !url.isEmpty()) {
            return url;
        }
        // Needs Universal to be initialized for its context.
        return Universal.context().getString(baseUrlRes(env));
    }

    @StringRes
    private static int baseUrlRes(@NonNull Environment env) {
        switch (env) {
            case PPR:
                return R.string.universal_api_url_ppr;
            case QUALIF:
                return R.string.universal_api_url_qualif;
            case DEV:
                return R.string.universal_api_url_dev;
            case NEXT:
                return R.string.universal_api_url_next;
            // PROD, and any environment not listed above.
            default:
                return R.string.universal_api_url_prod;
        }
    }

    private static OkHttpClient client() {
        if (client == null) {
            // One client for every API, so connections and the interceptors are shared.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new UserAgentInterceptor())
                    .addInterceptor(LOGGING_INTERCEPTOR)
                    .build();
        }
        return client;
    }
}
