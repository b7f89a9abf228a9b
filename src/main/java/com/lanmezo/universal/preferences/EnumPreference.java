package com.lanmezo.universal.preferences;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * An enum constant stored by name under one key of a SharedPreferences file; an absent or unknown
 * name reads as the default, and null removes the key.
 */
public class EnumPreference<E extends Enum<E>> {

    @NonNull
    private final SharedPreferences preferences;
    @NonNull
    private final Class<E> type;
    @NonNull
    private final String key;
    @Nullable
    private final E defaultValue;

    public EnumPreference(@NonNull SharedPreferences preferences, @NonNull Class<E> type, @NonNull String key, @Nullable E defaultValue) {
        this.preferences = preferences;
        this.type = type;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public E get() {
        final String name = preferences.getString(key, null);
        if (name == null) {
            return defaultValue;
        }
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public void set(@Nullable E value) {
        if (value == null) {
            // Removing the key makes the next get() return the default.
            preferences.edit().remove(key).apply();
        } else {
            // Stored by name, so reordering constants is harmless but renaming them is not.
            preferences.edit().putString(key, value.name()).apply();
        }
    }
}
