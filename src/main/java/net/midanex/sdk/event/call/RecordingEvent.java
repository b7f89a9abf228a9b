/*
 * Event that carries a call and one recording flag, read through isRecording; toString names the
 * call by its id only.
 */
package net.midanex.sdk.event.call;

import android.support.annotation.NonNull;

import net.midanex.sdk.Call;

/**
 * Sent when the recording of a conference starts, pauses or stops.
 */
public final class RecordingEvent extends CallEvent {

    /**
     * Set once at construction from the constructor argument.
     */
    private final boolean isRecording;

    public RecordingEvent(@NonNull final Call call, final boolean isRecording) {
        super(call);
        this.isRecording = isRecording;
    }

    public boolean isRecording() {
        return isRecording;
    }

    @Override
    public String toString() {
        return "RecordingEvent{" +
                "call=" + call.id() +
                ", isRecording=" + isRecording +
                '}';
    }
}
