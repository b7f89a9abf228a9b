/*
 * Event that carries a call and the SIP identifier the core gave it, which may be null; toString
 * names the call by its id.
 */
package net.midanex.sdk.event.call;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.midanex.sdk.Call;

/**
 * Sent when the core gives the SIP identifier of a call.
 */
public final class SipEvent extends CallEvent {

    @Nullable
    private final String sipId;

    public SipEvent(@NonNull final Call call, @Nullable final String sipId) {
        super(call);
        this.sipId = sipId;
    }

    @Nullable
    public String sipId() {
        return sipId;
    }

    @Override
    public String toString() {
        // A null sipId is printed as the text null between the quotes.
        return "SipEvent{" +
                "call=" + call.id() +
                ", sipId='" + sipId + '\'' +
                '}';
    }
}
