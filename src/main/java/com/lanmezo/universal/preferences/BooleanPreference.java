/*
 * Wraps one boolean key of a SharedPreferences file: get() returns the stored value, or the
 * constructor's default when the key is absent, and set() writes with apply(), which updates
 * memory at once and writes to disk asynchronously.
 */
package com.lanmezo.universal.preferences;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * A boolean stored under one key of a SharedPreferences file.
 */
public class BooleanPreference {

    @NonNull
    private final SharedPreferences preferences;
    @NonNull
    private final String key;
    private final boolean defaultValue;

    public BooleanPreference(@NonNull SharedPreferences preferences, @NonNull String key, boolean defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public boolean get() {
        return preferences.getBoolean(key, defaultValue);
    }

    public void set(boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
