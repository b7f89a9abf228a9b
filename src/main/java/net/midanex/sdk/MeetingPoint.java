/*
 * MeetingPoint wraps one meeting point of an Rtcc session and turns each public request into a
 * call on a Native interface, which by default forwards to the static Jni methods. Every request
 * first runs a chain of Preconditions checks: session connected, the local member's host or
 * attendee role, and the allowed statuses. It returns quietly when a check fails, and throws only
 * for null or malformed arguments. Replies are not returned by these methods. Package methods
 * handle, updateStatus and updateLock overwrite the cached fields that the getters read. Config
 * and its three subclasses carry the parameters used to create or update a meeting point.
 */
package net.midanex.sdk;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import java.util.Arrays;

import net.midanex.sdk.internal.Preconditions;
import net.midanex.sdk.internal.RtccExceptions;
import net.midanex.sdk.internal.util.Utils;
import net.midanex.sdk.util.Input;
import net.midanex.sdk.util.Logger;

/**
 * <p>This class represents a MeetingPoint.</p>
 * There are 3 types of MeetingPoints:
 * <ul>
 * <li>A Scheduled MeetingPoint, which has a start and an end Time</li>
 * <li>A Permanent MeetingPoint</li>
 * <li>An Adhoc MeetingPoint</li>
 * </ul>
 * The local member is either the Host of the MeetingPoint or an attendee.
 * The MeetingPoint is hosted by the member who creates it.
 */
public class MeetingPoint {
    /**
     * Besides logging, log.d also serves as a boolean flag that is checked before costly argument
     * formatting, such as Arrays.toString.
     */
    private static final Logger log = Logger.MEETING_POINT;

    /**
     * The internal used interface.
     */
    interface Native {
        /**
         * Default implementation, which forwards every argument unchanged to the matching static
         * Jni method.
         */
        Native JNI = new Native() {
            @Override
            public void get(String mpid) {
                Jni.nGetMeetingPoint(mpid);
            }

            @Override
            public void control(String mpid, @NonNull Control control) {
                // Controls without a member uid or hash still go through the three-argument native
                // call, with a null argument.
                Jni.nControlMeetingPoint(mpid, control.value, null);
            }

            @Override
            public void control(String mpid, @NonNull Control control, String arg) {
                Jni.nControlMeetingPoint(mpid, control.value, arg);
            }

            @Override
            public void update(String mpid, String title, String location, int startTime, int endTime) {
                Jni.nUpdateMeetingPoint(mpid, title, location, startTime, endTime);
            }

            @Override
            public void delete(String mpid) {
                Jni.nDeleteMeetingPoint(mpid);
            }
        };

        void get(String mpid);

        void control(String mpid, @NonNull Control control);

        void control(String mpid, @NonNull Control control, String arg);

        void update(String mpid, String title, String location, int startTime, int endTime);

        void delete(String mpid);
    }

    /**
     * The internal used control enum.
     */
    private enum Control {
        HOST(0),
        JOIN(1),
        JOIN_WITH_HASH(17),
        ACCEPT(2),
        DENY(3),
        CANCEL(4),
        STOP(5),
        INVITE(6),
        LOCK(7),
        AUTOACCEPT(8),
        DEFAULT(9),
        LIST(10);

        public final int value;

        Control(int value) {
            this.value = value;
        }
    }

    /**
     * CREATING is the field's initial value and survives only the Config constructor. The other
     * constructors set CREATED, and later states arrive through updateStatus.
     */
    public enum Status {CREATING, CREATED, HOSTED, STOPPED, DELETED}

    /**
     * UNKNOWN until the Config constructor sets DEFAULT or updateLock maps a native code.
     */
    public enum Lock {UNKNOWN, DEFAULT, LOCKED, AUTO_ACCEPT}

    /**
     * UNKNOWN until a Config or a DataDetails supplies the type; update(Config) rejects every
     * config while it stays UNKNOWN.
     */
    public enum Type {UNKNOWN, ADHOC, PERMANENT, SCHEDULED}

    @NonNull
    private final Rtcc rtcc;
    @NonNull
    private final Native nativeInterface;
    private String id;
    /**
     * Package-visible so that code in the package can read it. Writes go through the constructors
     * and updateStatus.
     */
    Status status = Status.CREATING;
    private Type type = Type.UNKNOWN;
    private Lock lock = Lock.UNKNOWN;
    /**
     * Public and mutable, yet isHost() and isAttendee() read this same field. Assigning to it
     * directly flips which role checks pass.
     */
    public boolean isHost;
    private String title;
    private String location;
    /**
     * Both times stay 0 unless a scheduled Config or a DataDetails sets them.
     */
    private int startTime;
    private int endTime;
    /**
     * Both URLs stay null until handle(DataUrl) receives them.
     */
    private String hostUrl;
    private String attendeeUrl;


    /**
     * Used for a meeting point already known by id. Status starts at CREATED, while type and lock
     * remain UNKNOWN until details or a lock code arrive.
     */
    protected MeetingPoint(@NonNull Rtcc rtcc, @NonNull Native nativeInterface, @NonNull String mpid, boolean isHost) {
        this.rtcc = rtcc;
        this.nativeInterface = nativeInterface;
        this.id = mpid;
        this.isHost = isHost;
        status = Status.CREATED;
    }

    /**
     * Used for a new meeting point hosted by the local member. The id stays null and the status
     * stays CREATING until a DataUrl or DataDetails supplies the mpid.
     */
    protected MeetingPoint(@NonNull Rtcc rtcc, @NonNull Native nativeInterface, @NonNull Config config) {
        this.rtcc = rtcc;
        this.nativeInterface = nativeInterface;
        this.type = config.type;
        this.lock = Lock.DEFAULT;
        this.isHost = true;
        this.title = config.title;
        this.location = config.location;

        // Only the Scheduled config carries times; adhoc and permanent leave both at 0.
        if (config instanceof Config.Scheduled) {
            Config.Scheduled scheduled = (Config.Scheduled) config;
            this.startTime = scheduled.startTime;
            this.endTime = scheduled.endTime;
        }
    }

    /**
     * Copies only mpid from the control result. isHost keeps its default false, so the object acts
     * as an attendee, and type and lock stay UNKNOWN.
     */
    protected MeetingPoint(@NonNull Rtcc rtcc, @NonNull Native nativeInterface, @NonNull DataControl data) {
        this.rtcc = rtcc;
        this.nativeInterface = nativeInterface;
        this.id = data.mpid;
        this.status = Status.CREATED;
    }

    @NonNull
    public Rtcc rtcc() {
        return rtcc;
    }

    /**
     * A null argument is ignored. Otherwise the id is overwritten too, which is how an object
     * built from a Config first receives its id.
     */
    void handle(@Nullable DataUrl data) {
        if (data == null) {
            return;
        }

        log.d(data.toString());

        this.id = data.mpid;
        this.hostUrl = data.hostUrl;
        this.attendeeUrl = data.attendeeUrl;
    }

    /**
     * Overwrites id, title, location, times and type wholesale from the native data; isHost and
     * lock are left untouched.
     */
    void handle(@Nullable DataDetails data) {
        if (data == null) {
            return;
        }

        log.d(data.toString());

        this.id = data.mpid;
        this.title = data.title;
        this.location = data.location;
        this.startTime = data.startTime;
        this.endTime = data.endTime;
        this.type = data.type;
    }

    void updateStatus(@NonNull Status status) {
        this.status = status;
    }

    /**
     * Maps incoming native codes as 8 to LOCKED, 9 to AUTO_ACCEPT and 10 to DEFAULT, and any other
     * value to UNKNOWN. These differ from the Control codes sent by lock(Lock): for example
     * lock(LOCKED) sends 7, but LOCKED is recorded only on 8, so the two mappings must be kept
     * apart.
     */
    void updateLock(int lock) {
        switch (lock) {
            case 8:
                this.lock = Lock.LOCKED;
                break;
            case 9:
                this.lock = Lock.AUTO_ACCEPT;
                break;
            case 10:
                this.lock = Lock.DEFAULT;
                break;
            default:
                this.lock = Lock.UNKNOWN;
                break;
        }
    }

    /**
     * Null for a meeting point created from a Config until native data has supplied the mpid.
     */
    @Nullable
    public String id() {
        return this.id;
    }

    @NonNull
    public Status status() {
        return this.status;
    }

    @NonNull
    public Type type() {
        return this.type;
    }

    @Nullable
    public String title() {
        return this.title;
    }

    @Nullable
    public String location() {
        return this.location;
    }

    /**
     * Returns 0 for adhoc and permanent meeting points, and for any meeting point whose details
     * are not yet known.
     */
    public int startTime() {
        return this.startTime;
    }

    public int endTime() {
        return this.endTime;
    }

    @Nullable
    public String urlOfHost() {
        return this.hostUrl;
    }

    @Nullable
    public String urlOfAttendee() {
        return this.attendeeUrl;
    }

    @NonNull
    public Lock lock() {
        return this.lock;
    }

    public boolean isHost() {
        return this.isHost;
    }

    /**
     * There is no separate attendee state; every non-host is an attendee.
     */
    public boolean isAttendee() {
        return !this.isHost;
    }

    /**
     * Updates the MeetingPoint parameters.
     *
     * @param config The configuration for the MeetingPoint
     */
    public void update(Config config) {
        // A null config throws, while every failed check below only logs and returns. The config
        // type must equal the stored type. For example, a permanent meeting point given
        // Config.scheduled(...) logs an error and sends nothing, and one built from an id has type
        // UNKNOWN, so it rejects updates until DataDetails arrive.
        if (log.d) {
            log.d("update(%s)", config);
        }
        if (config == null) {
            throw RtccExceptions.newNullPointerException("[config] must not be null");
        }

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointHost(log, this)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
            return;
        }
        if (this.type != config.type) {
            log.e("Config type must be [%s] but is [%s]", this.type, config.type);
            return;
        }

        if (config instanceof Config.Permanent || config instanceof Config.Adhoc) {
            // Adhoc and permanent meeting points are sent 0 for both start and end time.
            nativeInterface.update(this.id, config.title, config.location, 0, 0);
        } else if (config instanceof Config.Scheduled) {
            nativeInterface.update(this.id, config.title, config.location, ((Config.Scheduled) config).startTime, ((Config.Scheduled) config).endTime);
        }
    }

    /**
     * Requests details about this MeetingPoint.
     */
    public void details() {
        // Unlike the other requests this also accepts CREATING. It only issues the native get, and
        // the details are not returned here.
        log.d("details()");

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointHost(log, this)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointStatus(log, this, Status.CREATING, Status.HOSTED, Status.CREATED)) {
            return;
        }

        nativeInterface.get(this.id);
    }

    /**
     * Sends a request to start hosting the MeetingPoint.
     */
    public void host() {
        // Host-only; allowed while CREATED or already HOSTED.
        log.d("host()");

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointHost(log, this)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
            return;
        }

        nativeInterface.control(this.id, Control.HOST);
    }

    /**
     * Sends a request to join the hosted MeetingPoint.
     */
    public void join() {
        // Attendee-only counterpart of host(), sending the JOIN code without an argument.
        log.d("join()");

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointAttendee(log, this)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
            return;
        }

        nativeInterface.control(this.id, Control.JOIN);
    }

    /**
     * Sends a request to join the MeetingPoint using the supplied hash.
     *
     * @param hash The hash which is used to join the MeetingPoint.
     */
    public void join(String hash) {
        // The hash format is checked before the session state, so a malformed hash throws even
        // when disconnected, whereas the later checks only log.
        log.d("join(%s)", hash);

        if(!Input.HASH.isValid(hash)) {
            throw new IllegalArgumentException(String.format("[hash] must be [%s] but is [%s]", Input.HASH, hash));
        }

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointAttendee(log, this)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
            return;
        }

        nativeInterface.control(this.id, Control.JOIN_WITH_HASH, hash);
    }

    /**
     * Requests a list of the members which are invited to this MeetingPoint.
     */
    public void list() {
        // Host-only, and sends the LIST code with a null argument.
        log.d("list()");

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointHost(log, this)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
            return;
        }

        nativeInterface.control(this.id, Control.LIST);
    }

    /**
     * Invites the supplied members to join the MeetingPoint.
     *
     * @param uids The uids of the members which should be invited.
     */
    public void invite(@Size(min = 1) String... uids) {
        // Unlike list() there is no host check here. Inputs passing the varargs check are
        // consolidated by Utils.consolidateUidInput. A null or empty result is logged and nothing
        // is sent; otherwise one INVITE control goes out per consolidated uid, so three uids make
        // three native calls.
        if (log.d) {
            log.d("invite(%s)", Arrays.toString(uids));
        }

        if (Utils.isVarargsNullOrEmpty(uids)) {
            throw RtccExceptions.newNullPointerException("[uids] must not be null");
        }

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
            return;
        }

        String consolidated[] = Utils.consolidateUidInput(uids, log);
        if (consolidated == null) {
            log.e("[uids] must not be null");
            return;
        } else if (consolidated.length == 0) {
            log.e("[uids] must not be empty");
            return;
        }

        for (String uid : consolidated) {
            nativeInterface.control(this.id, Control.INVITE, uid);
        }
    }

    /**
     * The order of checks is: null uid throws; disconnected session or wrong status logs and
     * returns; malformed uid logs and returns. No role check is made.
     */
    public void accept(String uid) {
        if (log.d) {
            log.d("accept(%s)", uid);
        }

        if (uid == null) {
            throw RtccExceptions.newNullPointerException("[uid] must not be null");
        }

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
            return;
        }

        if (!Input.UID.isValid(uid)) {
            log.e("[uid] must be [%s] but is [%s]", Input.UID, uid);
            return;
        }

        nativeInterface.control(this.id, Control.ACCEPT, uid);
    }

    /**
     * Same order of checks as accept, sending the DENY code with the uid.
     */
    public void deny(String uid) {
        if (log.d) {
            log.d("deny(%s)", uid);
        }

        if (uid == null) {
            throw RtccExceptions.newNullPointerException("[uid] must not be null");
        }

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
            return;
        }

        if (!Input.UID.isValid(uid)) {
            log.e("[uid] must be [%s] but is [%s]", Input.UID, uid);
            return;
        }

        nativeInterface.control(this.id, Control.DENY, uid);
    }

    /**
     * Cancels the MeetingPoint invite.
     */
    public void cancel() {
        // Sends CANCEL with a null argument; the uid overload below sends the same code carrying a
        // member uid.
        log.d("cancel()");

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
            return;
        }

        nativeInterface.control(this.id, Control.CANCEL);
    }

    /**
     * Allows to cancel the potential membership of a specific rtcc member.
     *
     * @param uid The uid of the member which should be cancelled.
     */
    public void cancel(String uid) {
        // Same order of checks as accept, with the uid passed as the CANCEL argument.
        if (log.d) {
            log.d("cancel(%s)", uid);
        }

        if (uid == null) {
            throw RtccExceptions.newNullPointerException("[uid] must not be null");
        }

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
            return;
        }

        if (!Input.UID.isValid(uid)) {
            log.e("[uid] must be [%s] but is [%s]", Input.UID, uid);
            return;
        }

        nativeInterface.control(this.id, Control.CANCEL, uid);
    }

    /**
     * Changes the Lock state of the MeetingPoint.
     *
     * @param lock The Lock state to which the MeetingPoint should be changed.
     */
    public void lock(Lock lock) {
        // UNKNOWN passes every check but falls through the switch without sending anything. The
        // lock field is not changed here; only updateLock changes it.
        if (log.d) {
            log.d("lock(%s)", lock);
        }

        if (lock == null) {
            throw RtccExceptions.newNullPointerException("[lock] must not be null");
        }

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointHost(log, this)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointStatus(log, this, Status.HOSTED, Status.CREATED)) {
            return;
        }

        switch (lock) {
            case LOCKED:
                nativeInterface.control(this.id, Control.LOCK);
                break;
            case AUTO_ACCEPT:
                nativeInterface.control(this.id, Control.AUTOACCEPT);
                break;
            case DEFAULT:
                nativeInterface.control(this.id, Control.DEFAULT);
                break;
            default:
                break;
        }
    }

    /**
     * Makes no precondition checks of its own and hands this meeting point to the Rtcc call
     * factory with default Parameters.
     */
    public void call() {
        rtcc.call().create(this, new Call.Parameters());
    }

    /**
     * A null parameters argument throws before the call factory is reached.
     */
    public void call(Call.Parameters parameters) {
        if (parameters == null) {
            throw RtccExceptions.newNullPointerException("[parameters] must not be null");
        }

        rtcc.call().create(this, parameters);
    }

    public void stop() {
        // Host-only with no status check, so the STOP request is sent in every status, including
        // STOPPED or DELETED.
        log.d("stop()");

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointHost(log, this)) {
            return;
        }

        nativeInterface.control(this.id, Control.STOP);
    }

    /**
     * Sends a request to permanently delete this MeetingPoint.
     */
    public void delete() {
        // Only issues the request; the local status stays unchanged until updateStatus is called.
        log.d("delete()");

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointHost(log, this)) {
            return;
        }
        if (!Preconditions.enforceMeetingPointStatus(log, this, Status.CREATED, Status.HOSTED)) {
            return;
        }

        nativeInterface.delete(this.id);
    }

    /**
     * <p>Container for details about a MeetingPoint.</p>
     * Used internally to receive details about a MeetingPoint.
     * Data received from jni
     */
    @Keep
    public final static class DataDetails {
        public final String mpid;
        final String title;
        final String location;
        final int startTime;
        final int endTime;
        final Type type;

        @Keep
        protected DataDetails(String mpid, int type, String title, String location, int startTime, int endTime) {
            this.mpid = mpid;
            this.title = title;
            this.location = location;
            this.startTime = startTime;
            this.endTime = endTime;

            // The native type code maps 1 to SCHEDULED and 2 to ADHOC. Every other value, 0
            // included, becomes PERMANENT, so this never yields UNKNOWN.
            switch (type) {
                case 1:
                    this.type = Type.SCHEDULED;
                    break;
                case 2:
                    this.type = Type.ADHOC;
                    break;
                default:
                    this.type = Type.PERMANENT;
                    break;
            }
        }

        @Override
        public String toString() {
            return "DataDetails{" +
                    "mpid='" + mpid + '\'' +
                    ", type=" + type +
                    ", title='" + title + '\'' +
                    ", location='" + location + '\'' +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    '}';
        }
    }

    /**
     * <p>Container for the URLs of a MeetingPoint.</p>
     * Used internally to receive details about a MeetingPoint.
     * Data received from jni
     */
    @Keep
    public static final class DataUrl {
        /**
         * Carries the mpid with both URLs; handle(DataUrl) copies all three fields.
         */
        public final String mpid;
        final String hostUrl;
        final String attendeeUrl;

        @Keep
        protected DataUrl(String mpid, String urlOfHost, String attendeeUrl) {
            this.mpid = mpid;
            this.hostUrl = urlOfHost;
            this.attendeeUrl = attendeeUrl;
        }

        @Override
        public String toString() {
            return "DataUrl{" +
                    "mpid='" + mpid + '\'' +
                    ", urlOfHost='" + hostUrl + '\'' +
                    ", attendeeUrl='" + attendeeUrl + '\'' +
                    '}';
        }
    }

    /**
     * The internal result container of a Control action.
     */
    @Keep
    public final static class DataControl {
        /**
         * Only mpid is read by the MeetingPoint constructor; uid and displayname are public for
         * other readers.
         */
        public final String mpid;
        public final String uid;
        public final String displayname;

        @Keep
        protected DataControl(String mpid, String uid, String displayname) {
            this.mpid = mpid;
            this.uid = uid;
            this.displayname = displayname;
        }

        @Override
        public String toString() {
            return "DataControl{" +
                    "mpid='" + mpid + '\'' +
                    ", uid='" + uid + '\'' +
                    ", displayname='" + displayname + '\'' +
                    '}';
        }
    }

    /**
     * The private constructor and static factories mean only Adhoc, Permanent and Scheduled exist.
     * Each fixes its type, which update(Config) compares with the stored type.
     */
    public static class Config {

        public final Type type;
        public final String title;
        public final String location;

        private Config(Type type, String title, String location) {
            this.type = type;
            this.title = title;
            this.location = location;
        }

        public static Adhoc adhoc(String title, String location) {
            return new Adhoc(title, location);
        }

        public static Permanent permanent(String title, String location) {
            return new Permanent(title, location);
        }

        public static Scheduled scheduled(String title, String location, int startTime, int endTime) {
            return new Scheduled(title, location, startTime, endTime);
        }

        /**
         * The times are stored without any range or ordering check.
         */
        public static class Scheduled extends Config {
            public final int startTime;
            public final int endTime;

            private Scheduled(String title, String location, int startTime, int endTime) {
                super(Type.SCHEDULED, title, location);
                this.startTime = startTime;
                this.endTime = endTime;
            }

            @Override
            public String toString() {
                return "Scheduled{" +
                        "type=" + type +
                        ", title='" + title + '\'' +
                        ", location='" + location + '\'' +
                        ", startTime=" + startTime +
                        ", endTime=" + endTime +
                        '}';
            }
        }

        public static class Permanent extends Config {
            private Permanent(String title, String location) {
                super(Type.PERMANENT, title, location);
            }

            @Override
            public String toString() {
                return "Permanent{" +
                        "type=" + type +
                        ", title='" + title + '\'' +
                        ", location='" + location + '\'' +
                        '}';
            }
        }

        public static class Adhoc extends Config {
            private Adhoc(String title, String location) {
                super(Type.ADHOC, title, location);
            }

            @Override
            public String toString() {
                return "Adhoc{" +
                        "type=" + type +
                        ", title='" + title + '\'' +
                        ", location='" + location + '\'' +
                        '}';
            }
        }
    }
}
