package net.midanex.sdk.event;

/**
 * Base class of everything posted on an {@link EventBus}.
 */
public abstract class Event {}
