/*
 * Event carrying a non-null AgentRequest, read back through request(); toString embeds the
 * request's own string form for logging.
 */
package com.lanmezo.universal.event;

import android.support.annotation.NonNull;

import com.lanmezo.universal.model.AgentRequest;

import net.midanex.sdk.event.Event;

public class UniversalAgentRequestEvent extends Event {

    @NonNull
    private final AgentRequest agentRequest;

    public UniversalAgentRequestEvent(@NonNull AgentRequest agentRequest) {
        this.agentRequest = agentRequest;
    }

    /**
     * Named request rather than agentRequest; returns the object passed to the constructor.
     */
    @NonNull
    public AgentRequest request() {
        return agentRequest;
    }

    @Override
    public String toString() {
        return "UniversalAgentRequestEvent{" +
                "agentRequest=" + agentRequest +
                '}';
    }
}
