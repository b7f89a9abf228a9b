package com.lanmezo.universal.internal.messaging;

import android.support.annotation.NonNull;

/**
 * A chat message of the call: {@link Incoming} from the remote side, {@link Outgoing} from here.
 */
public abstract class Message {
    @NonNull
    private final String content;
    private final long timestamp;
    private boolean read;

    Message(@NonNull String content, boolean read) {
        this.content = content;
        // The local clock when the object is made, not when the remote side sent it.
        this.timestamp = System.currentTimeMillis();
        this.read = read;
    }

    @NonNull
    public String content() {
        return content;
    }

    public long timestamp() {
        return timestamp;
    }

    public void read(boolean read) {
        this.read = read;
    }

    /**
     * Starts unread.
     */
    public static class Incoming extends Message {
        Incoming(@NonNull String content) {
            super(content, false);
        }
    }

    /** Written here, so read from the start. */
    public static class Outgoing extends Message {
        Outgoing(@NonNull String content) {
            super(content, true);
        }
    }
}
