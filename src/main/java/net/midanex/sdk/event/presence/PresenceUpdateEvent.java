package net.midanex.sdk.event.presence;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import net.midanex.sdk.event.Event;

/**
 * This event is triggered when the Presence Properties of a user have been updated.
 *
 */
public final class PresenceUpdateEvent extends Event {

    /**
     * The UID of the user that has updated their presence properties.
     */
    @NonNull
    private final String uid;

    /**
     * The presence value.
     */
    @IntRange(from = 0x00, to = 0xff)
    private final int value;

    /**
     * The range annotation is advisory only. Values outside 0 to 255 are stored unchanged, because
     * the constructor does no check.
     */
    public PresenceUpdateEvent(@NonNull final String uid, @IntRange(from = 0x00, to = 0xff) final int value) {
        this.uid = uid;
        this.value = value;
    }

    /**
     * Returns the UID of the user that has updated their presence properties.
     *
     * @return The UID of the user that has updated their presence properties.
     */
    @NonNull
    public String uid() {
        return uid;
    }

    /**
     * Returns the presence value.
     *
     * @return The presence value.
     */
    @IntRange(from = 0x00, to = 0xff)
    public int value() {
        // Returns the value exactly as passed to the constructor. It is not masked or clamped to
        // the annotated range.
        return value;
    }

    @Override
    public String toString() {
        return "PresenceUpdateEvent{" +
            "uid='" + uid + '\'' +
            ", value=" + value +
            '}';
    }

}
