/*
 * Lists the notification channels the library uses, each with string resources for its id and name
 * plus an importance level. create builds the channel and registers it with NotificationManager on
 * Android O and up, and does nothing on older versions. UniversalNotification calls create before
 * posting and passes id(context) to the builder. RINGTONE overrides channel to add a ringtone
 * sound and vibration.
 */
package com.lanmezo.universal.internal.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;

import com.lanmezo.universal.R;
import com.lanmezo.universal.util.Util;

public enum  UniversalNotificationChannel {

  /**
   * On O and up, the channel's sound and vibration apply instead of the builder's, so the call
   * ringtone is set here with ringtone usage.
   */
  RINGTONE(R.string.universal_incoming_call_notification_channel_id, R.string.universal_incoming_call_notification_channel_name, NotificationManager.IMPORTANCE_MAX) {
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    NotificationChannel channel(@NonNull Context context) {
      NotificationChannel channel = super.channel(context);
      channel.setSound(UniversalNotification.findDefaultRingtone(context), new AudioAttributes.Builder()
          .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
          .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
      channel.enableVibration(true);
      return channel;
    }
  },
  MEDIA_UPLOADER(R.string.universal_media_uploader_notification_channel_id, R.string.universal_media_uploader_notification_channel_name, NotificationManager.IMPORTANCE_LOW),
  DEFAULT(R.string.universal_default_notification_channel_id, R.string.universal_default_notification_channel_name, NotificationManager.IMPORTANCE_DEFAULT),
  DEFAULT_HIGH(R.string.universal_default_high_notification_channel_id, R.string.universal_default_high_notification_channel_name, NotificationManager.IMPORTANCE_HIGH),
  DEFAULT_LOW(R.string.universal_default_low_notification_channel_id, R.string.universal_default_low_notification_channel_name, NotificationManager.IMPORTANCE_LOW),;

  @StringRes
  private final int id;
  @StringRes
  private final int name;
  private final int importance;

  UniversalNotificationChannel(@StringRes int id, @StringRes int name, int importance) {
    this.id = id;
    this.name = name;
    this.importance = importance;
  }

  @StringRes
  public int id() {
    return id;
  }

  /**
   * Resolves the string resource into the channel id string that both the system and the builder
   * expect.
   */
  public String id(@NonNull Context context) {
    return context.getString(id);
  }

  @StringRes
  private int getName() {
    return name;
  }

  private CharSequence getName(@NonNull Context context) {
    return context.getText(name);
  }

  /**
   * Called before every post. Registering an id that already exists keeps the importance and sound
   * that were set first.
   */
  public void create(@NonNull Context context) {
    if (Util.hasO()) {
      create(context, channel(context));
    }
  }

  /**
   * Repeats the version check because this method can be reached with any channel.
   */
  private static void create(@NonNull Context context, @NonNull NotificationChannel channel) {
    if (Util.hasO()) {
      ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }
  }
  /**
   * Base channel with the resolved id, the name text and the constant's importance; constant
   * bodies can add further settings on top.
   */
  @RequiresApi(api = Build.VERSION_CODES.O)
  NotificationChannel channel(@NonNull Context context) {
    return new NotificationChannel(id(context), getName(context), importance);
  }
}
