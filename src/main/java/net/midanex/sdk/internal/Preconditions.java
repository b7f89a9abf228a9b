package net.midanex.sdk.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import java.util.Locale;

import net.midanex.sdk.Call;
import net.midanex.sdk.ConferenceModule;
import net.midanex.sdk.MeetingPoint;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.User;
import net.midanex.sdk.util.Logger;
import net.midanex.sdk.util.Permission;

/**
 * <p>
 * Provides methods to enforce preconditions. Most of these methods cause a {@link Logger}
 * to log a warning message if any assumptions are incorrect. These methods can save large, tedious {@code if} statements.
 * </p>
 * <p>
 * This class is for library use only.
 * </p>
 *
 */
public final class Preconditions {

    /**
     * Private constructor so the class is never instantiated. All members are static.
     */
    private Preconditions() {}

    /**
     * Enforces that the given Permissions are granted to this app, throwing an exception and Toasting if not.
     *
     * @throws IllegalStateException If any of the Permissions is not granted.
     * @param logger The {@link Logger} from which this originated.
     * @param context The {@link Context}.
     * @param feature A String indicating the Feature being used for the error message.
     * @param permissions The Permissions to enforce.
     */
    public static void enforcePermissions(@NonNull final Logger logger, @NonNull final Context context, @NonNull final String feature, @NonNull final Permission... permissions) {
        // Checks each grant against the application context. This is also the context used for the
        // Toast below.
        final Context applicationContext = context.getApplicationContext();

        boolean missing = false;
        final StringBuilder stringBuilder = new StringBuilder();

        // Checks every permission rather than stopping at the first, so a single message lists all
        // that are missing. Each one adds a line of the form newline, value, colon, description.
        for (final Permission permission : permissions) {
            if (!permission.isGranted(applicationContext)) {
                missing = true;
                stringBuilder.append("\n").append(permission.value()).append(": ").append(permission.description(context));
            }
        }

        // A failed check is logged, shown to the user, then thrown. Unlike the boolean checks
        // below, this one never returns normally on failure. With no permissions given, nothing is
        // checked and it returns.
        if (missing) {
            final String error = feature + " requires the following permissions to be declared in [AndroidManifest.xml]:" + stringBuilder.toString();
            logger.e(error);
            Toast.makeText(applicationContext, error, Toast.LENGTH_LONG).show();
            throw RtccExceptions.newIllegalStateException(error);
        }
    }

    /**
     * Enforces that the {@link Rtcc} is not null.
     *
     * @param logger The {@link Logger} from which this originated.
     * @param rtcc The {@link Rtcc}
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceRtcc(@NonNull final Logger logger, @Nullable final Rtcc rtcc) {
        // The checks below return false and log a warning instead of throwing. Callers are
        // expected to abandon the operation quietly when a check fails.
        if (rtcc != null) {
            return true;
        }

        logger.w("Precondition: Rtcc must not be null");
        return false;
    }

    /**
     * Enforces that the given {@link Rtcc} is in the given {@link net.midanex.sdk.Rtcc.Status}
     *
     * @param logger The {@link Logger} from which this originated.
     * @param rtcc The {@link Rtcc} to check.
     * @param status The {@link net.midanex.sdk.Rtcc.Status}
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceRtccStatus(@NonNull final Logger logger, @NonNull final Rtcc rtcc, @NonNull final Rtcc.Status status) {
        // Reads the status once so that the comparison and the warning report the same value.
        final Rtcc.Status rtccStatus = rtcc.status();
        if (rtccStatus == status) {
            return true;
        }

        logger.w("Precondition: Rtcc must be [%s] but is [%s]", status, rtccStatus);
        return false;
    }

    /**
     * Enforces that the given {@link Rtcc} is in either the given {@link net.midanex.sdk.Rtcc.Status}
     *
     * @param logger The {@link Logger} from which this originated.
     * @param rtcc The {@link Rtcc} to check.
     * @param status1 The first {@link net.midanex.sdk.Rtcc.Status}
     * @param status2 The second {@link net.midanex.sdk.Rtcc.Status}
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceRtccStatus(@NonNull final Logger logger, @NonNull final Rtcc rtcc, @NonNull final Rtcc.Status status1, @NonNull final Rtcc.Status status2) {
        // The status is read once for the same reason: the value compared is the value logged.
        final Rtcc.Status rtccStatus = rtcc.status();
        if (rtccStatus == status1 || rtccStatus == status2) {
            return true;
        }

        logger.w("Precondition: Rtcc must be [%s] or [%s] but is [%s]", status1, status2, rtccStatus);
        return false;
    }

    /**
     * Enforces that the given {@link Rtcc} is in either the given {@link net.midanex.sdk.Rtcc.Status}
     *
     * @param logger The {@link Logger} from which this originated.
     * @param rtcc The {@link Rtcc} to check.
     * @param status1 The first {@link net.midanex.sdk.Rtcc.Status}
     * @param status2 The second {@link net.midanex.sdk.Rtcc.Status}
     * @param status3 The third {@link net.midanex.sdk.Rtcc.Status}
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceRtccStatus(@NonNull final Logger logger, @NonNull final Rtcc rtcc, @NonNull final Rtcc.Status status1, @NonNull final Rtcc.Status status2, @NonNull final Rtcc.Status status3) {
        // Passes if the status equals any of the three given values.
        final Rtcc.Status rtccStatus = rtcc.status();
        if (rtccStatus == status1 || rtccStatus == status2 || rtccStatus == status3) {
            return true;
        }

        logger.w("Precondition: Rtcc must be [%s] or [%s] or [%s] but is [%s]", status1, status2, status3, rtccStatus);
        return false;
    }

    /**
     * Enforces that the given {@link Rtcc} is in either the given {@link net.midanex.sdk.Rtcc.Status}
     *
     * @param logger The {@link Logger} from which this originated.
     * @param rtcc The {@link Rtcc} to check.
     * @param status1 The first {@link net.midanex.sdk.Rtcc.Status}
     * @param status2 The second {@link net.midanex.sdk.Rtcc.Status}
     * @param status3 The third {@link net.midanex.sdk.Rtcc.Status}
     * @param status4 The fourth {@link net.midanex.sdk.Rtcc.Status}
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceRtccStatus(@NonNull final Logger logger, @NonNull final Rtcc rtcc, @NonNull final Rtcc.Status status1, @NonNull final Rtcc.Status status2, @NonNull final Rtcc.Status status3, @NonNull final Rtcc.Status status4) {
        // Passes if the status equals any of the four given values.
        final Rtcc.Status rtccStatus = rtcc.status();
        if (rtccStatus == status1 || rtccStatus == status2 || rtccStatus == status3 || rtccStatus == status4) {
            return true;
        }

        logger.w("Precondition: Rtcc must be [%s] or [%s] or [%s] or [%s] but is [%s]", status1, status2, status3, status4, rtccStatus);
        return false;
    }

    /**
     * Enforces that the given {@link Rtcc} is in either the background or foreground.
     *
     * @param logger The {@link Logger} from which this originated.
     * @param rtcc The {@link Rtcc} to check.
     * @param background Check if the {@link Rtcc} is in the background, if not in the foreground.
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceBackground(@NonNull final Logger logger, @NonNull final Rtcc rtcc, final boolean background) {
        // When background is false, this requires the foreground, so the check passes exactly when
        // the two flags agree.
        if (rtcc.isInBackground() == background) {
            return true;
        }

        // The second text is always the opposite of the first, since the check has just failed.
        logger.w("Precondition: Rtcc must be in [%s] but is in [%s]", background ? "background" : "foreground", !background ? "background" : "foreground");
        return false;
    }

    /**
     * Enforces that the given {@link Rtcc} has no {@link Call}.
     *
     * @param logger The {@link Logger} from which this originated.
     * @param rtcc The {@link Rtcc} to check.
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceNoCall(@NonNull final Logger logger, @NonNull final Rtcc rtcc) {
        // Requires the holder returned by call() to be empty. A Call that exists in any status
        // fails this check.
        if (rtcc.call().get() == null) {
            return true;
        }

        logger.w("Precondition: A [call] must not exist");
        return false;
    }

    /**
     * Enforces that the the {@link Call} is not null.
     *
     * @param logger The {@link Logger} from which this originated.
     * @param call The {@link Call} to check.
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceCall(@NonNull final Logger logger, @Nullable final Call call) {
        // Checks only that a Call is present, not its status.
        if (call != null) {
            return true;
        }

        logger.w("Precondition: A [call] must exist");
        return false;
    }

    /**
     * Enforces that the given {@link Rtcc} has a {@link Call}.
     *
     * @param logger The {@link Logger} from which this originated.
     * @param rtcc The {@link Rtcc} to check.
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceCall(@NonNull final Logger logger, @NonNull final Rtcc rtcc) {
        // The counterpart of enforceNoCall: passes only when the holder contains a Call.
        if (rtcc.call().get() != null) {
            return true;
        }

        logger.w("Precondition: A [call] must exist");
        return false;
    }

    /**
     * Enforces that the given {@link Call} is in the given {@link Call.Status}
     *
     * @param logger The {@link Logger} from which this originated.
     * @param call The {@link Call} to check.
     * @param status The {@link Call.Status} to check.
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceCallStatus(@NonNull final Logger logger, @NonNull final Call call, @NonNull final Call.Status status) {
        // Compares by reference, which is how enum constants are meant to be compared.
        final Call.Status callStatus = call.status();
        if (callStatus == status) {
            return true;
        }

        logger.w("Precondition: The [call] must be [%s] but is [%s]", status, callStatus);
        return false;
    }

    /**
     * Enforces that the given {@link Call} is in either given {@link Call.Status}
     *
     * @param logger The {@link Logger} from which this originated.
     * @param call The {@link Call} to check.
     * @param status1 The first {@link Call.Status} to check.
     * @param status2 The second {@link Call.Status} to check.
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceCallStatus(@NonNull final Logger logger, @NonNull final Call call, @NonNull final Call.Status status1, @NonNull final Call.Status status2) {
        // Passes if the call status equals either of the given values.
        final Call.Status callStatus = call.status();
        if (callStatus == status1 || callStatus == status2) {
            return true;
        }

        logger.w("Precondition: The [call] must be [%s] or [%s] but is [%s]", status1, status2, callStatus);
        return false;
    }

    /**
     * Enforces that the given {@link Call} is in either given {@link Call.Status}
     *
     * @param logger The {@link Logger} from which this originated.
     * @param call The {@link Call} to check.
     * @param status1 The first {@link Call.Status} to check.
     * @param status2 The second {@link Call.Status} to check.
     * @param status3 The third {@link Call.Status} to check.
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceCallStatus(@NonNull final Logger logger, @NonNull final Call call, @NonNull final Call.Status status1, @NonNull final Call.Status status2, @NonNull final Call.Status status3) {
        // Passes if the call status equals any of the three given values.
        final Call.Status callStatus = call.status();
        if (callStatus == status1 || callStatus == status2 || callStatus == status3) {
            return true;
        }

        logger.w("Precondition: The [call] must be [%s] or [%s] or [%s] but is [%s]", status1, status2, status3, callStatus);
        return false;
    }

    /**
     * Enforces that the given {@link Call} is in either given {@link Call.Status}
     *
     * @param logger The {@link Logger} from which this originated.
     * @param call The {@link Call} to check.
     * @param status1 The first {@link Call.Status} to check.
     * @param status2 The second {@link Call.Status} to check.
     * @param status3 The third {@link Call.Status} to check.
     * @param status4 The fourth {@link Call.Status} to check.
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceCallStatus(@NonNull final Logger logger, @NonNull final Call call, @NonNull final Call.Status status1, @NonNull final Call.Status status2, @NonNull final Call.Status status3, @NonNull final Call.Status status4) {
        // Passes if the call status equals any of the four given values.
        final Call.Status callStatus = call.status();
        if (callStatus == status1 || callStatus == status2 || callStatus == status3 || callStatus == status4) {
            return true;
        }

        logger.w("Precondition: The [call] must be [%s] or [%s] or [%s] or [%s] but is [%s]", status1, status2, status3, status4, callStatus);
        return false;
    }

    /**
     * Enforces type of {@link MeetingPoint.Config} is one of a given set of classes
     *
     * @param logger The {@link Logger} from which this originated.
     * @param config The {@link MeetingPoint.Config} to check.
     * @param config1 A valid type of {@link MeetingPoint.Config}
     * @param config2 A valid type of {@link MeetingPoint.Config}
     * @param config3 A valid type of {@link MeetingPoint.Config}
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceMeetingPointConfigType(@NonNull final Logger logger, @NonNull final MeetingPoint.Config config, @NonNull final Class<?> config1, @NonNull final Class<?> config2, @NonNull final Class<?> config3) {
        // Uses isAssignableFrom, so subclasses of any of the three classes also pass. An exact
        // class match is not required.
        if (!config1.isAssignableFrom(config.getClass()) &&
            !config2.isAssignableFrom(config.getClass()) &&
            !config3.isAssignableFrom(config.getClass())
            ) {
            logger.w("Precondition: Config must be [%s] or [%s] or [%s] but is [%s]", config1, config2, config3, config.getClass().toString());
            return false;
        }

        return true;
    }

    /**
     * Enforces that the given {@link MeetingPoint} is in the given {@link MeetingPoint.Status}
     *
     * @param logger The {@link Logger} from which this originated.
     * @param meetingPoint The {@link MeetingPoint} to check.
     * @param status The {@link MeetingPoint.Status} to test.
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceMeetingPointStatus(@NonNull final Logger logger, @NonNull final MeetingPoint meetingPoint, @NonNull final MeetingPoint.Status status) {
        // Reads the status once so the comparison and the warning agree.
        final MeetingPoint.Status meetingPointStatus = meetingPoint.status();
        if (meetingPointStatus == status) {
            return true;
        }

        logger.w("Precondition: MeetingPoint status must be [%s] but is [%s]", status, meetingPointStatus);
        return false;
    }

    /**
     * Enforces that the given {@link MeetingPoint} is in either given {@link MeetingPoint.Status}
     *
     * @param logger The {@link Logger} from which this originated.
     * @param meetingPoint The {@link MeetingPoint} to check.
     * @param status1 The first {@link MeetingPoint.Status} to test.
     * @param status2 The second {@link MeetingPoint.Status} to test.
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceMeetingPointStatus(@NonNull final Logger logger, @NonNull final MeetingPoint meetingPoint, @NonNull final MeetingPoint.Status status1, @NonNull final MeetingPoint.Status status2) {
        // Passes if the MeetingPoint status equals either of the given values.
        final MeetingPoint.Status meetingPointStatus = meetingPoint.status();
        if (meetingPointStatus == status1 || meetingPointStatus == status2) {
            return true;
        }

        logger.w("Precondition: MeetingPoint status must be [%s] or [%s] but is [%s]", status1, status2, meetingPointStatus);
        return false;
    }

    /**
     * Enforces that the given {@link MeetingPoint} is in either given {@link MeetingPoint.Status}
     *
     * @param logger The {@link Logger} from which this originated.
     * @param meetingPoint The {@link MeetingPoint} to check.
     * @param status1 The first {@link MeetingPoint.Status} to test.
     * @param status2 The second {@link MeetingPoint.Status} to test.
     * @param status3 The third {@link MeetingPoint.Status} to test.
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceMeetingPointStatus(@NonNull final Logger logger, @NonNull final MeetingPoint meetingPoint, @NonNull final MeetingPoint.Status status1, @NonNull final MeetingPoint.Status status2, @NonNull final MeetingPoint.Status status3) {
        // Passes if the MeetingPoint status equals any of the three given values.
        final MeetingPoint.Status meetingPointStatus = meetingPoint.status();
        if (meetingPointStatus == status1 || meetingPointStatus == status2 || meetingPointStatus == status3) {
            return true;
        }

        logger.w("Precondition: MeetingPoint status must be [%s] or [%s] or [%s] but is [%s]", status1, status2, status3, meetingPointStatus);
        return false;
    }

    /**
     * Enforces that the user is the host of the given {@link MeetingPoint}
     *
     * @param logger The {@link Logger} from which this originated.
     * @param meetingPoint The {@link MeetingPoint} to check.
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceMeetingPointHost(@NonNull final Logger logger, @NonNull final MeetingPoint meetingPoint) {
        // Depends only on isHost, so the MeetingPoint status is not checked here.
        if (meetingPoint.isHost()) {
            return true;
        }

        logger.w("Precondition: User must be [host] of this MeetingPoint");
        return false;
    }

    /**
     * Enforces that the user is <b>not</b> the host of the given {@link MeetingPoint}
     *
     * @param logger The {@link Logger} from which this originated.
     * @param meetingPoint The {@link MeetingPoint} to check.
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceMeetingPointAttendee(@NonNull final Logger logger, @NonNull final MeetingPoint meetingPoint) {
        // The exact inverse of enforceMeetingPointHost: any user who is not the host counts as an
        // attendee.
        if (!meetingPoint.isHost()) {
            return true;
        }

        logger.w("Precondition: User must be [attendee] of this MeetingPoint");
        return false;
    }

    /**
     * Enforces that the {@link ConferenceModule#myself()} is an admin of the conference.
     *
     * @param logger The {@link Logger} from which this originated.
     * @param conferenceModule The {@link ConferenceModule} to check.
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceConferenceAdmin(@NonNull final Logger logger, @NonNull final ConferenceModule conferenceModule) {
        // Only the local user returned by myself() is checked.
        if (conferenceModule.myself().isAdmin()) {
            return true;
        }

        logger.w("Precondition: User must be [admin] of this conference");
        return false;
    }

    /**
     * Enforces that the given {@link User} is in the given {@link User.Status}
     *
     * @param logger The {@link Logger} from which this originated.
     * @param user The {@link User} to check.
     * @param status The {@link User.Status} to test.
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceUserStatus(@NonNull final Logger logger, @Nullable final User user, @NonNull final User.Status status) {
        // Unlike the other checks, a null user is accepted here and reported with its own warning
        // instead of failing with an exception.
        if (user == null) {
            logger.w("Precondition: User is null");
            return false;
        }

        final User.Status userStatus = user.status();
        if (userStatus == status) {
            return true;
        }

        logger.w("Precondition: User registration status must be [%s] but is [%s]", status, userStatus);
        return false;
    }

    /**
     * Enforces type of {@link User} matches a given class
     *
     * @param logger The {@link Logger} from which this originated.
     * @param user The {@link User} to check.
     * @param user1 A valid type of {@link User}
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceUserType(@NonNull final Logger logger, @NonNull final User user, @NonNull final Class<?> user1) {
        // A subclass of user1 passes, as does user1 itself.
        if (user1.isAssignableFrom(user.getClass())) {
            return true;
        }

        logger.w("Precondition: User must be [%s] but is [%s]", user1, user.getClass().toString());
        return false;
    }

    /**
     * Enforces type of {@link User} is one of a set of classes
     *
     * @param logger The {@link Logger} from which this originated.
     * @param user The {@link User} to check.
     * @param user1 A valid type of {@link User}
     * @param user2 A valid type of {@link User}
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceUserType(@NonNull final Logger logger, @NonNull final User user, @NonNull final Class<?> user1, @NonNull final Class<?> user2) {
        // Passes when the user's class is assignable to either of the two given classes.
        if (!user1.isAssignableFrom(user.getClass()) &&
            !user2.isAssignableFrom(user.getClass())
            ) {
            logger.w("Precondition: User must be [%s] or [%s] but is [%s]", user1, user2, user.getClass().toString());
            return false;
        }

        return true;
    }

    /**
     * Enforces that the given share size is positive and does not exceed the maximum pixel count.
     *
     * @param logger The {@link Logger} from which this originated.
     * @param width The width of the data.
     * @param height The height of the data.
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceShareSize(@NonNull final Logger logger, final int width, final int height) {
        // Zero or negative sides are rejected before the area is computed. For example, 0x100
        // fails here.
        if (width <= 0 || height <= 0) {
            logger.w(String.format(Locale.US, "Share size width and height must be > 0 but are [%dx%d]", width, height));
            return false;
        }

        // The limit applies to the pixel count, not to each side. For example, 2000x1000 =
        // 2,000,000 passes, and 2000x1100 = 2,200,000 fails.
        final int size = width * height;
        if (size > 2073600) {
            logger.w("Precondition: Share size must not be above [%d] but is [%d] (%dx%d)", 2073600, size, width, height);
            return false;
        }

        return true;
    }

    /**
     * Enforces that the given video size is positive and does not exceed the maximum pixel count.
     *
     * @param logger The {@link Logger} from which this originated.
     * @param width The width of the data.
     * @param height The height of the data.
     * @return True if the precondition is met, false otherwise.
     */
    public static boolean enforceVideoSize(@NonNull final Logger logger, final int width, final int height) {
        // Zero or negative sides are rejected before the area is computed.
        if (width <= 0 || height <= 0) {
            logger.w(String.format(Locale.US, "Video size width and height must be > 0 but are [%dx%d]", width, height));
            return false;
        }

        // The limit applies to the pixel count, not to each side. For example, 1000x900 = 900,000
        // passes, and 1000x1000 = 1,000,000 fails.
        final int size = width * height;
        if (size > 921600) {
            logger.w("Precondition: Video size must not be above [%d] but is [%d] (%dx%d)", 921600, size, width, height);
            return false;
        }

        return true;
    }

}
