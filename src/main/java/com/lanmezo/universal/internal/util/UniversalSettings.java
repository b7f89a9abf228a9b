/*
 * Persists app-wide settings as preference objects that share one private SharedPreferences file,
 * each bound to its own key with false or PROD as default. The three logging preferences push
 * their value into a logging facility both when built and on every set, so log levels follow the
 * stored state as soon as an instance exists. The environment preference never returns or stores
 * null and substitutes PROD instead. Callers get the preference objects through the accessors and
 * read or write through them.
 */
package com.lanmezo.universal.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmezo.universal.internal.api.ApiGenerator;
import com.lanmezo.universal.internal.api.HttpLoggingInterceptor;
import com.lanmezo.universal.preferences.BooleanPreference;
import com.lanmezo.universal.preferences.EnumPreference;
import com.lanmezo.universal.util.Environment;
import com.lanmezo.universal.util.Trace;

import net.midanex.sdk.util.Logger;

public class UniversalSettings {

    private static final String KEY_DEFAULT_ENV = "default_environment";
    private static final String KEY_SECURE_SCREEN = "secure_screen";
    private static final String KEY_RTCC_LOGGER = "rtcc_logger";
    private static final String KEY_UNIVERSAL_LOGGER = "universal_logger";
    private static final String KEY_API_LOGGER = "api_logger";
    private static final String KEY_ON_SCREEN_DISPLAY = "on_screen_display";
    private static final String KEY_NETWORK_TRAFFIC = "network_traffic";
    private static final String SHARED_PREFERENCES_NAME = "universal_settings";

    @NonNull
    private final Context context;
    @NonNull
    private final EnumPreference<Environment> defaultEnvironment;
    @NonNull
    private final BooleanPreference secureScreen;
    @NonNull
    private final BooleanPreference rtccLogger;
    @NonNull
    private final BooleanPreference universalLogger;
    @NonNull
    private final BooleanPreference apiLogger;
    @NonNull
    private final BooleanPreference onScreenDisplay;
    @NonNull
    private final BooleanPreference networkTraffic;

    public UniversalSettings(@NonNull Context context) {
        // Keeps only the application context, so an Activity passed in is not held for the
        // lifetime of this object; prefs() resolves the file from it.
        this.context = context.getApplicationContext();

        // Fetched once and handed to every preference, so all seven keys live in the same
        // "universal_settings" file.
        SharedPreferences prefs = prefs();
        // Both overrides map null to PROD: get returns PROD whenever the inherited lookup yields
        // null, and set writes PROD in place of null, so callers never see a null environment.
        defaultEnvironment = new EnumPreference<Environment>(prefs, Environment.class, KEY_DEFAULT_ENV, Environment.PROD) {
            @Override
            public Environment get() {
                Environment environment = super.get();
                return environment == null ? Environment.PROD : environment;
            }

            @Override
            public void set(@Nullable Environment value) {
                super.set(value == null ? Environment.PROD : value);
            }
        };
        secureScreen = new BooleanPreference(prefs, KEY_SECURE_SCREEN, false);
        // The instance initializer runs after the BooleanPreference constructor and calls
        // set(get()), which writes the stored value back and applies it to Logger, so the log
        // level matches the persisted choice from construction on.
        rtccLogger = new BooleanPreference(prefs, KEY_RTCC_LOGGER, false) {
            {
                set(get());
            }

            @Override
            public void set(boolean enable) {
                // Persists first, then switches Logger between verbose output and warnings only.
                super.set(enable);
                if (enable) {
                    Logger.verbose();
                } else {
                    Logger.warn();
                }
            }
        };

        // Same pattern as rtccLogger, but the stored flag drives Trace instead.
        universalLogger = new BooleanPreference(prefs, KEY_UNIVERSAL_LOGGER, false) {

            {
                set(get());
            }

            @Override
            public void set(boolean enable) {
                super.set(enable);
                if (enable) {
                    Trace.verbose();
                } else {
                    Trace.warn();
                }
            }
        };

        // Also applied once at construction through set(get()); each set changes the level of the
        // interceptor obtained from ApiGenerator, BODY when enabled and NONE when disabled.
        apiLogger = new BooleanPreference(prefs, KEY_API_LOGGER, false) {

            {
                set(get());
            }

            @Override
            public void set(boolean enable) {
                super.set(enable);
                HttpLoggingInterceptor logger = ApiGenerator.loggingInterceptor();
                logger.setLevel(enable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            }
        };
        onScreenDisplay = new BooleanPreference(prefs, KEY_ON_SCREEN_DISPLAY, false);

        networkTraffic = new BooleanPreference(prefs, KEY_NETWORK_TRAFFIC, false);

        init();
    }

    @NonNull
    public EnumPreference<Environment> defaultEnvironment() {
        return defaultEnvironment;
    }

    @NonNull
    public BooleanPreference secureScreen() {
        return secureScreen;
    }

    @NonNull
    public BooleanPreference rtccLogger() {
        return rtccLogger;
    }

    @NonNull
    public BooleanPreference universalLogger() {
        return universalLogger;
    }

    @NonNull
    public BooleanPreference apiLogger() {
        return apiLogger;
    }

    @NonNull
    public BooleanPreference onScreenDisplay() {
        return onScreenDisplay;
    }

    @NonNull
    public BooleanPreference networkTraffic() {
        return networkTraffic;
    }


    private void init() {

    }

    private void set(String key, boolean value) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously,
        // without reporting a failure.
        prefs().edit().putBoolean(key, value).apply();
    }

    private boolean get(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    private SharedPreferences prefs() {
        // MODE_PRIVATE limits the file to this app; the SharedPreferences instance is looked up on
        // each call rather than kept in a field.
        return context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
