package net.midanex.sdk.event.acd;

import android.support.annotation.NonNull;

import net.midanex.sdk.AcdModule;
import net.midanex.sdk.event.Event;

/**
 * Sent when a queued {@link AcdModule.Request} is ready.
 */
public final class AcdReadyEvent extends Event {

    /**
     * The Request.
     */
    @NonNull
    private final AcdModule.Request request;

    /**
     * Instantiates a new Acd ready event.
     *
     * @param request the request
     */
    public AcdReadyEvent(@NonNull AcdModule.Request request) {
        this.request = request;
    }

    /**
     * Get the ACD Request
     *
     * @return the request
     */
    @NonNull
    public AcdModule.Request request() {
        return request;
    }

    /**
     * Get the Request UID
     *
     * @return the uid
     */
    public String uid() {
        // Read from the request on every call rather than stored in this event.
        return request.uid();
    }

    @Override
    public String toString() {
        // Prints the whole request, unlike call events, which print only the call id.
        return "AcdReadyEvent{" +
                "request=" + request +
                '}';
    }

}
