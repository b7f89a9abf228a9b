package net.midanex.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.midanex.sdk.event.call.FloorEvent;
import net.midanex.sdk.event.call.ParticipantEvent;
import net.midanex.sdk.event.call.ParticipantsEvent;

/**
 * Participants of a conference call as the core reports them: the list, each one's state, who has
 * the floor, and the recording.
 */
public class ConferenceModule {

    interface Native {
        Native JNI = new Native() {};
    }

    @NonNull private final Rtcc rtcc;
    @NonNull private final Call call;
    @NonNull private final RecordingModule recordingModule;
    @NonNull private final Map<Integer, Participant> participants = new LinkedHashMap<>();
    @NonNull private Participant myself;
    @Nullable private Participant activeSpeaker;

    ConferenceModule(@NonNull final Rtcc rtcc, @NonNull final Call call, @NonNull final Native nativeInterface) {
        this.rtcc = rtcc;
        this.call = call;
        this.recordingModule = new RecordingModule(rtcc, call, RecordingModule.Native.JNI);
        final User user = rtcc.user();
        // Until the core lists the participants, the local user is a participant without rights.
        this.myself = new Participant(Call.UNDEFINED_ID, null, user == null ? null : user.displayName(), false);
        myself.bind(call);
    }

    @NonNull
    public Rtcc rtcc() {
        return rtcc;
    }

    /** @return the local participant. */
    @NonNull
    public synchronized Participant myself() {
        return myself;
    }

    @Nullable
    public synchronized Participant participant(final int pid) {
        return participants.get(pid);
    }

    /** @return the participant who has the floor, null when nobody has it. */
    @Nullable
    public synchronized Participant activeSpeaker() {
        return activeSpeaker;
    }

    @NonNull
    public RecordingModule recording() {
        return recordingModule;
    }

    /**
     * Replaces the list of participants. A participant still present keeps its instance, and so its
     * consumer; the ones who left are torn down.
     */
    synchronized void handleParticipants(final int userId, @Nullable final Participant[] list) {
        // Copy of the old map, taken so that instances still listed can be taken back out of it.
        // Whatever remains in it afterwards is exactly the set of participants who left.
        final Map<Integer, Participant> previous = new LinkedHashMap<>(participants);
        participants.clear();
        if (list != null) {
            for (final Participant item : list) {
                if (item == null) continue;
                // A participant still present keeps its previous instance, with its consumer and
                // sending state, and the fresh item from the core is dropped. Only a new item gets
                // bound to the call.
                Participant participant = previous.remove(item.id());
                if (participant == null) {
                    participant = item;
                    participant.bind(call);
                }
                participants.put(participant.id(), participant);
            }
        }
        for (final Participant gone : previous.values()) {
            // The local participant is never torn down here, even when the new list leaves it out,
            // so it stays bound to the call.
            if (gone != myself) gone.teardown();
        }
        // When userId is not in the list, myself keeps its previous instance.
        final Participant local = participants.get(userId);
        if (local != null) myself = local;
        // An active speaker who left is cleared, so activeSpeaker() never returns a participant
        // torn down above.
        if (activeSpeaker != null && !participants.containsValue(activeSpeaker)) activeSpeaker = null;
        // The event holds the participants in the order the core listed them, since the
        // LinkedHashMap keeps insertion order.
        rtcc.bus.post(new ParticipantsEvent(call, participants.values().toArray(new Participant[0])));
    }

    synchronized void handleParticipant(
            final int id,
            final boolean isDeafened,
            final boolean isMuted,
            final boolean isAdmin,
            final boolean isSendingVideo,
            final boolean isTalking,
            final boolean isLocked) {
        // A state for an id missing from the last list is dropped, and no event is posted.
        final Participant participant = participants.get(id);
        if (participant == null) return;
        participant.updateAdmin(isAdmin);
        participant.updateSendingVideo(isSendingVideo);
        rtcc.bus.post(new ParticipantEvent(call, participant));
    }

    /** The floor lists the participant ids by speaking order, the first one is the active speaker. */
    synchronized void handleFloor(@Nullable final int[] floor) {
        final List<Participant> speakers = new ArrayList<>();
        if (floor != null) {
            // Ids unknown to the current list are skipped, so the event may hold fewer entries
            // than floor. With none known, nobody has the floor.
            for (final int id : floor) {
                final Participant participant = participants.get(id);
                if (participant != null) speakers.add(participant);
            }
        }
        activeSpeaker = speakers.isEmpty() ? null : speakers.get(0);
        rtcc.bus.post(new FloorEvent(call, speakers.toArray(new Participant[0])));
    }

    /**
     * myself is torn down here only if it is in the list.
     */
    synchronized void teardown() {
        for (final Participant participant : participants.values()) {
            participant.teardown();
        }
        participants.clear();
        activeSpeaker = null;
        recordingModule.teardown();
    }
}
