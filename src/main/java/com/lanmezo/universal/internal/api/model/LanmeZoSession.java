/*
 * Holds an authenticated session: user and provider ids, agent type, login, email, two tokens, and
 * an optional display name and app id. Each session also carries its environment and the time it
 * was created. parse builds one from a sign-in response, save and get round-trip it through a
 * private SharedPreferences file, and delete clears that file. Both parse and get go through
 * create, which refuses to build a session when any required field is null. The stored timestamp
 * drives hasExpired, which treats a session as stale once 59 minutes have passed.
 */
package com.lanmezo.universal.internal.api.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmezo.universal.util.Environment;

import java.util.concurrent.TimeUnit;

public final class LanmeZoSession {

    private static final String SHARED_PREFERENCES_NAME = "lanmezo_session";

    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_ENV = "env";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PROVIDER_ID = "providerId";
    private static final String KEY_AGENT_TYPE = "agentType";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_RTCC_TOKEN = "rtccToken";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_DISPLAY_NAME = "displayName";
    private static final String KEY_APPID = "appid";

    /**
     * Milliseconds since the epoch at creation, or 0 when get finds no stored value. It is kept
     * private and only read by hasExpired and toString.
     */
    private final long timestamp;
    @NonNull public final Environment env;
    @NonNull public final String userId;
    @NonNull public final String providerId;
    @NonNull public final String agentType;
    @NonNull public final String login;
    @NonNull public final String email;
    @NonNull public final String token;
    @NonNull public final String rtccToken;
    @Nullable public final String displayName;
    @Nullable public final String appid;

    public LanmeZoSession(long ts,
                            @NonNull Environment env,
                            @NonNull String userId,
                            @NonNull String providerId,
                            @NonNull String agentType,
                            @NonNull String login,
                            @NonNull String email,
                            @NonNull String token,
                            @NonNull String rtccToken,
                            @Nullable String displayName,
                            @Nullable String appid) {

        this.timestamp = ts;
        this.env = env;
        this.userId = userId;
        this.providerId = providerId;
        this.agentType = agentType;
        this.login = login;
        this.email = email;
        this.token = token;
        this.rtccToken = rtccToken;
        this.displayName = displayName;
        this.appid = appid;
    }

    /**
     * A missing env defaults to PROD. A stored env name that matches no Environment constant makes
     * valueOf throw IllegalArgumentException before create is reached.
     */
    @Nullable
    public static LanmeZoSession get(Context context) {
        SharedPreferences sp = getSharedPreferences(context);

        long ts = sp.getLong(KEY_TIMESTAMP, 0);
        Environment env = Environment.valueOf(sp.getString(KEY_ENV, Environment.PROD.name()));
        String userId = sp.getString(KEY_USER_ID, null);
        String providerId = sp.getString(KEY_PROVIDER_ID, null);
        String agentType = sp.getString(KEY_AGENT_TYPE, null);
        String login = sp.getString(KEY_LOGIN, null);
        String email = sp.getString(KEY_EMAIL, null);
        String token = sp.getString(KEY_TOKEN, null);
        String rtccToken = sp.getString(KEY_RTCC_TOKEN, null);
        String displayName = sp.getString(KEY_DISPLAY_NAME, null);
        String appid = sp.getString(KEY_APPID, null);

        return create(ts, env, userId, providerId, agentType, login, email, token, rtccToken, displayName, appid);
    }

    private static LanmeZoSession create(long ts, Environment env, String userId, String providerId, String agentType, String login, String email, String token, String rtccToken, String displayName, String appid) {
        if (env == null || userId == null || providerId == null || agentType == null || login == null || email == null || token == null || rtccToken == null)
            return null;

        return new LanmeZoSession(ts, env, userId, providerId, agentType, login, email, token, rtccToken, displayName, appid);
    }

    /**
     * The nullable displayName and appid are written even when null. Reading a null back gives the
     * same null that get's defaults would produce.
     */
    public void save(Context context) {
        getSharedPreferences(context)
                .edit()
                .putLong(KEY_TIMESTAMP, this.timestamp)
                .putString(KEY_ENV, this.env.name())
                .putString(KEY_USER_ID, this.userId)
                .putString(KEY_PROVIDER_ID, this.providerId)
                .putString(KEY_AGENT_TYPE, this.agentType)
                .putString(KEY_LOGIN, this.login)
                .putString(KEY_EMAIL, this.email)
                .putString(KEY_TOKEN, this.token)
                .putString(KEY_RTCC_TOKEN, this.rtccToken)
                .putString(KEY_DISPLAY_NAME, this.displayName)
                .putString(KEY_APPID, this.appid)
                .apply();
    }

    private static SharedPreferences getSharedPreferences(@NonNull Context context) {
        return context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String toString() {
        return "LanmeZoSession{" +
                "timestamp=" + timestamp +
                ", env=" + env +
                ", userId='" + userId + '\'' +
                ", providerId='" + providerId + '\'' +
                ", agentType='" + agentType + '\'' +
                ", login='" + login + '\'' +
                ", email='" + email + '\'' +
                ", token='" + token + '\'' +
                ", rtccToken='" + rtccToken + '\'' +
                ", displayName='" + displayName + '\'' +
                ", appid='" + appid + '\'' +
                '}';
    }

    /**
     * The timestamp is the local clock at parse time, so expiry is counted from when the response
     * was processed. The result is null when the response lacks any required field.
     */
    public static LanmeZoSession parse(@NonNull Environment env, SignIn.Response loginResponse) {
        long ts = System.currentTimeMillis();

        return create(ts, env, loginResponse.userId, loginResponse.providerId, loginResponse.agentType, loginResponse.login, loginResponse.email, loginResponse.token, loginResponse.rtccToken, loginResponse.displayName, loginResponse.appid);
    }

    /**
     * Wipes every key in the session file, so a following get returns null.
     */
    public static void delete(Context context) {
        getSharedPreferences(context).edit().clear().apply();
    }

    /**
     * For example, a session created at T reports expired from T + 3,540,000 ms (59 minutes)
     * onward. A session read back with a timestamp of 0 is always expired, because the current
     * time is far above 59 minutes in milliseconds.
     */
    public boolean hasExpired() {
        final int timeout = 59;
        return System.currentTimeMillis() - this.timestamp >= TimeUnit.MINUTES.toMillis(timeout);
    }
}
