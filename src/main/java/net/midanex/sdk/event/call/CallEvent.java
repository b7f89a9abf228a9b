package net.midanex.sdk.event.call;

import android.support.annotation.NonNull;

import net.midanex.sdk.Call;
import net.midanex.sdk.event.Event;

/**
 * A Call-related event.
 */
public abstract class CallEvent extends Event {

    /**
     * The Call.
     */
    @NonNull
    protected final Call call;

    /**
     * Instantiates a new Call event.
     *
     * @param call the call
     */
    public CallEvent(@NonNull Call call) {
        this.call = call;
    }

    /**
     * Get the Call.
     *
     * @return the call
     */
    @NonNull
    public Call call() {
        return call;
    }

    @Override
    public String toString() {
        // Only the call id is printed, keeping the output short; subclasses follow the same
        // pattern.
        return "CallEvent{" +
                "call=" + call.id() +
                '}';
    }

}
