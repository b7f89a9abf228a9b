/*
 * Immutable pair of id and hash; the constructor is protected, so instances come from subclasses
 * or this package.
 */
package com.lanmezo.universal.agent.model;

/**
 * The agent's usecase for calling another agent.
 */
public class AgentUsecase {

    private final int id;
    private final String hash;

    protected AgentUsecase(int id, String hash) {
        this.id = id;
        this.hash = hash;
    }

    public int id() {
        return id;
    }

    public String hash() {
        return hash;
    }
}
