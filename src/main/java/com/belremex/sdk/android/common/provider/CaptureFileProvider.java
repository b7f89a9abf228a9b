package com.belremex.sdk.android.common.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.belremex.sdk.android.common.R;

import java.io.File;
import java.util.UUID;

/**
 * Hands the device's camera the files it writes the photos and videos into (files/capture/).
 */
public class CaptureFileProvider extends FileProvider {

    public static File newCaptureFile(Context context, String prefix, String extension) {
        File dir = new File(context.getFilesDir(), "capture");
        // The result is ignored; mkdirs returns false for an existing directory too.
        dir.mkdirs();
        // A random UUID keeps names unique: prefix "photo" and extension ".jpg" give
        // "photo-<uuid>.jpg"; the extension must carry its own dot.
        return new File(dir, prefix + "-" + UUID.randomUUID() + extension);
    }

    /**
     * The camera's intent (a MediaStore capture action) asking it to write into the file.
     */
    public static Intent captureIntent(Context context, String action, File file) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the roots
        // configured for this authority.
        Uri uri = getUriForFile(context, context.getString(R.string.capture_file_authority), file);
        Intent intent = new Intent(action);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
        // The camera app writes through the content URI, so it needs this grant.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
