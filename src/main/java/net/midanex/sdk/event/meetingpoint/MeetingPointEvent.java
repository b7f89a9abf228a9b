package net.midanex.sdk.event.meetingpoint;

import android.support.annotation.NonNull;

import net.midanex.sdk.MeetingPoint;
import net.midanex.sdk.event.Event;

/**
 * <p>
 * The base of all events that can be sent that relate to a MeetingPoint. This event can be extended if a new event must
 * relate to a MeetingPoint.
 * </p>
 *
 * @see MeetingPoint
 */
public abstract class MeetingPointEvent extends Event {

    /**
     * The MeetingPoint that caused this event.
     */
    @NonNull
    private final MeetingPoint meetingPoint;

    /**
     * Base constructor for every MeetingPoint event. The reference is stored once and never
     * changes, so each subclass can read meetingPoint() from its own constructor onward.
     */
    public MeetingPointEvent(@NonNull final MeetingPoint meetingPoint) {
        this.meetingPoint = meetingPoint;
    }

    /**
     * Returns the MeetingPoint
     *
     * @return The MeetingPoint that caused this event.
     */
    @NonNull
    public MeetingPoint meetingPoint() {
        return meetingPoint;
    }

    /**
     * Subclasses override this and repeat the id field, so the id always comes first in every
     * MeetingPoint event string.
     */
    @Override
    public String toString() {
        return "MeetingPointEvent{" +
            "id='" + meetingPoint.id() + '\'' +
            '}';
    }

}
