package net.midanex.sdk.event.global;

import android.support.annotation.NonNull;

import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.Event;

/**
 * Sent when the {@link Rtcc.Status} has changed.
 */
public final class StatusEvent extends Event {

    /** The {@link Rtcc.Status} */
    @NonNull
    private final Rtcc.Status status;

    /**
     * Instantiates a new Status event.
     *
     * @param status the status
     */
    public StatusEvent(@NonNull Rtcc.Status status) {
        // Unlike the call StatusEvent, this one describes the global Rtcc.Status and is tied to no
        // Call.
        this.status = status;
    }

    /**
     * Get the Status.
     *
     * @return the status
     */
    @NonNull
    public Rtcc.Status status() {
        return status;
    }

    @Override
    public String toString() {
        return "StatusEvent{" +
                "status=" + status +
                '}';
    }

}
