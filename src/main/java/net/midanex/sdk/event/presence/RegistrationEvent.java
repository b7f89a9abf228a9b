package net.midanex.sdk.event.presence;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import net.midanex.sdk.User;
import net.midanex.sdk.event.Event;

/**
 * This event is triggered when the local user's registration status is changed.
 *
 */
public final class RegistrationEvent extends Event {

    /**
     * The status value.
     */
    @NonNull
    private final User.Status status;

    /**
     * The size of the roster.
     */
    @Size(min = 0L)
    private final int rosterLength;

    public RegistrationEvent(@NonNull final User.Status status, @Size(min = 0L) final int rosterLength) {
        this.status = status;
        this.rosterLength = rosterLength;
    }

    @NonNull
    public User.Status status() {
        return status;
    }

    /**
     * A count of roster entries, not a list, so zero is a valid value.
     */
    @Size(min = 0L)
    public int rosterLength() {
        return rosterLength;
    }

    @Override
    public String toString() {
        return "RegistrationEvent{" +
            "status=" + status +
            ", rosterLength=" + rosterLength +
            '}';
    }

}
