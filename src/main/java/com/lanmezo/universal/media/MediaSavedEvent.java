/*
 * Event posted on the SDK bus after SaveMediaTask writes both files of a picture. It carries the
 * resulting Media and the Metadata used to save it.
 */
package com.lanmezo.universal.media;

import android.support.annotation.NonNull;

import net.midanex.sdk.event.Event;

public class MediaSavedEvent extends Event {

    @NonNull
    private final Media media;
    @NonNull
    private final Metadata metadata;

    MediaSavedEvent(@NonNull Media media, @NonNull Metadata metadata) {
        this.media = media;
        this.metadata = metadata;
    }

    @NonNull
    public Media media() {
        return media;
    }

    @NonNull
    public Metadata metadata() {
        return metadata;
    }
}
