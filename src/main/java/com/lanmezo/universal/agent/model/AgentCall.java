/*
 * Immutable value pairing the usecase for calling another agent with that agent's login; both are
 * marked non-null and set once in the constructor.
 */
package com.lanmezo.universal.agent.model;

import android.support.annotation.NonNull;

/**
 * A call to another agent, known by login.
 */
public class AgentCall {

    @NonNull
    private final AgentUsecase usecase;
    @NonNull
    private final String login;

    public AgentCall(@NonNull AgentUsecase usecase, @NonNull String login) {
        this.usecase = usecase;
        this.login = login;
    }

    @NonNull
    public AgentUsecase usecase() {
        return usecase;
    }

    @NonNull
    public String login() {
        return login;
    }
}
