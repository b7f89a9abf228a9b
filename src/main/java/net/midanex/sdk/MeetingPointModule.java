/*
 * Keeps the SDK's registry of meeting points and turns the core's meeting point callbacks into
 * events on the Rtcc bus. create queues a new meeting point in a first-in first-out pending list,
 * then asks the core through the Native interface. The next CREATED report for an unmapped id, or
 * the next CREATE error, takes the oldest pending entry, so answers are paired with requests in
 * the order the requests were sent. get, handleConfig and handleControl add entries to the id map,
 * DELETED removes one, and teardown clears both collections. Every method that touches the map or
 * the list is synchronized on the module, so the two change only under its lock.
 */
package net.midanex.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.midanex.sdk.event.meetingpoint.ErrorEvent;
import net.midanex.sdk.event.meetingpoint.LockEvent;
import net.midanex.sdk.event.meetingpoint.RequestEvent;
import net.midanex.sdk.event.meetingpoint.StatusEvent;
import net.midanex.sdk.event.meetingpoint.UpdateEvent;
import net.midanex.sdk.internal.Constants;
import net.midanex.sdk.internal.Preconditions;
import net.midanex.sdk.internal.RtccExceptions;
import net.midanex.sdk.util.Input;
import net.midanex.sdk.util.Logger;

/**
 * Creates meeting points and keeps the known ones up to date from the core's reports.
 */
public class MeetingPointModule {

    /**
     * Shared meeting point logger; its d flag is checked before debug calls so the format
     * arguments are skipped when debug logging is off.
     */
    private static final Logger log = Logger.MEETING_POINT;

    /**
     * Single point where creation reaches the native core; the constructor takes any
     * implementation, and JNI is the one that forwards to Jni.
     */
    interface Native {
        Native JNI = new Native() {
            @Override
            public void create(final int type, final String title, final String location, final int startTime, final int endTime) {
                Jni.nCreateMeetingPoint(type, title, location, startTime, endTime);
            }
        };

        /**
         * type is a code from typeCode, and startTime and endTime are 0 unless the config is
         * Scheduled.
         */
        void create(int type, String title, String location, int startTime, int endTime);
    }

    @NonNull private final Rtcc rtcc;
    @NonNull private final Native nativeInterface;
    /** Meeting points by id. */
    @NonNull private final Map<String, MeetingPoint> meetingPoints = new HashMap<>();
    /** Meeting points asked to the core and not yet given an id, in order. */
    @NonNull private final List<MeetingPoint> creating = new ArrayList<>();

    /**
     * Package-private: the module is built inside the SDK with the Rtcc whose bus receives every
     * event posted here.
     */
    MeetingPointModule(@NonNull final Rtcc rtcc, @NonNull final Native nativeInterface) {
        this.rtcc = rtcc;
        this.nativeInterface = nativeInterface;
    }

    @NonNull
    public Rtcc rtcc() {
        return rtcc;
    }

    /**
     * Asks the core for a new meeting point hosted by the connected user. It is CREATING until a
     * {@link StatusEvent} tells it is CREATED.
     *
     * @return the meeting point, null when not connected.
     */
    @Nullable
    public synchronized MeetingPoint create(@NonNull final MeetingPoint.Config config) {
        if (log.d) log.d("create(%s)", config);
        if (config == null) throw RtccExceptions.newNullPointerException("[config] must not be null");
        // When Rtcc is not CONNECTED this returns null instead of throwing, and nothing is queued
        // or sent to the core.
        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) return null;

        final MeetingPoint meetingPoint = new MeetingPoint(rtcc, MeetingPoint.Native.JNI, config);
        // Queued before the native call so the list order matches the order of requests sent to
        // the core; handleConfig or handleError later take it off the front.
        creating.add(meetingPoint);
        // Ad hoc and other non-scheduled configs send 0 for both times.
        int startTime = 0;
        int endTime = 0;
        if (config instanceof MeetingPoint.Config.Scheduled) {
            startTime = ((MeetingPoint.Config.Scheduled) config).startTime;
            endTime = ((MeetingPoint.Config.Scheduled) config).endTime;
        }
        // For example, a SCHEDULED config is sent with type code 1 and its own start and end
        // times.
        nativeInterface.create(typeCode(config.type), config.title, config.location, startTime, endTime);
        return meetingPoint;
    }

    /** @return the known meeting point of this id, or the one to attend, as shared by its host. */
    @NonNull
    public synchronized MeetingPoint get(@NonNull final String mpid) {
        // An mpid that fails the Input.HASH check throws IllegalArgumentException naming both the
        // expected pattern and the given value.
        if (!Input.HASH.isValid(mpid)) {
            throw RtccExceptions.newIllegalArgumentException(String.format("[mpid] must be [%s] but is [%s]", Input.HASH, mpid));
        }
        MeetingPoint meetingPoint = meetingPoints.get(mpid);
        // An unknown id gets a new instance that is stored at once, so repeated calls and later
        // core reports for that id all reach the same object.
        if (meetingPoint == null) {
            meetingPoint = new MeetingPoint(rtcc, MeetingPoint.Native.JNI, mpid, false);
            meetingPoints.put(mpid, meetingPoint);
        }
        return meetingPoint;
    }

    /** The type codes of {@link MeetingPoint.DataDetails}. */
    private static int typeCode(@NonNull final MeetingPoint.Type type) {
        // Any Type constant other than SCHEDULED and ADHOC is sent as 3.
        switch (type) {
            case SCHEDULED: return 1;
            case ADHOC: return 2;
            default: return 3;
        }
    }

    /**
     * param is a MeetingPointConfig code; the message must be a DataUrl or a DataDetails carrying
     * the mpid, and anything else, null included, is only logged.
     */
    synchronized void handleConfig(final int param, @Nullable final Object message) {
        final String mpid = message instanceof MeetingPoint.DataUrl ? ((MeetingPoint.DataUrl) message).mpid
                : message instanceof MeetingPoint.DataDetails ? ((MeetingPoint.DataDetails) message).mpid
                : null;
        if (mpid == null) {
            log.w("handleConfig(%s) without meeting point", Constants.MeetingPointConfig.valueOf(param));
            return;
        }
        MeetingPoint meetingPoint = meetingPoints.get(mpid);
        // Only a CREATED report for an unmapped id adopts a pending meeting point. For example,
        // after create(A) then create(B), a first CREATED for id "x" maps "x" to A and the next
        // CREATED for another id maps it to B.
        if (meetingPoint == null && param == Constants.MeetingPointConfig.CREATED && !creating.isEmpty()) {
            meetingPoint = creating.remove(0);
            meetingPoints.put(mpid, meetingPoint);
        }
        // Any other report for an unmapped id, or a CREATED one when nothing is pending, is logged
        // and dropped.
        if (meetingPoint == null) {
            log.w("handleConfig() unknown meeting point %s", mpid);
            return;
        }
        // The data is applied before any event is posted, so listeners read the updated fields.
        if (message instanceof MeetingPoint.DataUrl) {
            meetingPoint.handle((MeetingPoint.DataUrl) message);
        } else {
            meetingPoint.handle((MeetingPoint.DataDetails) message);
        }
        switch (param) {
            case Constants.MeetingPointConfig.CREATED:
                updateStatus(meetingPoint, MeetingPoint.Status.CREATED);
                break;
            case Constants.MeetingPointConfig.DELETED:
                // Removed from the map before the event, so a later get for this id builds a new
                // instance instead of returning the deleted one.
                meetingPoints.remove(mpid);
                updateStatus(meetingPoint, MeetingPoint.Status.DELETED);
                break;
            // UPDATED, DETAILS and any other code change no status and only post an UpdateEvent.
            default:
                rtcc.bus.post(new UpdateEvent(meetingPoint));
                break;
        }
    }

    /**
     * param is a MeetingPointControl code; only a DataControl message is handled, and anything
     * else, null included, is logged and dropped.
     */
    synchronized void handleControl(final int param, @Nullable final Object message) {
        if (!(message instanceof MeetingPoint.DataControl)) {
            log.w("handleControl(%s) without meeting point", Constants.MeetingPointControl.valueOf(param));
            return;
        }
        final MeetingPoint.DataControl data = (MeetingPoint.DataControl) message;
        MeetingPoint meetingPoint = meetingPoints.get(data.mpid);
        if (meetingPoint == null) {
            // An invitation makes the invited user an attendee of a meeting point he did not know.
            meetingPoint = new MeetingPoint(rtcc, MeetingPoint.Native.JNI, data);
            // Any control for an unmapped id registers a new instance, even one whose param lands
            // in the default branch below.
            meetingPoints.put(data.mpid, meetingPoint);
        }
        switch (param) {
            case Constants.MeetingPointControl.HOSTED:
                updateStatus(meetingPoint, MeetingPoint.Status.HOSTED);
                break;
            case Constants.MeetingPointControl.STOPPED:
                updateStatus(meetingPoint, MeetingPoint.Status.STOPPED);
                break;
            // Both join codes give the same JOIN request event.
            case Constants.MeetingPointControl.JOIN:
            case Constants.MeetingPointControl.JOIN_WITH_HASH:
                request(meetingPoint, RequestEvent.Type.JOIN, data);
                break;
            case Constants.MeetingPointControl.ACCEPTED:
                request(meetingPoint, RequestEvent.Type.ACCEPT, data);
                break;
            case Constants.MeetingPointControl.DENIED:
                request(meetingPoint, RequestEvent.Type.DENY, data);
                break;
            case Constants.MeetingPointControl.CANCELLED:
                request(meetingPoint, RequestEvent.Type.CANCEL, data);
                break;
            case Constants.MeetingPointControl.INVITED:
                request(meetingPoint, RequestEvent.Type.INVITE, data);
                break;
            case Constants.MeetingPointControl.LOCKED:
            case Constants.MeetingPointControl.AUTO_ACCEPT:
            case Constants.MeetingPointControl.DEFAULT:
                // The raw lock code 8, 9 or 10 goes to updateLock, and the LockEvent carries the
                // lock read back after that update.
                meetingPoint.updateLock(param);
                rtcc.bus.post(new LockEvent(meetingPoint, meetingPoint.lock()));
                break;
            default:
                // Unknown codes post nothing, but a meeting point built above for a new id stays
                // registered.
                log.w("handleControl(%s) Unknown param", Constants.MeetingPointControl.valueOf(param));
                break;
        }
    }

    /** action is the ordinal of {@link ErrorEvent.Action}. */
    synchronized void handleError(final int cmd, final int action, @Nullable final String mpid, @Nullable final String message) {
        final ErrorEvent.Action[] actions = ErrorEvent.Action.values();
        // An action outside the enum's ordinals becomes UNKNOWN; for example, a negative value or
        // one equal to values().length.
        final ErrorEvent.Action errorAction = action >= 0 && action < actions.length ? actions[action] : ErrorEvent.Action.UNKNOWN;
        MeetingPoint meetingPoint = mpid == null ? null : meetingPoints.get(mpid);
        // A CREATE error for an unmatched id takes the oldest pending entry and never adds it to
        // the map, so the failed creation leaves the registry.
        if (meetingPoint == null && errorAction == ErrorEvent.Action.CREATE && !creating.isEmpty()) {
            meetingPoint = creating.remove(0);
        }
        if (meetingPoint == null) {
            log.w("handleError(action=%s, mpid=%s, message=%s) unknown meeting point", errorAction, mpid, message);
            return;
        }
        rtcc.bus.post(new ErrorEvent(meetingPoint, errorAction, message));
    }

    /**
     * The status is stored on the meeting point before the event, so listeners that query it see
     * the new value.
     */
    private void updateStatus(@NonNull final MeetingPoint meetingPoint, @NonNull final MeetingPoint.Status status) {
        meetingPoint.updateStatus(status);
        rtcc.bus.post(new StatusEvent(meetingPoint, status));
    }

    /**
     * Request events change no state; they only pass on the uid and display name found in the
     * control data.
     */
    private void request(@NonNull final MeetingPoint meetingPoint, @NonNull final RequestEvent.Type type,
                         @NonNull final MeetingPoint.DataControl data) {
        rtcc.bus.post(new RequestEvent(meetingPoint, type, data.uid, data.displayname));
    }

    /**
     * Both collections are emptied; meeting points already handed out are not told and keep their
     * last status.
     */
    synchronized void teardown() {
        meetingPoints.clear();
        creating.clear();
    }
}
