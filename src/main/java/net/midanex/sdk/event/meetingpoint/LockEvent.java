package net.midanex.sdk.event.meetingpoint;

import android.support.annotation.NonNull;

import net.midanex.sdk.MeetingPoint;

/**
 * <p>
 *     This event is sent when the lock status of a MeetingPoint is updated.
 * </p>
 *
 * <p>
 *     The {@link LockEvent#meetingPoint()} method may be used to extract this MeetingPoint.
 * </p>
 *
 * @see MeetingPoint
 *
 */
public final class LockEvent extends MeetingPointEvent {

    /**
     * The new lock status of this MeetingPoint.
     */
    @NonNull
    private final MeetingPoint.Lock lock;

    /**
     * Like the other MeetingPoint events, takes the lock as given and never checks it against the
     * MeetingPoint's own state.
     */
    public LockEvent(@NonNull final MeetingPoint meetingPoint, @NonNull final MeetingPoint.Lock lock) {
        super(meetingPoint);
        this.lock = lock;
    }

    /**
     * Returns the new lock status of this MeetingPoint.
     *
     * @return The new lock status.
     */
    @NonNull
    public MeetingPoint.Lock lock() {
        return lock;
    }

    /**
     * The lock value is printed through its own toString, so its format follows MeetingPoint.Lock.
     */
    @Override
    public String toString() {
        return "LockEvent{" +
            "id='" + meetingPoint().id() + '\'' +
            ", lock=" + lock +
            '}';
    }

}
