/*
 * Loads a Media item's metadata and image files on the AsyncTask background thread, decoding the
 * metadata as UTF-8 JSON and encoding the image as Base64 without line breaks. The outcome goes
 * back to the UploaderService on the main thread: onParseFail when the metadata parses to null or
 * an I/O or runtime error occurs, onParseSuccess with the Result otherwise, and onParseCancel when
 * the task was cancelled.
 */
package com.lanmezo.universal.media;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads a saved picture and its metadata off the main thread: the metadata JSON and the image in
 * Base64, handed back to the UploaderService.
 */
class ParseMediaTask extends AsyncTask<Void, Void, ParseMediaTask.Result> {

    static class Result {
        Metadata metadata;
        String base64;
    }

    @NonNull
    private final UploaderService service;
    @NonNull
    private final Media media;

    ParseMediaTask(@NonNull UploaderService service, @NonNull Media media) {
        this.service = service;
        this.media = media;
    }

    @Override
    protected Result doInBackground(Void... voids) {
        try {
            final Result result = new Result();
            result.metadata = Metadata.fromJson(new String(read(media.metadata()), Charset.forName("UTF-8")));
            // The image read is skipped when the metadata is null or the task was cancelled; a
            // cancelled task still returns its partial Result with base64 null, which onCancelled
            // passes to the service.
            if (result.metadata == null || isCancelled()) {
                return result.metadata == null ? null : result;
            }
            result.base64 = Base64.encodeToString(read(media.image()), Base64.NO_WRAP);
            return result;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static byte[] read(File file) throws IOException {
        // The buffer is sized from file.length() cast to int, and the loop ends at end of stream,
        // so a file shorter than reported leaves trailing zero bytes.
        final byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            int count;
            while (offset < bytes.length && (count = in.read(bytes, offset, bytes.length - offset)) > 0) {
                offset += count;
            }
        }
        return bytes;
    }

    @Override
    protected void onPostExecute(Result result) {
        // Null stands for every failure path in doInBackground, so the service gets no detail on
        // the cause.
        if (result == null) {
            service.onParseFail(media);
        } else {
            service.onParseSuccess(media, result);
        }
    }

    @Override
    protected void onCancelled(Result result) {
        service.onParseCancel(media, result);
    }
}
