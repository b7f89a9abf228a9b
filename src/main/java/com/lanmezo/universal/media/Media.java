/*
 * Pairs a saved image file with its metadata file and treats them as one unit: delete and moveTo
 * act on both files and report success only when both succeed. The image size is read once at
 * construction, so lengthInBytes reflects the file at that moment. Equality and hashing depend
 * only on the two file paths.
 */
package com.lanmezo.universal.media;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.lanmezo.universal.internal.util.Util;

import java.io.File;

public class Media {

    @NonNull
    private final File image;
    @NonNull
    private final File metadata;
    private final long lengthInBytes;

    public Media(@NonNull File image, @NonNull File metadata) {
        this.image = image;
        this.metadata = metadata;
        // File.length returns 0 when the image does not exist yet.
        this.lengthInBytes = image.length();
    }

    @WorkerThread
    public boolean delete() {
        // Both deletes run even if the first fails, because each result is stored before they are
        // combined.
        final boolean imageDeleted = image.delete();
        final boolean metadataDeleted = metadata.delete();
        return imageDeleted && metadataDeleted;
    }

    @WorkerThread
    public boolean moveTo(@NonNull File directory) {
        final boolean imageMoved = image.renameTo(new File(directory, image.getName()));
        final boolean metadataMoved = metadata.renameTo(new File(directory, metadata.getName()));
        return imageMoved && metadataMoved;
    }

    @NonNull
    public File image() {
        return image;
    }

    @NonNull
    public File metadata() {
        return metadata;
    }

    public long lengthInBytes() {
        return lengthInBytes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Media media = (Media) o;

        if (!image.equals(media.image)) return false;
        return metadata.equals(media.metadata);
    }

    @Override
    public int hashCode() {
        int result = image.hashCode();
        result = 31 * result + metadata.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Media{" +
                "image=" + image +
                ", metadata=" + metadata +
                ", lengthInBytes=" + Util.bytes2size(lengthInBytes) +
                '}';
    }
}
