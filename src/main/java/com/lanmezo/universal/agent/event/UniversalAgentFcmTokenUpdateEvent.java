/*
 * Event carrying a token string together with a flag for whether its update succeeded; both are
 * fixed at construction and exposed read-only.
 */
package com.lanmezo.universal.agent.event;

import android.support.annotation.NonNull;

import net.midanex.sdk.event.Event;

public class UniversalAgentFcmTokenUpdateEvent extends Event {

    @NonNull
    private final String token;

    private final boolean success;

    public UniversalAgentFcmTokenUpdateEvent(@NonNull String token, boolean success) {
        this.token = token;
        this.success = success;
    }

    @NonNull
    public String token() {
        return token;
    }


    public boolean success() {
        return success;
    }
}
