/*
 * Event carrying only the updated MeetingPoint and no extra data; subscribers read the changed
 * state through meetingPoint(), and toString shows just its id.
 */
package net.midanex.sdk.event.meetingpoint;

import android.support.annotation.NonNull;

import net.midanex.sdk.MeetingPoint;

/**
 * This event is sent when a MeetingPoint is updated.
 *
 */
public final class UpdateEvent extends MeetingPointEvent {

    public UpdateEvent(@NonNull final MeetingPoint meetingPoint) {
        super(meetingPoint);
    }

    @Override
    public String toString() {
        return "UpdateEvent{" +
            "id='" + meetingPoint().id() + '\'' +
            "}'";
    }

}
