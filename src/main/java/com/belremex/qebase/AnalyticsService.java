package com.belremex.qebase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by the splash when analytics are enabled: records the start of an app session and
 * stops.
 */
public class AnalyticsService extends Service {
    private static final String TAG = "AnalyticsService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "App session started at " + System.currentTimeMillis());
        // stopSelf(startId) stops only if no newer start has arrived. Not sticky, so the service
        // is not restarted after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
