/*
 * Keeps the foreground notification of UniversalService in step with the current Universal status.
 * A single static instance is created by init, which also puts the service in the foreground.
 * After that, show either leaves the foreground when idle or rebuilds the notification under the
 * same id. While a call is active with network traffic enabled, it also runs a five-second timer
 * that calls show again. cancel stops the timer and clears the instance, so the next init builds
 * new pending intents and a new builder. Each rebuild reuses one cached builder and one stop
 * action, refreshing their status-dependent fields.
 */
package com.lanmezo.universal.internal.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.lanmezo.universal.R;
import com.lanmezo.universal.Universal;
import com.lanmezo.universal.internal.ui.CallActivity;
import com.lanmezo.universal.model.Feature;
import com.lanmezo.universal.util.Util;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;

@SuppressWarnings("ConstantConditions")
public class UniversalServiceNotification {
    /**
     * Loaded only below Android N and null from N on, so the large icon is omitted on newer
     * versions.
     */
    private Bitmap largeIcon;
    private Timer refreshTimer;
    private TimerTask refreshTimerTask;
    private NotificationCompat.Action notificationAction;
    private NotificationCompat.Builder notificationBuilder;
    private PendingIntent pendingIntentLoading;
    private PendingIntent pendingIntentCall;

    /**
     * Shared by all static entry points; null before init and after cancel, and in that state show
     * does nothing.
     */
    private static UniversalServiceNotification notification;

    private UniversalServiceNotification(Context context) {
        final Intent loadingActivityIntent = UniversalService.getLoadingActivityIntent(context);

        // Null when the loading feature is off or no loading intent exists, so tapping during
        // initializing or connecting then opens nothing.
        this.pendingIntentLoading =
                !Feature.LOADING_ACTIVITY.isEnabled(context) || loadingActivityIntent == null ? null :
                        PendingIntent.getActivity(context, 0, loadingActivityIntent, 0);

        this.pendingIntentCall = PendingIntent.getActivity(context, 0, CallActivity.startIntent(context), 0);

        this.largeIcon = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Util.getApplicationBitmapIcon(context) : null;

        createNotificationChannel(context);
    }

    /**
     * From Android O a notification must name an existing channel, so this runs in the constructor
     * before the first notification is built; older versions skip it.
     */
    private static void createNotificationChannel(@NonNull Context context) {
        if (!com.lanmezo.universal.util.Util.hasO()) {
            return;
        }

        final NotificationChannel mChannel = new NotificationChannel(getNotificationChannelId(context),
                context.getText(R.string.universal_service_notification_channel_name), NotificationManager.IMPORTANCE_LOW);

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(mChannel);
    }

    @NonNull
    private static String getNotificationChannelId(@NonNull Context context) {
        return context.getString(R.string.universal_service_notification_channel_id);
    }

    /**
     * Builds the instance only on the first call after start or cancel, then posts the
     * notification under the fixed id that show later replaces.
     */
    public static void init(@NonNull UniversalService service) {
        if (notification == null) {
            notification = new UniversalServiceNotification(service);
        }
        service.startForeground(R.id.universal_service_notification_id, notification.get(service));
    }

    public static synchronized void show(@Nullable UniversalService service) {
        if (service == null) {
            return;
        }
        if (notification == null) {
            return;
        }

        // Idle removes the notification entirely (true) and stops refreshing, since an idle
        // service has nothing to show.
        if (Universal.is(Universal.Status.IDLE)) {
            notification.stopRefreshTimerTask();
            service.stopForeground(true);
        } else {
            service.startForeground(R.id.universal_service_notification_id, notification.get(service));
            // The periodic rebuild only refreshes traffic figures, so it runs only when a call is
            // active and the traffic setting is on; any other state stops it.
            if (Universal.is(Universal.Status.ACTIVE) && Universal.settings().networkTraffic().get()) {
                notification.startRefreshTimerTask(service);
            } else {
                notification.stopRefreshTimerTask();
            }
        }
    }

    /**
     * Clearing the singleton forces init to rebuild cached intents, builder and action next time.
     */
    public static synchronized void cancel(@NonNull UniversalService service) {
        if (notification != null) {
            notification.stopRefreshTimerTask();
        }
        service.stopForeground(true);
        notification = null;
    }

    private void startRefreshTimerTask(@NonNull UniversalService service) {
        // Both fields are set together here and cleared together in stopRefreshTimerTask, so
        // either being non-null means a timer is already running and a second one must not start.
        if (refreshTimer != null || refreshTimerTask != null) {
            return;
        }

        // The weak reference keeps the timer thread from holding the service alive. Once the
        // service is collected, the task stops the timer instead of calling show.
        final WeakReference<UniversalService> reference = new WeakReference<>(service);

        this.refreshTimerTask = new TimerTask() {
            @Override
            public void run() {
                UniversalService service = reference.get();
                if (service != null) {
                    show(service);
                } else if (UniversalServiceNotification.notification != null) {
                    UniversalServiceNotification.notification.stopRefreshTimerTask();
                }
            }
        };
        // 5 seconds converts to 5000 ms, used both as the first delay and as the period.
        long refreshDelay = TimeUnit.SECONDS.toMillis(5);

        this.refreshTimer = new Timer("UniversalNotificationUpdater");
        // The task runs on the Timer's own thread. show is synchronized, so these calls do not
        // interleave with calls from the service.
        refreshTimer.scheduleAtFixedRate(refreshTimerTask, refreshDelay, refreshDelay);
    }

    /**
     * Does nothing when no timer is running. purge drops cancelled tasks from the timer queue
     * before the reference is released.
     */
    private void stopRefreshTimerTask() {
        if (refreshTimerTask != null) {
            refreshTimerTask.cancel();
            refreshTimerTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    /**
     * Fills the shared builder with values for the current status. Null title, text or intent
     * clear earlier values. setProgress(0, 0, true) shows an indeterminate bar while initializing
     * or connecting, and false with zero max removes the bar.
     */
    private Notification get(@NonNull Context context) {
        final NotificationCompat.Builder builder = getBaseNotificationBuilder(context);

        return builder
                .setLargeIcon(getNotificationLargeIcon())
                .setSmallIcon(getNotificationSmallIcon())
                .setContentTitle(getNotificationContentTitle(context))
                .setContentText(getNotificationContentText(context))
                .setContentInfo(getNotificationContentInfo())
                .setSubText(getNotificationSubText())
                .setContentIntent(getNotificationContentIntent())
                .setProgress(0, 0, UniversalService.status() == Universal.Status.INITIALIZING || UniversalService.status() == Universal.Status.CONNECTING)
                .build();
    }

    private NotificationCompat.Builder getBaseNotificationBuilder(@NonNull Context context) {
        // The action is created once, with a service intent carrying the STOP action name. Its
        // title and icon are reassigned on every call because the builder keeps this same action
        // object.
        if (notificationAction == null) {
            Intent stopIntent = new Intent(context, UniversalService.class);
            stopIntent.setAction(UniversalService.Action.STOP.name());
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, stopIntent, 0);
            notificationAction = new NotificationCompat.Action(getNotificationActionIcon(), getNotificationActionTitle(context), pendingIntent);
        }
        notificationAction.title = getNotificationActionTitle(context);
        notificationAction.icon = getNotificationActionIcon();

        // Fixed settings are applied once. Ongoing with no auto-cancel keeps the notification from
        // being swiped away, and only-alert-once stops each refresh from re-alerting.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(context, getNotificationChannelId(context))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setColor(ContextCompat.getColor(context, R.color.universal_colorNotification))
                    .setUsesChronometer(true)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .addAction(notificationAction)
                    .setLocalOnly(true)
                    .setOnlyAlertOnce(true);
        }

        return notificationBuilder;
    }

    /**
     * Tapping opens the loading screen while connecting and the call screen while active. Any
     * other status leaves no tap target.
     */
    private PendingIntent getNotificationContentIntent() {
        switch (UniversalService.status()) {
            case INITIALIZING:
            case CONNECTING:
                return pendingIntentLoading;
            case ACTIVE:
                return pendingIntentCall;
            default:
                return null;
        }
    }

    private Bitmap getNotificationLargeIcon() {
        return largeIcon;
    }

    /**
     * Only ACTIVE uses the voice chat icon; every other status shows the tethering icon.
     */
    private static int getNotificationSmallIcon() {
        switch (UniversalService.status()) {
            case ACTIVE:
                return R.drawable.universal_ic_voice_chat_24dp;
            default:
                return R.drawable.universal_ic_wifi_tethering_24dp;
        }
    }

    /**
     * ACTIVE labels the stop action as hang-up; every other status labels it abort. Both send the
     * same STOP intent.
     */
    private CharSequence getNotificationActionTitle(@NonNull Context context) {
        switch (UniversalService.status()) {
            case ACTIVE:
                return context.getText(R.string.universal_notification_action_hangup);
            default:
                return context.getText(R.string.universal_notification_action_abort);
        }
    }

    private int getNotificationActionIcon() {
        switch (UniversalService.status()) {
            case ACTIVE:
                return R.drawable.universal_ic_call_end_red_24dp;
            default:
                return R.drawable.universal_ic_clear_24dp;
        }
    }

    /**
     * Initializing and connecting share one title; statuses other than these and ACTIVE get no
     * title.
     */
    private CharSequence getNotificationContentTitle(Context context) {
        switch (UniversalService.status()) {
            case INITIALIZING:
            case CONNECTING:
                return context.getText(R.string.universal_notification_title_connecting);
            case ACTIVE:
                return context.getText(R.string.universal_notification_title_active);
            default:
                return null;
        }
    }

    private CharSequence getNotificationContentText(Context context) {
        switch (UniversalService.status()) {
            case ACTIVE:
                return context.getText(R.string.universal_notification_text_active);
            default:
                return null;
        }
    }

    /**
     * Before Nougat the traffic goes in content info; from Nougat on, getNotificationSubText
     * carries it. The two checks are opposite, so traffic appears in exactly one slot.
     */
    private static CharSequence getNotificationContentInfo() {
        return com.lanmezo.universal.internal.util.Util.hasNougat() ? null : getTrafficValues();
    }

    private static CharSequence getNotificationSubText() {
        return com.lanmezo.universal.internal.util.Util.hasNougat() ? getTrafficValues() : null;
    }

    /**
     * Returns null when the traffic setting is off, no call exists, or the call is not active.
     * Otherwise it gives received (rx) then sent (tx) amounts, each formatted by bytes2size.
     */
    private static CharSequence getTrafficValues() {
        final CharSequence traffic;
        if (!Universal.settings().networkTraffic().get()) {
            traffic = null;
        } else {
            final Call call = Rtcc.instance().call().get();
            if (call == null || call.status() != Call.Status.ACTIVE) {
                traffic = null;
            } else {
                final Call.Traffic callTraffic = call.traffic();
                traffic = String.format("\u2B07%s  \u2B06%s", Call.Traffic.bytes2size(callTraffic.rx), Call.Traffic.bytes2size(callTraffic.tx));
            }
        }
        return traffic;
    }
}
