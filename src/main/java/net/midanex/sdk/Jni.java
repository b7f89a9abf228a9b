/*
 * Declares the static native entry points that the SDK's Java classes call, grouped by area:
 * connection and audio setup, presence and roster, calls and media sending, data channel, ACD,
 * frame fetching, latency and bitmap colour conversion. None has a Java body, so each call is a
 * JNI crossing into the native library, which must be loaded first or the call throws
 * UnsatisfiedLinkError. Most send and set methods report success as a boolean that callers such as
 * DataChannelModule pass straight back.
 */
package net.midanex.sdk;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.nio.ByteBuffer;

@SuppressWarnings({"SameParameterValue", "unused", "WeakerAccess"})
public class Jni {

    // rtcc group

    static native void nSetStartupDetails(String ua, String sdkVersion, String p2kVersion);

    static native void nSetOssData(String uid, String displayName);

    static native void nSetDisplayName(String displayName);

    static native void nSetLoggerLevel(int level);

    static native String nGetSid();

    static native String nGetRealtimePlatformName();

    static native void nSetMirrorMode(boolean enabled);

    static native void nMuteRecording(boolean mute);

    static native void nMutePlaying(boolean mute);

    static native void nSetNetworkInfo(@NonNull String networkType, @NonNull String networkName);

    static native boolean nSetDeadPartyTimeout(int timeout);

    static native void nPassiveStreamsOnly(boolean passiveStreamsOnly);

    static native void nStartAudio(int inputInfo, int outputinfo);

    static native void nStopAudio();

    // The Rtcc instance itself is handed to native code along with line, mode and network-type
    // ints.
    static native void nConnect(Rtcc rtcc, int lineInfo, int mode, int nwType);

    static native void nAuthenticateInternal(String uid, String pin, int ossType, int timeout);

    static native void nAuthenticateExternal(String uid, String pin, String ossDomain, int ossType, int timeout);

    // Parameter order differs from the two methods above: timeout comes before ossType here.
    static native void nAuthenticateSixDigits(String sixDigit, String pin, String ossDomain, int timeout, int ossType);

    static native boolean nSetEncodingParameters(int audioDevice,
                                                 int width,
                                                 int height,
                                                 int fps, int bitrate, int sections);


    static native boolean nSetAudioEncodingParameters(int audioMode, int audioBitrate);

    static native boolean nSetVideoEncodingParameters(int width, int bitrate, int frameRate);

    static native void nDisconnect();

    static native void nDisconnectEnd();

    static native void nBrutalDisconnect();

    static native void nGoToBackground();

    static native void nGoToForeground();

    static native void nControlMeetingPoint(String mpControl, int pillar, String argument);

    static native void nCreateMeetingPoint(int accessMode, String capabilities, String serverUrl, int localPort, int externalRelayPort);

    static native void nGetMeetingPoint(String publicId);

    static native void nUpdateMeetingPoint(String publicId, String capabilities, String url, int workingMpControlPort, int relayPort);

    static native void nDeleteMeetingPoint(String publicId);


    // presence group

    static native boolean nPresenceSet(int presence);

    // Varargs, so Java callers may pass separate strings or a String[]; native code receives one
    // array either way.
    static native boolean nPresenceGet(@NonNull String... uids);

    static native boolean nPresenceGetRoster();

    static native boolean nRosterAdd(@NonNull String... uids);

    static native boolean nRosterRemove(@NonNull String... uids);

    static native boolean nRosterClear();


    // call group

    static native boolean nCreateCallExternal(@NonNull String callee);

    static native boolean nCreateCallAttendee(@NonNull String callee);

    static native boolean nCreateCallHost(@NonNull String callee);

    static native boolean nCreateCallSixDigits(@NonNull String callee);

    static native boolean nCreateCallMirroring();

    static native boolean nCreateCall(@NonNull String callee);

    // Returns nothing, so any result must come through the passed Stats object or native state.
    static native void nGetCallStats(@NonNull Call.Stats stats);

    static native Call.QualityIndicator nGetCallQualityIndicator();

    // One of three video send variants: a ByteBuffer or byte[] with explicit width and height, or
    // a Bitmap that carries its own size.
    static native boolean nSendVideoByteBuffer(@NonNull ByteBuffer image, int width, int height, int lineInfo, int frameNo, int cameraType);

    static native boolean nSendVideoByteArray(@NonNull byte[] image, int width, int height, int lineInfo, int frameNo, int cameraType);

    static native boolean nSendVideoBitmap(@NonNull Bitmap image, int lineInfo, int frameNo, int cameraType);

    static native void nSendCallControl(int control, int arg);

    static native void nSendConfControl(int control);

    static native void nSendParticipantControl(int control, int uri);

    // Screen-share counterparts of the video sends, with a changing int in place of the camera
    // type.
    static native boolean nSendShareByteBuffer(@NonNull ByteBuffer image, int width, int height, int lineInfo, int frameNo, int changing);

    static native boolean nSendShareByteArray(@NonNull byte[] image, int width, int height, int lineInfo, int frameNo, int changing);

    static native boolean nSendShareBitmap(@NonNull Bitmap image, int lineInfo, int frameNo, int changing);

    static native void nSendSharePointer(float x, float y, int visible);

    static native Call.StatsHistory nDumpStatsHistory();

    // p2k stats

    static native ByteBuffer nDumpStats();

    // Takes an absolute local file path and a remote id selecting what is recorded.
    static native void nStartRecording(@NonNull String absoluteLocalFilePath, int remoteId);

    static native int nBench();


    // data channel group


    static native boolean nDataChannelSendOutOfBand(@NonNull byte[] payload, int transmissionId, @NonNull String uid);

    // Reached through DataChannelModule.Native.JNI, which passes its consolidated uid array as the
    // varargs argument.
    static native boolean nDataChannelSendOutOfBandMulti(@NonNull byte[] payload, int transmissionId, @NonNull String... uids);

    static native boolean nDataChannelSendInBand(@NonNull byte[] payload);

    // Called after DataChannelModule.ack has limited the flag to 0–255 and validated the uid.
    static native boolean nDataChannelAck(@NonNull String fromUid, int transactionID, int ackFlag);


    // acd
    static native boolean nAcdCancel();

    // Takes long values for both the id and the timeout, unlike the int timeouts of the
    // authentication calls.
    static native boolean nAcdRequest(long acdId, long timeout);

    // frame fetcher

    static native Frame nCallGetVideoFrame(@NonNull FrameCache native_lru_cache);

    // Called on the screen-share fetcher thread with its one-entry cache. A null return makes the
    // thread sleep 50 ms before trying again.
    static native Frame nCallGetShareFrame(@NonNull FrameCache native_lru_cache);

    // latency group

    static native long nGetNetworkLatency();


    // utils group

    /** JNI-bridge method to do BGR->RGB conversion with {@link Bitmap}. */
    public static native boolean nConvertBGR2RGB(@NonNull Bitmap bitmap);

}
