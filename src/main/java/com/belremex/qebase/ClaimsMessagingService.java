package com.belremex.qebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.belremex.qebase.activity.SplashActivity;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.PushNotificationEvent;
import com.google.firebase.messaging.RemoteMessage;
import com.lanmezo.universal.internal.fcm.UniversalFcmService;
import com.lanmezo.universal.internal.ui.UniversalNotificationChannel;

import java.util.Map;

/**
 * The app's push service. A message about the claim (data key "eventType") goes to an open
 * summary as a PushNotificationEvent and into a notification that opens the splash with the
 * message's data as extras; every other message, and a new token, go to the video SDK.
 */
public class ClaimsMessagingService extends UniversalFcmService {

    private static final String KEY_EVENT_TYPE = "eventType";
    private static final String KEY_TITLE = "title";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        final Map<String, String> data = remoteMessage.getData();
        final String eventType = data.get(KEY_EVENT_TYPE);
        // A message without eventType is handed to the video SDK's service untouched.
        if (eventType == null) {
            super.onMessageReceived(remoteMessage);
            return;
        }
        final String title = data.get(KEY_TITLE);
        // Any subscriber, such as an open summary, learns of the event here. The title may be
        // null.
        CommonEventBus.pushNotificationEventBus.post(new PushNotificationEvent(eventType, title));

        final Intent intent = new Intent(this, SplashActivity.class);
        // Every data pair, eventType included, becomes a string extra for the splash to read.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // The channel is created before anything is posted to it. The notification is tagged with
        // eventType and a fixed id, so there is one per event type and a newer one replaces it.
        // The pending intent is keyed by the type's hash, and FLAG_UPDATE_CURRENT gives it the
        // latest extras.
        UniversalNotificationChannel.DEFAULT.create(this);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(eventType, NOTIFICATION_ID,
                new NotificationCompat.Builder(this, UniversalNotificationChannel.DEFAULT.id(this))
                        .setSmallIcon(R.drawable.universal_ic_cloud_done_white_24dp)
                        .setContentTitle(title)
                        .setContentText(eventType)
                        .setContentIntent(PendingIntent.getActivity(this, eventType.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setAutoCancel(true)
                        .build());
    }
}
