/*
 * Runs as a foreground service that uploads queued media one item at a time. onCreate snapshots
 * the pending list; once the network check passes, trigger takes the next item, shows its
 * progress, parses it in a ParseMediaTask and hands the result to UploaderClient. Each callback
 * first checks that it belongs to the current item, then clears it and calls trigger again, so
 * only one item is in flight at a time. Successes and transport failures are counted for summary
 * notifications shown when the iterator runs out, rejected or unparseable files are moved to a
 * failure directory, and certain Universal status changes stop the whole run.
 */
package com.lanmezo.universal.media;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.lanmezo.universal.R;
import com.lanmezo.universal.Universal;
import com.lanmezo.universal.event.UniversalStatusEvent;
import com.lanmezo.universal.internal.ui.UniversalNotification;
import com.lanmezo.universal.internal.ui.UniversalNotificationChannel;
import com.lanmezo.universal.internal.util.NotificationBuilderCompat;
import com.lanmezo.universal.internal.util.Ui;
import com.lanmezo.universal.internal.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.midanex.sdk.Event;
import net.midanex.sdk.Rtcc;

public class UploaderService extends Service {

  /**
   * Kept so interrupt can cancel a parse in progress; parse callbacks set it back to null.
   */
  private ParseMediaTask parserTask;
  /**
   * Snapshot taken in onCreate and walked once per service instance; also used to show the item's
   * position out of the total.
   */
  @NonNull private final List<Media> pendingMedia = new ArrayList<>();
  @NonNull private final List<Media> succeededMedia = new ArrayList<>();
  @NonNull private final List<Media> failedMedia = new ArrayList<>();
  /**
   * onParseFail removes items through this iterator, so pendingMedia must not be changed by any
   * other route while the iterator is in use, or the next call throws
   * ConcurrentModificationException.
   */
  private Iterator<Media> iterator;
  private boolean isRunning;
  /**
   * Item being parsed or uploaded, null when idle; callbacks compare against it by reference, so
   * results for an item that is no longer current, for example after interrupt, are dropped.
   */
  private Media media;

  /**
   * Uses the notification id as request code so each notification gets its own PendingIntent; a
   * tap starts the service, which begins a new pass in onCreate if it was not already running.
   */
  private static PendingIntent retryPendingIntent(@NonNull Context context, int requestCode) {
    Intent intent = new Intent(context.getApplicationContext(), UploaderService.class);
    return PendingIntent.getService(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * From Android O a background start must go through startForegroundService, and onCreate then
   * calls startForeground.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, UploaderService.class);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      context.startForegroundService(intent);
    } else {
      context.startService(intent);
    }
  }

  public static void stop(@NonNull Context context) {
    context.stopService(new Intent(context, UploaderService.class));
  }

  @Override
  public IBinder onBind(Intent intent) {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // listen universal status updates
    Universal.register(this);

    // create notification channel
    UniversalNotificationChannel.MEDIA_UPLOADER.create(this);
    android.app.Notification notification = Notification.UPLOADING.builder(this).build();

    // Called before any queue work so the service is in the foreground right after a
    // startForegroundService start.
    startForeground(Notification.UPLOADING.id(), notification);

    // remove outdated notifications
    Notification.NO_CONNECTIVITY.cancel(this);
    Notification.FAILED_UPLOADS.cancel(this);
    Notification.SUCCEEDED_UPLOADS.cancel(this);

    // The queue is fixed here; media added later is not picked up by this instance.
    List<Media> list = Universal.media().uploads();
    pendingMedia.addAll(list);
    iterator = pendingMedia.iterator();

    // Posted so onCreate returns before the network check and the first trigger run.
    Universal.uiHandler().post(new Runnable() {
      @Override
      public void run() {
        bootstrap();
      }
    });
  }

  /**
   * Without a network, the run ends at once with a NO_CONNECTIVITY notification whose tap starts
   * the service again; isRunning stays false.
   */
  private void bootstrap() {
    // if not connected to network then...
    if (!Util.isNetworkAvailable(this)) {
      Notification.NO_CONNECTIVITY.notify(this, Notification.NO_CONNECTIVITY.builder(this).build());
      interrupt(true);
      return;
    }

    isRunning = true;
    trigger();
  }

  @Event
  public void onUniversalStatusEvent(UniversalStatusEvent event) {
    switch (event.status()) {
      case INITIALIZING:
      case CONNECTING:
      case ACTIVE:
        interrupt(true);
        break;
    }
  }

  /**
   * Returns to idle; clearing media makes any late parse or upload callback fail its identity
   * check.
   */
  private void interrupt(boolean stopSelf) {
    // For UPLOADING, cancel also takes the service out of the foreground.
    Notification.UPLOADING.cancel(this);
    isRunning = false;
    media = null;
    if (parserTask != null) {
      parserTask.cancel(true);
      parserTask = null;
    }
    // onDestroy passes false because the service is already being destroyed.
    if (stopSelf) stopSelf();
  }

  @Override
  public void onDestroy() {
    Universal.unregister(this);
    interrupt(false);
    super.onDestroy();
  }

  private synchronized void trigger() {
    // Makes trigger a no-op while an item is in flight or after interrupt, so callbacks can call
    // it freely.
    if (!isRunning || media != null) return;

    // Iterator exhausted: show summaries, then stop. With an empty queue this happens on the first
    // call, and no summary appears since both lists are empty.
    if (!iterator.hasNext()) {
      notifySucceededUploads();
      notifyFailedUploads();
      interrupt(true);
      return;
    }

    media = iterator.next();
    notifyPendingMedia(media);
    doParse();
  }

  private void doParse() {
    parserTask = new ParseMediaTask(this, media);
    parserTask.execute();
  }

  void onParseSuccess(@NonNull Media media, @NonNull ParseMediaTask.Result result) {
    // The UPLOADING event is posted before the network call starts.
    if (this.media != media) return;
    parserTask = null;
    // post media upload event
    Rtcc.instance().bus().post(new MediaUploadEvent(media, result.metadata, MediaUploadEvent.Status.UPLOADING));

    // The callback captures the current item and its parsed metadata so the later outcome can be
    // matched by reference.
    UploaderClient.upload(new Upload.Request(result.metadata, result.base64), new UploaderClient.UploaderCallback(this, this.media, result.metadata));
  }

  /**
   * Only the task is cleared; media stays set and trigger is not called, so no next item starts
   * from here.
   */
  void onParseCancel(@NonNull Media media, @Nullable ParseMediaTask.Result result) {
    if (this.media != media) return;
    parserTask = null;
    // post media upload event
    Rtcc.instance().bus().post(new MediaUploadEvent(media, result != null ? result.metadata : null, MediaUploadEvent.Status.CANCELLED));
  }

  void onParseFail(@NonNull final Media media) {
    if (this.media != media) return;
    // Notified before media is cleared below, while it still names the broken file.
    notifyCorruptedMedia(media);

    iterator.remove(); // Do not keep the corrupted media for next iteration.
    parserTask = null;
    this.media = null;

    final Context context = getApplicationContext();
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        // File moves and the FAILURE event run on a background thread so they do not block the
        // next trigger.
        media.moveTo(MediaStorage.getFailureDirectory(context));
        // post media upload event
        Rtcc.instance().bus().post(new MediaUploadEvent(media, null, MediaUploadEvent.Status.FAILURE));
      }
    });

    trigger();
  }

  /**
   * Counted for the success summary; UploaderCallback has already deleted the file.
   */
  void onUploadSuccess(@NonNull Media media, Metadata metadata) {
    if (this.media != media) return;
    succeededMedia.add(this.media);
    this.media = null;
    // post media upload event
    Rtcc.instance().bus().post(new MediaUploadEvent(media, metadata, MediaUploadEvent.Status.SUCCESS));
    trigger();
  }

  /**
   * Transport failure: the file stays in place and is counted in the failed summary, whose tap
   * restarts the service; the event status is RESCHEDULED.
   */
  void onUploadFailure(@NonNull Media media, Metadata metadata) {
    if (this.media != media) return;

    this.failedMedia.add(this.media);
    this.media = null;
    // post media upload event
    Rtcc.instance().bus().post(new MediaUploadEvent(media, metadata, MediaUploadEvent.Status.RESCHEDULED));
    trigger();
  }

  /**
   * Server or sign-in rejection: the file is moved to the failure directory in the background and
   * is not counted in either summary.
   */
  void onUploadError(@NonNull final Media media, final Metadata metadata) {
    if (this.media != media) return;
    this.media = null;
    final Context context = getApplicationContext();

    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        media.moveTo(MediaStorage.getFailureDirectory(context));
        // post media upload event
        Rtcc.instance().bus().post(new MediaUploadEvent(media, metadata, MediaUploadEvent.Status.FAILURE));
      }
    });

    trigger();
  }

  private void notifyPendingMedia(@NonNull Media media) {
    File image = media.image();
    // 64dp converted to pixels, so 128 px on a screen with density 2.0.
    final int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64f, getResources().getDisplayMetrics()));

    NotificationCompat.Builder builder = Notification.UPLOADING.builder(this)
        .setLargeIcon(Ui.extractThumbnail(image, size, size))
        .setContentText(image.getName() + " • " + Util.bytes2size(image.length()));

    // One-based position, so the third of five items shows "3/5".
    NotificationBuilderCompat.setContentInfo(builder, (pendingMedia.indexOf(media) + 1) + "/" + pendingMedia.size());

    Notification.UPLOADING.notify(this, builder.build());
  }

  private void notifyCorruptedMedia(@NonNull Media media) {
    android.app.Notification notification = Notification.CORRUPTED_UPLOAD.builder(this)
        .setContentText(media.image().getName())
        .build();

    // Tagged by file name so each corrupted file keeps its own notification under the shared id; a
    // repeated name replaces the earlier one.
    Notification.CORRUPTED_UPLOAD.notify(this, media.image().getName(), notification);
  }

  private void notifySucceededUploads() {
    if (succeededMedia.isEmpty()) return;
    NotificationCompat.Builder builder = Notification.SUCCEEDED_UPLOADS.builder(this);
    long totalLengthBytes = getTotalLength(succeededMedia);

    // Shows the count and the total size of the files that succeeded.
    NotificationBuilderCompat.setContentInfo(builder, succeededMedia.size() + " • " + Util.bytes2size(totalLengthBytes));
    // notify
    Notification.SUCCEEDED_UPLOADS.notify(this, builder.build());
  }

  private void notifyFailedUploads() {
    if (failedMedia.isEmpty()) return;
    NotificationCompat.Builder builder = Notification.FAILED_UPLOADS.builder(this);
    long totalLengthBytes = getTotalLength(failedMedia);

    NotificationBuilderCompat.setContentInfo(builder, failedMedia.size() + " • " + Util.bytes2size(totalLengthBytes));
    // notify
    Notification.FAILED_UPLOADS.notify(this, builder.build());
  }

  /**
   * Sum of lengthInBytes over the list; 0 when it is empty.
   */
  private static long getTotalLength(@NonNull List<Media> list) {
    long total = 0;
    for (Media each: list) {
      total += each.lengthInBytes();
    }
    return total;
  }

  /**
   * Each constant pairs a notification id with its builder; notify and cancel go through the
   * system NotificationManager unless a constant overrides them.
   */
  private enum Notification {
    UPLOADING(R.id.universal_media_uploader_uploading_notification_id) {
      // Cached on the enum constant, so later calls, even from a later service instance, get the
      // builder made with the first service, along with the icon and text set by
      // notifyPendingMedia.
      private NotificationCompat.Builder builder;

      @NonNull
      @Override
      public NotificationCompat.Builder builder(@NonNull UploaderService service) {
        if (builder != null) return builder;

        builder = root(service)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentTitle(service.getText(R.string.universal_media_uploader_notification_uploading_title))
            .setProgress(0, 0, true)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setOngoing(true)
            .setAutoCancel(false)
            .setOnlyAlertOnce(true);

        return builder;
      }

      @Override
      public void cancel(UploaderService service) {
        // Cancelling the progress notification means leaving the foreground, and passing true also
        // removes it.
        service.stopForeground(true);
      }
    },
    CORRUPTED_UPLOAD(R.id.universal_media_uploader_corrupted_notification_id) {
      @NonNull
      @Override
      public NotificationCompat.Builder builder(@NonNull UploaderService service) {
        return root(service)
            .setCategory(NotificationCompat.CATEGORY_ERROR)
            .setContentTitle(service.getText(R.string.universal_media_uploader_notification_corrupted_title))
            .setSmallIcon(R.drawable.universal_ic_warning_white_24dp);
      }
    },
    SUCCEEDED_UPLOADS(R.id.universal_media_uploader_success_notification_id) {
      @NonNull
      @Override
      public NotificationCompat.Builder builder(@NonNull UploaderService service) {
        return root(service)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setSmallIcon(R.drawable.universal_ic_cloud_done_white_24dp)
            .setContentTitle(service.getText(R.string.universal_media_uploader_notification_succeeded_title));
      }

      @Override
      public void notify(UploaderService service, android.app.Notification notification) {
        // A new time-based tag on each call keeps every summary as its own notification instead of
        // replacing the last one.
        super.notify(service, String.valueOf(System.currentTimeMillis()), notification);
      }
    },
    FAILED_UPLOADS(R.id.universal_media_uploader_fail_notification_id) {
      @NonNull
      @Override
      public NotificationCompat.Builder builder(@NonNull UploaderService service) {
        return root(service)
            .setCategory(NotificationCompat.CATEGORY_ERROR)
            .setSmallIcon(R.drawable.universal_ic_warning_white_24dp)
            .setContentTitle(service.getText(R.string.universal_media_uploader_notification_failed_title))
            .setContentText(service.getText(R.string.universal_media_uploader_notification_failed_text))
            .setContentIntent(retryPendingIntent(service, id()));
      }

      @Override
      public void notify(UploaderService service, android.app.Notification notification) {
        // A new time-based tag on each call keeps every failure summary separate, each with its
        // own retry tap.
        super.notify(service, String.valueOf(System.currentTimeMillis()), notification);
      }
    },
    NO_CONNECTIVITY(R.id.universal_media_uploader_no_connectivity_notification_id) {
      @NonNull
      @Override
      public NotificationCompat.Builder builder(@NonNull UploaderService service) {
        return root(service)
            .setCategory(NotificationCompat.CATEGORY_ERROR)
            .setSmallIcon(R.drawable.universal_ic_cloud_off_white_24dp)
            .setContentTitle(service.getText(R.string.universal_media_uploader_notification_network_title))
            .setContentText(service.getText(R.string.universal_media_uploader_notification_network_text))
            .setContentIntent(retryPendingIntent(service, id()));
      }
    };

    /**
     * Shared defaults; constants override fields such as priority and auto-cancel. setLocalOnly
     * keeps these notifications off bridged devices.
     */
    @NonNull
    private static NotificationCompat.Builder root(@NonNull UploaderService service) {
      return new NotificationCompat.Builder(service, UniversalNotificationChannel.MEDIA_UPLOADER.id(service))
          .setPriority(NotificationCompat.PRIORITY_DEFAULT)
          .setColor(ContextCompat.getColor(service, R.color.universal_colorNotification))
          .setLargeIcon(UniversalNotification.getLargeIcon(service))
          .setAutoCancel(true)
          .setLocalOnly(true);
    }

    private static NotificationManager getNotificationManager(Context context) {
      return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @IdRes private final int resId;

    Notification(@IdRes int id) {
      this.resId = id;
    }

    @IdRes
    int id() {return resId;}

    @NonNull
    abstract public NotificationCompat.Builder builder(@NonNull UploaderService service);

    /**
     * Untagged post, so it replaces any earlier untagged notification with the same id.
     */
    public void notify(UploaderService service, android.app.Notification notification) {
      getNotificationManager(service).notify(id(), notification);
    }

    public void notify(UploaderService service, String tag, android.app.Notification notification) {
      getNotificationManager(service).notify(tag, id(), notification);
    }

    public void cancel(UploaderService service) {
      getNotificationManager(service).cancel(id());
    }

    public void cancel(UploaderService service, String tag) {
      getNotificationManager(service).cancel(tag, id());
    }
  }
}
