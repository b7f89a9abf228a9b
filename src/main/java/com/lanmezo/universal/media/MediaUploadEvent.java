/*
 * Event that reports one upload step for a Media: uploading, cancelled, succeeded, failed or
 * rescheduled. Metadata is nullable, so listeners must check it before use. Media and status are
 * marked non-null.
 */
package com.lanmezo.universal.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.midanex.sdk.event.Event;

public class MediaUploadEvent extends Event {

    public enum Status {
        UPLOADING,
        CANCELLED,
        SUCCESS,
        FAILURE,
        RESCHEDULED
    }

    @NonNull
    private final Media media;
    @Nullable
    private final Metadata metadata;
    @NonNull
    private final Status status;

    MediaUploadEvent(@NonNull Media media, @Nullable Metadata metadata, @NonNull Status status) {
        this.media = media;
        this.metadata = metadata;
        this.status = status;
    }

    @NonNull
    public Media media() {
        return media;
    }

    @Nullable
    public Metadata metadata() {
        return metadata;
    }

    @NonNull
    public Status status() {
        return status;
    }
}
