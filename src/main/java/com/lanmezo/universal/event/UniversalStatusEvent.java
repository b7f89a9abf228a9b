/*
 * Event announcing a Universal.Status with the Configuration in use, which may be null; both are
 * fixed at construction.
 */
package com.lanmezo.universal.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmezo.universal.Universal;
import com.lanmezo.universal.model.Configuration;

import net.midanex.sdk.event.Event;

public class UniversalStatusEvent extends Event {
    @NonNull
    private final Universal.Status status;

    @Nullable
    private final Configuration configuration;

    public UniversalStatusEvent(@NonNull Universal.Status status, @Nullable Configuration configuration) {
        this.status = status;
        this.configuration = configuration;
    }

    @NonNull
    public Universal.Status status() {
        return status;
    }

    /**
     * May be null, so callers must check before reading it.
     */
    @Nullable
    public Configuration configuration() {
        return configuration;
    }

    /**
     * Only the status is printed; the configuration is left out of the log string.
     */
    @Override
    public String toString() {
        return "UniversalStatusEvent{" +
                "status=" + status +
                '}';
    }
}
