/*
 * Validates data-channel payloads and forwards them through a Native interface: out-of-band to one
 * or many uids, in-band into the current call, and acknowledgements. The default JNI
 * implementation of that interface calls the static Jni methods. Incoming traffic goes the other
 * way, through three handle methods that each post an event on the Rtcc bus with this module as
 * source. Each public method follows the same steps in order: log, throw for bad arguments, return
 * false without throwing when the connection, user or call state is wrong, and only then call
 * native code.
 */
package net.midanex.sdk;

import android.support.annotation.CheckResult;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Size;

import java.util.Arrays;
import java.util.Locale;

import net.midanex.sdk.event.datachannel.DataChannelAckEvent;
import net.midanex.sdk.event.datachannel.DataChannelInBandEvent;
import net.midanex.sdk.event.datachannel.DataChannelOutOfBandEvent;
import net.midanex.sdk.internal.Preconditions;
import net.midanex.sdk.internal.RtccExceptions;
import net.midanex.sdk.internal.util.Utils;
import net.midanex.sdk.util.Input;
import net.midanex.sdk.util.Logger;

/**
 * Payloads may be a String, which is encoded to bytes, or a raw byte[]. The size limit applies to
 * the encoded bytes, not to the string length.
 */
public class DataChannelModule {

    /**
     * Every debug log call is guarded by log.d, so payloadToString and the format arguments are
     * only built when debug logging is enabled.
     */
    private static final Logger log = Logger.DATA_CHANNEL;

    /** In byte */
    public static final int MAX_SIZE_DATA_CHANNEL = 1536;

    /**
     * Shared zero-length result of payloadToByteArray for unsupported payload types; a zero-length
     * array cannot be modified, so sharing it is harmless.
     */
    @NonNull
    private static final byte[] EMPTY_ARRAY = new byte[0];

    @NonNull
    private final Rtcc rtcc;

    /**
     * Injected through the constructor so the native transport can be replaced; production code
     * uses Native.JNI.
     */
    @NonNull
    private final Native nativeInterface;

    DataChannelModule(@NonNull Rtcc rtcc, @NonNull Native nativeInterface) {
        this.rtcc = rtcc;
        this.nativeInterface = nativeInterface;
    }

    @NonNull
    public Rtcc rtcc() {
        return rtcc;
    }

    /**
     * Synchronized on this module, so events from these three handlers are posted to the bus one
     * at a time, never interleaved.
     */
    synchronized void handleOutBand(final int transmissionId, final String topic, final byte[] payload) {
        rtcc.bus.post(new DataChannelOutOfBandEvent(this, transmissionId, topic, payload));
    }

    synchronized void handleInBand(final byte[] payload) {
        rtcc.bus.post(new DataChannelInBandEvent(this, payload));
    }

    /**
     * The flag value and transmission id are passed through as received, letting a listener match
     * this ack to the send that used the same id.
     */
    synchronized void handleAck(final int transmissionId, final int flag, final String fromUid) {
        rtcc.bus.post(new DataChannelAckEvent(this, transmissionId, flag, fromUid));
    }

    /**
     * Send an out of band data channel asset.
     *
     * @param payload - send as in multiple utf-8 encoded string OR byte[] asset buffer
     * @param transmissionId - unique ID of method call. Repeated in DataChannelAckEvent.
     * @param uid - uid
     * @return {@code true} if sending is successful
     */
    @CheckResult
    public boolean send(@Size(max = MAX_SIZE_DATA_CHANNEL) @NonNull Object payload, final int transmissionId,
                        @NonNull String uid) {
        // Logged before the null check; payloadToString returns null for a null payload instead of
        // throwing.
        if (log.d) log.d("send(payload=%s, id=%d, uid=%s)", payloadToString(payload), transmissionId, uid);

        if (payload == null) {
            throw RtccExceptions.newNullPointerException("[payload] must not be null");
        }
        if (!isValidMessageType(payload)) {
            throw RtccExceptions.newIllegalArgumentException("[payload] type must be String or String[]");
        }

        // Worked example with a UTF-8 default charset: 800 copies of "é" give 1600 bytes, so the
        // next check throws even though the string has only 800 characters.
        final byte[] rawBytes = payloadToByteArray(payload);
        if (rawBytes.length > MAX_SIZE_DATA_CHANNEL) {
            throw RtccExceptions.newIllegalArgumentException(
                    String.format(Locale.US, "[payload] length must be in range [0 - %d] but is [%d]",
                            MAX_SIZE_DATA_CHANNEL, rawBytes.length));
        }
        if (uid == null) {
            throw RtccExceptions.newNullPointerException("[uid] must not be null");
        }
        // Null is rejected first because Input.UID.isValid receives the uid directly.
        if (!Input.UID.isValid(uid)) {
            throw RtccExceptions.newIllegalArgumentException(String.format("[uid] must be [%s] but is [%s]", Input.UID, uid));
        }

        // Argument errors are thrown before these checks, so a bad payload still throws while
        // disconnected; only state problems produce a false result.
        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) return false;
        // Out-of-band sends need a registered user but no active call.
        if (!Preconditions.enforceUserStatus(log, rtcc.user(), User.Status.REGISTERED)) return false;

        // The result of the native send is returned unchanged, hence @CheckResult on callers.
        return nativeInterface.send(rawBytes, transmissionId, uid);
    }

    /**
     * Send an out of band data channel asset.
     *
     * @param payload - send as in multiple utf-8 encoded string OR byte[] asset buffer
     * @param transmissionId - unique ID of method call. Repeated in DataChannelAckEvent.
     * @param uids - array of uid (varargs) OR simple array (String[])
     * @return {@code true} if sending is successful
     */
    @CheckResult
    public boolean send(@Size(max = MAX_SIZE_DATA_CHANNEL) @NonNull Object payload, final int transmissionId,
                        @NonNull String... uids) {
        if (log.d) log.d("send(payload=%s, id=%d, uids=%s)", payloadToString(payload), transmissionId, Arrays.toString(uids));

        if (payload == null) {
            throw RtccExceptions.newNullPointerException("[payload] must not be null");
        }
        if (!isValidMessageType(payload)) {
            throw RtccExceptions.newIllegalArgumentException("[payload] type must be String or String[]");
        }

        final byte[] rawBytes = payloadToByteArray(payload);
        if (rawBytes.length > MAX_SIZE_DATA_CHANNEL) {
            throw RtccExceptions.newIllegalArgumentException(
                    String.format(Locale.US, "[payload] length must be in range [0 - %d] but is [%d]",
                            MAX_SIZE_DATA_CHANNEL, rawBytes.length));
        }
        // Rejects a null or empty uid list before consolidation, with a NullPointerException even
        // when the array is only empty.
        if (Utils.isVarargsNullOrEmpty(uids)) {
            throw RtccExceptions.newNullPointerException("[uids] must not be null nor empty");
        }

        // The consolidated array replaces the caller's input. It is checked again below because
        // consolidation can leave no usable uid.
        uids = Utils.consolidateUidInput(uids, log);
        if (uids == null || uids.length == 0) {
            throw RtccExceptions.newIllegalArgumentException("[uids] must contain at least one valid uid");
        }

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) return false;
        if (!Preconditions.enforceUserStatus(log, rtcc.user(), User.Status.REGISTERED)) return false;

        // Uses the array overload, which Native.JNI routes to the multi-recipient native call.
        return nativeInterface.send(rawBytes, transmissionId, uids);
    }

    /**
     * Send an in band data channel asset.
     *
     * @param payload - send as in multiple utf-8 encoded string OR byte[] asset buffer
     * @return {@code true} if sending is successful
     */
    @CheckResult
    public boolean sendInBand(@Size(max = MAX_SIZE_DATA_CHANNEL) @NonNull Object payload) {
        if (log.d) log.d("sendInBand(payload=%s)", payloadToString(payload));

        if (payload == null) {
            throw RtccExceptions.newNullPointerException("[payload] must not be null");
        }
        if (!isValidMessageType(payload)) {
            throw RtccExceptions.newIllegalArgumentException("[payload] type must be String or String[]");
        }

        // Same 1536-byte limit as the out-of-band sends, checked after encoding.
        byte[] rawBytes = payloadToByteArray(payload);
        if (rawBytes.length > MAX_SIZE_DATA_CHANNEL) {
            throw RtccExceptions.newIllegalArgumentException(
                    String.format(Locale.US, "[payload] length must be in range [0 - %d] but is [%d]",
                            MAX_SIZE_DATA_CHANNEL, rawBytes.length));
        }

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) return false;

        final Call call = rtcc.call().get();
        // Unlike the out-of-band sends, in-band delivery depends on a present call in ACTIVE
        // status, not on user registration.
        if (!Preconditions.enforceCall(log, rtcc)) return false;
        if (!Preconditions.enforceCallStatus(log, call, Call.Status.ACTIVE)) return false;

        return nativeInterface.sendInBand(rawBytes);
    }

    /**
     * Acknowledge an out of band data channel asset.
     *
     * @param transmissionId - unique ID of method call repeated either in DataChannelOutOfBandEvent.callTransId
     *                       or in DataChannelAckEvent.id. (matching out-of-band event and ack event)
     * @param flag - may be used for any additional state or error
     * @param uid - uid
     * @return {@code true} if sending is successful
     */
    @CheckResult
    public boolean ack(@NonNull String uid, final int transmissionId, @IntRange(from = 0x0, to = 0xFF) int flag) {
        if (log.d) log.d("ack(uid=%s, id=%d, flag=%d)", uid, transmissionId, flag);

        if (uid == null) {
            throw RtccExceptions.newNullPointerException("[uid] must not be null");
        }
        if (!Input.UID.isValid(uid)) {
            throw RtccExceptions.newIllegalArgumentException(String.format("[uid] must be [%s] but is [%s]", Input.UID, uid));
        }
        // The flag must fit in one unsigned byte: 255 passes, while 256 or -1 throws.
        if (flag > 0xFF || flag < 0x0) {
            throw RtccExceptions.newIllegalArgumentException(
                    String.format(Locale.ENGLISH, "[flag] must be in range [0 - 255] but is [%d]", flag));
        }

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) return false;
        if (!Preconditions.enforceUserStatus(log, rtcc.user(), User.Status.REGISTERED)) return false;

        // Argument order changes here: Native.ack takes the uid first, then the id and the flag.
        return nativeInterface.ack(uid, transmissionId, flag);
    }

    /**
     * Only String and byte[] are accepted; any other object makes the public send methods throw
     * before any encoding happens.
     */
    private static boolean isValidMessageType(Object payload) {
        return (payload instanceof String) || (payload instanceof byte[]);
    }

    @NonNull
    static byte[] payloadToByteArray(Object payload) {
        if (payload instanceof String) {
            // Encodes with the platform default charset, so the byte count can be larger than the
            // character count.
            return ((String) payload).getBytes();
        } else if (payload instanceof byte[]) {
            // Returns the caller's array itself, not a copy, so later changes by the caller before
            // the native call returns would be seen.
            return (byte[]) payload;
        }

        // Not reached from the public methods, which reject other types before calling this.
        return EMPTY_ARRAY;
    }

    /**
     * Used for logging only. A byte[] is decoded with the default charset, so binary payloads may
     * log as unreadable text.
     */
    static String payloadToString(Object payload) {
        if (payload == null) {
            return null;
        } else if (payload instanceof byte[]) {
            return new String((byte[]) payload);
        }

        return String.valueOf(payload);
    }

    /**
     * Transport used by the module. Each method returns the native boolean result, with uid arrays
     * passed unchanged.
     */
    interface Native {
        /**
         * Stateless singleton with one method per data-channel native entry point; it holds no
         * fields.
         */
        Native JNI = new Native() {

            @Override
            public boolean send(byte[] payload, int transId, String uid) {
                return Jni.nDataChannelSendOutOfBand(payload, transId, uid);
            }

            @Override
            public boolean send(byte[] payload, int transId, String[] uids) {
                return Jni.nDataChannelSendOutOfBandMulti(payload, transId, uids);
            }

            @Override
            public boolean sendInBand(byte[] payload) {
                return Jni.nDataChannelSendInBand(payload);
            }

            @Override
            public boolean ack(String fromUid, int transId, int flag) {
                return Jni.nDataChannelAck(fromUid, transId, flag);
            }
        };

        boolean send(byte[] payload, int transId, String uid);

        /**
         * Overload picked when the module holds a uid array; JNI forwards it as the varargs
         * argument of the multi-recipient native send.
         */
        boolean send(byte[] payload, int transId, String[] uids);

        boolean sendInBand(byte[] payload);

        boolean ack(String fromUid, int transId, int flag);
    }
}
