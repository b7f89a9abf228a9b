package net.midanex.sdk.event.meetingpoint;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.midanex.sdk.MeetingPoint;

/**
 * This event is sent for errors that occur as a result of any MeetingPoint operation.
 *
 */
public final class ErrorEvent extends MeetingPointEvent {

    /**
     * The action that caused this event.
     */
    @NonNull
    private final Action action;

    /**
     * The error message, null if no message is provided for this event.
     */
    @Nullable
    private final String message;

    /**
     * Stores the arguments as given, with no null checks, so the annotations are the only guard on
     * action and meetingPoint.
     */
    public ErrorEvent(@NonNull final MeetingPoint meetingPoint, @NonNull final Action action, @Nullable final String message) {
        super(meetingPoint);
        this.action = action;
        this.message = message;
    }

    /**
     * Returns the {@link Action} that caused this event.
     *
     * @return The action causing this event.
     */
    @NonNull
    public Action action() {
        return action;
    }

    /**
     * Returns the error message, or null if this event contains no message.
     *
     * @return The error message, or null.
     */
    @Nullable
    public String message() {
        return message;
    }

    /**
     * The action that caused this event.
     */
    public enum Action {
        /**
         * Carries no operation of its own. The other constants mirror MeetingPoint operations, so
         * callers can tell which request failed.
         */
        UNKNOWN,

        CREATE,

        UPDATE,

        HOST,

        JOIN,

        ACCEPT,

        DENY,

        CANCEL,

        STOP,

        INVITE,

        LOCK,

        LIST,

        DETAILS,

        DELETE
    }

    /**
     * Identifies the MeetingPoint only by its id, so two events for different MeetingPoint objects
     * with equal ids print the same.
     */
    @Override
    public String toString() {
        return "ErrorEvent{" +
            "id='" + meetingPoint().id() + '\'' +
            ", action=" + action +
            ", message='" + message + '\'' +
            '}';
    }

}
