/*
 * Runs one video-assistance session at a time as a state machine over the static status. begin
 * creates a Session only while the status is IDLE. The Session checks the network, fetches the
 * reference, opens the case report, asks for consent, runs the mode's preparation step, validates
 * and connects through Rtcc, then reacts to the connection, registration and call events on the
 * Rtcc bus until end() resets everything to IDLE. The static fields hold the current session, its
 * configuration and the service instance, and the static API, the Session and the Service
 * callbacks all share them. The Service holds the foreground notification: Session.start starts
 * the service, and end stops it.
 */
package com.lanmezo.universal.internal.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.lanmezo.universal.Universal;
import com.lanmezo.universal.consent.Consent;
import com.lanmezo.universal.consent.ConsentRequestEvent;
import com.lanmezo.universal.consent.ConsentResultEvent;
import com.lanmezo.universal.event.UniversalAgentRequestEvent;
import com.lanmezo.universal.event.UniversalCallReportEvent;
import com.lanmezo.universal.event.UniversalConfigurationErrorEvent;
import com.lanmezo.universal.event.UniversalConnectionErrorEvent;
import com.lanmezo.universal.event.UniversalStatusEvent;
import com.lanmezo.universal.exception.IllegalConfigurationException;
import com.lanmezo.universal.internal.agent.AgentClient;
import com.lanmezo.universal.internal.api.Headers;
import com.lanmezo.universal.internal.api.LanmeZoClient;
import com.lanmezo.universal.internal.api.model.LanmeZoSession;
import com.lanmezo.universal.internal.api.model.QualityOfService;
import com.lanmezo.universal.internal.api.reference.Reference;
import com.lanmezo.universal.internal.event.LiveSightVideoProfileEvent;
import com.lanmezo.universal.internal.model.ConfigurationParser;
import com.lanmezo.universal.internal.report.CaseReportClient;
import com.lanmezo.universal.internal.ui.CallActivity;
import com.lanmezo.universal.internal.ui.SurveyActivity;
import com.lanmezo.universal.internal.util.Util;
import com.lanmezo.universal.model.AgentRequest;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.model.Feature;
import com.lanmezo.universal.model.Input;
import com.lanmezo.universal.model.Recording;
import com.lanmezo.universal.ui.UniversalLoadingActivity;
import com.lanmezo.universal.util.Environment;
import com.lanmezo.universal.util.Trace;

import net.midanex.sdk.Call;
import net.midanex.sdk.Event;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.User;
import net.midanex.sdk.VideoModule;
import net.midanex.sdk.event.call.StatusEvent;
import net.midanex.sdk.event.call.VideoProfileEvent;
import net.midanex.sdk.event.global.ConnectionEvent;
import net.midanex.sdk.event.presence.RegistrationEvent;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Drives one video-assistance session at a time: parse the URL, fetch the reference, open the case
 * report, ask for consent, do the steps of the mode, validate, connect and call through Rtcc, then
 * report the call, offer the survey and go back to IDLE. The session runs on the main thread and
 * the Rtcc bus; the service itself holds the foreground notification while a session lives.
 */
public class UniversalService extends Service {

    /**
     * Prefixed to every Trace message from this class.
     */
    private static final String TAG = "UniversalService: ";

    /**
     * START is sent when a session begins; when STOP reaches onStartCommand, it stops the running
     * session.
     */
    public enum Action {
        START, STOP
    }

    /**
     * volatile so that a write made by the session is visible to status() callers on any thread.
     */
    @NonNull
    private static volatile Universal.Status status = Universal.Status.IDLE;
    /**
     * Non-null from begin until end; isCurrent compares itself against this field, so callbacks of
     * a replaced or ended session do nothing.
     */
    @Nullable
    private static Session session;
    /**
     * Mirrors the session's cfg while a session runs, and end clears it.
     */
    @Nullable
    private static Configuration configuration;
    /**
     * Kept after the session ends, so a loading screen can still show how the request settled.
     */
    @Nullable
    private static AgentRequest agentRequest;
    /**
     * Set in onCreate and cleared in onDestroy, so it can be null while a session runs if the
     * service has not been created yet; code that uses it must allow for null.
     */
    @Nullable
    private static UniversalService instance;

    //<editor-fold desc="Static API">

    public static void start(@NonNull Configuration configuration) {
        begin(configuration);
    }

    /**
     * ConfigurationParser turns the URL into the same kind of Configuration the other overload
     * takes.
     */
    public static void start(@NonNull String url) {
        begin(ConfigurationParser.parse(url));
    }

    public static void resume() {
        // Only reopens the call screen during an active call; in any other state it does nothing.
        if (session != null && status == Universal.Status.ACTIVE) {
            session.openCallScreen();
        }
    }

    public static void stop() {
        // Delegates to Session.stop, which hangs up or disconnects; with no session this does
        // nothing.
        if (session != null) {
            session.stop();
        }
    }

    @NonNull
    public static Universal.Status status() {
        return status;
    }

    @Nullable
    public static Configuration getConfiguration() {
        return configuration;
    }

    @Nullable
    public static AgentRequest getAgentRequest() {
        return agentRequest;
    }

    /**
     * Returns null when the loading-activity feature is off, so start shows no loading screen.
     * NEW_TASK is set because the session starts the activity from a context that need not be an
     * activity.
     */
    @Nullable
    public static Intent getLoadingActivityIntent(@NonNull Context context) {
        if (!Feature.LOADING_ACTIVITY.isEnabled(context)) {
            return null;
        }
        return new Intent(context, UniversalLoadingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static void begin(@NonNull Configuration input) {
        // The status, not the session field, decides here, so any start while the status is not
        // IDLE is dropped.
        if (status != Universal.Status.IDLE) {
            Trace.w(TAG + "a session is already running, start ignored");
            return;
        }
        // The previous session's agent request is kept until this point, when the next session
        // starts.
        agentRequest = null;
        // The session is stored before start() runs, so isCurrent already holds during the
        // synchronous steps of start.
        session = new Session(Universal.context(), input);
        session.start();
    }
    //</editor-fold>

    //<editor-fold desc="Service">

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UniversalServiceNotification.init(this);
        // A STOP action stops the session; if that ends it at once, the status is IDLE by the next
        // check and the service stops itself.
        if (intent != null && Action.STOP.name().equals(intent.getAction())) {
            stop();
        }
        // A start command that arrives while no session runs removes the notification and stops
        // the service.
        if (status == Universal.Status.IDLE) {
            UniversalServiceNotification.cancel(this);
            stopSelf();
        }
        // START_NOT_STICKY: the system does not recreate the service if it kills it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
    //</editor-fold>

    /**
     * One run from start to IDLE. Callbacks of a session that already ended are dropped. Public
     * only because the Rtcc bus invokes its @Event methods by reflection.
     */
    public static final class Session {

        @NonNull
        private final Context context;
        @NonNull
        private final Configuration input;
        /**
         * Starts as the input and is replaced by the merged reference; later steps edit it in
         * place (case id, token, suffix, mpid).
         */
        @NonNull
        private Configuration cfg;
        @Nullable
        private Call call;
        /**
         * Set once a shutdown has been asked for: a later connection error then ends the session
         * quietly instead of failing it, and an inbound ring is denied.
         */
        private boolean stopping;
        /**
         * Makes end() run only once and turns stop() into a no-op afterwards.
         */
        private boolean ended;
        /**
         * Keeps requestAcd to one successful request per session, whether the connection event or
         * the registration event comes first; it stays false if the request returns false.
         */
        private boolean acdRequested;
        /**
         * connect posts this on the UI handler; if the session is still current and not ACTIVE
         * when it fires, the session stops. It is removed when the call becomes ACTIVE and in end.
         */
        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (isCurrent() && status != Universal.Status.ACTIVE) {
                    Trace.w(TAG + "no call before the timeout");
                    stop();
                }
            }
        };

        private Session(@NonNull Context context, @NonNull Configuration input) {
            this.context = context;
            this.input = input;
            this.cfg = input;
        }

        private boolean isCurrent() {
            // True only while this object is the stored session and end() has not run on it.
            return session == this && !ended;
        }

        private static void post(net.midanex.sdk.event.Event event) {
            Rtcc.instance().bus().post(event);
        }

        private void setStatus(@NonNull Universal.Status newStatus) {
            // Each status change is stored, logged, posted on the Rtcc bus with the current cfg
            // and shown in the notification, in that order.
            status = newStatus;
            Trace.i(TAG + "status " + newStatus);
            post(new UniversalStatusEvent(newStatus, cfg));
            UniversalServiceNotification.show(instance);
        }

        void start() {
            // Until the reference arrives, the static configuration exposes the input.
            configuration = cfg;
            // Registered before any step can post or receive bus events; end() unregisters it.
            Rtcc.instance().bus().register(this);
            setStatus(Universal.Status.INITIALIZING);
            ContextCompat.startForegroundService(context, new Intent(context, UniversalService.class).setAction(Action.START.name()));
            final Intent loading = getLoadingActivityIntent(context);
            if (loading != null) {
                context.startActivity(loading);
            }
            // Without a network the session fails at once; fail posts the error and then
            // disconnects, which ends the session directly if Rtcc is idle.
            if (!Util.isNetworkAvailable(context)) {
                fail(new UniversalConnectionErrorEvent(Universal.Error.NETWORK_UNAVAILABLE));
                return;
            }
            // With no reference, the fetch and the case report are skipped and the flow goes
            // straight to the consent step.
            if (TextUtils.isEmpty(input.lanmezo())) {
                onCaseReported();
                return;
            }
            LanmeZoClient.fetchReference(input, new LanmeZoClient.FetchReferenceCallback() {
                @Override
                public void onFetchReferenceSuccess(@NonNull Configuration reference) {
                    // The input and the fetched reference are combined into the configuration used
                    // for the rest of the session.
                    if (isCurrent()) onReferenceFetched(Configuration.combine(input, reference));
                }

                @Override
                public void onFetchReferenceFailure() {
                    if (isCurrent()) fail(new UniversalConnectionErrorEvent(Universal.Error.NETWORK_ERROR));
                }
            });
        }

        private void onReferenceFetched(@NonNull Configuration merged) {
            cfg = merged;
            configuration = merged;
            // The returned flag says whether to wait for the callback; when it is false the flow
            // continues at once below.
            final boolean waitForCaseReport = CaseReportClient.onReferenceFetched(cfg, new CaseReportClient.CaseReportCallback() {
                @Override
                public void onCaseReportSuccess(String caseReportId) {
                    if (!isCurrent()) return;
                    // A null id leaves whatever case id cfg already holds.
                    if (caseReportId != null) cfg.edit().caseId(caseReportId);
                    onCaseReported();
                }

                @Override
                public void onCaseReportError() {
                    // The case report is an audit trail: the session goes on without it.
                    if (isCurrent()) onCaseReported();
                }
            });
            if (!waitForCaseReport) {
                onCaseReported();
            }
        }

        private void onCaseReported() {
            final Consent consent = cfg.consent();
            // Consent is asked only when the configuration has one, it is still pending and
            // ignoreConsent is not explicitly true (a null ignoreConsent counts as false). The
            // answer comes back as a ConsentResultEvent.
            if (consent != null && consent.isPending() && !Boolean.TRUE.equals(cfg.ignoreConsent())) {
                post(new ConsentRequestEvent(consent));
                return;
            }
            prepareMode();
        }

        @Event
        public void onConsentResultEvent(ConsentResultEvent event) {
            // The result is ignored unless it answers this session's own Consent object (compared
            // by identity) while the status is still INITIALIZING.
            if (!isCurrent() || status != Universal.Status.INITIALIZING || event.consent() != cfg.consent()) return;
            // The answer is reported to the case report either way; a denial ends the session
            // without posting an error.
            CaseReportClient.onConsentAction(cfg, event.consent());
            if (event.consent().isAccepted()) {
                prepareMode();
            } else {
                end();
            }
        }

        /**
         * The steps each mode needs before it can connect.
         */
        private void prepareMode() {
            final Input.Mode mode = cfg.mode();
            // The branches are checked in order: an attendee with an invitation, a host without a
            // token, the PHONE and WAIT_EXTERNAL modes, then ACD through a partner; anything else
            // connects directly. The role checks come first, so a HOST without a token signs in
            // whatever its mode.
            if (cfg.role() == Input.Role.ATTENDEE && cfg.invitation() != null) {
                LanmeZoClient.fetchInvitation(cfg, new LanmeZoClient.InvitationCallback() {
                    @Override
                    public void onInvitationSuccess(@NonNull String mpId, @Nullable String agentId, @Nullable String agentName, @Nullable String caseId) {
                        if (!isCurrent()) return;
                        // The mpid from the invitation is put into cfg before connect validates
                        // it.
                        cfg.edit().mpid(mpId);
                        if (caseId != null) cfg.edit().caseId(caseId);
                        connect();
                    }

                    @Override
                    public void onInvitationFailure() {
                        if (isCurrent()) fail(new UniversalConnectionErrorEvent(Universal.Error.NETWORK_ERROR));
                    }
                });
            } else if (cfg.role() == Input.Role.HOST && TextUtils.isEmpty(cfg.token())) {
                AgentClient.signIn(new com.lanmezo.universal.agent.UniversalAgent.SignInCallback.Simple() {
                    @Override
                    public void onSignInSuccess(LanmeZoSession agentSession) {
                        if (!isCurrent()) return;
                        // The Rtcc token from the agent sign-in fills the missing token;
                        // agent-to-agent usecases also notify the other agent before connecting.
                        cfg.edit().token(agentSession.rtccToken);
                        final Reference.Usecase usecase = cfg.usecase();
                        if (usecase != null && usecase.isAgentToAgent) {
                            AgentClient.notifyAgent(cfg, Universal.agent().getAgentUsecase());
                        }
                        connect();
                    }

                    @Override
                    public void onSignInFailure() {
                        if (isCurrent()) fail(new UniversalConnectionErrorEvent(Universal.Error.BAD_CREDENTIALS));
                    }

                    @Override
                    public void onSignInError() {
                        if (isCurrent()) fail(new UniversalConnectionErrorEvent(Universal.Error.UNKNOWN));
                    }
                });
            } else if (mode == Input.Mode.PHONE || mode == Input.Mode.WAIT_EXTERNAL) {
                // The suffix is normalized before the agent is notified, so the notification and
                // the later connect use the same value.
                cfg.edit().suffix(Util.safeSuffix(cfg.suffix()));
                LanmeZoClient.notifyAgent(cfg, new LanmeZoClient.NotifyAgentCallback() {
                    @Override
                    public void onNotifyAgentSuccess() {
                        if (isCurrent()) connect();
                    }

                    @Override
                    public void onNotifyAgentFailure() {
                        if (isCurrent()) fail(new UniversalConnectionErrorEvent(Universal.Error.NETWORK_ERROR));
                    }
                });
            } else if (mode == Input.Mode.ACD_EXTERNAL && !TextUtils.isEmpty(cfg.partner())) {
                requestAgent();
            } else {
                connect();
            }
        }

        /**
         * An ACD through a partner: the platform answers with the agent request's status and the
         * estimated wait, which the loading screen shows.
         */
        private void requestAgent() {
            final Reference.Usecase usecase = cfg.usecase();
            final Reference.Product product = cfg.product();
            // The usecase and product ids default to 0 when absent; the request is signed with the
            // reference, not with a user token.
            final com.lanmezo.universal.internal.api.model.AgentRequest.Request request =
                    new com.lanmezo.universal.internal.api.model.AgentRequest.Request(context, cfg.partner(), cfg.uid(),
                            usecase != null ? usecase.id : 0, product != null ? product.id : 0, cfg.displayName(), cfg.caseId());
            LanmeZoClient.get(Environment.with(cfg))
                    .createAgentRequest(Headers.Authorization.REFERENCE.with(cfg.lanmezo()), request)
                    .enqueue(new Callback<com.lanmezo.universal.internal.api.model.AgentRequest.Response>() {
                        @Override
                        public void onResponse(retrofit2.Call<com.lanmezo.universal.internal.api.model.AgentRequest.Response> c,
                                               Response<com.lanmezo.universal.internal.api.model.AgentRequest.Response> response) {
                            if (!isCurrent()) return;
                            final com.lanmezo.universal.internal.api.model.AgentRequest.Response body = response.body();
                            // A non-2xx response, a missing body and a body without an id are all
                            // treated as a network error.
                            if (!response.isSuccessful() || body == null || body.id() == null) {
                                fail(new UniversalConnectionErrorEvent(Universal.Error.NETWORK_ERROR));
                                return;
                            }
                            // Stored in the static field for the loading screen and posted on the
                            // bus. Only a pending request goes on to connect; any other status
                            // ends the session without an error.
                            agentRequest = new AgentRequest(body.id(), body.estimatedTime(), body.status());
                            post(new UniversalAgentRequestEvent(agentRequest));
                            if (agentRequest.isPending()) {
                                connect();
                            } else {
                                end();
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<com.lanmezo.universal.internal.api.model.AgentRequest.Response> c, Throwable t) {
                            if (isCurrent()) fail(new UniversalConnectionErrorEvent(Universal.Error.NETWORK_ERROR));
                        }
                    });
        }

        private void connect() {
            try {
                // Validation runs here, after the preparation steps have filled fields such as the
                // token, mpid and suffix.
                cfg.validate();
            } catch (IllegalConfigurationException e) {
                Trace.e(TAG + e.getMessage());
                fail(new UniversalConfigurationErrorEvent(e));
                return;
            }
            setStatus(Universal.Status.CONNECTING);
            // A null or non-positive timeout means no timeout; for example, 30 posts the timeout
            // Runnable after 30000 ms.
            final Integer seconds = cfg.timeout();
            if (seconds != null && seconds > 0) {
                Universal.uiHandler().postDelayed(timeout, TimeUnit.SECONDS.toMillis(seconds));
            }
            try {
                // An IllegalStateException from connect is reported as an UNKNOWN connection
                // error.
                Rtcc.instance().connect(user());
            } catch (IllegalStateException e) {
                Trace.e(TAG + e.getMessage());
                fail(new UniversalConnectionErrorEvent(Universal.Error.UNKNOWN));
            }
        }

        private User.Builder<?, ?> user() {
            // A missing suffix is replaced by Util.safeSuffix(null) and stored back in cfg before
            // the user is built.
            if (TextUtils.isEmpty(cfg.suffix())) {
                cfg.edit().suffix(Util.safeSuffix(null));
            }
            final User.Builder<?, ?> builder;
            // The internal-style modes sign in with the token, SIX_DIGITS signs in with the pin,
            // and every other mode signs in as an external user with the uid; all but the
            // internal-style modes carry the suffix.
            switch (cfg.mode()) {
                case INTERNAL:
                case JOIN_INTERNAL:
                case HOST:
                case WAIT_INTERNAL:
                    builder = User.internal(cfg.appid(), cfg.token());
                    break;
                case SIX_DIGITS:
                    builder = User.sixDigits(cfg.appid(), cfg.pin()).suffix(cfg.suffix());
                    break;
                default:
                    builder = User.external(cfg.appid(), cfg.uid()).suffix(cfg.suffix());
                    break;
            }
            return builder.displayName(cfg.displayName()).hap(cfg.path());
        }

        private Call.Parameters parameters() {
            final Input.VideoOut videoOut = cfg.videoOutOrDefault();
            final Call.Parameters parameters = new Call.Parameters()
                    .video(videoOut != Input.VideoOut.NO && cfg.videoOutStartupOrDefault())
                    .videoProfile(cfg.videoProfileOrDefault() == Input.VideoProfile.MD ? VideoModule.Profile.VGA : VideoModule.Profile.QVGA);
            final VideoModule.CameraSource source = videoOut == Input.VideoOut.REAR ? VideoModule.CameraSource.BACK : VideoModule.CameraSource.FRONT;
            if (source != null) {
                parameters.cameraSource(source);
            }
            return parameters;
        }

        @Event
        public void onConnectionEvent(ConnectionEvent event) {
            if (!isCurrent()) return;
            // On success the connection is reported first; then PHONE and INTERNAL call the
            // callee, and ACD_EXTERNAL asks the queue.
            if (event.isSuccess()) {
                CaseReportClient.onConnected(cfg, Rtcc.instance().user());
                switch (cfg.mode()) {
                    case PHONE:
                    case INTERNAL:
                        call = Rtcc.instance().call().create(cfg.calleeId(), parameters().uidType(cfg.calleeTypeOrDefault()));
                        break;
                    case ACD_EXTERNAL:
                        requestAcd();
                        break;
                    default:
                        // The other modes wait for the platform's call.
                        break;
                }
            } else if (stopping || event.error() == ConnectionEvent.Error.DISCONNECTED) {
                end();
            } else {
                fail(new UniversalConnectionErrorEvent(event.error()));
            }
        }

        /**
         * The ACD queue takes only a registered user; registration may come after the connection.
         */
        @Event
        public void onRegistrationEvent(RegistrationEvent event) {
            // Acts only while CONNECTING, so a registration during a call does not request again;
            // acdRequested covers the case where onConnectionEvent has already asked.
            if (isCurrent() && cfg.mode() == Input.Mode.ACD_EXTERNAL && status == Universal.Status.CONNECTING) {
                requestAcd();
            }
        }

        private void requestAcd() {
            final User user = Rtcc.instance().user();
            if (!acdRequested && user != null && user.status() == User.Status.REGISTERED) {
                // The boolean result is stored, so a refused request can be tried again on the
                // next registration event.
                acdRequested = Rtcc.instance().acd().request(cfg.acdMask(), cfg.acdValue());
            }
        }

        @Event
        public void onCallStatusEvent(StatusEvent event) {
            if (!isCurrent()) return;
            // The event's call replaces the stored one, so stop() hangs up the call Rtcc reported,
            // inbound calls included.
            call = event.call();
            switch (event.status()) {
                case RINGING:
                    if (call.type() == Call.Type.CALL_INBOUND) {
                        // While a stop is under way, an inbound call is denied instead of
                        // accepted.
                        if (stopping) call.deny();
                        else call.accept(parameters());
                    }
                    break;
                case ACTIVE:
                    // The timeout no longer applies once the call is up.
                    Universal.uiHandler().removeCallbacks(timeout);
                    CaseReportClient.onCallStatusEvent(event, cfg);
                    setStatus(Universal.Status.ACTIVE);
                    openCallScreen();
                    startRecording();
                    break;
                case ENDED:
                    CaseReportClient.onCallStatusEvent(event, cfg);
                    onCallEnded(event.call());
                    break;
                default:
                    break;
            }
        }

        @Event
        public void onVideoProfileEvent(VideoProfileEvent event) {
            if (isCurrent()) post(new LiveSightVideoProfileEvent(event));
        }

        void openCallScreen() {
            context.startActivity(CallActivity.startIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        private void startRecording() {
            final Recording recording = cfg.recording();
            // Only a host whose recording is set to autostart creates one; the callback writes the
            // id into that same Recording object afterwards.
            if (recording == null || !recording.autostart || cfg.role() != Input.Role.HOST) return;
            AgentClient.createRecording(cfg, new AgentClient.CreateRecordingCallback() {
                @Override
                public void onCreateRecordingSuccess(String recordingId) {
                    recording.id = recordingId;
                    recording.started = true;
                }

                @Override
                public void onCreateRecordingFailure() {
                    Trace.w(TAG + "recording not created");
                }
            });
        }

        private void onCallEnded(@NonNull Call endedCall) {
            AgentClient.updateRecording(cfg.recording(), com.lanmezo.universal.internal.agent.model.Recording.Status.STOPPED);
            uploadQualityOfService();
            post(new UniversalCallReportEvent(endedCall, cfg));
            SurveyActivity.start(context, cfg);
            Universal.media().triggerUpload();
            // Set before disconnect so the resulting connection event ends the session instead of
            // reporting an error.
            stopping = true;
            disconnect();
        }

        private void uploadQualityOfService() {
            final QualityOfService qos = new QualityOfService();
            qos.networkType = QualityOfService.NetworkType.find(context);
            qos.networkLatency = Rtcc.instance().stats().networkLatency();
            qos.networkPlatform = Rtcc.instance().stats().realTimePlatformName();
            qos.nqi = new ArrayList<>();
            qos.fps = new ArrayList<>();
            // The stats history is split by entry type into the NQI and FPS lists; other entry
            // types are skipped.
            for (Call.StatsHistory.Entry entry : Rtcc.instance().stats().dumpHistory().entries()) {
                if (entry instanceof Call.StatsHistory.Nqi) {
                    qos.nqi.add(new QualityOfService.Nqi((Call.StatsHistory.Nqi) entry));
                } else if (entry instanceof Call.StatsHistory.Fps) {
                    qos.fps.add(new QualityOfService.Fps((Call.StatsHistory.Fps) entry));
                }
            }
            LanmeZoClient.uploadQualityOfService(qos, new LanmeZoClient.UploadQualityOfServiceCallback() {
                @Override
                public void onUploadQualityOfServiceSuccess(String jobId) {
                    Trace.d(TAG + "quality of service sent: " + jobId);
                }

                @Override
                public void onUploadQualityOfServiceFailure() {
                    Trace.w(TAG + "quality of service not sent");
                }
            });
        }

        void stop() {
            // After end, stop does nothing. With a call still up it hangs up, and the ENDED status
            // event then runs onCallEnded and the disconnect; otherwise it disconnects directly.
            if (ended) return;
            stopping = true;
            if (call != null && call.status() != Call.Status.ENDED) {
                call.hangup();
            } else {
                disconnect();
            }
        }

        /**
         * Ends at once when Rtcc has nothing to disconnect; otherwise its ConnectionEvent ends
         * the session.
         */
        private void disconnect() {
            if (Rtcc.instance().status() == Rtcc.Status.IDLE) {
                end();
            } else {
                Rtcc.instance().disconnect();
            }
        }

        private void fail(@NonNull net.midanex.sdk.event.Event error) {
            // The error is posted before teardown, so listeners see it before the IDLE status
            // event.
            post(error);
            stopping = true;
            disconnect();
        }

        private void end() {
            // Several paths can reach end (connection events, a consent denial, the agent request
            // result, disconnecting while idle), and only the first one takes effect.
            if (ended) return;
            ended = true;
            Universal.uiHandler().removeCallbacks(timeout);
            Rtcc.instance().bus().unregister(this);
            // The status is set directly rather than through setStatus, so the notification is
            // cancelled below instead of updated.
            status = Universal.Status.IDLE;
            Trace.i(TAG + "status IDLE");
            post(new UniversalStatusEvent(Universal.Status.IDLE, cfg));
            configuration = null;
            // Once session is cleared, every later callback of this object fails isCurrent.
            session = null;
            // instance is null if the service was never created, and then there is no notification
            // to cancel.
            if (instance != null) {
                UniversalServiceNotification.cancel(instance);
                instance.stopSelf();
            }
        }
    }
}
