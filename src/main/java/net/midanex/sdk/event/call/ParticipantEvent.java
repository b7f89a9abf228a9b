package net.midanex.sdk.event.call;

import android.support.annotation.NonNull;

import net.midanex.sdk.Call;
import net.midanex.sdk.Participant;

/**
 * Sent for a change affecting a single Participant of a call.
 */
public final class ParticipantEvent extends CallEvent {

    /**
     * The Participant.
     */
    @NonNull
    private final Participant participant;

    /**
     * Instantiates a new Participant event.
     *
     * @param call        the call
     * @param participant the participant
     */
    public ParticipantEvent(Call call, @NonNull Participant participant) {
        // Call carries no @NonNull here, but the super constructor requires it and toString
        // dereferences it.
        super(call);
        this.participant = participant;
    }

    /**
     * Get the Participant.
     *
     * @return the participant
     */
    @NonNull
    public Participant participant() {
        return participant;
    }

    @Override
    public String toString() {
        return "ParticipantEvent{" +
                "call=" + call.id() +
                ", participant=" + participant +
                '}';
    }

}
