/*
 * Maps the numeric codes exchanged with the native core to readable names for logs. Most nested
 * classes build a SparseArray from alternating code and name arguments through names(), and their
 * valueOf passes it to name(), which falls back to the code in hexadecimal. Some classes also
 * expose the codes as int constants, and other code switches on those: MeetingPointModule uses the
 * meeting point config and control codes. MeetingPointAction takes its names from the
 * ErrorEvent.Action enum instead of a table.
 */
package net.midanex.sdk.internal;

import android.support.annotation.NonNull;
import android.util.SparseArray;

/**
 * Names of the codes exchanged with the native core, for logs: each valueOf(int) gives the name of
 * a code, or its hexadecimal value when unknown.
 */
public final class Constants {

    /**
     * Only the nested classes and static helpers are used, so no instance is ever made.
     */
    private Constants() {}

    @NonNull
    private static String name(@NonNull final SparseArray<String> names, final int code) {
        final String name = names.get(code);
        return name != null ? name : "0x" + Integer.toHexString(code);
    }

    @NonNull
    private static SparseArray<String> names(@NonNull final Object... codesAndNames) {
        final SparseArray<String> names = new SparseArray<>(codesAndNames.length / 2);
        for (int index = 0; index < codesAndNames.length; index += 2) {
            // The int literals passed by each caller are boxed to Integer by the varargs call,
            // which is why this cast succeeds.
            names.put((Integer) codesAndNames[index], (String) codesAndNames[index + 1]);
        }
        return names;
    }

    /** Commands of the connection callback. */
    public static final class Event {
        private static final SparseArray<String> NAMES = names(
                0x1100, "CONNECTION_STATUS", 0x1200, "BAD_CREDENTIALS", 0x1500, "INFO");
        public static String valueOf(final int code) { return name(NAMES, code); }
    }

    /** Parameters of {@link Event} CONNECTION_STATUS. */
    public static final class ConnectionStatus {
        private static final SparseArray<String> NAMES = names(
                0x1110, "DISCONNECTED", 0x1120, "BIND", 0x1150, "RETRY", 0x1160, "CONNECTING",
                0x11A3, "NETWORK_ERROR", 0x11A4, "NETWORK_UNREACHABLE", 0x11A7, "AUTHENTICATION_REQUIRED",
                0x11C0, "CONNECTED", 0x11C1, "NETWORK_ERROR_DISCONNECT");
        public static String valueOf(final int code) { return name(NAMES, code); }
    }

    /** Commands of the call, video and share callbacks. */
    public static final class Call {
        private static final SparseArray<String> NAMES = names(
                0x6100, "CREATED", 0x7100, "STATUS", 0x7300, "SIP", 0x9210, "VIDEO_PROFILE",
                0x9230, "VIDEO_START", 0x9240, "VIDEO_STOP", 0x9303, "SHARE_START", 0x9304, "SHARE_STOP");
        public static String valueOf(final int code) { return name(NAMES, code); }
    }

    /** Parameter of {@link Call} CREATED. */
    public static final class CallType {
        /**
         * 0xffff is a code in its own right beside 0 and 1, so valueOf(0xffff) gives "OUTBOUND".
         */
        private static final SparseArray<String> NAMES = names(
                0, "CALL", 1, "SIP", 0xffff, "OUTBOUND");
        public static String valueOf(final int code) { return name(NAMES, code); }
    }

    /** Parameters of {@link Call} STATUS. */
    public static final class CallStatus {
        private static final SparseArray<String> NAMES = names(
                0x7120, "RINGING", 0x7130, "WAITING", 0x7131, "ACTIVE_WEBRTC", 0x7132, "ACTIVE_DRIVER",
                0x7140, "ENDED_REMOTE", 0x7141, "ENDED_LOCAL", 0x7142, "ENDED_DEAD_PARTY",
                0x7150, "PROCEEDING", 0x71A0, "RECORDING_STARTED", 0x71A1, "RECORDING_PAUSED",
                0x71B0, "RECORDING_STOPPED");
        public static String valueOf(final int code) { return name(NAMES, code); }
    }

    /** Direction of a video or share stream that starts or stops. */
    public static final class Direction {
        public static final int IN = 1;
        public static final int OUT = 2;
        /**
         * The directions are bit flags, so BOTH is 1 | 2 = 3 and valueOf(3) gives "BOTH".
         */
        public static final int BOTH = IN | OUT;
        private static final SparseArray<String> NAMES = names(IN, "IN", OUT, "OUT", BOTH, "BOTH");
        public static String valueOf(final int code) { return name(NAMES, code); }
    }

    /** Parameters of {@link Call} VIDEO_PROFILE. */
    public static final class Profile {
        /**
         * -1 has its own name, while any other negative code prints in hexadecimal two's
         * complement.
         */
        private static final SparseArray<String> NAMES = names(
                -1, "QCIF", 0, "QVGA", 1, "VGA", 2, "WVGA", 3, "HD_720");
        public static String valueOf(final int code) { return name(NAMES, code); }
    }

    /** Commands of the meeting point callbacks. */
    public static final class MeetingPointEvent {
        /**
         * These int codes are exposed as well as named, so callers can compare against them.
         */
        public static final int CONFIG = 0x3000;
        public static final int CONTROL = 0x3010;
        private static final SparseArray<String> NAMES = names(CONFIG, "CONFIG", CONTROL, "CONTROL");
        public static String valueOf(final int code) { return name(NAMES, code); }
    }

    /** Parameters of {@link MeetingPointEvent} CONFIG. */
    public static final class MeetingPointConfig {
        /**
         * handleConfig compares its param with CREATED and DELETED here; UPDATED and DETAILS only
         * post an update there.
         */
        public static final int CREATED = 0x3001;
        public static final int UPDATED = 0x3002;
        public static final int DETAILS = 0x3003;
        public static final int DELETED = 0x3004;
        private static final SparseArray<String> NAMES = names(
                CREATED, "CREATED", UPDATED, "UPDATED", DETAILS, "DETAILS", DELETED, "DELETED");
        public static String valueOf(final int code) { return name(NAMES, code); }
    }

    /**
     * Parameters of {@link MeetingPointEvent} CONTROL: the control carried out, and for the lock the
     * lock state 8, 9 or 10.
     */
    public static final class MeetingPointControl {
        /**
         * The codes are not contiguous: 7 and 11 to 16 have no name, so valueOf(7) gives "0x7".
         */
        public static final int HOSTED = 0;
        public static final int JOIN = 1;
        public static final int ACCEPTED = 2;
        public static final int DENIED = 3;
        public static final int CANCELLED = 4;
        public static final int STOPPED = 5;
        public static final int INVITED = 6;
        public static final int LOCKED = 8;
        public static final int AUTO_ACCEPT = 9;
        public static final int DEFAULT = 10;
        public static final int JOIN_WITH_HASH = 17;
        private static final SparseArray<String> NAMES = names(
                HOSTED, "HOSTED", JOIN, "JOIN", ACCEPTED, "ACCEPTED", DENIED, "DENIED",
                CANCELLED, "CANCELLED", STOPPED, "STOPPED", INVITED, "INVITED", LOCKED, "LOCKED",
                AUTO_ACCEPT, "AUTO_ACCEPT", DEFAULT, "DEFAULT", JOIN_WITH_HASH, "JOIN_WITH_HASH");
        public static String valueOf(final int code) { return name(NAMES, code); }
    }

    /**
     * Actions named by a meeting point error: the ordinal of
     * {@link net.midanex.sdk.event.meetingpoint.ErrorEvent.Action}.
     */
    public static final class MeetingPointAction {
        /**
         * Uses the same range check as MeetingPointModule.handleError, but out-of-range codes
         * print in hexadecimal instead of UNKNOWN; for example, -1 gives "0xffffffff".
         */
        public static String valueOf(final int code) {
            final net.midanex.sdk.event.meetingpoint.ErrorEvent.Action[] actions =
                    net.midanex.sdk.event.meetingpoint.ErrorEvent.Action.values();
            return code >= 0 && code < actions.length ? actions[code].name() : "0x" + Integer.toHexString(code);
        }
    }

    /** First parameter of the registration callback. */
    public static final class RegistrationStatus {
        /**
         * Codes 0 to 2 are named; any other value prints in hexadecimal.
         */
        private static final SparseArray<String> NAMES = names(
                0, "NOT_REGISTERED", 1, "REGISTERED", 2, "REGISTERED_AGAIN");
        public static String valueOf(final int code) { return name(NAMES, code); }
    }

    /** Kinds of device sent at authentication. */
    public static final class DeviceType {
        /**
         * Utils.findDeviceType returns one of these three codes.
         */
        public static final int PHONE = 1;
        public static final int TABLET = 2;
        public static final int TV = 3;
        private static final SparseArray<String> NAMES = names(PHONE, "PHONE", TABLET, "TABLET", TV, "TV");
        public static String valueOf(final int code) { return name(NAMES, code); }
    }
}
