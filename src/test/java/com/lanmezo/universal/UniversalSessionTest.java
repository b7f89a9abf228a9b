/*
 * Robolectric tests that run guest sessions through Universal's static API against a local
 * PlatformServer and FakeRtccCore, where "bob" is the agent. Before each test, initSdk points the
 * API at the shared server, resets the core, nulls the static Rtcc and Universal instances so that
 * init builds fresh ones, and registers a Listener that appends events to events. After each test,
 * stopSdk stops any session still running and waits for IDLE. Assertions read that event list
 * through helpers matching exact classes, and read the server's case reports with awaitTrail,
 * which ignores order. await polls the main looper for up to 10 s.
 */
package com.lanmezo.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.lanmezo.universal.consent.ConsentRequestEvent;
import com.lanmezo.universal.event.UniversalAgentRequestEvent;
import com.lanmezo.universal.event.UniversalCallReportEvent;
import com.lanmezo.universal.event.UniversalConfigurationErrorEvent;
import com.lanmezo.universal.event.UniversalConnectionErrorEvent;
import com.lanmezo.universal.event.UniversalStatusEvent;
import com.lanmezo.universal.host.PlatformServer;
import com.lanmezo.universal.internal.api.ApiGenerator;
import com.lanmezo.universal.internal.model.Survey;
import com.lanmezo.universal.internal.service.UniversalService;
import com.lanmezo.universal.internal.ui.CallActivity;
import com.lanmezo.universal.internal.ui.SurveyActivity;
import com.lanmezo.universal.model.AgentRequest;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.model.Input;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import net.midanex.sdk.Call;
import net.midanex.sdk.Event;
import net.midanex.sdk.FakeRtccCore;
import net.midanex.sdk.Rtcc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Guest sessions as an app runs them through Universal's static API, on the platform stand-in
 * (stubs/host/lanmezo-platform.json) and the call SDK's stand-in core, where "bob" is the agent.
 */
@RunWith(RobolectricTestRunner.class)
public class UniversalSessionTest {

    /**
     * The usecase hash goes in %s, and every guest link carries pin 123456.
     */
    private static final String GUEST_URL = "https://guest.lanmezo.com/call/%s?pin=123456";
    /**
     * Static: created once and shared by the tests, so its lists keep growing across tests.
     */
    private static PlatformServer platform;

    private final List<net.midanex.sdk.event.Event> events = new CopyOnWriteArrayList<>();
    private final Listener listener = new Listener();
    private Application app;

    public class Listener {
        @Event public void on(UniversalStatusEvent event) { events.add(event); }
        @Event public void on(ConsentRequestEvent event) { events.add(event); }
        @Event public void on(UniversalCallReportEvent event) { events.add(event); }
        @Event public void on(UniversalConfigurationErrorEvent event) { events.add(event); }
        @Event public void on(UniversalConnectionErrorEvent event) { events.add(event); }
        @Event public void on(UniversalAgentRequestEvent event) { events.add(event); }
    }

    @Before
    public void initSdk() throws Exception {
        if (platform == null) platform = new PlatformServer(0, new File(PlatformServer.DEFAULT_DATA));
        System.setProperty(ApiGenerator.BASE_URL_PROPERTY, platform.url());
        // Set before init and cleared in stopSdk, so each test starts with the same app id.
        System.setProperty("midanex.core.appid", "lanmezoapp");
        FakeRtccCore.reset();
        // Nulling both static singletons through reflection makes Universal.init create a fresh
        // SDK for this test.
        clear(Rtcc.class, "instance");
        clear(Universal.class, "instance");
        app = RuntimeEnvironment.getApplication();
        // Init comes before register, since the listener attaches to the SDK just created.
        Universal.init(app);
        Universal.register(listener);
    }

    @After
    public void stopSdk() throws Exception {
        // Stops only a session still in progress, then waits for IDLE so the next test does not
        // inherit it.
        if (!Universal.is(Universal.Status.IDLE)) {
            Universal.stop();
            await(() -> Universal.is(Universal.Status.IDLE));
        }
        // Flushes remaining main-looper work before the core is reset.
        idle();
        System.clearProperty("midanex.core.appid");
        FakeRtccCore.reset();
    }

    @Test
    public void initGivesTheSdkIdleAndListenersGetEventsUntilUnregistered() throws Exception {
        assertEquals(Universal.Status.IDLE, Universal.status());
        assertEquals(app, Universal.context());
        assertNotNull(Universal.settings().defaultEnvironment().get());

        final Configuration noMode = new Configuration.Builder().appid("lanmezoapp").build();
        // A configuration with only an app id and no mode is rejected with a configuration error
        // and returns to IDLE.
        Universal.start(noMode);
        await(() -> count(UniversalConfigurationErrorEvent.class) == 1 && Universal.is(Universal.Status.IDLE));

        Universal.unregister(listener);
        Universal.start(noMode);
        idle();
        // Once unregistered, the listener misses the second error, so the count stays at 1.
        assertEquals(1, count(UniversalConfigurationErrorEvent.class));
    }

    @Test
    public void guestUrlRunsTheCallAndReportsItWhenTheAgentHangsUp() throws Exception {
        // Snapshot of the server's count; the first report this test adds is then at index
        // reports, e.g. 3 existing means index 3.
        final int reports = platform.qualityReports.size();
        Universal.start(String.format(GUEST_URL, "claim-video-43"));
        connectAndAnswer();
        // Exactly one CallActivity was started for the call.
        assertEquals(Collections.singletonList(CallActivity.class.getName()), startedActivities(CallActivity.class));

        // The agent hanging up ends the call with EndReason.REMOTE.
        FakeRtccCore.remoteHangup();
        final UniversalCallReportEvent report = awaitEvent(UniversalCallReportEvent.class);
        assertEquals(Call.EndReason.REMOTE, report.result());
        assertEquals("claim-video-43", report.configuration().lanmezo());
        await(() -> Universal.is(Universal.Status.IDLE));
        assertEquals(Universal.Status.IDLE, statuses().get(statuses().size() - 1));

        awaitTrail(report.configuration().caseId(), "reference_fetched", "connected", "call_active", "call_ended");
        await(() -> platform.qualityReports.size() > reports);
        final JsonNode qos = platform.qualityReports.get(reports);
        // The quality report holds one nqi sample with rv 10 and one fps sample.
        assertEquals(1, qos.get("nqi").size());
        assertEquals(10, qos.get("nqi").get(0).get("rv").asInt());
        assertEquals(1, qos.get("fps").size());
    }

    @Test
    public void uriAsksConsentThenResumeReopensTheCallAndStopEndsItWithTheSurvey() throws Exception {
        Universal.start(Uri.parse(String.format(GUEST_URL, "claim-video-42")));
        // Consent has to be accepted before the session connects; the Uri overload asks for it.
        awaitEvent(ConsentRequestEvent.class).consent().accept();
        connectAndAnswer();
        // Consumes the first CallActivity start so that the count below only sees the one resume
        // causes.
        startedActivities(CallActivity.class);

        Universal.resume();
        assertEquals(1, startedActivities(CallActivity.class).size());
        Universal.stop();
        // A stop from the app ends the call with EndReason.LOCAL.
        assertEquals(Call.EndReason.LOCAL, awaitEvent(UniversalCallReportEvent.class).result());
        await(() -> Universal.is(Universal.Status.IDLE));

        final String caseId = ((UniversalCallReportEvent) last(UniversalCallReportEvent.class)).configuration().caseId();
        awaitTrail(caseId, "reference_fetched", "consent_accepted", "connected", "call_active", "call_ended");
        final Intent survey = startedIntent(SurveyActivity.class);
        final Survey link = survey.getParcelableExtra("extra.survey");
        // The survey link adds the case id, the OS and the usecase name URL-encoded, with its
        // spaces as %20.
        assertEquals("https://survey.lanmezo.com/claims?case=" + caseId + "&os=android&usecase=Claim%20video%20inspection",
                link.uri(app).toString());
    }

    @Test
    public void intentWithConsentRefusedEndsBeforeConnecting() throws Exception {
        Universal.start(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(GUEST_URL, "claim-video-42"))));
        // Refusing ends the session before any connection, leaving only reference_fetched and
        // consent_denied in the trail.
        awaitEvent(ConsentRequestEvent.class).consent().refuse();
        await(() -> Universal.is(Universal.Status.IDLE));

        assertFalse(statuses().contains(Universal.Status.CONNECTING));
        assertEquals(Rtcc.Status.IDLE, Rtcc.instance().status());
        final String caseId = ((UniversalStatusEvent) last(UniversalStatusEvent.class)).configuration().caseId();
        awaitTrail(caseId, "reference_fetched", "consent_denied");
    }

    @Test
    public void configurationConnectsWithoutReferenceAndTheNotificationStopsItWhileWaiting() throws Exception {
        // SIX_DIGITS mode with a pin skips the reference fetch, so no such trail entry exists.
        Universal.start(new Configuration.Builder()
                .mode(Input.Mode.SIX_DIGITS).appid("lanmezoapp").pin("123456").displayName("Carol").build());
        await(() -> Universal.is(Universal.Status.CONNECTING) && Rtcc.instance().status() == Rtcc.Status.CONNECTED);
        assertEquals("Carol", Rtcc.instance().user().displayName());

        // The STOP action sent to the service, as the notification sends it, ends the session
        // while it is still waiting.
        Robolectric.buildService(UniversalService.class,
                new Intent(app, UniversalService.class).setAction(UniversalService.Action.STOP.name())).create().startCommand(0, 1);
        await(() -> Universal.is(Universal.Status.IDLE) && Rtcc.instance().status() == Rtcc.Status.IDLE);
        // The session goes from CONNECTING straight to IDLE, never reaching ACTIVE.
        assertEquals(asList(Universal.Status.INITIALIZING, Universal.Status.CONNECTING, Universal.Status.IDLE), statuses());
    }

    @Test
    public void acdThroughAPartnerGetsTheAgentRequestThenTheQueuedAgentCalls() throws Exception {
        Universal.start(String.format(GUEST_URL, "claim-video-44"));
        // The ACD usecase first produces an agent request: waiting time with an estimate of 90,
        // and the same request is kept by the service.
        final AgentRequest request = awaitEvent(UniversalAgentRequestEvent.class).request();
        assertEquals(AgentRequest.Status.WAITING_TIME, request.status());
        assertEquals(90, request.estimatedTime());
        assertEquals(request, UniversalService.getAgentRequest());
        assertEquals("belremex-claims", platform.agentRequests.get(request.id()).path("partner").asText());

        await(() -> Universal.is(Universal.Status.ACTIVE));
        // Index 1 follows INITIALIZING, so the queued agent call still passes through CONNECTING.
        assertEquals(Universal.Status.CONNECTING, statuses().get(1));
    }

    @Test
    public void invalidPinIsAConfigurationError() throws Exception {
        // "12ab56" holds letters, so validation fails with exactly the PIN input flagged and the
        // call core never leaves IDLE.
        Universal.start(new Configuration.Builder().mode(Input.Mode.SIX_DIGITS).appid("lanmezoapp").pin("12ab56").build());

        final UniversalConfigurationErrorEvent error = awaitEvent(UniversalConfigurationErrorEvent.class);
        assertEquals(Collections.singleton(Input.PIN), error.exception().errors());
        await(() -> Universal.is(Universal.Status.IDLE));
        assertEquals(Rtcc.Status.IDLE, Rtcc.instance().status());
    }

    @Test
    public void noNetworkAndAnUnknownReferenceAreConnectionErrors() throws Exception {
        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The current network is saved so it can be restored; with none active, start reports
        // NETWORK_UNAVAILABLE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Universal.start(String.format(GUEST_URL, "claim-video-42"));
        assertEquals(Universal.Error.NETWORK_UNAVAILABLE, awaitEvent(UniversalConnectionErrorEvent.class).error());
        await(() -> Universal.is(Universal.Status.IDLE));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Clears the events so that awaitEvent returns the new error, not the first one.
        events.clear();
        // "claim-video-99" is not in the platform data, so the fetch fails and start reports
        // NETWORK_ERROR.
        Universal.start(String.format(GUEST_URL, "claim-video-99"));
        assertEquals(Universal.Error.NETWORK_ERROR, awaitEvent(UniversalConnectionErrorEvent.class).error());
        await(() -> Universal.is(Universal.Status.IDLE));
    }

    // ------------------------------------------------------------------ helpers

    /** The agent calls once the guest is connected; the session answers. */
    private void connectAndAnswer() throws Exception {
        await(() -> Universal.is(Universal.Status.CONNECTING) && Rtcc.instance().status() == Rtcc.Status.CONNECTED);
        FakeRtccCore.ring("bob");
        await(() -> Universal.is(Universal.Status.ACTIVE));
        // The event list must hold exactly these three statuses, so this helper only fits a test's
        // first session.
        assertEquals(asList(Universal.Status.INITIALIZING, Universal.Status.CONNECTING, Universal.Status.ACTIVE), statuses());
    }

    private List<Universal.Status> statuses() {
        final List<Universal.Status> statuses = new ArrayList<>();
        for (net.midanex.sdk.event.Event event : events) {
            if (event instanceof UniversalStatusEvent) statuses.add(((UniversalStatusEvent) event).status());
        }
        return statuses;
    }

    /** The states the platform received for the case report (requests run in parallel: any order). */
    private void awaitTrail(String caseId, String... expected) throws Exception {
        // Both lists are sorted and compared whole, so every state must arrive exactly as many
        // times as listed.
        final List<String> wanted = new ArrayList<>(asList(expected));
        Collections.sort(wanted);
        await(() -> {
            final List<String> states = new ArrayList<>();
            // a copy: the server appends to the synchronized list while this reads it
            for (JsonNode report : new ArrayList<>(platform.caseReports.getOrDefault(caseId, new ArrayList<>()))) states.add(report.path("state").asText());
            Collections.sort(states);
            return states.equals(wanted);
        });
    }

    private List<String> startedActivities(Class<?> type) {
        final List<String> started = new ArrayList<>();
        // Consumes every queued activity start, keeping only matches; later calls see only newer
        // starts.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                started.add(type.getName());
            }
        }
        return started;
    }

    private Intent startedIntent(Class<?> type) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        // fail throws, so the return below is never reached.
        fail(type.getSimpleName() + " not started");
        return null;
    }

    private int count(Class<?> type) {
        int count = 0;
        // Exact class equality: subclasses of the type are not counted.
        for (Object event : events) if (event.getClass() == type) count++;
        return count;
    }

    private Object last(Class<?> type) {
        Object found = null;
        for (Object event : events) if (event.getClass() == type) found = event;
        return found;
    }

    private <E> E awaitEvent(Class<E> type) throws Exception {
        await(() -> count(type) > 0);
        // Returns the most recent event of that type once at least one has arrived.
        return type.cast(last(type));
    }

    @SafeVarargs
    private static <T> List<T> asList(T... values) {
        return java.util.Arrays.asList(values);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where the bus and the HTTP callbacks deliver, until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // A 10 s deadline; the 5 ms sleep between polls gives the server and HTTP threads time to
        // reply.
        final long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) return;
            Thread.sleep(5);
        }
        fail("condition not met in 10 s");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Sets the static field to null; passing null as the target works only for static fields.
        field.set(null, null);
    }
}
