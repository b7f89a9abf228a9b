/*
 * Reports a connection result: a null error means success, and otherwise an Error constant carries
 * the cause along with a readable description.
 */
package net.midanex.sdk.event.global;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.midanex.sdk.event.Event;

public final class ConnectionEvent extends Event {

    @Nullable
    private final Error error;

    public ConnectionEvent() {
        this.error = null;
    }

    public ConnectionEvent(@Nullable Error error) {
        this.error = error;
    }

    @Nullable
    public Error error() {
        return error;
    }

    /**
     * Success depends only on the error being absent, so both the no-argument constructor and
     * passing null give true.
     */
    public boolean isSuccess() {
        return error == null;
    }

    @Override
    public String toString() {
        // A successful event prints as ConnectionEvent{} with no error field.
        return "ConnectionEvent{" +
                (error == null ? "" : "error=" + error) +
                '}';
    }

    public enum Error {
        NETWORK_ERROR("Could not connect to server"),
        BAD_CREDENTIALS("Wrong credentials"),
        NETWORK_LOST("Device lost network connection"),
        DISCONNECTED("Manual disconnection");

        @NonNull
        public final String description;

        Error(@NonNull String description) {
            this.description = description;
        }
    }

}
