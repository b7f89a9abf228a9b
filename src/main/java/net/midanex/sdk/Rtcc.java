/*
 * Holds the process-wide SDK singleton, which loads the native library, runs the connection
 * lifecycle of one user and routes native callbacks to the feature modules. init creates the
 * instance once. connect then moves status from IDLE to CONNECTING and starts the native
 * connection, and native code reports progress through the synchronized jni_* callbacks, which
 * authenticate, mark the session CONNECTED or tear it down. Disconnection either goes through the
 * native side, whose later callback finishes the job, or goes straight to teardown. Teardown
 * clears user, call, meeting point and ACD state on a worker thread, posts a ConnectionEvent and
 * returns to IDLE. The static jni_getHap and jni_getLocalIp methods answer data requests from
 * native code.
 */
package net.midanex.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.midanex.sdk.event.Event;
import net.midanex.sdk.event.EventBus;
import net.midanex.sdk.event.global.ConnectionEvent;
import net.midanex.sdk.event.global.StatusEvent;
import net.midanex.sdk.internal.Constants;
import net.midanex.sdk.internal.Preconditions;
import net.midanex.sdk.internal.util.Utils;
import net.midanex.sdk.util.Logger;
import net.midanex.sdk.util.Permission;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Main access point for the RTCC! API.
 * You MUST call Rtcc.init(Context) before other calls.
 * Usually, the best moment is onCreate() of your MainActivity;
 * {@link Activity#onCreate(Bundle)}.
 * <pre>
 *      public void onCreate(Bundle savedInstance) {
 *          super.onCreate(savedInstance);
 *          Rtcc.init(this);
 *          ...
 *      }
 * </pre>
 * <p>
 * Once you have your {@link User} instance, methods from this class will do the rest.
 * <ul>
 *     <li>Connect a valid User with {@link #connect(User.Builder)}. This will register you at a remote server.</li>
 *     <li>Once all is done, disconnect the very same user with {@link #disconnect()}</li>
 * </ul>
 */
@Keep
public final class Rtcc {

    static {
        // Runs once per process, when the class is first initialized, and writes build
        // identification to logcat before any instance exists.
        Log.i("Rtcc", String.format("Version:%s, Code:%d, Date:%s, Git:#%s, Mucl:%d, Type:%s",
                "1.12.0",
                1120000,
                "2018-08-20 08:11:30 UTC",
                "8691909",
                1158,
                "release"
        ));
    }

    /**
     * Volatile so that the double-checked locking in init publishes a fully constructed instance
     * to other threads. It keeps the application context taken in the constructor, not the context
     * passed to init.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile Rtcc instance = null;

    /**
     * Checked by the constructor through Preconditions.enforcePermissions before the native
     * library is loaded.
     */
    @NonNull
    public static final Permission[] REQUIRED_PERMISSIONS = new Permission[] {
            Permission.INTERNET,
    };

    /**
     * @return The actual version code of this SDK
     */
    public static int VERSION_CODE = 1120000;

    /**
     * @return The actual version name of this SDK
     */
    public static String VERSION_NAME = "1.12.0";

    /**
     * Engine logger used throughout this class. Debug-only formatting is guarded by its d flag so
     * costly arguments are only built when debug logging is on.
     */
    private static final Logger LOGGER = Logger.ENGINE;

    /**
     * Captures the value of the first addr attribute inside a local element. For example, given
     * <local port="1" addr="x" /> the lazy group yields x. Input lines are joined before matching
     * because '.' does not cross newlines by default.
     */
    private static final Pattern PATTERN_IP = Pattern.compile("<local[^>]*?addr=\"(.+?)\".*/>");

    /**
     * Initializes the Rtcc singleton.
     * <b>WARNING: Need to grant {@link Permission#INTERNET} in AndroidManifest.xml file!</b>
     *
     * @param context The android application context.
     * @throws NullPointerException if the context is null.
     */
    public static void init(Context context) {
        // Checked before the lock, so a null context fails even when an instance already exists.
        if (context == null) {
            throw new NullPointerException("[context] parameter must not be null");
        }
        // Only the first successful call builds the instance. Later calls return without using
        // their context. If the constructor throws, instance stays null and a later init tries
        // again.
        if (instance == null) {
            synchronized (Rtcc.class) {
                if (instance == null) {
                    // Always uses the JNI-backed native implementation, and an event bus bound to
                    // the main looper.
                    instance = new Rtcc(context, Native.JNI, new EventBus(Looper.getMainLooper()));
                }
            }
        }
    }

    /**
     * Should be called with {@link #init(Context)}.
     *
     * @return the Rtcc singleton instance.
     */
    @NonNull
    public static Rtcc instance() {
        // Throwing AssertionError means callers get an Error rather than an Exception when init
        // was skipped or failed. The static jni_getHap path also depends on this method.
        if (instance == null) {
            throw new AssertionError("Rtcc.init(Context) must be called before!");
        }
        return instance;
    }

    /**
     * The current state of the library.
     * Can be IDLE, CONNECTING, CONNECTED, NETWORK_LOST and DISCONNECTING.
     */
    public enum Status {
        /**
         * Moves to CONNECTING in connect and to CONNECTED through the native connection callback.
         * It becomes NETWORK_LOST when the link drops while connected, DISCONNECTING during
         * disconnect or teardown, and returns to IDLE only at the end of teardownInternal.
         */
        IDLE,
        CONNECTING,
        CONNECTED,
        NETWORK_LOST,
        DISCONNECTING
    }

    /**
     * Volatile because status() and other threads read it while native callbacks and the teardown
     * worker thread write it. Change it only through updateStatus, so that listeners get a
     * StatusEvent.
     */
    @NonNull
    volatile Status status = Status.IDLE;
    /**
     * This class never writes to it. It is a per-instance bag that callers fill through extras().
     */
    @NonNull
    private final Bundle extras = new Bundle();

    @NonNull
    private final Native nativeInterface;
    /**
     * Always the application context, taken in the constructor, so the singleton does not hold an
     * activity.
     */
    @NonNull
    final Context context;
    /**
     * Carries StatusEvent and ConnectionEvent instances to registered listeners.
     */
    @NonNull
    final EventBus bus;

    /**
     * Limit on consecutive retry callbacks before the connection is torn down. See the retry
     * branch of jni_eventCB for when it trips.
     */
    private final static int MAX_CONNECTION_RETRY_COUNT = 100;
    /**
     * Reset to zero by connect and by every successful connection callback, so it only counts
     * retries without a success in between.
     */
    private int connectionRetryCount;

    @NonNull
    private final RosterModule rosterModule;
    @NonNull
    private final PresenceModule presenceModule;
    @NonNull
    private final DataChannelModule dataChannelModule;
    @NonNull
    private final MeetingPointModule meetingPointModule;
    @NonNull
    private final StatsModule statsModule;
    @NonNull
    private final UtilsModule utilsModule;
    @NonNull
    private final AcdModule acdModule;
    @NonNull
    private final CallModule callModule;

    /**
     * Set by connect and cleared by teardownInternal. While connected it is the account that
     * native callbacks update.
     */
    User user;
    /**
     * The ConnectionEvent that teardownInternal will post. It is stored before the native
     * disconnect so the later native callback can finish teardown with the right error code.
     */
    private Event pendingDisconnectionEvent;
    /**
     * Changed only by goToBackground and goToForeground. It guards each of them from running twice
     * in a row.
     */
    boolean isInBackground = false;

    /**
     * Package-private so a different Native and EventBus can be passed in, while init always
     * passes the JNI implementation. It fails with an exception if permissions are missing or the
     * library cannot load, and in that case no modules are built.
     */
    Rtcc(@NonNull final Context context, @NonNull final Native aNative, @NonNull final EventBus bus) throws RuntimeException {
        this.context = context.getApplicationContext();
        this.nativeInterface = aNative;
        this.bus = bus;

        // Permissions are checked before the native library is loaded, so a misconfigured manifest
        // fails before any native code runs.
        Preconditions.enforcePermissions(LOGGER, context, Rtcc.class.getSimpleName(), REQUIRED_PERMISSIONS);
        // Must come before the modules are built and before any nativeInterface call, since those
        // reach into the loaded library.
        loadLibrary();
        this.rosterModule = new RosterModule(this, RosterModule.Native.JNI);
        this.presenceModule = new PresenceModule(this, PresenceModule.Native.JNI);
        this.dataChannelModule = new DataChannelModule(this, DataChannelModule.Native.JNI);
        this.meetingPointModule = new MeetingPointModule(this, MeetingPointModule.Native.JNI);
        this.statsModule = new StatsModule(this, StatsModule.Native.JNI);
        // This is the only module built without a back-reference to this instance.
        this.utilsModule = new UtilsModule(UtilsModule.Native.JNI);
        this.acdModule = new AcdModule(this, AcdModule.Native.JNI);
        this.callModule = new CallModule(this, CallModule.Native.JNI);

        // Forwards every later level change of the native logger to the library as the level's
        // numeric value.
        Logger.NATIVE.setLoggerLevelListener(new Logger.LoggerLevelListener() {
            @Override
            public void onLoggerLevelChanged(final Logger logger, final Logger.Level level) {
                Rtcc.this.nativeInterface.setLoggerLevel(level.value);
            }
        });
        // Runs after the listener is registered, so if setLevel notifies listeners, the native
        // side receives the current level.
        Logger.NATIVE.setLevel(Logger.NATIVE.getLevel());
    }

    /**
     * Loads libRtcc.so, then checks the app's ABI folders for missing native libraries. A link
     * failure is turned into the error returned by Utils.throwAbiIncompatibilityError, which is
     * rethrown and aborts the constructor.
     */
    private void loadLibrary() {
        try {
            LOGGER.i("Loading Rtcc native library [libRtcc.so] for process pid=%d", android.os.Process.myPid());
            System.loadLibrary("Rtcc");

            Utils.detectMissingNativeLibsFromAbi(context);

        } catch (UnsatisfiedLinkError ule) {
            throw Utils.throwAbiIncompatibilityError(context, ule);
        }
    }

    /**
     * @return The current state of the library.
     */
    @NonNull
    public Status status() {
        return status;
    }

    /**
     * Does nothing when the status is unchanged, so listeners see a StatusEvent only on real
     * transitions, and the ACD module is cleared on entering NETWORK_LOST. For example, repeated
     * connection callbacks while already CONNECTED post no second event.
     */
    private void updateStatus(@NonNull Status status) {
        if (this.status != status) {
            this.status = status;
            switch (this.status) {
                case NETWORK_LOST: acdModule.clear(); break;
            }
            // The event is posted on the bus after the field is updated, so a listener calling
            // status() sees the new value.
            bus.post(new StatusEvent(status));
        }
    }

    /**
     * @return The Rtcc events bus.
     */
    @NonNull
    public EventBus bus() {
        return bus;
    }

    /**
     * Connect user to RTCC!.
     * <b>WARNING: Need to grant {@link Permission#INTERNET} in AndroidManifest.xml file!</b>
     * <p>
     * After a successful or failed connection to RTCC!, you will receive a {@link ConnectionEvent} event,
     * with an optional {@link ConnectionEvent.Error error} code.
     * <p>
     * You can catch these events by registering to {@link Rtcc#bus()}.
     *
     * @param builder The User.
     * @return The User to use to call an other user.
     * @throws NullPointerException  if the builder is null.
     * @throws IllegalStateException if not {@link Status#IDLE}.
     * @see ConnectionEvent
     * @see EventBus
     */
    @NonNull
    public <U extends User> U connect(final User.Builder<U, ?> builder)
            throws NullPointerException, IllegalStateException {
        // The guard skips building the builder's string form when debug logging is off.
        if (LOGGER.d) {
            LOGGER.d("connect(%s)", builder);
        }
        if (builder == null) {
            throw new NullPointerException("[builder] must not be null");
        }

        // Connect is only allowed from IDLE. A second connect while a session is in any other
        // state throws rather than replacing the user.
        if (!Preconditions.enforceRtccStatus(LOGGER, this, Status.IDLE)) {
            throw new IllegalStateException("Cannot connect a user if not " + Status.IDLE.name());
        }

        // Builds the user before changing status, so an exception from the builder leaves the
        // instance IDLE.
        final U user = User.with(builder);
        updateStatus(Status.CONNECTING);
        this.user = user;
        // Start each session with a fresh retry budget.
        this.connectionRetryCount = 0;

        // Only starts the connection. The outcome arrives later through jni_eventCB, which
        // authenticates the user and posts a ConnectionEvent.
        nativeInterface.connect(Rtcc.instance, 1, 12, 0);

        nativeInterface.setStartupDetails(
                String.valueOf(Utils.api()),
                Utils.hardware(),
                Utils.version(context));

        // The user's hap value also feeds jni_getHap, which native code may call during the
        // connection.
        nativeInterface.setOssData(Utils.packageName(context), user.hap());

        // Returns before the connection is established. Callers must wait for the ConnectionEvent
        // on the bus before using the user.
        return user;
    }

    /**
     * Called only from the native connection callback while status is CONNECTING. It picks the
     * native authentication call by the user's concrete type and passes the app id, install id and
     * device type. A user of any other type is only logged, and no authentication call is sent.
     */
    private void authenticate() {
        final int id = Utils.installId(context);
        final int type = Utils.findDeviceType(context);
        final String appid = user.appid();

        if (user instanceof User.Internal) {
            final String token = ((User.Internal) user).token();
            if (LOGGER.d) {
                // The token is replaced by a placeholder so that it never reaches the logs.
                LOGGER.d("authenticateInternal(appid=%s, token=%s, type=%s, id=%d)", appid, "<hidden>", Constants.DeviceType.valueOf(type), id);
            }
            nativeInterface.authenticateInternal(appid, token, type, id);
        } else if (user instanceof User.SixDigits) {
            final String uid = ((User.SixDigits) user).pin();
            final String suffix = ((User.SixDigits) user).suffix();
            if (LOGGER.d) {
                LOGGER.d("authenticateSixDigits(appid=%s, uid=%s, suffix=%s, type=%s, id=%d)", appid, uid, suffix, Constants.DeviceType.valueOf(type), id);
            }
            nativeInterface.authenticateSixDigits(appid, uid, suffix, type, id);
        } else if (user instanceof User.External) {
            final String uid = ((User.External) user).uid();
            final String suffix = ((User.External) user).suffix();
            if (LOGGER.d) {
                LOGGER.d("authenticateExternal(appid=%s, uid=%s, suffix=%s, type=%s, id=%d)", appid, uid, suffix, Constants.DeviceType.valueOf(type), id);
            }
            nativeInterface.authenticateExternal(appid, uid, suffix, type, id);
        } else {
            LOGGER.e("authenticate() error: Unknown user " + user);
        }
    }

    /**
     * Disconnect the connected user.
     * You will receive a {@link ConnectionEvent} when disconnected.
     * Register to {@link Rtcc#bus()} to catch these events.
     */
    public void disconnect() {
        // Has no effect in IDLE apart from whatever Preconditions.enforceRtccStatus logs. In every
        // other status a DISCONNECTED ConnectionEvent is eventually posted.
        LOGGER.d("disconnect()");
        if (!Preconditions.enforceRtccStatus(LOGGER, this, Status.CONNECTING, Status.CONNECTED, Status.NETWORK_LOST, Status.DISCONNECTING)) {
            return;
        }
        final ConnectionEvent event = new ConnectionEvent(ConnectionEvent.Error.DISCONNECTED);
        switch (status) {
            // If the user is not yet bound to this instance, there is no native session to close,
            // so the state is torn down locally.
            case CONNECTING:
                if (user.rtcc() != null) {
                    disconnect(event);
                } else {
                    teardown(event);
                }
                break;
            case CONNECTED:
                // A connected session with a call in progress is left untouched. The caller has to
                // end the call first.
                if (!Preconditions.enforceNoCall(LOGGER, this)) {
                    return;
                }
                disconnect(event);
                break;
            case NETWORK_LOST:
                // The check's result is ignored here. With the network lost the code asks the
                // native side to disconnect and also tears down locally without waiting for its
                // reply.
                Preconditions.enforceNoCall(LOGGER, this);
                disconnect(event);
                teardown(event);
                break;
            case DISCONNECTING:
                // A second disconnect while one is pending forces local teardown instead of
                // waiting for the native callback.
                teardown(event);
                break;
        }
    }

    /**
     * Asks the native side to close the session. The matching teardown happens when jni_eventCB
     * later reports the link as down in DISCONNECTING status, and that teardown posts the event
     * stored here.
     */
    private void disconnect(final ConnectionEvent event) {
        this.pendingDisconnectionEvent = event;
        updateStatus(Status.DISCONNECTING);
        nativeInterface.disconnect();
    }

    /**
     * Replaces any event stored earlier, so the latest reason wins.
     */
    private void teardown(@NonNull final ConnectionEvent event) {
        this.pendingDisconnectionEvent = event;
        teardown();
    }

    /**
     * Marks DISCONNECTING at once, then does the cleanup on a new thread. teardownInternal is
     * synchronized on this instance, so it waits until any native callback that is running has
     * returned.
     */
    private void teardown() {
        updateStatus(Status.DISCONNECTING);
        new Thread(new Runnable() {
            @Override
            public void run() { teardownInternal(); }
        }).start();
    }

    /**
     * Returns early when already IDLE, so overlapping teardown requests post at most one
     * ConnectionEvent. The order is: end the native session, unbind and drop the user, end any
     * call, clear meeting point and ACD state, post the pending event, or DISCONNECTED if there is
     * none, and only then move to IDLE.
     */
    private synchronized void teardownInternal() {
        final Event event = pendingDisconnectionEvent;
        if (status == Status.IDLE) return;
        nativeInterface.disconnectEnd();
        if (user != null) {
            user.onUnbind();
            user = null;
        }
        if (callModule.call != null) {
            callModule.call.end();
        }
        meetingPointModule.teardown();
        acdModule.clear();
        bus.post(event == null
                ? new ConnectionEvent(ConnectionEvent.Error.DISCONNECTED)
                : event);
        pendingDisconnectionEvent = null;
        // Goes last, so listeners receive the ConnectionEvent before the StatusEvent for IDLE, and
        // a new connect is refused until cleanup is complete.
        updateStatus(Status.IDLE);
    }

    /**
     * @return The extra of the Rtcc, an empty {@link Bundle} instance by default.
     */
    @NonNull
    public Bundle extras() {
        return extras;
    }

    /**
     * @return The current {@link User} or null if no user is set (not connected).
     */
    @Nullable
    public User user() {
        return user;
    }

    /**
     * Needs CONNECTED status and does nothing when already in the background. The flag is set
     * before the native calls, so a failing status check leaves the flag unchanged.
     */
    public void goToBackground() {
        LOGGER.d("goToBackground()");
        if (isInBackground) {
            LOGGER.i("Rtcc is already in [background]");
            return;
        }

        if (!Preconditions.enforceRtccStatus(LOGGER, this, Status.CONNECTED)) {
            return;
        }
        isInBackground = true;

        // with an ongoing call, the connection is also dropped
        if (callModule.get() != null) {
            // The native background call is made before the forced disconnect, in both branches.
            nativeInterface.goToBackground();
            nativeInterface.brutalDisconnect();
        } else {
            nativeInterface.goToBackground();
        }
    }

    /**
     * Mirrors goToBackground. It only acts when the flag is set and status is CONNECTED, so a
     * session that left CONNECTED while in the background keeps the flag set.
     */
    public void goToForeground() {
        LOGGER.d("goToForeground()");
        if (!isInBackground) {
            LOGGER.i("Rtcc is already in [foreground]");
            return;
        }
        if (!Preconditions.enforceRtccStatus(LOGGER, this, Status.CONNECTED)) {
            return;
        }
        isInBackground = false;
        nativeInterface.goToForeground();
    }

    /**
     * Package-private entry that lets other classes in the package force the native connection
     * closed without the status checks of disconnect().
     */
    void brutalDisconnect() {
        LOGGER.d("brutalDisconnect()");
        nativeInterface.brutalDisconnect();
    }

    public boolean isInBackground() {
        return isInBackground;
    }

    /**
     * @return CallModule
     */
    @NonNull
    public CallModule call() {
        return callModule;
    }

    /**
     * @return MeetingPointModule
     */
    @NonNull
    public MeetingPointModule meetingPoint() {
        return meetingPointModule;
    }

    /**
     * @return The roster module.
     */
    @NonNull
    public RosterModule roster() {
        return rosterModule;
    }

    /**
     * @return The presence module.
     */
    @NonNull
    public PresenceModule presence() {
        return presenceModule;
    }

    /**
     * Access Message module to send either In-Band (Realtime) or Out-Band (Offline) messages to other users or groups.
     *
     * @return The data channel module.
     */
    @NonNull
    public DataChannelModule dataChannel() {
        return dataChannelModule;
    }

    /**
     * Get access to the stats module.
     *
     * @return The stats module.
     */
    @NonNull
    public StatsModule stats() {
        return statsModule;
    }

    /**
     * Access the context given in {@link #init(Context)}.
     *
     * @return The application context.
     */
    @NonNull
    public Context context() {
        return context;
    }

    /**
     * Get access to utilities module.
     *
     * @return The utils module.
     */
    @NonNull
    public UtilsModule utils() {
        return utilsModule;
    }

    /**
     * Get access to ACD (Automatic Call Distribution) module.
     *
     * @return The ACD module.
     */
    @NonNull
    public AcdModule acd() {
        return acdModule;
    }

    public interface Native {
        void connect(final Rtcc rtcc, final int major, final int minor, final int flags);

        void disconnect();

        void disconnectEnd();

        void setStartupDetails(final String api, final String hardware, final String version);

        void setOssData(final String packageName, final String hap);

        void setLoggerLevel(final int level);

        void authenticateInternal(final String appid, final String token, final int type, final int id);

        void authenticateExternal(final String appid, final String uid, final String suffix, final int type, final int id);

        void authenticateSixDigits(final String appid, final String pin, final String suffix, final int type, final int id);

        void goToBackground();

        void goToForeground();

        void brutalDisconnect();

        /**
         * Forwards each call unchanged to the matching static native method in Jni.
         */
        Native JNI = new Native() {
            @Override
            public void connect(final Rtcc rtcc, final int major, final int minor, final int flags) {
                Jni.nConnect(rtcc, major, minor, flags);
            }

            @Override
            public void disconnect() {
                Jni.nDisconnect();
            }

            @Override
            public void disconnectEnd() {
                Jni.nDisconnectEnd();
            }

            @Override
            public void setStartupDetails(final String api, final String hardware, final String version) {
                Jni.nSetStartupDetails(api, hardware, version);
            }

            @Override
            public void setOssData(final String packageName, final String hap) {
                Jni.nSetOssData(packageName, hap);
            }

            @Override
            public void setLoggerLevel(final int level) {
                Jni.nSetLoggerLevel(level);
            }

            @Override
            public void authenticateInternal(final String appid, final String uid, final int type, final int id) {
                Jni.nAuthenticateInternal(appid, uid, type, id);
            }

            @Override
            public void authenticateExternal(final String appid, final String uid, final String suffix, final int type, final int id) {
                Jni.nAuthenticateExternal(appid, uid, suffix, type, id);
            }

            @Override
            public void authenticateSixDigits(final String appid, final String pin, final String suffix, final int type, final int id) {
                Jni.nAuthenticateSixDigits(appid, pin, suffix, type, id);
            }

            @Override
            public void goToBackground() {
                Jni.nGoToBackground();
            }

            @Override
            public void goToForeground() {
                Jni.nGoToForeground();
            }

            @Override
            public void brutalDisconnect() {
                Jni.nBrutalDisconnect();
            }
        };
    }

    // ----------------------------------------------------------------------------------------
    // JNI CALLBACKS
    // ----------------------------------------------------------------------------------------

    // EVENT
    @Keep
    synchronized void jni_eventCB(final int cmd, final int param, final String data) {
        // Runs on whatever thread native code uses, serialized with the other callbacks and with
        // teardownInternal by the instance lock. The first switch picks connection status, bad
        // credentials, or a log-only case, and unknown commands are only logged.
        switch (cmd) {
            case 0x1100: // connection status
                LOGGER.d("eventCB(cmd=%s, param=%s, string=%s) status=%s",
                        Constants.Event.valueOf(cmd),
                        Constants.ConnectionStatus.valueOf(param),
                        data, status);
                // Each param value below is handled by the behavior shown, and any value not
                // listed is logged as unknown.
                switch (param) {
                    case 0x11C0:
                        // A success report that arrives while disconnecting is ignored, so a
                        // pending disconnect is not undone.
                        if (status == Status.DISCONNECTING) {
                            break;
                        }
                        connectionRetryCount = 0;
                        // Only the first success of a session changes status and posts a
                        // ConnectionEvent without an error. Later successes just refresh the
                        // display name.
                        if (status != Status.CONNECTED) {
                            updateStatus(Status.CONNECTED);
                            bus.post(new ConnectionEvent());
                        }
                        if (user != null) {
                            // A non-empty string from native code overrides the user's display
                            // name. Otherwise the user recomputes its own.
                            if (!TextUtils.isEmpty(data)) {
                                LOGGER.i("Overriding display name: " + data);
                                user.displayName(data);
                            } else {
                                user.updateDisplayName();
                            }
                        }
                        break;
                    case 0x11A3:
                        teardown(new ConnectionEvent(ConnectionEvent.Error.NETWORK_ERROR));
                        break;
                    case 0x11A4:
                        teardown(new ConnectionEvent(ConnectionEvent.Error.NETWORK_ERROR));
                        break;
                    case 0x1160:
                        break;
                    case 0x1110:
                        // The reaction depends on the current status. In CONNECTING the attempt is
                        // abandoned, in CONNECTED the status becomes NETWORK_LOST and waits for
                        // recovery, and in DISCONNECTING a requested native disconnect is
                        // completed with its stored event. IDLE and NETWORK_LOST ignore it.
                        switch (status) {
                            case CONNECTING:
                                teardown(new ConnectionEvent(ConnectionEvent.Error.NETWORK_ERROR));
                                break;
                            case CONNECTED:
                                updateStatus(Status.NETWORK_LOST);
                                break;
                            case DISCONNECTING:
                                teardown();
                                break;
                        }
                        break;
                    case 0x11C1:
                        // This goes through the native disconnect path, so teardown follows when
                        // the link-down callback arrives in DISCONNECTING.
                        disconnect(new ConnectionEvent(ConnectionEvent.Error.NETWORK_ERROR));
                        break;
                    case 0x11A7:
                        // Authentication is sent only while connecting, so a repeat of this
                        // callback later in the session is ignored.
                        if (status == Status.CONNECTING) {
                            authenticate();
                        }
                        break;
                    case 0x1120:
                        user.onBind(this);
                        break;
                    case 0x1150:
                        // Post-increment compares the old value. Events 1 to 101 only log, raising
                        // the count to 101, and the 102nd retry without a success in between tears
                        // down with NETWORK_ERROR.
                        if (connectionRetryCount++ > MAX_CONNECTION_RETRY_COUNT) {
                            LOGGER.i("Maximum connection retry count reached, disconnecting to preserve battery.");
                            teardown(new ConnectionEvent(ConnectionEvent.Error.NETWORK_ERROR));
                        } else {
                            LOGGER.i("Connection retry count = " + connectionRetryCount);
                        }
                        break;
                    default:
                        LOGGER.w("eventCB(cmd=%s, param=%x, string=%s) status=%s Unknown param",
                                Constants.Event.valueOf(cmd), param, data, status);
                        break;
                }
                break;
            case 0x1200: // bad credentials
                LOGGER.d("eventCB(cmd=%s, param=%x, string=%s) error=%s",
                        Constants.Event.valueOf(cmd), param, data,
                        ConnectionEvent.Error.BAD_CREDENTIALS.name(), status);
                // Applied whatever the current status, so bad credentials always lead to a native
                // disconnect with BAD_CREDENTIALS as the pending reason.
                disconnect(new ConnectionEvent(ConnectionEvent.Error.BAD_CREDENTIALS));
                break;
            case 0x1500:
                LOGGER.d("eventCB(cmd=%s, param=%x, string=%s) status=%s",
                        Constants.Event.valueOf(cmd), param, data, status);
                break;
            default:
                LOGGER.w("eventCB(cmd=%x, param=%x, string=%s) status=%s Unknown cmd", cmd, param, data, status);
                break;
        }
    }

    // CALL
    @Keep
    synchronized void jni_callCB(final int cmd, final int callNumber, final int param, final String data) {
        // Only three command values reach the call module. The first is logged with its param read
        // as a call type, the others with the raw param, and anything else is logged and dropped.
        switch (cmd) {
            case 0x6100:
                LOGGER.d("callCB(cmd=%s, callId=%d, param=%s, string=%s)",
                        Constants.Call.valueOf(cmd), callNumber, Constants.CallType.valueOf(param), data);
                callModule.handle(cmd, callNumber, param, data);
                break;
            case 0x7100:
            case 0x7300:
                LOGGER.d("callCB(cmd=%s, callId=%d, param=%x, string=%s)",
                        Constants.Call.valueOf(cmd), callNumber, param, data);
                callModule.handle(cmd, callNumber, param, data);
                break;
            default:
                LOGGER.w("callCB(cmd=%x, callId=%d, param=%x, string=%s) Unknown cmd", cmd, callNumber, param, data);
                break;
        }
    }

    // AUDIO
    @Keep
    synchronized void jni_audioCB(final boolean enabled) {
        LOGGER.d("audioCB(start=%b)", enabled);
        // Audio state changes are forwarded only if Preconditions.enforceCall accepts the current
        // call, so with no call they are dropped.
        if (Preconditions.enforceCall(LOGGER, callModule.call)) {
            callModule.handleAudio(enabled);
        }
    }

    // AUDIO FREQUENCY
    @Keep
    synchronized void jni_audioFrequencyCB(final int frequency) {
        LOGGER.d("audioFrequencyCB(frequency=%d)", frequency);
        // Unlike the audio toggle, this is forwarded with no call check.
        callModule.handleAudioFrequency(frequency);
    }

    // AUDIO FRAME LENGTH
    @Keep
    synchronized void jni_audioFrameLengthCB(final int frameLength) {
        LOGGER.d("audioFrameLengthCB(frameLength=%d)", frameLength);
        callModule.handleAudioFrameLength(frameLength);
    }

    // VIDEO
    @Keep
    synchronized void jni_videoCB(final int cmd, final int param) {
        // Two commands are video start and stop, with a direction param. The third carries a
        // profile. Other commands are logged and dropped.
        switch (cmd) {
            case 0x9230:
            case 0x9240:
                LOGGER.d("videoCB(cmd=%s, param=%s)", Constants.Call.valueOf(cmd), Constants.Direction.valueOf(param));
                callModule.handleVideoStartStop(cmd, param);
                break;
            case 0x9210:
                LOGGER.d("videoCB(cmd=%s, param=%s)", Constants.Call.valueOf(cmd), Constants.Profile.valueOf(param));
                callModule.handleVideoProfile(param);
                break;
            default:
                LOGGER.w("videoCB(cmd=%x, param=%x) Unknown cmd", cmd, param);
                break;
        }
    }

    @Keep
    synchronized void jni_shareCB(final int cmd, final int param) {
        // Only the two share start and stop commands are forwarded, with a direction param.
        switch (cmd) {
            case 0x9303:
            case 0x9304:
                LOGGER.d("shareCB(cmd=%s, param=%s)", Constants.Call.valueOf(cmd), Constants.Direction.valueOf(param));
                callModule.handleShareStartStop(cmd, param);
                break;
            default:
                LOGGER.w("shareCB(cmd=%x, param=%x) Unknown cmd", cmd, param);
                break;
        }
    }

    // PARTICIPANTS
    @Keep
    synchronized void jni_participantsCB(final int userCount, @Nullable final Participant[] participants) {
        if (LOGGER.d) {
            LOGGER.d("participantsCB(userId=%d, participants=%s)", userCount, Arrays.toString(participants));
        }
        // Conference updates need a current call, and without one they are dropped.
        if (callModule.call != null) {
            callModule.call.conferenceModule.handleParticipants(userCount, participants);
        }
    }

    @Keep
    synchronized void jni_participantCB(
            final int id,
            final boolean isDeafened,
            final boolean isMuted,
            final boolean isAdmin,
            final boolean isSendingVideo,
            final boolean isTalking,
            final boolean isLocked) {
        if (LOGGER.d) {
            LOGGER.d("participantCB(id=%d, isDeafened=%b, isMuted=%b, isAdmin=%b, isSendingVideo=%b, isTalking=%b, isLocked=%b",
                    id, isDeafened, isMuted, isAdmin, isSendingVideo, isTalking, isLocked);
        }
        if (callModule.call != null) {
            callModule.call.conferenceModule.handleParticipant(id, isDeafened, isMuted, isAdmin, isSendingVideo, isTalking, isLocked);
        }
    }

    @Keep
    synchronized void jni_floorCB(final int[] floor) {
        if (LOGGER.d) {
            LOGGER.d("floorCB(%s)", Arrays.toString(floor));
        }
        // Same call guard as the participant callbacks. The floor array is passed through
        // untouched.
        if (callModule.call != null) {
            callModule.call.conferenceModule.handleFloor(floor);
        }
    }


    // MEETINGPOINT
    @Keep
    synchronized void jni_meetingpointCB(final int cmd, final int parameter, final Object message) {
        // The command picks whether the param is read as a config key or a control key. Unknown
        // commands are logged and not forwarded.
        switch (cmd) {
            case 0x3000:
                LOGGER.d("meetingpointCB(cmd=%s, param=%s, data=%s)",
                        Constants.MeetingPointEvent.valueOf(cmd),
                        Constants.MeetingPointConfig.valueOf(parameter),
                        String.valueOf(message));
                meetingPointModule.handleConfig(parameter, message);
                break;
            case 0x3010:
                LOGGER.d("meetingpointCB(cmd=%s, param=%s, data=%s)",
                        Constants.MeetingPointEvent.valueOf(cmd),
                        Constants.MeetingPointControl.valueOf(parameter),
                        String.valueOf(message));
                meetingPointModule.handleControl(parameter, message);
                break;
            default:
                LOGGER.w("meetingpointCB(cmd=%x, param=%x, data=%s) Unknown cmd",
                        cmd,
                        parameter,
                        String.valueOf(message));
                break;
        }
    }

    @Keep
    synchronized void jni_meetingpointErrorCB(final int cmd, final int parameter, final String meetingpoint, @Nullable final String message) {
        // The switch only chooses the log level and format. handleError below runs for every
        // command, including unknown ones.
        switch (cmd) {
            case 0x3000:
            case 0x3010:
                LOGGER.d("meetingpointErrorCB(cmd=%s, action=%s, mpid=%s, message=%s)",
                        Constants.MeetingPointEvent.valueOf(cmd),
                        Constants.MeetingPointAction.valueOf(parameter),
                        meetingpoint,
                        message);
                break;
            default:
                LOGGER.w("meetingpointErrorCB(cmd=%x, action=%x, mpid=%s, message=%s) Unknown cmd",
                        cmd,
                        parameter,
                        meetingpoint,
                        message);
                break;
        }
        meetingPointModule.handleError(cmd, parameter, meetingpoint, message);
    }


    @Keep
    synchronized void jni_pointerCB(final float x, final float y, final int flag) {
        if (LOGGER.d) {
            LOGGER.d("pointerCB(x=%.4f, y=%.4f, flag=%d)", x, y, flag);
        }
        // Forwarded unconditionally. The call module decides what to do without a call.
        callModule.handlePointer(x, y, flag);
    }

    // DATA CHANNEL
    @Keep
    synchronized void jni_dataChannelCB(int event, String from, byte[] data) {
        // Payload formatting happens only with debug logging on. Out-band messages carry a sender
        // id, in-band ones only bytes.
        if (LOGGER.d) {
            LOGGER.d("dataChannelCB(id=%d, uid=%s, payload=%s)", event, from, DataChannelModule.payloadToString(data));
        }
        dataChannelModule.handleOutBand(event, from, data);
    }

    @Keep
    synchronized void jni_dataChannelInBandCB(byte[] data) {
        if (LOGGER.d) {
            LOGGER.d("dataChannelInbandCB(payload=%s)", DataChannelModule.payloadToString(data));
        }
        dataChannelModule.handleInBand(data);
    }

    @Keep
    synchronized void jni_dataChannelAckCB(int status, int msgid, String seq) {
        if (LOGGER.d) {
            LOGGER.d("dataChannelAckCB(id=%d, flag=%d, uid=%s)", status, msgid, seq);
        }
        // Acknowledgements are passed on in the order received.
        dataChannelModule.handleAck(status, msgid, seq);
    }

    // USER
    @Keep
    synchronized void jni_userRegistrationCB(final int registration, final int rosterLength) {
        LOGGER.d("userRegistrationCB(status=%s, length=%d)", Constants.RegistrationStatus.valueOf(registration), rosterLength);
        // Forwarded to the current user with no null check, so it depends on a user being set.
        user.handleRegistration(registration, rosterLength);
    }


    // ROSTER
    @Keep
    synchronized void jni_rosterCB(final int count, final int status) {
        LOGGER.d("rosterCB(delta=%d, rosterLength=%d)", count, status);
        // Roster size changes go to the presence module, not the roster module.
        presenceModule.handleRoster(count, status);
    }

    // PRESENCE
    @Keep
    synchronized void jni_presenceCB(final int status, final int activity, final int mode, final String status2, final boolean exists) {
        LOGGER.d("presenceCB(index=%d, value=%d, length=%d, uid=%s, isRoster=%b)", status, activity, mode, status2, exists);
        // A presence update without an id string is dropped before it reaches the presence module.
        if (status2 == null) {
            LOGGER.d("[uid] must not be null");
            return;
        }
        presenceModule.handlePresence(status, activity, mode, status2, exists);
    }

    @Keep
    synchronized protected void jni_acdQueueCB(final int status, final int activity) {
        LOGGER.d("acdPositionCB(index=%d, length=%d)", status, activity);
        // Queue position updates for ACD go straight to the module. The module is also cleared on
        // NETWORK_LOST and on teardown.
        acdModule.handleQueue(status, activity);
    }

    @Keep
    synchronized protected void jni_acdReadyCB(final String ready) {
        LOGGER.d("acdReadyCB(uid=%s)", ready);
        acdModule.handleReady(ready);
    }

    /**
     * Placeholder in the base address template, replaced by the offset that native code passes in.
     */
    private static final String HAP_PATTERN = "{#}";
    private static final String HAP_DEFAULT = "https://hap" + HAP_PATTERN + ".midanex.net/v3/rtcc/mobile/";

    /**
     * Puts the offset into the template, then appends the user's hap path with any leading slashes
     * removed. For example, hap "//a/b" with offset 2 gives the template with 2 in place of the
     * placeholder, followed by "a/b". A null or empty hap yields the template alone.
     */
    @NonNull
    private static String generateHapFromUserInput(@Nullable final String hap, int offset) {
        final String offsetHap = HAP_DEFAULT.replace(HAP_PATTERN, String.valueOf(offset));
        return TextUtils.isEmpty(hap)
                ? offsetHap
                : offsetHap + hap.replaceAll("^/+", "");
    }

    //-------------------------------------------------------------//
    // JNI hap
    //-------------------------------------------------------------//

    @Keep
    static String jni_getHap(final int offset) {
        // Called from native code. It throws AssertionError if init never ran, and returns null
        // when no user is connected.
        final User user = instance().user();
        if (user == null) return null;
        final String url = generateHapFromUserInput(user.hap(), offset);
        try {
            final Request request = new Request.Builder()
                    .url(url)
                    .build();
            // A new client is built on each call. The logging interceptor logs full bodies when
            // debug logging is on, and only request lines otherwise.
            final OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new HttpLoggingInterceptor()
                            .setLevel(LOGGER.d
                                    ? HttpLoggingInterceptor.Level.BODY
                                    : HttpLoggingInterceptor.Level.BASIC))
                    .build();
            // Blocking call. The native thread that calls it waits for the whole HTTP round trip.
            final Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // The body is read into a string and closed before parsing, so the returned JSON
                // does not depend on the connection staying open.
                final String json = response.body().string();
                response.body().close();
                // Its return value is ignored. It is called for its side effect of storing the
                // address on the current user.
                detectIpAddress(json);
                return json;
            }
        } catch (IOException e) {
            e.printStackTrace();
            LOGGER.e("Error getHap(%s) %s", url, e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Returns the captured address or null. As a side effect, the address is stored on the current
     * user when one is set.
     */
    private static String detectIpAddress(final String json) {
        if (!TextUtils.isEmpty(json)) {
            // Turns newlines into spaces so the pattern's '.' can match an element split across
            // lines.
            final String body = json.replaceAll("\n", " ");
            final Matcher matcher = PATTERN_IP.matcher(body);
            if (matcher.find()) {
                try {
                    final String ip = matcher.group(1);
                    final User user = instance().user();
                    if (user != null) {
                        user.ip(ip);
                    }
                    return ip;
                } catch (IllegalStateException e) {
                    return null;
                }
            }
        }
        return null;
    }

    @Keep
    static String jni_getLocalIp() {
        // Delegates address discovery to Utils and passes this class's logger.
        return Utils.getLocalIp(LOGGER);
    }
}
