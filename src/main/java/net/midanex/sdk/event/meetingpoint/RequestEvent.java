package net.midanex.sdk.event.meetingpoint;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.midanex.sdk.MeetingPoint;

/**
 * This event is sent when an action request is received for a MeetingPoint.
 *
 */
public final class RequestEvent extends MeetingPointEvent {

    /**
     * The type of this request.
     */
    @NonNull
    private final Type type;

    /**
     * The UID of the user for this request.
     */
    @Nullable
    private final String uid;

    /**
     * The display name of the user for this request.
     */
    @Nullable
    private final String displayName;

    /**
     * For request types that carry no user, uid and displayName are always null here. Handlers
     * must check for null before using either.
     */
    public RequestEvent(@NonNull final MeetingPoint meetingPoint, @NonNull final Type type) {
        super(meetingPoint);
        this.type = type;
        this.uid = null;
        this.displayName = null;
    }

    /**
     * Either user field may be null on its own. A uid with no display name, or the reverse, is
     * stored as given.
     */
    public RequestEvent(@NonNull final MeetingPoint meetingPoint, @NonNull final Type type, @Nullable final String uid, @Nullable final String displayName) {
        super(meetingPoint);
        this.type = type;
        this.uid = uid;
        this.displayName = displayName;
    }

    /**
     * Returns the {@link Type} value.
     *
     * @return The type of this request.
     */
    @NonNull
    public Type type() {
        return type;
    }

    /**
     * Returns the UID of the user for this request, or {@code null} if none was given.
     *
     * @return The UID of the user for this request, or null.
     */
    @Nullable
    public String uid() {
        return uid;
    }

    /**
     * Returns the displayName of the user for this request, or {@code null} if none was given.
     *
     * @return The displayName of the user for this request, or null.
     */
    @Nullable
    public String displayName() {
        return displayName;
    }

    /**
     * Null uid or displayName print as the text null inside the quotes, so in this string they
     * cannot be told apart from a user literally named null.
     */
    @Override
    public String toString() {
        return "RequestEvent{" +
            "id='" + meetingPoint().id() + '\'' +
            ", type=" + type +
            ", uid='" + uid + '\'' +
            ", displayName='" + displayName + '\'' +
            '}';
    }

    /**
     * The type of this action.
     */
    public enum Type {

        /**
         * Indicates that someone has accepted this MeetingPoint.
         */
        ACCEPT,

        /**
         * Indicates that someone has denied this MeetingPoint.
         */
        DENY,

        /**
         * Indicates that someone has cancelled this MeetingPoint.
         */
        CANCEL,

        /**
         * Indicates that someone wants to join this MeetingPoint.
         */
        JOIN,

        /**
         * Indicates that someone has been invited to join this MeetingPoint.
         */
        INVITE

    }

}
