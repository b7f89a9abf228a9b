/*
 * Keeps a login and password, with their environment and creation time, in a private
 * SharedPreferences file. parse builds an instance from a registration response, save writes it,
 * get reads it back and delete wipes the file. Both parse and get return null when either the
 * login or the password is missing.
 */
package com.lanmezo.universal.internal.api.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmezo.universal.internal.agent.model.Register;
import com.lanmezo.universal.util.Environment;

public final class LanmeZoCredentials {

    private static final String SHARED_PREFERENCES_NAME = "lanmezo_credentials";

    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_ENV = "env";
    private static final String KEY_LOGIN = "log";
    private static final String KEY_PASSWORD = "pwd";

    private final long timestamp;
    public final String login;
    public final String password;

    public final Environment env;

    private LanmeZoCredentials(long timestamp, @NonNull Environment env, String login, String password) {
        this.timestamp = timestamp;
        this.env = env;
        this.login = login;
        this.password = password;
    }

    /**
     * Returns null unless both login and password were stored. A missing env falls back to PROD,
     * and a missing timestamp reads as 0. A stored env name that matches no Environment constant
     * makes valueOf throw IllegalArgumentException.
     */
    @Nullable
    public static LanmeZoCredentials get(Context context) {

        SharedPreferences sp = getSharedPreferences(context);

        long ts = sp.getLong(KEY_TIMESTAMP, 0);
        Environment env = Environment.valueOf(sp.getString(KEY_ENV, Environment.PROD.name()));
        String login = sp.getString(KEY_LOGIN, null);
        String password = sp.getString(KEY_PASSWORD, null);

        if (login == null || password == null)
            return null;

        return new LanmeZoCredentials(ts, env, login, password);
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background,
     * so a get right after save sees the new values.
     */
    public void save(Context context) {
        getSharedPreferences(context)
                .edit()
                .putLong(KEY_TIMESTAMP, this.timestamp)
                .putString(KEY_ENV, this.env.name())
                .putString(KEY_LOGIN, this.login)
                .putString(KEY_PASSWORD, this.password)
                .apply();
    }

    private static SharedPreferences getSharedPreferences(@NonNull Context context) {
        // Going through the application context means every caller context opens the same file.
        return context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String toString() {
        return "LanmeZoCredentials{" +
                "timestamp=" + timestamp +
                ", env=" + env +
                ", login='" + login + '\'' +
                ", password='" + "*****" + '\'' +
                '}';
    }

    /**
     * The creation time is taken at parse time, not from the response, so it records when the
     * credentials were received on this device.
     */
    public static LanmeZoCredentials parse(@NonNull Environment env, Register.Response registerResponse) {

        String login = registerResponse.login;
        String password = registerResponse.password;

        if (login == null || password == null)
            return null;

        return new LanmeZoCredentials(System.currentTimeMillis(), env, login, password);
    }

    public static void delete(Context context) {
        // clear() removes every key in this file, including the timestamp and env, so a later get
        // returns null.
        getSharedPreferences(context).edit().clear().apply();
    }
}
