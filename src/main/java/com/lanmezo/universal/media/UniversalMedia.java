/*
 * Public entry point for saved pictures. It lists them by folder, builds intents to view or share
 * them through the app's FileProvider, starts the uploader when upload media is waiting, and wipes
 * all stored pictures. It keeps the application context so it can outlive the caller's activity.
 * view and share return null when no installed app can handle the intent.
 */
package com.lanmezo.universal.media;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.content.FileProvider;

import com.lanmezo.universal.internal.UniversalFileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UniversalMedia {

    @NonNull
    private final Context context;

    public UniversalMedia(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    @UiThread
    public void triggerUpload() {
        // Checking the folder touches the disk, so it runs on AsyncTask's shared background
        // executor rather than the UI thread this is called on.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (MediaStorage.hasUploadMedia(context))
                    UploaderService.start(context);
            }
        });
    }

    @NonNull
    public List<Media> locals() {
        return MediaStorage.listMedia(MediaStorage.getLocalDirectory(context));
    }

    @NonNull
    public List<Media> uploads() {
        return MediaStorage.listMedia(MediaStorage.getUploadDirectory(context));
    }

    @NonNull
    public List<Media> failures() {
        return MediaStorage.listMedia(MediaStorage.getFailureDirectory(context));
    }

    @Nullable
    public Intent view(@NonNull Media media) {
        final File file = media.image();
        // A missing image gives null before any URI or permission is created.
        if (!file.exists())
            return null;

        final String authority = UniversalFileProvider.getAuthority(context);
        final Uri uri = FileProvider.getUriForFile(context, authority, file);

        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        UniversalFileProvider.grantReadWritePermission(context, intent, uri);

        final List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos.isEmpty())
            return null;

        // Each app that can handle the intent is granted read and write access to the URI
        // directly, in addition to the intent flags.
        for (ResolveInfo info : infos) {
            final String packageName = info.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        return intent;
    }

    @Nullable
    public Intent share(@NonNull Media... media) {
        final String authority = UniversalFileProvider.getAuthority(context);

        // Sized to the number of media; calling with none still builds an intent with an empty
        // stream list.
        final ArrayList<Uri> uris = new ArrayList<>(media.length);

        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        for (Media m : media) {
            final Uri uri = FileProvider.getUriForFile(context, authority, m.image());

            UniversalFileProvider.grantReadWritePermission(context, intent, uri);

            uris.add(uri);
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        final List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos.isEmpty())
            return null;

        for (ResolveInfo info : infos) {
            final String packageName = info.activityInfo.packageName;
            for (Uri uri : uris)
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        return intent;
    }

    /**
     * Deletes the whole pictures root, including every subfolder, on a new background thread and
     * returns at once. The folders are recreated by the next directory getter call.
     */
    public void invalidate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaStorage.deleteRecursively(MediaStorage.getRootDirectory(context));
            }
        }).start();
    }
}
