/*
 * Robolectric tests that run the SDK's agent mode end to end against a local PlatformServer:
 * registering an agent, fetching usecases, inviting guests, placing agent and ACD calls, reacting
 * to pushes, keeping activity logs, sharing location and uploading OCR captures. Most tests begin
 * with the register helper, which also runs any FCM token fetch that registration started, and
 * then poll with the inherited await. Outcomes arrive in two ways: Result objects passed as
 * callbacks, and events that Listener appends to the shared events list. Pushes are simulated by
 * starting the messaging service the manifest declares with FCM-shaped intents. Assertions then
 * read what the server recorded in its maps and lists.
 */
package com.lanmezo.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.lanmezo.universal.agent.UniversalAgent;
import com.lanmezo.universal.agent.event.UniversalAgentFcmTokenUpdateEvent;
import com.lanmezo.universal.agent.event.UniversalAgentRegistrationEvent;
import com.lanmezo.universal.agent.event.UniversalAgentUnregistrationEvent;
import com.lanmezo.universal.agent.model.AcdRequest;
import com.lanmezo.universal.agent.model.AgentCall;
import com.lanmezo.universal.agent.model.GuestInvite;
import com.lanmezo.universal.event.UniversalStatusEvent;
import com.lanmezo.universal.host.PlatformServer;
import com.lanmezo.universal.host.PlayServicesDevice;
import com.lanmezo.universal.internal.location.LocationService;
import com.lanmezo.universal.internal.util.CallParameters;
import com.lanmezo.universal.internal.agent.Agent;
import com.lanmezo.universal.internal.api.ApiGenerator;
import com.lanmezo.universal.internal.api.LanmeZoClient;
import com.lanmezo.universal.internal.api.model.LanmeZoCredentials;
import com.lanmezo.universal.internal.api.reference.Reference;
import com.lanmezo.universal.internal.fcm.Fcm;
import com.lanmezo.universal.internal.fcm.UniversalFcmIntentService;
import com.lanmezo.universal.internal.fcm.UniversalFcmService;
import com.lanmezo.universal.internal.model.SavePicture;
import com.lanmezo.universal.internal.ocr.OcrClient;
import com.lanmezo.universal.internal.service.UniversalService;
import com.lanmezo.universal.logs.ActivityLog;
import com.lanmezo.universal.logs.DeniedCallLog;
import com.lanmezo.universal.logs.EmailInviteLog;
import com.lanmezo.universal.logs.SmsInviteLog;
import com.lanmezo.universal.logs.UniversalActivityLogsClearEvent;
import com.lanmezo.universal.logs.UniversalActivityLogsEvent;
import com.lanmezo.universal.logs.UrlInviteLog;
import com.lanmezo.universal.media.Media;
import com.lanmezo.universal.media.MediaUploadEvent;
import com.lanmezo.universal.media.Metadata;
import com.lanmezo.universal.media.SaveMediaTask;
import com.lanmezo.universal.media.UploaderService;
import com.lanmezo.universal.model.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.midanex.sdk.Event;
import net.midanex.sdk.FakeRtccCore;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.VideoModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The agent mode as an agent app runs it through Universal.agent(), Universal.logs() and
 * Universal.media(), with pushes handed to the push service as FCM would; "alice" and "bob" are
 * agents of the platform stand-in (stubs/host/lanmezo-platform.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UniversalAgentTest.AgentApp.class, instrumentedPackages = "com.google.android.gms",
        shadows = {PlayServicesDevice.Availability.class, PlayServicesDevice.Settings.class, PlayServicesDevice.Fused.class})
public class UniversalAgentTest extends UniversalUiTestBase {

    /** An agent app: it turns the agent and agent notification features on. */
    public static class AgentApp extends Application {
        /**
         * Wrapper Resources, built lazily on the first call that has a base and then reused for
         * the app's lifetime.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            final Resources base = super.getResources();
            // When super returns null nothing is cached, so null is returned and the next call
            // tries again.
            if (resources == null && base != null) {
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // Forces both agent feature flags to true whatever the resource files say;
                        // every other id falls through to the real value.
                        return id == R.bool.universal_feature_agent || id == R.bool.universal_feature_agent_notifications || super.getBoolean(id);
                    }
                };
            }
            return resources != null ? resources : base;
        }
    }

    // Static, so the first test creates the server and the rest of the class reuses it; the data
    // it has recorded is not reset between tests.
    private static PlatformServer platform;
    // Copy-on-write so that last(), last(Class) and the loop in the logs test can iterate while
    // the bus appends, without a ConcurrentModificationException.
    private final List<Object> events = new CopyOnWriteArrayList<>();

    // Each @Event method appends its event in arrival order; the order is what last() and the logs
    // test rely on.
    public class Listener {
        @Event public void on(UniversalAgentRegistrationEvent event) { events.add(event); }
        @Event public void on(UniversalAgentUnregistrationEvent event) { events.add(event); }
        @Event public void on(UniversalAgentFcmTokenUpdateEvent event) { events.add(event); }
        @Event public void on(UniversalActivityLogsEvent event) { events.add(event); }
        @Event public void on(UniversalActivityLogsClearEvent event) { events.add(event); }
        @Event public void on(MediaUploadEvent event) { events.add(event); }
        @Event public void on(UniversalStatusEvent event) { events.add(event); }
    }

    /** FileProvider keeps each authority's roots in a static cache, while each test has its own files. */
    @Before
    @org.junit.After
    public void forgetFileProviderRoots() throws Exception {
        // sCache is static, so get(null) reads it without an instance; clearing it both before and
        // after keeps roots from leaking across tests.
        final java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void agentPlatform() throws Exception {
        // Lazily created on the first test; platform.url() then gives the base URL.
        if (platform == null) platform = new PlatformServer(0, new File(PlatformServer.DEFAULT_DATA));
        // Must be set before any API call, because requests are built against this base URL.
        System.setProperty(ApiGenerator.BASE_URL_PROPERTY, platform.url());
        // Registered on every test because each test instance has its own events list.
        Universal.register(new Listener());
    }

    @Test
    public void registrationChecksThePasswordAndUnregisterForgetsTheAgent() throws Exception {
        final Result refused = new Result();
        Universal.agent().register("alice", "wrong", refused);
        // Registration starts the token fetch service, and Robolectric only queues started
        // services, so it has to be run by hand for the token to reach the platform.
        fetchFcmToken();
        await(() -> refused.done);
        assertFalse(refused.success);
        // A refused registration is reported both to the callback and as an unsuccessful
        // registration event.
        assertFalse(((UniversalAgentRegistrationEvent) last(UniversalAgentRegistrationEvent.class)).isSuccess());

        register("alice");
        assertTrue(((UniversalAgentRegistrationEvent) last(UniversalAgentRegistrationEvent.class)).isSuccess());
        assertTrue(Universal.agent().isAvailable());
        // The token stored on the device is the one the platform recorded for alice.
        assertEquals(Fcm.getToken(app), platform.fcmTokens.get("alice"));

        final Result unregistered = new Result();
        Universal.agent().unregister(unregistered);
        idle();
        assertTrue(unregistered.success);
        assertFalse(Universal.agent().isAvailable());
        // Unregistering removes the stored credentials as well as availability.
        assertNull(LanmeZoCredentials.get(app));
        assertTrue(last() instanceof UniversalAgentUnregistrationEvent);
    }

    @Test
    public void usecasesThenGuestInvitesBySmsEmailAndUrlAreLoggedAndTheLastIsRevoked() throws Exception {
        register("alice");
        // These ids and hashes come from the platform's data file: guest usecase 20, agent usecase
        // "agent-assistance-21" and ACD usecase "claim-video-44".
        assertEquals(20, Universal.agent().getGuestUsecase().id());
        assertEquals("agent-assistance-21", Universal.agent().getAgentUsecase().hash());
        assertEquals("claim-video-44", Universal.agent().getAcdUsecase().hash());

        final GuestInvite.UrlInvite byUrl = new GuestInvite.UrlInvite(Universal.agent().getGuestUsecase(), "claim-77");
        final Result url = new Result();
        // The URL arrives through onInviteGuestUrl, before onInviteGuestSuccess sets done.
        Universal.agent().inviteGuest(byUrl, url);
        await(() -> url.done);
        // The guest link is built from the guest usecase's hash, the invite's own suffix and
        // calleeid set to the agent's login.
        assertTrue(url.url.endsWith("/call/mobile-inspection-20?suffix=" + byUrl.suffix() + "&calleeid=alice"));
        final Result sms = new Result();
        Universal.agent().inviteGuest(new GuestInvite.SmsInvite(Universal.agent().getGuestUsecase(), "claim-77", "+33612345678", "Carol"), sms);
        await(() -> sms.done);
        final GuestInvite.EmailInvite byEmail = new GuestInvite.EmailInvite(Universal.agent().getGuestUsecase(), "claim-77", "carol@example.com", "Carol");
        final Result email = new Result();
        Universal.agent().inviteGuest(byEmail, email);
        // Waits past the callback until the pending case report carries the email invite's suffix,
        // so the case report id read below belongs to that invite.
        await(() -> email.done && Agent.getPendingCaseReport(app) != null && byEmail.suffix().equals(Agent.getPendingCaseReport(app).suffix));
        assertTrue(url.success && sms.success && email.success);

        final List<Class<?>> kinds = new ArrayList<>();
        for (ActivityLog log : Universal.logs().get()) kinds.add(log.getClass());
        assertTrue(kinds.contains(UrlInviteLog.class) && kinds.contains(SmsInviteLog.class) && kinds.contains(EmailInviteLog.class));
        // The newest agent notification the platform received is the email, with the invite's
        // suffix in its URL parameters.
        final JsonNode sent = platform.agentNotifications.get(platform.agentNotifications.size() - 1);
        assertEquals("email", sent.path("messages").path(0).path("media").asText());
        assertEquals(byEmail.suffix(), sent.path("url_parameters").path("suffix").asText());

        final String caseReportId = Agent.getPendingCaseReport(app).caseReportId;
        final Result revoked = new Result();
        Universal.agent().revokeInvite(byEmail, revoked);
        // Revoking appends a second entry to the email invite's case report, which is why the wait
        // is for size 2.
        await(() -> revoked.done && platform.caseReports.get(caseReportId).size() == 2);
        assertTrue(revoked.success);
        // Only the revoked email invite disappears from the platform; the URL invite sent earlier
        // remains.
        assertFalse(platform.invites.containsKey(byEmail.suffix()));
        assertTrue(platform.invites.containsKey(byUrl.suffix()));
    }

    @Test
    public void agentToAgentCallNotifiesTheCalleeRecordsAndUploadsItsPictures() throws Exception {
        register("alice");
        Universal.agent().callAgent(new AgentCall(Universal.agent().getAgentUsecase(), "bob"));
        // Both sides must be ready: the SDK is CONNECTING and the call core is CONNECTED before
        // bob's push is checked.
        await(() -> Universal.is(Universal.Status.CONNECTING) && Rtcc.instance().status() == Rtcc.Status.CONNECTED);
        await(() -> platform.pushes.containsKey("bob"));
        // takePushes hands over bob's queued pushes; the first is the call request, whose payload
        // holds the guest link for the agent usecase with calleeid=alice.
        final ObjectNode push = platform.takePushes("bob").get(0);
        assertEquals("agent_call_request", push.path("type").asText());
        assertTrue(push.path("payload").asText().contains("agent-assistance-21?role=guest&calleeid=alice"));

        // FakeRtccCore rings the session as "bob", which moves it to ACTIVE and starts the
        // recording.
        FakeRtccCore.ring("bob");
        // the stop is only sent once the app has the platform's reply (the recording's id)
        await(() -> Universal.is(Universal.Status.ACTIVE) && platform.recordings.size() == 1 && UniversalService.getConfiguration().recording().started);

        // pictures saved during the call: to the cloud (one of a usecase the platform doesn't
        // know) and on the device, which is viewed and shared
        final Configuration cfg = UniversalService.getConfiguration();
        final net.midanex.sdk.Call call = Rtcc.instance().call().get();
        // Cloud export as JPEG; the saves below also carry case report "cr-1", the camera origin
        // and a latitude and longitude.
        final SavePicture cloud = new SavePicture(SavePicture.Export.CLOUD, SavePicture.Extension.JPG);
        // Latitude 48.85 and longitude 2.35 travel in the metadata and are checked on the uploaded
        // picture at the end.
        save(Metadata.create(call, cfg, "cr-1", Metadata.Origin.CAMERA, cfg.usecase(), cloud, 48.85, 2.35));
        // Usecase 99 is not in the platform data, so this upload ends in failures() with usecaseId
        // 99 in its metadata file.
        save(Metadata.create(call, cfg, "cr-1", Metadata.Origin.CAMERA, usecase(99, 0f), cloud, 0, 0));
        // Exported locally as PNG, so it appears in locals() rather than uploads().
        save(Metadata.create(call, cfg, "cr-1", Metadata.Origin.CAMERA, cfg.usecase(),
                new SavePicture(SavePicture.Export.LOCAL, SavePicture.Extension.PNG), 0, 0));
        // Two cloud saves wait for upload and one local save is kept: 2 and 1.
        await(() -> Universal.media().uploads().size() == 2 && Universal.media().locals().size() == 1);
        final Media local = Universal.media().locals().get(0);
        // Without an activity that accepts these intents, the view and share checks below would
        // have nothing to resolve to.
        gallery();
        // Local media is exposed through the app's FileProvider authority as a content URI, not as
        // a file path.
        assertTrue(Universal.media().view(local).getData().toString().startsWith("content://com.belremex.qebase.universalfileprovider/"));
        assertEquals(Intent.ACTION_SEND_MULTIPLE, Universal.media().share(local).getAction());

        Universal.stop();
        await(() -> Universal.is(Universal.Status.IDLE));
        final String recording = platform.recordings.keySet().iterator().next();
        // Stopping appends a second state to the recording, and its status is "stopped".
        await(() -> platform.recordings.get(recording).size() == 2);
        assertEquals("stopped", platform.recordings.get(recording).get(1).path("status").asText());

        // the session's end starts the upload of the cloud pictures
        Intent upload;
        // Drains started services until the UploaderService intent; intents for other services are
        // discarded, and if none matches, upload is null and the next assertion fails.
        while ((upload = shadowOf(app).getNextStartedService()) != null && !upload.getComponent().getClassName().equals(UploaderService.class.getName())) {
        }
        assertNotNull(upload);
        // Only create() is called, with no startCommand, and that is enough for the queued uploads
        // to run.
        Robolectric.buildService(UploaderService.class, upload).create();
        // Success empties uploads(), and the unknown-usecase picture lands in failures(): 2
        // pending become 1 uploaded and 1 failed.
        await(() -> Universal.media().uploads().isEmpty() && Universal.media().failures().size() == 1);
        assertEquals(1, platform.pictures.size());
        assertEquals(48.85, platform.pictures.get(0).path("latitude").asDouble(), 0.001);
        // The failure keeps its metadata as a UTF-8 JSON file on disk, read back here.
        final String failed = new String(java.nio.file.Files.readAllBytes(Universal.media().failures().get(0).metadata().toPath()), "UTF-8");
        assertTrue(failed, failed.contains("\"usecaseId\":99"));
    }

    @Test
    public void acdCallAsksThePartnerForAnAgent() throws Exception {
        register("alice");
        // The ACD usecase's display name for the request becomes the call user's display name.
        Universal.agent().executeAcd(new AcdRequest(Universal.agent().getAcdUsecase(), "Claim 77"));
        await(() -> Universal.is(Universal.Status.ACTIVE));
        assertEquals("Claim 77", Rtcc.instance().user().displayName());
        // The partner recorded for the agent request comes from the platform data for the ACD
        // usecase.
        assertEquals("belremex-claims", platform.agentRequests.values().iterator().next().path("partner").asText());
    }

    @Test
    public void guestReadyPushRingsAndAcceptingStartsTheSession() throws Exception {
        register("alice");
        // the guest's device, waiting on alice's invite, asks the platform to reach her
        final Result notified = new Result();
        // Plays the guest's device: guest usecase hash, alice as uid and "carol" as the invite
        // suffix, sent to the platform's notify endpoint.
        LanmeZoClient.notifyAgent(new Configuration.Builder().lanmezo("mobile-inspection-20").uid("alice").suffix("carol").build(), notified);
        await(() -> notified.done && platform.pushes.containsKey("alice"));
        deliver(platform.takePushes("alice"));

        final Notification ringing = notification(R.id.universal_guest_ready_notification_id);
        // The second action accepts; the first denies, as the next test shows.
        ringing.actions[1].actionIntent.send();
        await(() -> last(UniversalStatusEvent.class) != null && ((UniversalStatusEvent) last(UniversalStatusEvent.class)).status() == Universal.Status.CONNECTING);
        final Configuration session = ((UniversalStatusEvent) last(UniversalStatusEvent.class)).configuration();
        assertEquals("mobile-inspection-20", session.lanmezo());
        // The callee id joins the agent uid and the guest suffix: "alice" and "carol" give
        // "alice_carol".
        assertEquals("alice_carol", session.calleeId());
        assertEquals("token-alice", session.token());
        // Accepting also removes the ringing notification.
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    @Test
    public void deniedAndUnansweredCallsAreLoggedAndPingNotifies() throws Exception {
        register("alice");
        // Builds the push by hand; its payload URL names bob as the caller.
        deliver(push("agent_call_request", "{\"url\":\"https://guest.lanmezo.com/call/agent-assistance-21?role=guest&calleeid=bob\"}"));
        // The first action denies: the call is logged as a DeniedCallLog and the notification is
        // cancelled.
        notification(R.id.universal_agent_call_request_notification_id).actions[0].actionIntent.send();
        await(() -> Universal.logs().get().size() == 1);
        assertEquals(DeniedCallLog.Kind.AGENT_CALL_REQUEST, ((DeniedCallLog) Universal.logs().get().get(0)).kind());
        assertEquals(0, shadowOf(notificationManager()).size());

        deliver(push("guest_ready", "{\"url\":\"https://guest.lanmezo.com/call/mobile-inspection-20?role=host&calleeid=dave\"}"));
        notification(R.id.universal_guest_ready_notification_id);
        // Advances the main looper's clock by one minute with no answer; the guest-ready
        // notification then times out and is logged as denied.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(2, Universal.logs().get().size());
        // The newest log comes first, so index 0 is the guest-ready denial and index 1 the earlier
        // agent call.
        assertEquals(DeniedCallLog.Kind.GUEST_READY, ((DeniedCallLog) Universal.logs().get().get(0)).kind());
        assertEquals(0, shadowOf(notificationManager()).size());
        // An unanswered guest-ready push never starts a session.
        assertTrue(Universal.is(Universal.Status.IDLE));

        deliver(push("ping", "{\"title\":\"Platform check\"}"));
        // The ping notification's title is the payload's title.
        assertEquals("Platform check", notification(R.id.universal_ping_notification_id).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void newTokenIsSyncedAndInvalidatedOrRemovedAgentsAreForgotten() throws Exception {
        register("alice");
        // New tokens go to the same manifest-declared service as messages, under the "token"
        // extra.
        fcm(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-token-2"));
        await(() -> last() instanceof UniversalAgentFcmTokenUpdateEvent);
        assertTrue(((UniversalAgentFcmTokenUpdateEvent) last()).success());
        assertEquals("fcm-token-2", platform.fcmTokens.get("alice"));
        // After the platform accepts the new token, it is marked as synced.
        assertTrue(Fcm.isSync(app));

        // Adds a log so that the clearing done by invalidation can be seen.
        Universal.logs().add(new SmsInviteLog.Builder(1L, "+33612345678").build());
        // An invalidation push both forgets the agent and empties the activity logs.
        deliver(push("agent_invalidated", "{}"));
        assertFalse(Universal.agent().isAvailable());
        assertTrue(Universal.logs().get().isEmpty());
        register("alice");
        // Removal also forgets the agent and fires an unregistration event, and that event is the
        // last one recorded.
        deliver(push("agent_removed", "{}"));
        assertFalse(Universal.agent().isAvailable());
        assertTrue(last() instanceof UniversalAgentUnregistrationEvent);
    }

    @Test
    public void activityLogsAreAddedUpdatedRemovedAndClearedWithTheirEvents() throws Exception {
        // Timestamps 1000 and 2000: the log with the larger one is listed first even though it was
        // added second.
        final SmsInviteLog sent = new SmsInviteLog.Builder(1000L, "+33612345678").name("Carol").success(false).build();
        final UrlInviteLog newer = new UrlInviteLog.Builder(2000L).suffix("abc").success(true).build();
        Universal.logs().add(sent);
        Universal.logs().add(newer);
        assertEquals(newer, Universal.logs().get().get(0));
        // A log built with the same timestamp and number replaces the stored one in place, so its
        // success flag flips at index 1.
        Universal.logs().update(new SmsInviteLog.Builder(1000L, "+33612345678").name("Carol").success(true).build());
        assertTrue(((SmsInviteLog) Universal.logs().get().get(1)).success());
        Universal.logs().remove(newer);
        assertEquals(1, Universal.logs().get().size());
        Universal.logs().clear();
        assertTrue(Universal.logs().get().isEmpty());
        // Flushes events posted to the main looper before reading the list.
        idle();
        final List<Object> types = new ArrayList<>();
        for (Object event : events) {
            types.add(event instanceof UniversalActivityLogsEvent ? ((UniversalActivityLogsEvent) event).type() : event.getClass());
        }
        // Each change gives one event in call order; the clear is its own event class, so that
        // entry is compared by class rather than by type.
        assertEquals(java.util.Arrays.asList(UniversalActivityLogsEvent.Type.ADDED, UniversalActivityLogsEvent.Type.ADDED,
                UniversalActivityLogsEvent.Type.UPDATED, UniversalActivityLogsEvent.Type.REMOVED, UniversalActivityLogsClearEvent.class), types);
    }

    @Test
    public void locationIsSharedDuringACallAndTheMostAccurateFixReported() throws Exception {
        // Starts a guest session with the inherited URL template and answers it, so a call exists
        // to attach locations to.
        Universal.start(String.format(GUEST_URL, "claim-video-43"));
        answer();
        // Permission is granted before the service is created so that it can request updates.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        final android.location.LocationManager gps = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // First fix: accuracy 30 m.
        shadowOf(gps).simulateLocation(fix(48.85, 2.35, 30f));
        final org.robolectric.android.controller.ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        final net.midanex.sdk.Call call = Rtcc.instance().call().get();
        await(() -> CallParameters.getLastLocalLocation(call) != null);
        // a fix every 10 s, the interval LocationService asks for
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Second fix: accuracy 5 m, the most accurate of the three.
        shadowOf(gps).simulateLocation(fix(48.86, 2.36, 5f));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Last fix: accuracy 50 m, the least accurate.
        shadowOf(gps).simulateLocation(fix(48.87, 2.37, 50f));
        idle();
        // The call parameters hold the latest fix, 48.87, whatever its accuracy.
        assertTrue(CallParameters.getLastLocalLocation(call).contains("48.87"));

        // Destroying the service reports one location: of 30 m, 5 m and 50 m the smallest accuracy
        // value wins, so 48.86 is sent.
        service.destroy();
        final List<JsonNode> trail = platform.caseReports.get(UniversalService.getConfiguration().caseId());
        // Waits until the case report's newest entry is the user_location state.
        await(() -> trail.get(trail.size() - 1).path("state").asText().equals("user_location"));
        assertEquals(48.86, trail.get(trail.size() - 1).path("attributes").path("latitude").asDouble(), 0.001);
    }

    @Test
    public void ocrCaptureIsCroppedAndUploaded() throws Exception {
        // A plain 400×300 white picture, compressed to JPEG at quality 90.
        final Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final Result uploaded = new Result();
        // The usecase has OCR ratio 2, and the capture is from the back camera with 90 as the
        // fourth argument.
        OcrClient.upload(new Configuration.Builder().lanmezo("claim-video-42").usecase(usecase(10, 2f)).build(),
                jpeg.toByteArray(), VideoModule.CameraSource.BACK, 90, uploaded);
        await(() -> uploaded.done);
        assertTrue(uploaded.success);
        final JsonNode upload = platform.ocrUploads.get(0);
        assertEquals("90", upload.path("data").path("attributes").path("agent").asText());
        // The platform recorded a non-empty body.
        assertTrue(upload.path("size").asInt() > 0);
    }

    // ------------------------------------------------------------------ helpers

    /** Registers the agent (password from the platform's data) and fetches its usecases. */
    private void register(String login) throws Exception {
        final Result registered = new Result();
        // The platform data stores each agent's password as its login plus "-secret", for example
        // "alice-secret".
        Universal.agent().register(login, login + "-secret", registered);
        fetchFcmToken();
        await(() -> registered.done);
        assertTrue(registered.success);
        final Result usecases = new Result();
        // Usecases are fetched after registration because tests read getGuestUsecase(),
        // getAgentUsecase() and getAcdUsecase() right away.
        Universal.agent().fetchUsecases(usecases);
        await(() -> usecases.done);
        assertTrue(usecases.success);
    }

    /** Runs the token fetch the registration started, when no token is stored yet. */
    private void fetchFcmToken() {
        // Consumes every queued started service; only the FCM token service is run, the others are
        // dropped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(UniversalFcmIntentService.class.getName())) {
                Robolectric.buildService(UniversalFcmIntentService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    // Gives a hand-made push the same type and payload fields as the server's pushes, so deliver
    // takes both.
    private static List<ObjectNode> push(String type, String payload) {
        final ObjectNode push = new com.fasterxml.jackson.databind.ObjectMapper().createObjectNode().put("type", type).put("payload", payload);
        return java.util.Collections.singletonList(push);
    }

    /** Hands pushes to the push service, as FCM does. */
    private void deliver(List<ObjectNode> pushes) {
        for (ObjectNode push : pushes) {
            // Each push becomes a messaging intent from "platform" with its type and payload under
            // the service's keys.
            fcm(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "platform")
                    .putExtra(UniversalFcmService.KEY_TYPE, push.path("type").asText())
                    .putExtra(UniversalFcmService.KEY_PAYLOAD, push.path("payload").asText()));
        }
        // Lets main-looper work queued by the service, such as notifications and logs, run before
        // the caller asserts.
        idle();
    }

    /** To the service the manifest declares for messages, as FCM does (new tokens too). */
    private void fcm(Intent intent) {
        final Intent messaging = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
        // Looks the service class up in the manifest instead of naming it, so the intent reaches
        // whichever service the app declares.
        final String service = app.getPackageManager().resolveService(messaging, 0).serviceInfo.name;
        try {
            // The intent is made explicit for that class, then the service is created and given
            // one start command.
            Robolectric.buildService(Class.forName(service).asSubclass(Service.class), intent.setClassName(app, service)).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(int id) {
        // Only active notifications are searched; a missing id fails the test with its id.
        for (android.service.notification.StatusBarNotification each : notificationManager().getActiveNotifications()) {
            if (each.getId() == id) return each.getNotification();
        }
        throw new AssertionError("no notification " + id);
    }

    private void save(Metadata metadata) {
        // A small 32×24 blue bitmap is enough content for each saved picture.
        final Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        new SaveMediaTask(app, bitmap, metadata).execute();
    }

    /** A gallery app, which views and receives pictures. */
    private void gallery() {
        // Registers an activity with a VIEW filter for content URIs and a SEND_MULTIPLE filter for
        // images.
        final android.content.ComponentName gallery = new android.content.ComponentName("com.example.gallery", "com.example.gallery.Open");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        final android.content.IntentFilter view = new android.content.IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("content");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, view);
        final android.content.IntentFilter send = new android.content.IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("image/*");
        } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, send);
    }

    private static android.location.Location fix(double latitude, double longitude, float accuracy) {
        final android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // Stamped with the current wall-clock and elapsed-realtime values.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static Reference.Usecase usecase(int id, float ocrRatio) {
        // Only the id, the name "Usecase " + id and the OCR ratio vary; the other arguments are
        // fixed.
        return new Reference.Usecase(id, 0, "Usecase " + id, null, false, false, null, null, null, null, null, null, ocrRatio, 0.2f, null);
    }

    private Object last() {
        // Null when nothing has been recorded yet.
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    private Object last(Class<?> type) {
        Object found = null;
        // Matches subclasses too (isInstance) and keeps the latest match.
        for (Object event : events) if (type.isInstance(event)) found = event;
        return found;
    }

    /** Every callback the agent, the guest's notify and the OCR upload report to. */
    private static class Result implements UniversalAgent.RegisterCallback, UniversalAgent.UnregisterCallback,
            UniversalAgent.FetchUsecasesCallback, UniversalAgent.InviteGuestUrlCallback, UniversalAgent.RevokeInviteCallback,
            LanmeZoClient.NotifyAgentCallback, OcrClient.UploadCallback {
        /**
         * Volatile because callbacks may be written from another thread while the test thread
         * polls these fields.
         */
        volatile boolean done;
        volatile boolean success;
        volatile String url;

        private void done(boolean result) {
            // success is written before done, so a reader that sees done true also sees the
            // outcome.
            success = result;
            done = true;
        }

        @Override public void onRegisterSuccess(LanmeZoCredentials credentials) { done(true); }
        @Override public void onRegisterFailure() { done(false); }
        @Override public void onUnregisterSuccess() { done(true); }
        @Override public void onUnregisterFailure() { done(false); }
        @Override public void onFetchUsecasesSuccess() { done(true); }
        @Override public void onFetchUsecasesFailure() { done(false); }
        /**
         * Stores the link but does not finish; only the success or failure callback that follows
         * sets done.
         */
        @Override public void onInviteGuestUrl(String url) { this.url = url; }
        @Override public void onInviteGuestSuccess() { done(true); }
        @Override public void onInviteGuestFailure() { done(false); }
        @Override public void onRevokeInviteSuccess() { done(true); }
        @Override public void onRevokeInviteFailure() { done(false); }
        @Override public void onNotifyAgentSuccess() { done(true); }
        @Override public void onNotifyAgentFailure() { done(false); }
        @Override public void onUploadSuccess() { done(true); }
        @Override public void onUploadError() { done(false); }
        /**
         * Both onUploadError and onUploadFailure count as failure.
         */
        @Override public void onUploadFailure() { done(false); }
    }
}
