/*
 * Lays out where pictures live under the app's private files directory: a root folder with
 * uploads, failures and locals subfolders. Each picture is an image file plus a .meta file with
 * the same timestamp name. Metadata picks the folder (CLOUD goes to uploads, anything else to
 * locals) and the format (JPG, otherwise PNG). The same format choice sets both the file extension
 * and the compression. Directory getters create folders on demand, and listing pairs every image
 * with its derived metadata path.
 */
package com.lanmezo.universal.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class MediaStorage {

    private static final char EXTENSION_SEPARATOR = '.';

    private static final String ROOT_DIR = "universal/pictures/";
    private static final String UPLOAD_DIR = ROOT_DIR + "uploads/";
    private static final String FAILURE_DIR = ROOT_DIR + "failures/";
    private static final String LOCAL_DIR = ROOT_DIR + "locals/";

    private static final String FILE_EXTENSION_IMAGE_PNG = ".png";
    private static final String FILE_EXTENSION_IMAGE_JPG = ".jpg";
    private static final String FILE_EXTENSION_METADATA = ".meta";

    /**
     * Matches names case-insensitively, so PHOTO.JPG counts as well as photo.png. Locale.US keeps
     * lowercasing stable whatever the device locale.
     */
    private static final FilenameFilter FILTER_FILES_IMAGES = new FilenameFilter() {
        @Override
        public boolean accept(File file, String name) {
            name = name.toLowerCase(Locale.US);
            return name.endsWith(FILE_EXTENSION_IMAGE_PNG) || name.endsWith(FILE_EXTENSION_IMAGE_JPG);
        }
    };

    /**
     * Static helpers only; the constructor throws to block instantiation, even through reflection.
     */
    private MediaStorage() {
        throw new AssertionError();
    }

    @NonNull
    @WorkerThread
    private static File getDirectory(@NonNull Context context, @NonNull String path) {
        // Creates the folder and any missing parents on each call. If the folder already exists,
        // mkdirs just returns false, so every getter can be called repeatedly.
        final File directory = new File(context.getFilesDir(), path);
        directory.mkdirs();
        return directory;
    }

    @NonNull
    @WorkerThread
    static File getRootDirectory(@NonNull Context context) {
        return getDirectory(context, ROOT_DIR);
    }

    @NonNull
    @WorkerThread
    static File getUploadDirectory(@NonNull Context context) {
        return getDirectory(context, UPLOAD_DIR);
    }

    @NonNull
    @WorkerThread
    static File getLocalDirectory(@NonNull Context context) {
        return getDirectory(context, LOCAL_DIR);
    }

    @NonNull
    @WorkerThread
    static File getFailureDirectory(@NonNull Context context) {
        return getDirectory(context, FAILURE_DIR);
    }

    @NonNull
    @WorkerThread
    private static File getStorageDirectory(@NonNull Context context, @NonNull Metadata metadata) {
        switch (metadata.storage()) {
            case CLOUD:
                return getUploadDirectory(context);
            default:
                return getLocalDirectory(context);
        }
    }

    @NonNull
    @WorkerThread
    static File newImageFile(@NonNull Context context, @NonNull Metadata metadata) {
        final File dir = getStorageDirectory(context, metadata);

        // The capture time in milliseconds becomes the base name: a timestamp of 1234 gives
        // 1234.png or 1234.jpg plus 1234.meta, which is how listMedia later finds the pair.
        final String timestamp = String.valueOf(metadata.timestamp());
        String filename;

        switch (metadata.extension()) {
            case JPG:
                filename = timestamp + FILE_EXTENSION_IMAGE_JPG;
                break;
            default:
                filename = timestamp + FILE_EXTENSION_IMAGE_PNG;
                break;
        }

        return new File(dir, filename);
    }

    @NonNull
    @WorkerThread
    static File newMetadataFile(@NonNull Context context, @NonNull Metadata metadata) {
        final File dir = getStorageDirectory(context, metadata);
        return new File(dir, metadata.timestamp() + FILE_EXTENSION_METADATA);
    }

    @WorkerThread
    static boolean deleteRecursively(@NonNull File root) {
        // Children are deleted first because File.delete fails on a non-empty directory. The walk
        // stops at the first failure and returns false, leaving the rest in place.
        if (root.isDirectory()) {
            for (File child : root.listFiles()) {
                if (!deleteRecursively(child)) {
                    return false;
                }
            }
        }
        return root.delete();
    }

    @WorkerThread
    private static boolean hasMedia(@NonNull File dir) {
        final File[] files = dir.listFiles(FILTER_FILES_IMAGES);
        // listFiles returns null when the folder cannot be read, and that counts as having no
        // media.
        return files != null && files.length > 0;
    }

    @WorkerThread
    static boolean hasLocalMedia(@NonNull Context context) {
        return hasMedia(getLocalDirectory(context));
    }

    @WorkerThread
    static boolean hasUploadMedia(@NonNull Context context) {
        return hasMedia(getUploadDirectory(context));
    }

    @WorkerThread
    static boolean hasFailureMedia(@NonNull Context context) {
        return hasMedia(getFailureDirectory(context));
    }

    @NonNull
    static List<Media> listMedia(@NonNull File dir) {
        final File[] images = dir.listFiles(FILTER_FILES_IMAGES);
        if (images == null || images.length == 0)
            return Collections.emptyList();

        final List<Media> media = new ArrayList<>(images.length);

        for (File image : images) {
            // The metadata path is derived, not checked, so a Media may point to a .meta file that
            // does not exist.
            final File metadata = new File(dir, getMetaFilenameFromImage(image));
            media.add(new Media(image, metadata));
        }
        return media;
    }

    private static String getMetaFilenameFromImage(File image) {
        final String imageFilename = image.getName();
        // Replaces the last extension, so 1234.png becomes 1234.meta. A name with no dot, or only
        // a leading dot such as .png, keeps the whole name and gets .meta appended, giving
        // .png.meta.
        final int dot = imageFilename.lastIndexOf(EXTENSION_SEPARATOR);
        return dot > 0 ? imageFilename.substring(0, dot) + FILE_EXTENSION_METADATA : imageFilename + FILE_EXTENSION_METADATA;
    }

    static void compress(@NonNull Bitmap bitmap, @NonNull Metadata metadata, @NonNull FileOutputStream out) {
        Bitmap.CompressFormat format;
        switch (metadata.extension()) {
            case JPG:
                format = Bitmap.CompressFormat.JPEG;
                break;
            default:
                format = Bitmap.CompressFormat.PNG;
                break;
        }
        // Quality 100 is the highest setting; PNG is lossless and ignores it.
        bitmap.compress(format, 100, out);
    }
}
