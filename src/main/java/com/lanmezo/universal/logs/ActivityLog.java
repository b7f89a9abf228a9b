package com.lanmezo.universal.logs;

import android.support.annotation.NonNull;

/**
 * One entry of the agent's activity history; the newest entry sorts first and two entries are
 * the same entry when they have the same timestamp and kind.
 */
public abstract class ActivityLog implements Comparable<ActivityLog> {

    private final long timestamp;

    ActivityLog(long timestamp) {
        this.timestamp = timestamp;
    }

    public long timestamp() {
        return timestamp;
    }

    @Override
    public int compareTo(@NonNull ActivityLog other) {
        // Arguments are swapped so newer timestamps sort first.
        return Long.compare(other.timestamp, timestamp);
    }

    @Override
    public boolean equals(Object o) {
        // Only class and timestamp count, the same pair the repository keys entries by; other
        // fields are ignored.
        return o != null && o.getClass() == getClass() && ((ActivityLog) o).timestamp == timestamp;
    }

    @Override
    public int hashCode() {
        return (int) (timestamp ^ (timestamp >>> 32));
    }
}
