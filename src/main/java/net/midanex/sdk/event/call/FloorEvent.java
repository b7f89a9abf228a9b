package net.midanex.sdk.event.call;

import android.support.annotation.NonNull;

import java.util.Arrays;

import net.midanex.sdk.Call;
import net.midanex.sdk.Participant;

/**
 * Sent when a Call Floor Control has been granted.
 */
public final class FloorEvent extends CallEvent {

    /**
     * The Participants on floor
     */
    @NonNull
    private final Participant[] participants;

    /**
     * Instantiates a new Floor event.
     *
     * @param call         the call
     * @param participants the participants
     */
    public FloorEvent(@NonNull Call call, @NonNull Participant[] participants) {
        super(call);
        // The caller's array is copied, so later changes to it do not alter this event; the getter
        // still returns the internal array, so callers should not modify it.
        this.participants = Arrays.copyOf(participants, participants.length);
    }

    /**
     * Get the {@link Participant}s
     *
     * @return the participants
     */
    @NonNull
    public Participant[] participants() {
        return participants;
    }

    @Override
    public String toString() {
        return "FloorEvent{" +
                "call=" + call.id() +
                ", participants=" + Arrays.toString(participants) +
                '}';
    }

}
