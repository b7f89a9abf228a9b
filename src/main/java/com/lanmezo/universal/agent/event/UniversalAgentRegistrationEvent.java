/*
 * Event carrying the outcome of an agent registration. Success is decided only by whether
 * credentials were given, and the no-argument constructor is the failure case.
 */
package com.lanmezo.universal.agent.event;

import android.support.annotation.Nullable;

import com.lanmezo.universal.internal.api.model.LanmeZoCredentials;

import net.midanex.sdk.event.Event;

/**
 * Result of an agent registration: the credentials on success, none on failure.
 */
public class UniversalAgentRegistrationEvent extends Event {

    @Nullable
    private final LanmeZoCredentials credentials;

    public UniversalAgentRegistrationEvent(@Nullable LanmeZoCredentials credentials) {
        this.credentials = credentials;
    }

    public UniversalAgentRegistrationEvent() {
        this(null);
    }

    public boolean isSuccess() {
        return credentials != null;
    }
}
