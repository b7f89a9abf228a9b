/*
 * Event describing a connection failure as a public Universal.Error while keeping the SDK-level
 * ConnectionEvent.Error alongside it.
 */
package com.lanmezo.universal.event;

import android.support.annotation.NonNull;

import com.lanmezo.universal.Universal;

import net.midanex.sdk.event.Event;
import net.midanex.sdk.event.global.ConnectionEvent;

public class UniversalConnectionErrorEvent extends Event {

    @NonNull
    private final Universal.Error error;

    @NonNull
    private final ConnectionEvent.Error internalError;

    /**
     * Maps BAD_CREDENTIALS and NETWORK_ERROR to their same-named Universal errors. Any other value
     * becomes UNKNOWN, while internalError keeps the original value.
     */
    public UniversalConnectionErrorEvent(@NonNull ConnectionEvent.Error error) {
        switch (error) {
            case BAD_CREDENTIALS:
                this.error = Universal.Error.BAD_CREDENTIALS;
                break;
            case NETWORK_ERROR:
                this.error = Universal.Error.NETWORK_ERROR;
                break;
            default:
                this.error = Universal.Error.UNKNOWN;
                break;
        }
        this.internalError = error;
    }

    /**
     * Takes the public error directly and records NETWORK_ERROR as the internal error whatever the
     * public value is; e.g. BAD_CREDENTIALS still yields NETWORK_ERROR internally.
     */
    public UniversalConnectionErrorEvent(@NonNull Universal.Error error) {
        this.error = error;
        this.internalError = ConnectionEvent.Error.NETWORK_ERROR;
    }

    @NonNull
    public Universal.Error error() {
        return error;
    }

    public ConnectionEvent.Error internalError() {
        return internalError;
    }

    @Override
    public String toString() {
        return "UniversalConnectionErrorEvent{" +
                "error=" + error +
                ", internalError=" + internalError +
                '}';
    }
}
