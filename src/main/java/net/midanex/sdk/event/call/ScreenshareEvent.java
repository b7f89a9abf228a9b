/*
 * Event that carries a call and two screenshare flags, one for sending and one for receiving,
 * fixed at construction; toString names the call by its id.
 */
package net.midanex.sdk.event.call;

import android.support.annotation.NonNull;

import net.midanex.sdk.Call;

/**
 * Sent when the screenshare of a call starts or stops, in either direction.
 */
public final class ScreenshareEvent extends CallEvent {

    /**
     * Both flags travel together, so a listener can read either direction from the same event.
     */
    private final boolean isSending;
    private final boolean isReceiving;

    public ScreenshareEvent(@NonNull final Call call, final boolean isSending, final boolean isReceiving) {
        super(call);
        this.isSending = isSending;
        this.isReceiving = isReceiving;
    }

    public boolean isSending() {
        return isSending;
    }

    public boolean isReceiving() {
        return isReceiving;
    }

    @Override
    public String toString() {
        return "ScreenshareEvent{" +
                "call=" + call.id() +
                ", isSending=" + isSending +
                ", isReceiving=" + isReceiving +
                '}';
    }
}
