/*
 * Persists activity logs as Gson JSON in a private SharedPreferences file, keyed by concrete class
 * name, '#', and timestamp. get() rebuilds each entry by loading the class named before '#' and
 * parsing the JSON into it, deleting entries it cannot read. add() overwrites a key, while
 * remove() and invalidate() delete one entry or all of them.
 */
package com.lanmezo.universal.logs;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the activity logs in SharedPreferences, one entry per log keyed by kind and timestamp,
 * stored as Gson JSON.
 */
class ActivityLogRepository {

    private static final String SHARED_PREFERENCES_NAME = "universal_activity_logs";
    private static final Gson GSON = new Gson();

    @NonNull
    private final SharedPreferences prefs;

    ActivityLogRepository(@NonNull Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Two logs of the same class and timestamp share a key, so the later add replaces the earlier;
     * an EmailInviteLog at 1000 is stored as com.lanmezo.universal.logs.EmailInviteLog#1000.
     */
    private static String key(ActivityLog log) {
        return log.getClass().getName() + "#" + log.timestamp();
    }

    @NonNull
    List<ActivityLog> get() {
        final List<ActivityLog> logs = new ArrayList<>();
        // The list follows the map order of getAll(), not timestamp order.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                // A key with no '#' makes indexOf return -1, so substring throws
                // StringIndexOutOfBoundsException, which the catch handles.
                final Class<?> type = Class.forName(entry.getKey().substring(0, entry.getKey().indexOf('#')));
                logs.add((ActivityLog) GSON.fromJson((String) entry.getValue(), type));
            } catch (ClassNotFoundException | JsonParseException | ClassCastException | StringIndexOutOfBoundsException e) {
                prefs.edit().remove(entry.getKey()).apply();
            }
        }
        return logs;
    }

    void add(@NonNull ActivityLog log) {
        prefs.edit().putString(key(log), GSON.toJson(log)).apply();
    }

    void remove(@NonNull ActivityLog log) {
        prefs.edit().remove(key(log)).apply();
    }

    void invalidate() {
        prefs.edit().clear().apply();
    }
}
