/*
 * Keeps the Firebase Cloud Messaging token and a sync timestamp in a private shared-preferences
 * file, and can remove the instance from Firebase. onTokenRefresh stores a token only when it
 * differs from the stored one, and storing a token drops the sync mark, so isSync reads false
 * until sync() is called again. An empty token clears the whole file instead. delete makes
 * blocking Firebase calls and is marked for a worker thread.
 */
package com.lanmezo.universal.internal.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanmezo.universal.R;
import com.lanmezo.universal.util.Trace;

import java.io.IOException;

public final class Fcm {
    private static final String KEY_SYNC = "sync";
    private static final String KEY_TOKEN = "token";
    private static final String SHARED_PREFERENCES_NAME = "universal_fcm";

    @Nullable
    public static String senderId(@NonNull Context context) {
        return context.getString(R.string.universal_feature_fcm_sender_id);
    }

    private static SharedPreferences getSharedPreferences(@NonNull Context context) {
        return context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setToken(@NonNull Context context, String token) {
        // The sync mark is removed in the same edit as the new token is written, so a changed
        // token reads as not synced until sync() runs again.
        getSharedPreferences(context).edit().putString(KEY_TOKEN, token).remove(KEY_SYNC).apply();
    }

    public static String getToken(@NonNull Context context) {
        return getSharedPreferences(context).getString(KEY_TOKEN, null);
    }

    public static void sync(@NonNull Context context) {
        getSharedPreferences(context).edit().putLong(KEY_SYNC, System.currentTimeMillis()).apply();
    }

    public static boolean isSync(@NonNull Context context) {
        // A missing key reads as 0, so the file counts as synced only after sync() has written a
        // timestamp.
        return getSharedPreferences(context).getLong(KEY_SYNC, 0) > 0;
    }

    public static void invalidate(@NonNull Context context) {
        getSharedPreferences(context).edit().clear().apply();
    }

    @WorkerThread
    public static void delete(@NonNull Context context) {
        try {
            final FirebaseInstanceId firebase = FirebaseInstanceId.getInstance();

            // The token for the configured sender id with scope "FCM" is deleted before the
            // instance id itself. An IOException from either call is only traced, so the caller
            // cannot tell that a delete failed.
            firebase.deleteToken(senderId(context), "FCM");
            firebase.deleteInstanceId();
        } catch (IOException e) {
            Trace.e(e);
        }
    }

    /**
     * Clears the stored data when the new token is empty, otherwise stores the new token
     * if it differs from the current one.
     *
     * @return {@code true} if a new token was stored, {@code false} otherwise
     */
    static boolean onTokenRefresh(@NonNull Context context, @Nullable String newToken) {
        // A null or empty token clears the whole file, which removes both the token and the sync
        // mark, and reports no new token.
        if (TextUtils.isEmpty(newToken)) {
            invalidate(context);
            return false;
        }

        // Suppose the stored token is "a". A new token "b" is stored and the method returns true.
        // Receiving "a" again returns false and leaves the sync mark in place.
        if (!newToken.equals(getToken(context))) {
            setToken(context, newToken);
            return true;
        } else {
            return false;
        }
    }

}
