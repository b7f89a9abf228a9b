package com.lanmezo.universal.agent.model;

/**
 * An ACD (queue) product the agent can call into.
 */
public abstract class AcdUsecase {

    private final String title;
    private final String hash;

    /**
     * Subclasses supply the title and hash here and the reference through reference().
     */
    protected AcdUsecase(String title, String hash) {
        this.title = title;
        this.hash = hash;
    }

    public String title() {
        return title;
    }

    public String hash() {
        return hash;
    }

    /**
     * The reference shown to the agent who answers.
     */
    public abstract String reference();
}
