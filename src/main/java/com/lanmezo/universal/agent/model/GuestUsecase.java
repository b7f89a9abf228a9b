package com.lanmezo.universal.agent.model;

/**
 * The agent's usecase for inviting guests.
 */
public class GuestUsecase {

    private final int id;

    /**
     * Protected: created by subclasses or within this package.
     */
    protected GuestUsecase(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }
}
