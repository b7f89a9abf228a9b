/*
 * Keeps each list as a single string in private SharedPreferences, items joined by newlines, under
 * one fixed key for cities and another for shops. Saving overwrites the previous list through
 * apply, and retrieving splits the stored string back into a new list.
 */
package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cities and shops last chosen, kept in the shared preferences named after the cache, so the
 * lists show them checked again.
 */
public class ShopSelectionCacheService {
    private static final String SELECTED_CITIES = "selectedCities";
    private static final String SELECTED_SHOPS = "selectedShops";
    /**
     * An item containing a newline would come back split in two.
     */
    private static final String SEPARATOR = "\n";

    private final SharedPreferences preferences;

    public ShopSelectionCacheService(Context context, String cacheName) {
        preferences = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
    }

    /**
     * Null when none were saved.
     */
    public ArrayList<String> retrieveSelectedCities() {
        return retrieve(SELECTED_CITIES);
    }

    public void saveSelectedCities(List<String> cities) {
        save(SELECTED_CITIES, cities);
    }

    /**
     * Null when none were saved.
     */
    public ArrayList<String> retrieveSelectedShops() {
        return retrieve(SELECTED_SHOPS);
    }

    public void saveSelectedShops(List<String> shops) {
        save(SELECTED_SHOPS, shops);
    }

    private ArrayList<String> retrieve(String key) {
        String value = preferences.getString(key, null);
        // Never saved gives null, while a saved empty list was stored as an empty string and comes
        // back as an empty list.
        if (value == null) {
            return null;
        }
        return value.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(value.split(SEPARATOR)));
    }

    private void save(String key, List<String> values) {
        StringBuilder value = new StringBuilder();
        for (String item : values) {
            // The separator goes only between items, so A and B are stored as A, newline, B.
            value.append(value.length() == 0 ? "" : SEPARATOR).append(item);
        }
        // apply writes to disk in the background; the new value is readable from these preferences
        // at once.
        preferences.edit().putString(key, value.toString()).apply();
    }
}
