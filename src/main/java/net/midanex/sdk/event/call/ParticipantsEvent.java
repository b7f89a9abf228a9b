package net.midanex.sdk.event.call;

import android.support.annotation.NonNull;

import java.util.Arrays;

import net.midanex.sdk.Call;
import net.midanex.sdk.Participant;

/**
 * Carries a set of Participants for a call.
 */
public final class ParticipantsEvent extends CallEvent {

    /**
     * The Participants.
     */
    @NonNull
    private final Participant[] participants;

    /**
     * Instantiates a new Participants event.
     *
     * @param call         the call
     * @param participants the participants
     */
    public ParticipantsEvent(@NonNull Call call, @NonNull Participant[] participants) {
        super(call);
        // Copies the caller's array, as in FloorEvent; participants() exposes the copy itself.
        this.participants = Arrays.copyOf(participants, participants.length);
    }

    /**
     * Get the Participants.
     *
     * @return the participants
     */
    @NonNull
    public Participant[] participants() {
        return participants;
    }

    @Override
    public String toString() {
        return "ParticipantsEvent{" +
                "call=" + call.id() +
                ", participants=" + Arrays.toString(participants) +
                '}';
    }

}
