package com.lanmezo.universal.internal.messaging;

import android.support.annotation.NonNull;

import net.midanex.sdk.event.Event;

/**
 * Posted on the Rtcc bus when a chat message of the remote side arrives.
 */
public class UniversalMessageReceivedEvent extends Event {
    @NonNull
    private final Message.Incoming message;

    /**
     * Package-private: only Messaging posts it.
     */
    UniversalMessageReceivedEvent(@NonNull Message.Incoming message) {
        this.message = message;
    }

    /**
     * Typed as Message so callers need not know the subclass.
     */
    @NonNull
    public Message message() {
        return message;
    }
}
