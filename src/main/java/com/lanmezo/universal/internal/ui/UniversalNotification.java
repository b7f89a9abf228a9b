/*
 * Defines each kind of notification the library posts as an enum constant with its own
 * notification id resource and its own show logic. Every show first registers the constant's
 * notification channel, then builds a NotificationCompat notification and posts it through notify,
 * either untagged or tagged. The two call constants tag each notification with the message URL.
 * They keep a per-tag timeout Runnable in their own map and post it on Universal.uiHandler();
 * after one minute it cancels the notification and reports the request as denied. Their cancel
 * overrides also close the pending ask activity and unschedule that timeout. Shared static helpers
 * pick the ringtone and the large icon.
 */
package com.lanmezo.universal.internal.ui;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;

import com.lanmezo.universal.R;
import com.lanmezo.universal.Universal;
import com.lanmezo.universal.agent.UniversalAgentCallPendingActivity;
import com.lanmezo.universal.agent.event.UniversalAgentCallRequestEvent;
import com.lanmezo.universal.agent.event.UniversalAgentGuestReadyEvent;
import com.lanmezo.universal.internal.receiver.UniversalNotificationBroadcastReceiver;
import com.lanmezo.universal.internal.report.CaseReportClient;
import com.lanmezo.universal.util.Trace;
import com.lanmezo.universal.util.Util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public enum UniversalNotification {
  /**
   * Points the user to the system screen for letting this app draw over other apps. Tapping opens
   * that screen, and auto-cancel then removes the notification.
   */
  OVERLAY_PERMISSION_REQUIRED(R.id.universal_overlay_permission_notification_id) {

    private final UniversalNotificationChannel CHANNEL = UniversalNotificationChannel.DEFAULT_LOW;

    // TargetApi M because the overlay permission settings action exists from API 23.
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void show(@NonNull Context context, @Nullable Object... args) {
      CHANNEL.create(context);
      // The package: URI scopes the settings screen to this app.
      final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
      notify(context, new NotificationCompat.Builder(context, CHANNEL.id(context))
          .setLargeIcon(getLargeIcon(context))
          .setSmallIcon(R.drawable.universal_ic_voice_chat_24dp)
          .setPriority(NotificationCompat.PRIORITY_MAX)
          .setColor(ContextCompat.getColor(context, R.color.universal_colorNotification))
          .setContentTitle(context.getText(R.string.universal_notification_overlay_title))
          .setContentText(context.getText(R.string.universal_notification_overlay_text))
          .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
          .setAutoCancel(true)
          .setLocalOnly(true)
          .setCategory(NotificationCompat.CATEGORY_STATUS)
          .build());
    }
  },
  /**
   * Shows an incoming push payload. It uses the payload's title and text fields when the payload
   * is a JSON object string.
   */
  PING(R.id.universal_ping_notification_id) {

    private final UniversalNotificationChannel CHANNEL = UniversalNotificationChannel.DEFAULT;

    // Re-serializes a String that parses as a JSON object or, failing that, as a JSON array;
    // pretty uses a two-space indent. Anything else goes through String.valueOf, so null becomes
    // "null". Example: the string {"a":1,"b":2} yields {"a":1,"b":2} when compact and one key per
    // indented line when pretty.
    private String extractText(Object data, boolean pretty) {
      if (data instanceof String) {
        String str = (String) data;
        try {
          JSONObject json = new JSONObject(str);
          return pretty ? json.toString(2) : json.toString();
        } catch (JSONException e) {
          try {
            JSONArray json = new JSONArray(str);
            return pretty ? json.toString(2) : json.toString();
          } catch (JSONException ignored) {
          }
        }
      }
      return String.valueOf(data);
    }

    @Override
    public void show(@NonNull Context context, @Nullable Object... args) {
      CHANNEL.create(context);
      // Only the first argument is used; an empty or null args array gives null data.
      final Object data = args != null && args.length > 0 ? args[0] : null;
      Trace.e(String.valueOf(data));
      CharSequence title = "\uD83D\uDD25 Firebase Cloud Messaging";
      // By default the collapsed view gets the compact text and the expanded view gets the
      // indented JSON.
      CharSequence text = extractText(data, false);
      CharSequence bigText = extractText(data, true);
      try {
        // Non-String data fails the cast and a payload that is not an object fails the parse. Both
        // land in the catch below and keep the defaults above.
        final JSONObject json = new JSONObject((String)data);
        if (json.has("title")) {
          title = fromHtml(json.getString("title"));
        }
        if (json.has("text")) {
          // A text field also replaces the expanded text, so both views show the same
          // HTML-rendered string.
          text = fromHtml(json.getString("text"));
          bigText = text;
        }
      } catch (Exception ignored) {

      }
      notify(context, new NotificationCompat.Builder(context, CHANNEL.id(context))
          .setLargeIcon(getLargeIcon(context))
          .setSmallIcon(R.drawable.universal_ic_cloud_done_white_24dp)
          .setColor(ContextCompat.getColor(context, R.color.universal_colorNotification))
          .setContentTitle(title)
          .setContentText(text)
          .setStyle(new NotificationCompat.BigTextStyle()
              .bigText(bigText))
          .setCategory(NotificationCompat.CATEGORY_STATUS)
          .setPriority(NotificationCompat.PRIORITY_HIGH)
          .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
          .setDefaults(NotificationCompat.DEFAULT_ALL)
          .setAutoCancel(true)
          .setLocalOnly(true)
          .build());
    }

    // Uses the mode flag from API 24 and the older single-argument form below that.
    @SuppressWarnings("deprecation")
    private Spanned fromHtml(String text) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
      }
      return Html.fromHtml(text);
    }
  },
  /**
   * Posts a full-screen, insistently ringing notification for a guest who is ready. It has deny
   * and accept actions, and a tap opens the ask screen.
   */
  GUEST_READY(R.id.universal_guest_ready_notification_id) {

    private final UniversalNotificationChannel CHANNEL = UniversalNotificationChannel.RINGTONE;
    // 60000 ms after posting, the timeout Runnable cancels the notification and reports the guest
    // as denied.
    private final long TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(1);
    // Timeout Runnables keyed by notification tag, so each message's timer can be removed when
    // that notification is cancelled.
    private final Map<String, Runnable> runnables = new HashMap<>();

    // The message URL is the tag. Notifications for different URLs therefore coexist under one id,
    // while a repeat with the same URL replaces the earlier notification.
    private String createTag(@NonNull UniversalAgentGuestReadyEvent.Message message) {
      return message.url();
    }

    @Override
    public void show(@NonNull Context context, @Nullable Object... args) {
      final Object data = args != null && args.length > 0 ? args[0] : null;
      // Arguments without a guest-ready message as the first element post nothing.
      if (!(data instanceof UniversalAgentGuestReadyEvent.Message)) {
        return;
      }
      CHANNEL.create(context);
      final UniversalAgentGuestReadyEvent.Message message = (UniversalAgentGuestReadyEvent.Message) data;
      // The ask intent serves as both the full-screen intent and the tap target, while accept and
      // deny go to the broadcast receiver.
      final PendingIntent askIntent = UniversalAgentCallPendingActivity.ask(context, message);
      final PendingIntent acceptIntent = UniversalNotificationBroadcastReceiver.Action.GUEST_READY_ACCEPT.pendingIntent(context, message);
      final PendingIntent denyIntent = UniversalNotificationBroadcastReceiver.Action.GUEST_READY_DENY.pendingIntent(context, message);
      final Notification notification = new NotificationCompat.Builder(context, CHANNEL.id(context))
          .setLargeIcon(getLargeIcon(context))
          .setSmallIcon(R.drawable.universal_icon_agent_notification_guest_ready)
          .setColor(ContextCompat.getColor(context, R.color.universal_colorNotification))
          .setTicker(context.getText(R.string.universal_agent_notification_guest_ready_title))
          .setContentTitle(context.getText(R.string.universal_agent_notification_guest_ready_title))
          .setContentText(context.getText(R.string.universal_agent_notification_guest_ready_text))
          .setCategory(NotificationCompat.CATEGORY_CALL)
          .setPriority(NotificationCompat.PRIORITY_MAX)
          .setDefaults(NotificationCompat.DEFAULT_LIGHTS|NotificationCompat.DEFAULT_VIBRATE)
          .setSound(findDefaultRingtone(context), AudioManager.STREAM_RING)
          .addAction(new NotificationCompat.Action(R.drawable.universal_icon_agent_notification_guest_ready_deny, context.getText(R.string.universal_agent_notification_guest_ready_deny), denyIntent))
          .addAction(new NotificationCompat.Action(R.drawable.universal_icon_agent_notification_guest_ready_accept, context.getText(R.string.universal_agent_notification_guest_ready_accept), acceptIntent))
          .setFullScreenIntent(askIntent, true)
          .setContentIntent(askIntent)
          .setLocalOnly(true)
          .setOngoing(true)
          .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
          .setAutoCancel(false)
          .build();
      // FLAG_INSISTENT repeats the sound until the notification is cancelled or the notification
      // shade is opened. Together with ongoing and no auto-cancel, the notification stays until an
      // explicit cancel or the timeout.
      notification.flags |= Notification.FLAG_INSISTENT;
      notify(context, notification, createTag(message));
      // The application context is captured, so the delayed Runnable does not hold the caller's
      // context.
      scheduleCancel(context.getApplicationContext(), message);
      CaseReportClient.onGuestReadyReceived(message);
    }

    // Stores the timeout under the message's tag and posts it on the UI handler to run after
    // TIMEOUT_MILLIS.
    private void scheduleCancel(@NonNull final Context context, final UniversalAgentGuestReadyEvent.Message message) {
      final String tag = createTag(message);
      final Runnable runnable = new Runnable() {
        @Override
        public void run() {
          // tag is a String, so this call takes the plain tagged branch of the cancel override.
          // That branch removes the notification but does not finish the ask activity or touch
          // runnables.
          cancel(context, tag);
          Universal.agent().onGuestReadyDenied(message);
        }
      };
      runnables.put(tag, runnable);
      Universal.uiHandler().postDelayed(runnable, TIMEOUT_MILLIS);
    }

    @Override
    public void cancel(@NonNull Context context) {
      // Removes any untagged post under this id, then every tagged one still tracked in runnables.
      super.cancel(context);
      cancelTagged(context, runnables);
    }

    @Override
    public void cancel(@NonNull Context context, @NonNull Object data) {
      // For a message, the ask activity is closed, the tagged notification is removed, and its
      // timeout is both taken out of the map and unscheduled. Any other value is treated as a tag
      // string.
      if (data instanceof UniversalAgentGuestReadyEvent.Message) {
        final UniversalAgentGuestReadyEvent.Message message = (UniversalAgentGuestReadyEvent.Message) data;
        final String tag = createTag(message);
        UniversalAgentCallPendingActivity.finish(context, message);
        super.cancel(context, tag);
        Universal.uiHandler().removeCallbacks(runnables.remove(tag));
      } else {
        super.cancel(context, data);
      }
    }
  },
  /**
   * Follows the same flow as GUEST_READY for an agent's call request, with its own strings, icons,
   * receiver actions, report call and runnables map.
   */
  AGENT_CALL_REQUEST(R.id.universal_agent_call_request_notification_id) {

    private final UniversalNotificationChannel CHANNEL = UniversalNotificationChannel.RINGTONE;
    private final long TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(1);
    private final Map<String, Runnable> runnables = new HashMap<>();

    private String createTag(@NonNull UniversalAgentCallRequestEvent.Message message) {
      return message.url();
    }

    @Override
    public void show(@NonNull final Context context, @Nullable Object... args) {
      final Object data = args != null && args.length > 0 ? args[0] : null;
      if (!(data instanceof UniversalAgentCallRequestEvent.Message)) {
        return;
      }
      CHANNEL.create(context);
      final UniversalAgentCallRequestEvent.Message message = (UniversalAgentCallRequestEvent.Message) data;
      final PendingIntent askIntent = UniversalAgentCallPendingActivity.ask(context, message);
      final PendingIntent acceptIntent = UniversalNotificationBroadcastReceiver.Action.AGENT_CALL_REQUEST_ACCEPT.pendingIntent(context, message);
      final PendingIntent denyIntent = UniversalNotificationBroadcastReceiver.Action.AGENT_CALL_REQUEST_DENY.pendingIntent(context, message);
      final Notification notification = new NotificationCompat.Builder(context, CHANNEL.id(context))
          .setLargeIcon(getLargeIcon(context))
          .setSmallIcon(R.drawable.universal_icon_agent_notification_agent_call_request)
          .setColor(ContextCompat.getColor(context, R.color.universal_colorNotification))
          .setTicker(context.getText(R.string.universal_agent_notification_agent_call_request_title))
          .setContentTitle(context.getText(R.string.universal_agent_notification_agent_call_request_title))
          .setContentText(context.getText(R.string.universal_agent_notification_agent_call_request_text))
          .setCategory(NotificationCompat.CATEGORY_CALL)
          .setPriority(NotificationCompat.PRIORITY_MAX)
          .setDefaults(NotificationCompat.DEFAULT_LIGHTS|NotificationCompat.DEFAULT_VIBRATE)
          .setSound(findDefaultRingtone(context), AudioManager.STREAM_RING)
          .addAction(new NotificationCompat.Action(R.drawable.universal_icon_agent_notification_agent_call_request_deny, context.getText(R.string.universal_agent_notification_agent_call_request_deny), denyIntent))
          .addAction(new NotificationCompat.Action(R.drawable.universal_icon_agent_notification_agent_call_request_accept, context.getText(R.string.universal_agent_notification_agent_call_request_accept), acceptIntent))
          .setFullScreenIntent(askIntent, true)
          .setContentIntent(askIntent)
          .setLocalOnly(true)
          .setOngoing(true)
          .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
          .setAutoCancel(false)
          .build();
      notification.flags |= Notification.FLAG_INSISTENT;
      notify(context, notification, createTag(message));
      scheduleCancel(context.getApplicationContext(), message);
      CaseReportClient.onAgentCallReceived(message);
    }

    private void scheduleCancel(@NonNull final Context context, final UniversalAgentCallRequestEvent.Message message) {
      final String tag = createTag(message);
      final Runnable runnable = new Runnable() {
        @Override
        public void run() {
          cancel(context, tag);
          // On timeout, the call request is reported as denied.
          Universal.agent().onAgentCallRequestDenied(message);
        }
      };
      runnables.put(tag, runnable);
      Universal.uiHandler().postDelayed(runnable, TIMEOUT_MILLIS);
    }

    @Override
    public void cancel(@NonNull Context context) {
      super.cancel(context);
      cancelTagged(context, runnables);
    }

    @Override
    public void cancel(@NonNull Context context, @NonNull Object data) {
      if (data instanceof UniversalAgentCallRequestEvent.Message) {
        final UniversalAgentCallRequestEvent.Message message = (UniversalAgentCallRequestEvent.Message) data;
        final String tag = createTag(message);
        UniversalAgentCallPendingActivity.finish(context, message);
        super.cancel(context, tag);
        Universal.uiHandler().removeCallbacks(runnables.remove(tag));
      } else {
        super.cancel(context, data);
      }
    }
  };

  /**
   * Returns the first non-null URI, trying ringtone, then alarm, then notification. Each step
   * checks the system default URI constant before the actual default from RingtoneManager, and the
   * method returns null when none is found. Both the call notifications and the RINGTONE channel
   * use it.
   */
  static Uri findDefaultRingtone(Context context) {
    Uri uri;
    if ((uri = Settings.System.DEFAULT_RINGTONE_URI) != null) {
      return uri;
    }
    if ((uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)) != null) {
      return uri;
    }
    if ((uri = Settings.System.DEFAULT_ALARM_ALERT_URI) != null) {
      return uri;
    }
    if ((uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM)) != null) {
      return uri;
    }
    if ((uri = Settings.System.DEFAULT_NOTIFICATION_URI) != null) {
      return uri;
    }
    if ((uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION)) != null) {
      return uri;
    }
    return null;
  }

  /**
   * Returns no large icon from API 24 up, and the app's icon bitmap on older versions.
   */
  @Nullable
  public static Bitmap getLargeIcon(@NonNull Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return null;
    } else {
      return Util.getApplicationBitmapIcon(context);
    }
  }

  /**
   * Notification id shared by all posts of this constant; tags tell several of them apart.
   */
  @IdRes private final int id;
  UniversalNotification(@IdRes int id) {
    this.id = id;
  }

  @IdRes
  protected int id() {
    return id;
  }

  final void notify(@NonNull Context context, @NonNull Notification notification) {
    Trace.d(String.format(Locale.US, "Notification notify(%s, id:%d)", name(), id()));
    getNotificationManager(context).notify(id(), notification);
  }
  /**
   * Tagged and untagged posts with the same id are separate notifications. Only a post with the
   * same tag and id pair replaces an earlier one.
   */
  final void notify(@NonNull Context context, @NonNull Notification notification, @NonNull String tag) {
    Trace.d(String.format(Locale.US, "Notification notify(%s, tag:%s, id:%d)", name(), tag, id()));
    getNotificationManager(context).notify(tag, id(), notification);
  }

  /**
   * Cancels each notification tagged in runnables and clears only the timeouts stored there,
   * leaving other work on the shared UI handler untouched.
   */
  final void cancelTagged(@NonNull Context context, @NonNull Map<String, Runnable> runnables) {
    for (Map.Entry<String, Runnable> entry : runnables.entrySet()) {
      // Dispatches to the constant's cancel override with a String key, so the notification is
      // removed by its tag.
      cancel(context, entry.getKey());
      Universal.uiHandler().removeCallbacks(entry.getValue());
    }
    // Cleared after the loop because removing entries while iterating the entry set would throw.
    runnables.clear();
  }

  public void cancel(@NonNull Context context) {
    Trace.d(String.format(Locale.US, "Notification cancel(%s, id:%d)", name(), id()));
    getNotificationManager(context).cancel(id());
  }

  /**
   * Any object is turned into its string form to serve as the tag.
   */
  public void cancel(@NonNull Context context, @NonNull Object tag) {
    final String str = String.valueOf(tag);
    Trace.d(String.format(Locale.US, "Notification cancel(%s, tag:%s, id:%d)", name(), str, id()));
    getNotificationManager(context).cancel(str, id());
  }

  private static NotificationManager getNotificationManager(Context context) {
    return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Each constant posts its own notification. What args holds depends on the constant, and missing
   * args are allowed.
   */
  @Keep
  public abstract void show(@NonNull Context context, @Nullable Object... args);
}
