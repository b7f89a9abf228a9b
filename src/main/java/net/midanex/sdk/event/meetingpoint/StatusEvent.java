package net.midanex.sdk.event.meetingpoint;

import android.support.annotation.NonNull;

import net.midanex.sdk.MeetingPoint;

/**
 * This event is sent when the status of a MeetingPoint is updated.
 *
 */
public final class StatusEvent extends MeetingPointEvent {

    /**
     * The updated status.
     */
    @NonNull
    private final MeetingPoint.Status status;

    /**
     * The status is stored as reported with the event. It may differ from meetingPoint().status()
     * if the MeetingPoint has changed since.
     */
    public StatusEvent(@NonNull final MeetingPoint meetingPoint, @NonNull final MeetingPoint.Status status) {
        super(meetingPoint);
        this.status = status;
    }

    /**
     * Returns the updated status.
     *
     * @return The updated status.
     */
    @NonNull
    public MeetingPoint.Status status() {
        return status;
    }

    /**
     * Prints the id of the MeetingPoint followed by the status carried by this event.
     */
    @Override
    public String toString() {
        return "StatusEvent{" +
            "id='" + meetingPoint().id() + '\'' +
            ", status=" + status +
            '}';
    }

}
