package net.midanex.sdk.event.util;

import android.support.annotation.NonNull;

import net.midanex.sdk.event.Event;

/**
 * <p>
 * An {@link Event} that is sent when no subscriber listens to a posted {@link Event}, so that your application can
 * handle these events as required, if it wants to.
 * </p>
 *
 */
public final class DeadEvent<E extends Event> extends Event {

    /**
     * The unhandled event.
     */
    @NonNull
    private final E event;

    /**
     * Wraps any Event subtype. The type parameter lets a handler get the original event back
     * without a cast.
     */
    public DeadEvent(@NonNull final E event) {
        this.event = event;
    }

    /**
     * Get the {@link Event} that was unhandled
     *
     * @return The unhandled event.
     */
    @NonNull
    public E event() {
        return event;
    }

    /**
     * Prints only the class of the wrapped event, not its contents, so the string stays short
     * whatever the event holds.
     */
    @Override
    public String toString() {
        return "DeadEvent{" +
            "event=" + event.getClass() +
            '}';
    }

}
