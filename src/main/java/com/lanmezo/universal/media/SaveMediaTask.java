/*
 * Saves a captured bitmap and its metadata off the main thread. The image is compressed into the
 * file MediaStorage picks, then the metadata is written as JSON beside it. If either write fails
 * the task yields null and posts nothing. Otherwise onPostExecute, on the main thread, posts a
 * MediaSavedEvent with the new Media.
 */
package com.lanmezo.universal.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmezo.universal.internal.util.Util;
import com.lanmezo.universal.util.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import net.midanex.sdk.Rtcc;

public class SaveMediaTask extends AsyncTask<Void, Void, Media> {

    @SuppressLint("StaticFieldLeak")
    @NonNull
    private final Context context;
    @NonNull
    protected final Bitmap bitmap;
    @NonNull
    protected final Metadata metadata;

    public SaveMediaTask(@NonNull Context context, @NonNull Bitmap bitmap, @NonNull Metadata metadata) {
        this.context = context;
        this.bitmap = bitmap;
        this.metadata = metadata;
    }

    @Override
    protected Media doInBackground(Void... voids) {
        // The image is written first, so if the metadata write then fails, the image file stays on
        // disk without its .meta partner.
        final File image = writeBitmap();
        if (image == null)
            return null;

        final File metadata = writeMetadata();
        if (metadata == null)
            return null;

        return new Media(image, metadata);
    }

    @Override
    protected void onPostExecute(Media media) {
        super.onPostExecute(media);
        if (media != null)
            Rtcc.instance().bus().post(new MediaSavedEvent(media, metadata));
    }

    @Nullable
    private File writeBitmap() {
        final File file = MediaStorage.newImageFile(context, metadata);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            MediaStorage.compress(bitmap, metadata, out);
        } catch (Exception e) {
            Trace.e(e);
            return null;
        } finally {
            // Closes the stream on every path, including after a failed compress.
            Util.silentlyClose(out);
        }
        return file;
    }

    @Nullable
    private File writeMetadata() {
        final File file = MediaStorage.newMetadataFile(context, metadata);
        OutputStreamWriter out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(file));
            out.write(metadata.toJson());
            // Closing inside the try flushes the writer's buffer, so a write error is caught and
            // traced here. The later silent close then has nothing left to do.
            out.close();
        } catch (Exception e) {
            Trace.e(e);
            return null;
        } finally {
            Util.silentlyClose(out);
        }
        return file;
    }
}
