/*
 * Event reporting the outcome of fetching guest, agent and ACD usecases. The three-argument
 * constructor marks success and stores whatever it is given, so a successful event may still hold
 * null usecases. The no-argument constructor marks failure with all three null.
 */
package com.lanmezo.universal.agent.event;

import android.support.annotation.Nullable;

import com.lanmezo.universal.agent.model.AcdUsecase;
import com.lanmezo.universal.agent.model.AgentUsecase;
import com.lanmezo.universal.agent.model.GuestUsecase;

import net.midanex.sdk.event.Event;

public class UniversalAgentFetchUsecasesEvent extends Event {

    private final boolean success;

    @Nullable
    private final GuestUsecase guestUsecase;

    @Nullable
    private final AgentUsecase agentUsecase;

    @Nullable
    private final AcdUsecase acdUsecase;

    /**
     * Parameters run guest, ACD, agent, unlike the field order, so callers must pass the ACD
     * usecase second.
     */
    public UniversalAgentFetchUsecasesEvent(@Nullable GuestUsecase guestUsecase, @Nullable AcdUsecase acdUsecase, @Nullable AgentUsecase agentUsecase) {
        success = true;
        this.guestUsecase = guestUsecase;
        this.agentUsecase = agentUsecase;
        this.acdUsecase = acdUsecase;
    }

    /**
     * Failure form: isSuccess returns false and every accessor returns null.
     */
    public UniversalAgentFetchUsecasesEvent() {
        success = false;
        guestUsecase = null;
        agentUsecase = null;
        acdUsecase = null;
    }

    /**
     * Check this before the accessors; false means all three of them return null.
     */
    public boolean isSuccess() {
        return success;
    }

    @Nullable
    public AcdUsecase acdUsecase() {
        return acdUsecase;
    }

    @Nullable
    public GuestUsecase guestUsecase() {
        return guestUsecase;
    }

    @Nullable
    public AgentUsecase agentUsecase() {
        return agentUsecase;
    }

    @Override
    public String toString() {
        return "UniversalAgentFetchUsecasesEvent{" +
                "success=" + success +
                ", guestUsecase=" + guestUsecase +
                ", agentUsecase=" + agentUsecase +
                ", acdUsecase=" + acdUsecase +
                '}';
    }
}
