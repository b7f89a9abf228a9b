/*
 * Gates output to android.util.Log under one tag by a threshold that starts at WARN; verbose()
 * lowers it so d and i also print, and warn() restores it. Both e overloads print at any level.
 */
package com.lanmezo.universal.util;

import android.util.Log;

/**
 * The SDK's log facade over android.util.Log; UniversalSettings.universalLogger switches it
 * between verbose and warnings only.
 */
public final class Trace {

    private static final String TAG = "Universal";

    /**
     * volatile so a level set on one thread is seen by logging calls on others.
     */
    private static volatile int level = Log.WARN;

    private Trace() {
    }

    public static void verbose() {
        level = Log.VERBOSE;
    }

    public static void warn() {
        level = Log.WARN;
    }

    public static void d(String message) {
        if (level <= Log.DEBUG) Log.d(TAG, message);
    }

    public static void i(String message) {
        if (level <= Log.INFO) Log.i(TAG, message);
    }

    public static void w(String message) {
        if (level <= Log.WARN) Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, throwable.getMessage(), throwable);
    }
}
