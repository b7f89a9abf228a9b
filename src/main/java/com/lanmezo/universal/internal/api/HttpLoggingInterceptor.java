package com.lanmezo.universal.internal.api;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The SDK's HTTP logger: OkHttp's logging interceptor writing to the "UniversalApi" log tag, with
 * its own Level so callers need no OkHttp logging type.
 */
public final class HttpLoggingInterceptor implements Interceptor {

    /**
     * The names must match OkHttp's Level constants, as setLevel maps them by name.
     */
    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    /**
     * OkHttp's interceptor starts at level NONE, matching the field below.
     */
    private final okhttp3.logging.HttpLoggingInterceptor delegate =
            new okhttp3.logging.HttpLoggingInterceptor(new okhttp3.logging.HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.d("UniversalApi", message);
                }
            });

    /**
     * Volatile so a level set on one thread is read on the request threads.
     */
    private volatile Level level = Level.NONE;

    @NonNull
    public Level getLevel() {
        return level;
    }

    public void setLevel(@NonNull Level level) {
        this.level = level;
        // valueOf throws if a constant here has no OkHttp counterpart.
        delegate.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.valueOf(level.name()));
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        return delegate.intercept(chain);
    }
}
