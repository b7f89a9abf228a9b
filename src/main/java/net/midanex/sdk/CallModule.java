/*
 * Keeps at most one current Call and connects the public API to core callbacks. Outgoing calls are
 * created only when the SDK is connected and no call exists; the Call is stored before the native
 * request, so a creation command that arrives for it updates that instance, and a refused request
 * ends it and returns null. Core commands enter through handle and the handle* methods, all
 * synchronized on this module, which drop input when there is no call and otherwise forward to the
 * call's audio, video, screenshare or conference modules.
 */
package net.midanex.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.midanex.sdk.internal.Constants;
import net.midanex.sdk.internal.Preconditions;
import net.midanex.sdk.internal.RtccExceptions;
import net.midanex.sdk.util.Input;
import net.midanex.sdk.util.Logger;

/**
 * Owns the single current {@link Call}: creates the outgoing ones and routes the core's call
 * callbacks to it.
 */
public class CallModule {

    private static final Logger log = Logger.CALL;

    interface Native {
        Native JNI = new Native() {
            @Override
            public boolean create(@NonNull final String uid) {
                return Jni.nCreateCall(uid);
            }

            @Override
            public boolean createExternal(@NonNull final String uid) {
                return Jni.nCreateCallExternal(uid);
            }

            @Override
            public boolean createHost(@NonNull final String mpid) {
                return Jni.nCreateCallHost(mpid);
            }

            @Override
            public boolean createAttendee(@NonNull final String mpid) {
                return Jni.nCreateCallAttendee(mpid);
            }
        };

        boolean create(@NonNull String uid);

        boolean createExternal(@NonNull String uid);

        boolean createHost(@NonNull String mpid);

        boolean createAttendee(@NonNull String mpid);
    }

    @NonNull private final Rtcc rtcc;
    @NonNull private final Native nativeInterface;
    /**
     * Set by create or by the core's creation command in handle; reset() clears it.
     */
    @Nullable Call call;

    CallModule(@NonNull final Rtcc rtcc, @NonNull final Native nativeInterface) {
        this.rtcc = rtcc;
        this.nativeInterface = nativeInterface;
    }

    @NonNull
    public Rtcc rtcc() {
        return rtcc;
    }

    /** @return the current call, null when there is none. */
    @Nullable
    public Call get() {
        return call;
    }

    /** Calls a user with the default parameters. */
    @Nullable
    public Call create(@NonNull final String uid) {
        return create(uid, new Call.Parameters());
    }

    /**
     * Calls a user, whose uid is internal or external as {@link Call.Parameters#uidType()} says.
     *
     * @return the new call, null when the SDK is not connected, a call exists or the core refuses.
     */
    @Nullable
    public synchronized Call create(@NonNull final String uid, @Nullable final Call.Parameters parameters) {
        if (log.d) log.d("create(uid=%s, parameters=%s)", uid, parameters);
        // An invalid uid throws, unlike the connection and busy checks below, which log and return
        // null.
        if (!Input.UID.isValid(uid)) {
            throw RtccExceptions.newIllegalArgumentException(String.format("[uid] must be [%s] but is [%s]", Input.UID, uid));
        }
        if (!ensureCanCreate()) return null;
        // Builds a new Parameters from the given one, which may be null.
        final Call.Parameters actual = new Call.Parameters(parameters);
        final Call created = new Call(rtcc, this, Call.Native.JNI, uid, Call.Type.CALL_OUTBOUND, actual);
        call = created;
        // The external uid type selects the external create entry point; any other value uses the
        // internal one.
        final boolean accepted = actual.uidType() == Call.Parameters.UID_TYPE_EXTERNAL
                ? nativeInterface.createExternal(uid)
                : nativeInterface.create(uid);
        return accepted ? created : refused(created);
    }

    /** Hosts the conference of a meeting point, or attends it. */
    @Nullable
    public synchronized Call create(@NonNull final MeetingPoint meetingPoint, @NonNull final Call.Parameters parameters) {
        if (log.d) log.d("create(meetingPoint=%s, parameters=%s)", meetingPoint.id(), parameters);
        if (!ensureCanCreate()) return null;
        final String mpid = meetingPoint.id();
        // With no id there is nothing to pass to the core, so no Call is built.
        if (mpid == null) {
            log.e("[meetingPoint] must be created");
            return null;
        }
        // The same isHost flag chooses both the Call type and the native entry point, so the two
        // agree.
        final Call.Type type = meetingPoint.isHost() ? Call.Type.CONFERENCE_HOST : Call.Type.CONFERENCE_ATTENDEE;
        final Call created = new Call(rtcc, this, Call.Native.JNI, mpid, type, parameters);
        call = created;
        final boolean accepted = meetingPoint.isHost()
                ? nativeInterface.createHost(mpid)
                : nativeInterface.createAttendee(mpid);
        return accepted ? created : refused(created);
    }

    private boolean ensureCanCreate() {
        // Each check logs through Preconditions when it fails; short-circuiting skips the no-call
        // check when not connected.
        return Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)
                && Preconditions.enforceNoCall(log, rtcc);
    }

    @Nullable
    private Call refused(@NonNull final Call created) {
        log.e("The core refused to create %s", created);
        created.end();
        return null;
    }

    synchronized void reset() {
        call = null;
    }

    /** A call command of the core: creation, status or SIP id. */
    synchronized void handle(final int cmd, final int callId, final int param, final String data) {
        switch (cmd) {
            // Creation command: with no current call, a Call is built from callId and data; a
            // current call whose id is still undefined or equals callId goes on to created(),
            // which records callId, param and data.
            case 0x6100:
                if (call == null) {
                    call = new Call(rtcc, this, Call.Native.JNI, callId, data);
                } else if (call.id != Call.UNDEFINED_ID && call.id != callId) {
                    // Busy: only one call at a time, the other one is refused.
                    log.w("Call %d refused, call %d is in progress", callId, call.id);
                    // The other call has no Call instance here, so it is stopped by id through the
                    // static JNI control.
                    Call.Native.JNI.control(Call.Control.STOP, callId);
                    return;
                }
                call.created(callId, param, data);
                break;
            case 0x7100:
                // Status command: ignored for any callId other than the current call's.
                if (!isCurrent(callId)) return;
                switch (param) {
                    // These three params go to the conference's RecordingModule; every other param
                    // is passed to the call as a status.
                    case 0x71A0:
                    case 0x71A1:
                    case 0x71B0:
                        call.conferenceModule.recording().handle(param);
                        break;
                    default:
                        call.updateStatus(param);
                        break;
                }
                break;
            case 0x7300:
                // SIP id command: data carries the id, applied only to the current call.
                if (isCurrent(callId)) call.updateSipId(data);
                break;
            default:
                // Unknown commands are logged and dropped.
                log.w("handle(cmd=%s) Unknown cmd", Constants.Call.valueOf(cmd));
                break;
        }
    }

    private boolean isCurrent(final int callId) {
        // Logs and returns false both when there is no call and when the ids differ.
        if (call != null && call.id == callId) return true;
        log.w("Call %d is not the current call %s", callId, call);
        return false;
    }

    synchronized void handleAudio(final boolean start) {
        // Audio commands with no current call are dropped and not kept for a later call.
        if (call != null) call.audioModule.handleAudio(start);
    }

    synchronized void handleAudioFrequency(final int frequency) {
        // A frequency reported with no current call is lost, so a later call starts with its own
        // value of 0 until reported again.
        if (call != null) call.audioModule.handleFrequency(frequency);
    }

    synchronized void handleAudioFrameLength(final int frameLength) {
        if (call != null) call.audioModule.handleFrameLength(frameLength);
    }

    /** cmd 0x9230 starts and 0x9240 stops the video in the {@link Constants.Direction}. */
    synchronized void handleVideoStartStop(final int cmd, final int direction) {
        if (call == null) return;
        // Any cmd other than 0x9230, 0x9240 included, means stop.
        final boolean start = cmd == 0x9230;
        // Direction is matched exactly here, so only IN, OUT or BOTH have an effect.
        switch (direction) {
            case Constants.Direction.IN: call.videoModule.updateReceivingStatus(start); break;
            case Constants.Direction.OUT: call.videoModule.updateSendingStatus(start); break;
            case Constants.Direction.BOTH: call.videoModule.updateStatus(start); break;
            default: log.w("handleVideoStartStop() Unknown direction %d", direction); break;
        }
    }

    synchronized void handleVideoProfile(final int profile) {
        if (call != null) call.videoModule.updateProfile(profile);
    }

    /** cmd 0x9303 starts and 0x9304 stops the screenshare in the {@link Constants.Direction}. */
    synchronized void handleShareStartStop(final int cmd, final int direction) {
        if (call == null) return;
        final boolean start = cmd == 0x9303;
        // Unlike video, direction is tested bit by bit, so one value can update both sides and a
        // value with neither bit set does nothing.
        if ((direction & Constants.Direction.IN) != 0) call.screenshareModule.updateReceivingStatus(start);
        if ((direction & Constants.Direction.OUT) != 0) call.screenshareModule.updateSendingStatus(start);
    }

    synchronized void handlePointer(final float x, final float y, final int flag) {
        // Pointer events go to the current call's screenshare module, or are dropped.
        if (call != null) call.screenshareModule.handlePointer(x, y, flag);
    }
}
