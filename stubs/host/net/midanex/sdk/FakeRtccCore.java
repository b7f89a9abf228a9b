// Stand-in for the native core libRtcc (signalling and media platform): a plain Java core, reached through ShadowJni, that answers the SDK's calls with the callbacks a core sends.
package net.midanex.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.midanex.sdk.event.meetingpoint.ErrorEvent;
import net.midanex.sdk.internal.Constants;

import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * The core of one device, with the platform behind it: it keeps the session, the call, the roster,
 * the meeting points and the ACD queue, and sends every callback from its own thread, as the native
 * core does. The accounts it accepts and the users it knows come from its settings, the system
 * properties below, with defaults for tests and the start:
 * <ul>
 *     <li>midanex.core.appid: the application id (lanmezoapp)</li>
 *     <li>midanex.core.tokens: internal tokens and their uid (token-alice=alice)</li>
 *     <li>midanex.core.pins: six-digit pins and their uid (123456=carol)</li>
 *     <li>midanex.core.peers: users online, uid=display name, who answer calls, acknowledge data and
 *     accept meeting points (bob=Bob,dave=Dave)</li>
 *     <li>midanex.core.acd.agent and midanex.core.acd.queue: the ACD agent and the queue length (erin, 2)</li>
 *     <li>midanex.core.latency: network latency in microseconds (40000)</li>
 *     <li>midanex.core.retry: milliseconds between two connection attempts without network (2)</li>
 * </ul>
 * The remote side is played through the static methods ring, remoteHangup, remotePointer, remoteData
 * and remoteScreenshare, and networkAvailable cuts the network.
 */
@DoNotInstrument
public final class FakeRtccCore {

    private static final int EVENT = 0x1100;
    private static final int CALL_CREATED = 0x6100;
    private static final int CALL_STATUS = 0x7100;
    private static final int VIDEO_FRAME_WIDTH = 160;
    private static final int VIDEO_FRAME_HEIGHT = 120;
    private static final int SHARE_FRAME_WIDTH = 320;
    private static final int SHARE_FRAME_HEIGHT = 240;
    private static final long FRAME_INTERVAL_NANOS = TimeUnit.MILLISECONDS.toNanos(66);
    private static final long ACD_STEP_MILLIS = 30;

    private static volatile FakeRtccCore instance = new FakeRtccCore();

    // settings
    private final String appid = System.getProperty("midanex.core.appid", "lanmezoapp");
    private final Map<String, String> tokens = pairs(System.getProperty("midanex.core.tokens", "token-alice=alice"));
    private final Map<String, String> pins = pairs(System.getProperty("midanex.core.pins", "123456=carol"));
    private final Map<String, String> peers = pairs(System.getProperty("midanex.core.peers", "bob=Bob,dave=Dave"));
    private final String acdAgent = System.getProperty("midanex.core.acd.agent", "erin");
    private final int acdQueue = Integer.parseInt(System.getProperty("midanex.core.acd.queue", "2"));
    private final long latency = Long.parseLong(System.getProperty("midanex.core.latency", "40000"));
    private final long retryInterval = Long.parseLong(System.getProperty("midanex.core.retry", "2"));

    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(runnable -> {
        final Thread result = new Thread(runnable, "RtccCore");
        result.setDaemon(true);
        return result;
    });

    // session
    private Rtcc rtcc;
    private String uid;
    private String displayName;
    private String sid;
    private int sessions;
    private boolean isOnline;
    private boolean isNetworkAvailable = true;
    private boolean isInBackground;
    private final Map<String, Set<String>> rosters = new HashMap<>();
    private final Map<String, Integer> presences = new HashMap<>();

    // call
    private int callCount;
    private int callId = -1;
    private String remote;
    private String conference;
    private boolean isActive;
    private boolean isIncoming;
    private boolean isSendingVideo;
    private boolean isReceivingVideo;
    private boolean isReceivingShare;
    private boolean isSendingShare;
    private boolean isRecording;
    private long callStart;
    private long lastVideoFrame;
    private long lastShareFrame;
    private int videoFramesSent;
    private int videoFramesReceived;
    private int shareFramesSent;
    private int lastSentWidth;
    private int lastSentHeight;
    private float[] lastPointer;
    private Call.StatsHistory endedCallHistory = new Call.StatsHistory();
    private String lastData;

    // acd and meeting points
    private ScheduledFuture<?> acdStep;
    private final Map<String, MeetingPointRecord> meetingPoints = new LinkedHashMap<>();
    private int meetingPointCount;

    private static final class MeetingPointRecord {
        final String owner;
        final int type;
        String title;
        String location;
        int startTime;
        int endTime;
        int lock = Constants.MeetingPointControl.DEFAULT;
        final Set<String> attendees = new LinkedHashSet<>();
        final Set<String> requests = new LinkedHashSet<>();

        MeetingPointRecord(String owner, int type, String title, String location, int startTime, int endTime) {
            this.owner = owner;
            this.type = type;
            this.title = title;
            this.location = location;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    static FakeRtccCore get() {
        return instance;
    }

    /** Starts a new core, as after a restart of the app, with the settings read again. */
    public static void reset() {
        instance.thread.shutdownNow();
        instance = new FakeRtccCore();
    }

    private static Map<String, String> pairs(final String setting) {
        final Map<String, String> result = new LinkedHashMap<>();
        for (final String pair : setting.split(",")) {
            final String[] parts = pair.split("=", 2);
            if (!parts[0].trim().isEmpty()) result.put(parts[0].trim(), parts.length > 1 ? parts[1].trim() : parts[0].trim());
        }
        return result;
    }

    private void post(final Runnable callback) {
        thread.execute(callback);
    }

    private void post(final long delayMillis, final Runnable callback) {
        thread.schedule(callback, delayMillis, TimeUnit.MILLISECONDS);
    }

    // ---------------------------------------------------------------- remote side and network

    /** A user calls the connected user. */
    public static void ring(final String from) {
        get().incoming(from);
    }

    /** The remote party hangs up the current call. */
    public static void remoteHangup() {
        get().endCall(0x7140);
    }

    /** The remote party points at the shared screen. */
    public static void remotePointer(final float x, final float y, final int flags) {
        final FakeRtccCore core = get();
        core.post(() -> core.rtcc.jni_pointerCB(x, y, flags));
    }

    /** The remote party sends data in band (a chat message, a drawing). */
    public static void remoteData(final String payload) {
        final FakeRtccCore core = get();
        core.post(() -> core.rtcc.jni_dataChannelInBandCB(payload.getBytes(StandardCharsets.UTF_8)));
    }

    /** The remote party starts or stops sharing its screen. */
    public static void remoteScreenshare(final boolean isSharing) {
        final FakeRtccCore core = get();
        synchronized (core) {
            if (!core.isActive) return;
            core.isReceivingShare = isSharing;
        }
        core.post(() -> core.rtcc.jni_shareCB(isSharing ? 0x9303 : 0x9304, Constants.Direction.IN));
    }

    /** Cuts or restores the network of this device; without network the core keeps retrying. */
    public static void networkAvailable(final boolean isAvailable) {
        final FakeRtccCore core = get();
        synchronized (core) {
            core.isNetworkAvailable = isAvailable;
        }
    }

    /** A peer creates a meeting point, which accepts whoever joins. @return its id */
    public static String hostMeetingPoint(final String owner, final String title) {
        final FakeRtccCore core = get();
        synchronized (core) {
            final String mpid = "mp" + (++core.meetingPointCount);
            core.meetingPoints.put(mpid, new MeetingPointRecord(owner, 3, title, null, 0, 0));
            return mpid;
        }
    }

    // ---------------------------------------------------------------- what reached the platform

    public static int videoFramesSent() {
        final FakeRtccCore core = get();
        synchronized (core) {
            return core.videoFramesSent;
        }
    }

    public static int shareFramesSent() {
        final FakeRtccCore core = get();
        synchronized (core) {
            return core.shareFramesSent;
        }
    }

    /** @return x, y and flags of the last pointer sent, null when none was. */
    public static float[] lastPointer() {
        final FakeRtccCore core = get();
        synchronized (core) {
            return core.lastPointer;
        }
    }

    /** @return the last data sent in band, null when none was. */
    public static String lastData() {
        final FakeRtccCore core = get();
        synchronized (core) {
            return core.lastData;
        }
    }

    public static boolean isInBackground() {
        final FakeRtccCore core = get();
        synchronized (core) {
            return core.isInBackground;
        }
    }

    // ---------------------------------------------------------------- connection

    synchronized void connect(final Rtcc rtcc) {
        this.rtcc = rtcc;
        post(() -> rtcc.jni_eventCB(EVENT, 0x1120, null));
        if (isNetworkAvailable) {
            // the platform asks for credentials once a round trip to it has passed
            post(TimeUnit.MICROSECONDS.toMillis(latency), () -> rtcc.jni_eventCB(EVENT, 0x11A7, null));
        } else {
            retry(TimeUnit.MICROSECONDS.toMillis(latency));
        }
    }

    /** Without network every attempt fails and the next one follows, until the SDK gives up. */
    private void retry(final long delayMillis) {
        post(delayMillis, () -> {
            final Rtcc session;
            final boolean isAvailable;
            synchronized (FakeRtccCore.this) {
                session = rtcc;
                isAvailable = isNetworkAvailable;
            }
            if (session == null) return;
            if (isAvailable) {
                session.jni_eventCB(EVENT, 0x11A7, null);
            } else {
                session.jni_eventCB(EVENT, 0x1150, null);
                retry(retryInterval);
            }
        });
    }

    void authenticateInternal(final String appid, final String token, final int type, final int id) {
        login(this.appid.equals(appid) ? tokens.get(token) : null);
    }

    void authenticateExternal(final String appid, final String uid, final String suffix, final int type, final int id) {
        login(this.appid.equals(appid) ? uid : null);
    }

    void authenticateSixDigits(final String appid, final String pin, final String suffix, final int type, final int id) {
        login(this.appid.equals(appid) ? pins.get(pin) : null);
    }

    private synchronized void login(final String uid) {
        if (uid == null) {
            post(() -> rtcc.jni_eventCB(0x1200, 0, null));
            return;
        }
        this.uid = uid;
        this.sid = uid + "-" + (++sessions);
        this.isOnline = true;
        presences.put(uid, 1);
        final int rosterLength = roster().size();
        post(() -> rtcc.jni_eventCB(EVENT, 0x11C0, null));
        post(() -> rtcc.jni_userRegistrationCB(1, rosterLength));
    }

    synchronized void disconnect() {
        isOnline = false;
        post(() -> rtcc.jni_eventCB(EVENT, 0x1110, null));
    }

    synchronized void disconnectEnd() {
        acdCancel();
        if (uid != null) presences.remove(uid);
        rtcc = null;
        uid = null;
        sid = null;
        isOnline = false;
        clearCall();
    }

    /** The link drops: the call ends for the peer, then the core connects again. */
    synchronized void brutalDisconnect() {
        if (callId != -1) endCall(0x7142);
        final Rtcc session = rtcc;
        if (session == null) return;
        post(() -> session.jni_eventCB(EVENT, 0x1110, null));
        post(() -> session.jni_eventCB(EVENT, 0x11C0, null));
    }

    synchronized void goToBackground(final boolean isInBackground) {
        this.isInBackground = isInBackground;
    }

    synchronized void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    synchronized String sid() {
        return sid;
    }

    long networkLatency() {
        return latency;
    }

    // ---------------------------------------------------------------- calls

    synchronized boolean createCall(final String callee) {
        if (!isOnline || callId != -1) return false;
        callId = ++callCount;
        remote = callee;
        isIncoming = false;
        final int id = callId;
        post(() -> rtcc.jni_callCB(CALL_CREATED, id, 0, callee));
        return true;
    }

    synchronized boolean createConference(final String mpid, final boolean isHost) {
        final MeetingPointRecord record = meetingPoints.get(mpid);
        if (!isOnline || callId != -1 || record == null) return false;
        if (isHost != uid.equals(record.owner)) return false;
        if (!isHost && !record.attendees.contains(uid)) return false;
        callId = ++callCount;
        conference = mpid;
        remote = isHost ? null : record.owner;
        isIncoming = false;
        final int id = callId;
        post(() -> rtcc.jni_callCB(CALL_CREATED, id, 0, mpid));
        return true;
    }

    private synchronized void incoming(final String from) {
        if (!isOnline || callId != -1) return;
        callId = ++callCount;
        remote = from;
        isIncoming = true;
        final int id = callId;
        post(() -> rtcc.jni_callCB(CALL_CREATED, id, 0, from));
        post(() -> rtcc.jni_callCB(CALL_STATUS, id, 0x7120, null));
    }

    synchronized void control(final int control, final int id) {
        if (id != callId) return;
        switch (control) {
            case 0x4100: // START
            case 0x41F0: // STARTNOVIDEO
                start(control == 0x4100);
                break;
            case 0x4200: // STOP
                endCall(0x7141);
                break;
            case 0x4300: // STARTVIDEO
            case 0x4400: // STOPVIDEO
                if (!isActive) return;
                isSendingVideo = control == 0x4300;
                post(() -> rtcc.jni_videoCB(control == 0x4300 ? 0x9230 : 0x9240, Constants.Direction.OUT));
                break;
            case 0x4C00: // STARTSHARE
            case 0x4D00: // STOPSHARE
                if (!isActive) return;
                isSendingShare = control == 0x4C00;
                post(() -> rtcc.jni_shareCB(control == 0x4C00 ? 0x9303 : 0x9304, Constants.Direction.OUT));
                break;
            case 0x4E3B: // STOPRECORD
                recording(0x71B0, false);
                break;
            case 0x4E3C: // PAUSERECORD
                recording(0x71A1, false);
                break;
            case 0x4E3D: // RESUMERECORD
                recording(0x71A0, true);
                break;
            default:
                break;
        }
    }

    private void start(final boolean withVideo) {
        final boolean isPeerOnline = remote == null || peers.containsKey(remote);
        final int id = callId;
        if (!isIncoming && !isPeerOnline) {
            endCall(0x7140);
            return;
        }
        if (!isIncoming) post(() -> rtcc.jni_callCB(CALL_STATUS, id, 0x7150, null));
        isActive = true;
        callStart = System.nanoTime();
        isSendingVideo = withVideo;
        isReceivingVideo = true;
        post(() -> rtcc.jni_callCB(CALL_STATUS, id, 0x7131, null));
        post(() -> rtcc.jni_audioFrequencyCB(16000));
        post(() -> rtcc.jni_audioFrameLengthCB(320));
        post(() -> rtcc.jni_audioCB(true));
        post(() -> rtcc.jni_videoCB(0x9210, 1));
        post(() -> rtcc.jni_videoCB(0x9230, withVideo ? Constants.Direction.BOTH : Constants.Direction.IN));
        if (conference != null) participants();
    }

    /** The local user is participant 1, admin when he hosts; the others follow. */
    private void participants() {
        final MeetingPointRecord record = meetingPoints.get(conference);
        final List<Participant> list = new ArrayList<>();
        list.add(new Participant(1, uid, displayName, uid.equals(record.owner)));
        final Set<String> others = new LinkedHashSet<>(record.attendees);
        others.add(record.owner);
        others.remove(uid);
        for (final String other : others) {
            list.add(new Participant(list.size() + 1, other, peers.get(other), other.equals(record.owner)));
        }
        final Participant[] participants = list.toArray(new Participant[0]);
        final int[] floor = new int[participants.length];
        for (int index = 0; index < floor.length; index++) floor[index] = participants[(index + 1) % floor.length].id();
        post(() -> {
            rtcc.jni_participantsCB(1, participants);
            for (final Participant participant : participants) {
                rtcc.jni_participantCB(participant.id(), false, false, participant.isAdmin(), true, false, false);
            }
            rtcc.jni_floorCB(floor);
        });
    }

    private synchronized void endCall(final int reason) {
        if (callId == -1) return;
        final int id = callId;
        final boolean wasActive = isActive;
        if (wasActive) endedCallHistory = statsHistory();
        clearCall();
        if (wasActive) {
            post(() -> rtcc.jni_audioCB(false));
            post(() -> rtcc.jni_videoCB(0x9240, Constants.Direction.BOTH));
        }
        post(() -> rtcc.jni_callCB(CALL_STATUS, id, reason, null));
    }

    private void clearCall() {
        callId = -1;
        remote = null;
        conference = null;
        isActive = isIncoming = false;
        isSendingVideo = isReceivingVideo = isSendingShare = isReceivingShare = isRecording = false;
    }

    synchronized void startRecording(final String url, final int mode) {
        if (!isActive || conference == null || !uid.equals(meetingPoints.get(conference).owner)) return;
        recording(0x71A0, true);
    }

    private void recording(final int status, final boolean isRecording) {
        if (!isActive || conference == null) return;
        this.isRecording = isRecording;
        final int id = callId;
        post(() -> rtcc.jni_callCB(CALL_STATUS, id, status, null));
    }

    // ---------------------------------------------------------------- media

    synchronized boolean sendVideo(final int width, final int height) {
        if (!isActive || !isSendingVideo) return false;
        videoFramesSent++;
        lastSentWidth = width;
        lastSentHeight = height;
        return true;
    }

    synchronized boolean sendShare(final int width, final int height) {
        if (!isActive || !isSendingShare) return false;
        shareFramesSent++;
        return true;
    }

    synchronized void sendPointer(final float x, final float y, final int flags) {
        if (isActive) lastPointer = new float[] {x, y, flags};
    }

    /** The peer's camera: a frame at most every 66 ms, its colour changing with each frame. */
    Frame videoFrame(final FrameCache cache) {
        synchronized (this) {
            final long now = System.nanoTime();
            if (!isActive || !isReceivingVideo || now - lastVideoFrame < FRAME_INTERVAL_NANOS) return null;
            lastVideoFrame = now;
            videoFramesReceived++;
        }
        final Frame frame = cache.acquire(4096, VIDEO_FRAME_WIDTH, VIDEO_FRAME_HEIGHT);
        frame.bitmap.eraseColor(Color.rgb(videoFramesReceived * 16 % 256, 128, 255 - videoFramesReceived * 16 % 256));
        return frame;
    }

    /** The peer's shared screen. */
    Frame shareFrame(final FrameCache cache) {
        synchronized (this) {
            final long now = System.nanoTime();
            if (!isActive || !isReceivingShare || now - lastShareFrame < FRAME_INTERVAL_NANOS) return null;
            lastShareFrame = now;
        }
        final Frame frame = cache.acquire(0, SHARE_FRAME_WIDTH, SHARE_FRAME_HEIGHT);
        frame.bitmap.eraseColor(Color.WHITE);
        return frame;
    }

    static boolean convertBgrToRgb(final Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int index = 0; index < pixels.length; index++) {
            final int pixel = pixels[index];
            pixels[index] = Color.argb(Color.alpha(pixel), Color.blue(pixel), Color.green(pixel), Color.red(pixel));
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return true;
    }

    // ---------------------------------------------------------------- stats

    synchronized void callStats(final Call.Stats stats) {
        final float seconds = Math.max(1e-3f, (System.nanoTime() - callStart) / 1e9f);
        stats.videoWidthOut = lastSentWidth;
        stats.videoHeightOut = lastSentHeight;
        stats.videoWidthIn = isReceivingVideo ? VIDEO_FRAME_WIDTH : 0;
        stats.videoHeightIn = isReceivingVideo ? VIDEO_FRAME_HEIGHT : 0;
        stats.videoRateOut = videoFramesSent / seconds;
        stats.videoGrabRate = stats.videoRateOut;
        stats.videoRateIn = videoFramesReceived / seconds;
    }

    synchronized Call.QualityIndicator qualityIndicator() {
        return Call.QualityIndicator.create(isActive ? 10 : 0, isActive ? 10 : 0);
    }

    /** The history of the call under way, or once it has ended, that of the last call. */
    synchronized Call.StatsHistory statsHistory() {
        if (!isActive) return endedCallHistory;
        final Call.StatsHistory history = new Call.StatsHistory();
        final int seconds = (int) TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - callStart);
        history.addNqi(seconds, 10, 10, 10, 10);
        history.addFps(seconds, videoFramesSent, videoFramesSent, videoFramesReceived);
        return history;
    }

    synchronized ByteBuffer dumpStats() {
        final String dump = "calls=" + callCount + "\nvideoFramesSent=" + videoFramesSent
                + "\nvideoFramesReceived=" + videoFramesReceived + "\nshareFramesSent=" + shareFramesSent + "\n";
        return ByteBuffer.wrap(dump.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- data channel

    /** Messages to the connected user come back to him; peers acknowledge theirs with flag 1. */
    synchronized boolean sendOutOfBand(final byte[] payload, final int id, final String to) {
        if (!isOnline) return false;
        final String from = uid;
        if (to.equals(uid)) {
            post(() -> rtcc.jni_dataChannelCB(id, from, payload));
        } else if (peers.containsKey(to)) {
            post(() -> rtcc.jni_dataChannelAckCB(id, 1, to));
        }
        return true;
    }

    /** The peer of the call receives what is sent in band. */
    synchronized boolean sendInBand(final byte[] payload) {
        if (!isActive) return false;
        lastData = new String(payload, StandardCharsets.UTF_8);
        return true;
    }

    synchronized boolean ack(final String to, final int id, final int flag) {
        if (!isOnline) return false;
        final String from = uid;
        if (to.equals(uid)) post(() -> rtcc.jni_dataChannelAckCB(id, flag, from));
        return true;
    }

    // ---------------------------------------------------------------- presence and roster

    private Set<String> roster() {
        Set<String> roster = rosters.get(uid);
        if (roster == null) {
            roster = new LinkedHashSet<>();
            rosters.put(uid, roster);
        }
        return roster;
    }

    private int presenceOf(final String user) {
        final Integer presence = presences.get(user);
        return presence != null ? presence : peers.containsKey(user) ? 1 : 0;
    }

    synchronized boolean presenceSet(final int mask) {
        if (!isOnline) return false;
        presences.put(uid, mask);
        if (roster().contains(uid)) {
            final String user = uid;
            post(() -> rtcc.jni_presenceCB(0, mask, 0, user, true));
        }
        return true;
    }

    synchronized boolean presenceGet(final String[] uids, final boolean isRoster) {
        if (!isOnline) return false;
        final int total = uids.length;
        for (int index = 0; index < total; index++) {
            final int position = index;
            final String user = uids[index];
            final int mask = presenceOf(user);
            post(() -> rtcc.jni_presenceCB(position, mask, total, user, isRoster));
        }
        return true;
    }

    synchronized boolean presenceGetRoster() {
        return presenceGet(roster().toArray(new String[0]), true);
    }

    synchronized boolean rosterChange(final String[] uids, final boolean isAdd) {
        if (!isOnline) return false;
        final Set<String> roster = roster();
        int delta = 0;
        for (final String user : uids) {
            if (isAdd ? roster.add(user) : roster.remove(user)) delta += isAdd ? 1 : -1;
        }
        final int change = delta;
        final int length = roster.size();
        post(() -> rtcc.jni_rosterCB(change, length));
        return true;
    }

    synchronized boolean rosterClear() {
        if (!isOnline) return false;
        final int change = -roster().size();
        roster().clear();
        post(() -> rtcc.jni_rosterCB(change, 0));
        return true;
    }

    // ---------------------------------------------------------------- acd

    /** The request waits in the queue, one step at a time, until the agent is ready and calls. */
    synchronized boolean acdRequest(final long mask, final long value) {
        if (!isOnline) return false;
        acdCancel();
        acdStep(rtcc, acdQueue);
        return true;
    }

    /** Positions count from the queue length down to 1, the next in line; 0 is the agent being ready, -1 his call. */
    private synchronized void acdStep(final Rtcc session, final int position) {
        acdStep = thread.schedule(() -> {
            if (position > 0) {
                session.jni_acdQueueCB(position, acdQueue);
            } else if (position == 0) {
                session.jni_acdReadyCB(acdAgent);
            } else {
                incoming(acdAgent);
                return;
            }
            synchronized (FakeRtccCore.this) {
                if (acdStep != null) acdStep(session, position - 1);
            }
        }, ACD_STEP_MILLIS, TimeUnit.MILLISECONDS);
    }

    synchronized boolean acdCancel() {
        if (acdStep != null) acdStep.cancel(false);
        acdStep = null;
        return isOnline;
    }

    // ---------------------------------------------------------------- meeting points

    synchronized void createMeetingPoint(final int type, final String title, final String location, final int start, final int end) {
        final String mpid = "mp" + (++meetingPointCount);
        meetingPoints.put(mpid, new MeetingPointRecord(uid, type, title, location, start, end));
        final MeetingPoint.DataUrl urls = new MeetingPoint.DataUrl(mpid,
                "http://localhost/meetingpoint/host/" + mpid, "http://localhost/meetingpoint/" + mpid);
        post(() -> rtcc.jni_meetingpointCB(Constants.MeetingPointEvent.CONFIG, Constants.MeetingPointConfig.CREATED, urls));
        details(mpid, Constants.MeetingPointConfig.DETAILS);
    }

    private void details(final String mpid, final int config) {
        final MeetingPointRecord record = meetingPoints.get(mpid);
        final MeetingPoint.DataDetails details = new MeetingPoint.DataDetails(mpid, record.type, record.title,
                record.location, record.startTime, record.endTime);
        post(() -> rtcc.jni_meetingpointCB(Constants.MeetingPointEvent.CONFIG, config, details));
    }

    private void error(final int cmd, final ErrorEvent.Action action, final String mpid, final String message) {
        post(() -> rtcc.jni_meetingpointErrorCB(cmd, action.ordinal(), mpid, message));
    }

    synchronized void getMeetingPoint(final String mpid) {
        if (meetingPoints.containsKey(mpid)) {
            details(mpid, Constants.MeetingPointConfig.DETAILS);
        } else {
            error(Constants.MeetingPointEvent.CONFIG, ErrorEvent.Action.DETAILS, mpid, "Unknown meeting point");
        }
    }

    synchronized void updateMeetingPoint(final String mpid, final String title, final String location, final int start, final int end) {
        final MeetingPointRecord record = meetingPoints.get(mpid);
        if (record == null || !record.owner.equals(uid)) {
            error(Constants.MeetingPointEvent.CONFIG, ErrorEvent.Action.UPDATE, mpid, "Not the host");
            return;
        }
        record.title = title;
        record.location = location;
        record.startTime = start;
        record.endTime = end;
        details(mpid, Constants.MeetingPointConfig.UPDATED);
    }

    synchronized void deleteMeetingPoint(final String mpid) {
        final MeetingPointRecord record = meetingPoints.get(mpid);
        if (record == null || !record.owner.equals(uid)) {
            error(Constants.MeetingPointEvent.CONFIG, ErrorEvent.Action.DELETE, mpid, "Not the host");
            return;
        }
        meetingPoints.remove(mpid);
        final MeetingPoint.DataUrl data = new MeetingPoint.DataUrl(mpid, null, null);
        post(() -> rtcc.jni_meetingpointCB(Constants.MeetingPointEvent.CONFIG, Constants.MeetingPointConfig.DELETED, data));
    }

    /** control is the value of MeetingPoint.Control; the report names what was done. */
    synchronized void controlMeetingPoint(final String mpid, final int control, final String argument) {
        final MeetingPointRecord record = meetingPoints.get(mpid);
        if (record == null) {
            final ErrorEvent.Action[] actions = {ErrorEvent.Action.HOST, ErrorEvent.Action.JOIN, ErrorEvent.Action.ACCEPT,
                    ErrorEvent.Action.DENY, ErrorEvent.Action.CANCEL, ErrorEvent.Action.STOP, ErrorEvent.Action.INVITE,
                    ErrorEvent.Action.LOCK, ErrorEvent.Action.LOCK, ErrorEvent.Action.LOCK, ErrorEvent.Action.LIST};
            final ErrorEvent.Action action = control < actions.length ? actions[control] : ErrorEvent.Action.JOIN;
            error(Constants.MeetingPointEvent.CONTROL, action, mpid, "Unknown meeting point");
            return;
        }
        switch (control) {
            case 1: // JOIN
            case 17: // JOIN_WITH_HASH
                if (record.lock == Constants.MeetingPointControl.LOCKED) {
                    report(mpid, Constants.MeetingPointControl.DENIED, uid);
                } else {
                    // the host, a peer, accepts at once
                    record.attendees.add(uid);
                    report(mpid, Constants.MeetingPointControl.ACCEPTED, uid);
                }
                break;
            case 6: // INVITE: the invitation leaves, and an invited peer asks to join
                report(mpid, Constants.MeetingPointControl.INVITED, argument);
                if (peers.containsKey(argument) && record.lock != Constants.MeetingPointControl.LOCKED) {
                    if (record.lock == Constants.MeetingPointControl.AUTO_ACCEPT) {
                        record.attendees.add(argument);
                        report(mpid, Constants.MeetingPointControl.ACCEPTED, argument);
                    } else {
                        record.requests.add(argument);
                        report(mpid, Constants.MeetingPointControl.JOIN, argument);
                    }
                }
                break;
            case 2: // ACCEPT
                if (record.requests.remove(argument)) record.attendees.add(argument);
                report(mpid, Constants.MeetingPointControl.ACCEPTED, argument);
                break;
            case 3: // DENY
            case 4: // CANCEL
                record.requests.remove(argument);
                record.attendees.remove(argument);
                report(mpid, control, argument);
                break;
            case 7: // LOCK
            case 8: // AUTOACCEPT
            case 9: // DEFAULT
                record.lock = control + 1;
                report(mpid, record.lock, uid);
                break;
            case 10: // LIST
                for (final String request : record.requests) report(mpid, Constants.MeetingPointControl.JOIN, request);
                break;
            default: // HOST (0), STOP (5)
                report(mpid, control, uid);
                break;
        }
    }

    private void report(final String mpid, final int param, final String user) {
        final MeetingPoint.DataControl data = new MeetingPoint.DataControl(mpid, user,
                user == null ? null : user.equals(uid) ? displayName : peers.get(user));
        post(() -> rtcc.jni_meetingpointCB(Constants.MeetingPointEvent.CONTROL, param, data));
    }
}
