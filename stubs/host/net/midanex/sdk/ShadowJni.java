// Stand-in for the native library libRtcc: a Robolectric shadow of Jni that hands each native entry point the SDK calls to FakeRtccCore.
package net.midanex.sdk;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * Installed by src/test/resources/robolectric.properties, which also instruments net.midanex.sdk
 * so that its natives reach this shadow and System.loadLibrary("Rtcc") does nothing.
 */
@DoNotInstrument
@Implements(value = Jni.class, isInAndroidSdk = false)
public class ShadowJni {

    private static FakeRtccCore core() {
        return FakeRtccCore.get();
    }

    // rtcc group

    @Implementation
    protected static void nSetStartupDetails(String api, String hardware, String version) {}

    @Implementation
    protected static void nSetOssData(String packageName, String hap) {}

    @Implementation
    protected static void nSetDisplayName(String displayName) {
        core().setDisplayName(displayName);
    }

    @Implementation
    protected static void nSetLoggerLevel(int level) {}

    @Implementation
    protected static String nGetSid() {
        return core().sid();
    }

    @Implementation
    protected static String nGetRealtimePlatformName() {
        return "midanex-stand-in";
    }

    @Implementation
    protected static void nMuteRecording(boolean mute) {}

    @Implementation
    protected static void nSetNetworkInfo(String networkType, String networkName) {}

    @Implementation
    protected static void nStartAudio(int frequency, int frameLength) {}

    @Implementation
    protected static void nStopAudio() {}

    @Implementation
    protected static void nConnect(Rtcc rtcc, int major, int minor, int flags) {
        core().connect(rtcc);
    }

    @Implementation
    protected static void nAuthenticateInternal(String appid, String token, int type, int id) {
        core().authenticateInternal(appid, token, type, id);
    }

    @Implementation
    protected static void nAuthenticateExternal(String appid, String uid, String suffix, int type, int id) {
        core().authenticateExternal(appid, uid, suffix, type, id);
    }

    @Implementation
    protected static void nAuthenticateSixDigits(String appid, String pin, String suffix, int type, int id) {
        core().authenticateSixDigits(appid, pin, suffix, type, id);
    }

    @Implementation
    protected static void nDisconnect() {
        core().disconnect();
    }

    @Implementation
    protected static void nDisconnectEnd() {
        core().disconnectEnd();
    }

    @Implementation
    protected static void nBrutalDisconnect() {
        core().brutalDisconnect();
    }

    @Implementation
    protected static void nGoToBackground() {
        core().goToBackground(true);
    }

    @Implementation
    protected static void nGoToForeground() {
        core().goToBackground(false);
    }

    // meeting points

    @Implementation
    protected static void nControlMeetingPoint(String mpid, int control, String argument) {
        core().controlMeetingPoint(mpid, control, argument);
    }

    @Implementation
    protected static void nCreateMeetingPoint(int type, String title, String location, int start, int end) {
        core().createMeetingPoint(type, title, location, start, end);
    }

    @Implementation
    protected static void nGetMeetingPoint(String mpid) {
        core().getMeetingPoint(mpid);
    }

    @Implementation
    protected static void nUpdateMeetingPoint(String mpid, String title, String location, int start, int end) {
        core().updateMeetingPoint(mpid, title, location, start, end);
    }

    @Implementation
    protected static void nDeleteMeetingPoint(String mpid) {
        core().deleteMeetingPoint(mpid);
    }

    // presence group

    @Implementation
    protected static boolean nPresenceSet(int presence) {
        return core().presenceSet(presence);
    }

    @Implementation
    protected static boolean nPresenceGet(String... uids) {
        return core().presenceGet(uids, false);
    }

    @Implementation
    protected static boolean nPresenceGetRoster() {
        return core().presenceGetRoster();
    }

    @Implementation
    protected static boolean nRosterAdd(String... uids) {
        return core().rosterChange(uids, true);
    }

    @Implementation
    protected static boolean nRosterRemove(String... uids) {
        return core().rosterChange(uids, false);
    }

    @Implementation
    protected static boolean nRosterClear() {
        return core().rosterClear();
    }

    // call group

    @Implementation
    protected static boolean nCreateCall(String callee) {
        return core().createCall(callee);
    }

    @Implementation
    protected static boolean nCreateCallExternal(String callee) {
        return core().createCall(callee);
    }

    @Implementation
    protected static boolean nCreateCallHost(String mpid) {
        return core().createConference(mpid, true);
    }

    @Implementation
    protected static boolean nCreateCallAttendee(String mpid) {
        return core().createConference(mpid, false);
    }

    @Implementation
    protected static void nGetCallStats(Call.Stats stats) {
        core().callStats(stats);
    }

    @Implementation
    protected static Call.QualityIndicator nGetCallQualityIndicator() {
        return core().qualityIndicator();
    }

    @Implementation
    protected static boolean nSendVideoByteBuffer(ByteBuffer image, int width, int height, int stride, int orientation, int format) {
        return core().sendVideo(width, height);
    }

    @Implementation
    protected static boolean nSendVideoByteArray(byte[] image, int width, int height, int stride, int orientation, int format) {
        return core().sendVideo(width, height);
    }

    @Implementation
    protected static boolean nSendVideoBitmap(Bitmap image, int stride, int orientation, int format) {
        return core().sendVideo(image.getWidth(), image.getHeight());
    }

    @Implementation
    protected static void nSendCallControl(int control, int callId) {
        core().control(control, callId);
    }

    @Implementation
    protected static boolean nSendShareByteBuffer(ByteBuffer image, int width, int height, int stride, int orientation, int format) {
        return core().sendShare(width, height);
    }

    @Implementation
    protected static boolean nSendShareByteArray(byte[] image, int width, int height, int stride, int orientation, int format) {
        return core().sendShare(width, height);
    }

    @Implementation
    protected static boolean nSendShareBitmap(Bitmap image, int stride, int orientation, int format) {
        return core().sendShare(image.getWidth(), image.getHeight());
    }

    @Implementation
    protected static void nSendSharePointer(float x, float y, int flags) {
        core().sendPointer(x, y, flags);
    }

    @Implementation
    protected static Call.StatsHistory nDumpStatsHistory() {
        return core().statsHistory();
    }

    @Implementation
    protected static ByteBuffer nDumpStats() {
        return core().dumpStats();
    }

    @Implementation
    protected static void nStartRecording(String url, int mode) {
        core().startRecording(url, mode);
    }

    // data channel group

    @Implementation
    protected static boolean nDataChannelSendOutOfBand(byte[] payload, int id, String uid) {
        return core().sendOutOfBand(payload, id, uid);
    }

    @Implementation
    protected static boolean nDataChannelSendOutOfBandMulti(byte[] payload, int id, String... uids) {
        boolean isSent = uids.length > 0;
        for (final String uid : uids) {
            isSent &= core().sendOutOfBand(payload, id, uid);
        }
        return isSent;
    }

    @Implementation
    protected static boolean nDataChannelSendInBand(byte[] payload) {
        return core().sendInBand(payload);
    }

    @Implementation
    protected static boolean nDataChannelAck(String uid, int id, int flag) {
        return core().ack(uid, id, flag);
    }

    // acd

    @Implementation
    protected static boolean nAcdCancel() {
        return core().acdCancel();
    }

    @Implementation
    protected static boolean nAcdRequest(long mask, long value) {
        return core().acdRequest(mask, value);
    }

    // frame fetcher

    @Implementation
    protected static Frame nCallGetVideoFrame(FrameCache cache) {
        return core().videoFrame(cache);
    }

    @Implementation
    protected static Frame nCallGetShareFrame(FrameCache cache) {
        return core().shareFrame(cache);
    }

    @Implementation
    protected static long nGetNetworkLatency() {
        return core().networkLatency();
    }

    @Implementation
    protected static boolean nConvertBGR2RGB(Bitmap bitmap) {
        return FakeRtccCore.convertBgrToRgb(bitmap);
    }
}
