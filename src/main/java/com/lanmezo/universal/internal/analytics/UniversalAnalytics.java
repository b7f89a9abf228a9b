package com.lanmezo.universal.internal.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Analytics holder of the SDK singleton; it keeps the application context only and sends nothing.
 */
public class UniversalAnalytics {

    @NonNull
    private final Context context;

    public UniversalAnalytics(@NonNull Context context) {
        // Only the application context is held, so an Activity passed in is not kept alive by the
        // singleton.
        this.context = context.getApplicationContext();
    }
}
