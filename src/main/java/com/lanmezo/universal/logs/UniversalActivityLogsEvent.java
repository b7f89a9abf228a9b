/*
 * Event posted by UniversalActivityLogs with the affected log entry and whether it was added,
 * updated or removed. Clearing all entries posts a separate clear event instead.
 */
package com.lanmezo.universal.logs;

import android.support.annotation.NonNull;

import net.midanex.sdk.event.Event;

public class UniversalActivityLogsEvent extends Event {

    @NonNull
    private final ActivityLog log;
    @NonNull
    private final Type type;

    public enum Type {
        ADDED,
        UPDATED,
        REMOVED,
    }

    UniversalActivityLogsEvent(@NonNull ActivityLog log, @NonNull Type type) {
        this.log = log;
        this.type = type;
    }

    @NonNull
    public ActivityLog log() {
        return log;
    }

    @NonNull
    public Type type() {
        return type;
    }
}
