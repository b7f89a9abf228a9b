package net.midanex.sdk.event.acd;

import android.support.annotation.NonNull;

import net.midanex.sdk.AcdModule;
import net.midanex.sdk.event.Event;

/**
 * Sent when the {@link AcdModule.Request} has been placed in the queue
 */
public final class AcdQueueEvent extends Event {

    /**
     * The request
     */
    private final AcdModule.Request request;

    /**
     * Instantiates a new Acd queue event.
     *
     * @param request the request
     */
    public AcdQueueEvent(@NonNull AcdModule.Request request) {
        this.request = request;
    }

    /**
     * Get the queued ACD request
     *
     * @return the request
     */
    public AcdModule.Request request() {
        return request;
    }

    /**
     * Get the index of the call in the queue
     *
     * @return the index
     */
    public int index() {
        // Delegates to the request each time, so the value reflects the request's current state
        // rather than a snapshot at posting time.
        return request.index();
    }

    /**
     * Get the number of calls in the queue
     *
     * @return the length
     */
    public int length() {
        // Also read live from the request, like index().
        return request.length();
    }

    @Override
    public String toString() {
        // Uses the request's own toString, so output depends on that class.
        return "AcdQueueEvent{" +
                "request=" + request +
                '}';
    }

}
