/*
 * Drives the native audio engine of one call. The core reports sampling frequency and frame length
 * through handleFrequency and handleFrameLength, then handleAudio(true) puts the system audio in
 * communication mode and starts the engine with those values; handleAudio(false) stops it and
 * restores normal mode. The mute flag is kept while the engine is off and reapplied on each start.
 * After teardown, muteRecorder and handleAudio return without effect; the mutators share the
 * instance lock.
 */
package net.midanex.sdk;

import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.NonNull;

import net.midanex.sdk.internal.Preconditions;
import net.midanex.sdk.util.Logger;

/**
 * Audio of one call: the core tells when the audio stream starts and with which sampling, this
 * module then starts the audio engine, and keeps the microphone muted or not.
 */
public class AudioModule {

    private static final Logger log = Logger.CALL;

    /** Where the sound of the call is played. */
    public enum AudioRoute {
        EARPIECE,
        SPEAKER,
        HEADSET,
        BLUETOOTH
    }

    /**
     * Seam over the JNI entry points: JNI is the implementation that calls the native library, and
     * the constructor takes whichever implementation this module uses.
     */
    interface Native {
        Native JNI = new Native() {
            @Override
            public void start(final int frequency, final int frameLength) {
                Jni.nStartAudio(frequency, frameLength);
            }

            @Override
            public void stop() {
                Jni.nStopAudio();
            }

            @Override
            public void muteRecording(final boolean mute) {
                Jni.nMuteRecording(mute);
            }
        };

        void start(int frequency, int frameLength);

        void stop();

        void muteRecording(boolean mute);
    }

    @NonNull private final Rtcc rtcc;
    @NonNull private final Call call;
    @NonNull private final Native nativeInterface;

    /**
     * Both stay 0 until the core reports them, and handleAudio(true) passes whatever is stored, so
     * a start before they arrive passes 0.
     */
    private int frequency;
    private int frameLength;
    private boolean isStarted;
    private boolean isRecorderMuted;
    private boolean isTeardown;

    AudioModule(@NonNull final Rtcc rtcc, @NonNull final Call call, @NonNull final Native nativeInterface) {
        this.rtcc = rtcc;
        this.call = call;
        this.nativeInterface = nativeInterface;
    }

    @NonNull
    public Rtcc rtcc() {
        return rtcc;
    }

    public boolean isRecorderMuted() {
        return isRecorderMuted;
    }

    /** Mutes or unmutes the microphone for the rest of the call. */
    public synchronized void muteRecorder(final boolean mute) {
        log.d("muteRecorder(%b)", mute);
        if (isTeardown) return;
        // Mute changes are accepted only while the call is active, proceeding or ringing;
        // otherwise the flag keeps its previous value.
        if (!Preconditions.enforceCallStatus(log, call, Call.Status.ACTIVE, Call.Status.PROCEEDING, Call.Status.RINGING)) return;
        isRecorderMuted = mute;
        // Before the engine starts the flag is only stored; handleAudio applies it at start.
        if (isStarted) nativeInterface.muteRecording(mute);
    }

    @NonNull
    public AudioRoute route() {
        final AudioManager manager = audioManager();
        // Checks run in priority order: a Bluetooth SCO link beats a wired headset, which beats
        // the speakerphone; with none of them on, the earpiece.
        if (manager.isBluetoothScoOn()) return AudioRoute.BLUETOOTH;
        if (manager.isWiredHeadsetOn()) return AudioRoute.HEADSET;
        if (manager.isSpeakerphoneOn()) return AudioRoute.SPEAKER;
        return AudioRoute.EARPIECE;
    }

    synchronized void handleFrequency(final int frequency) {
        this.frequency = frequency;
    }

    synchronized void handleFrameLength(final int frameLength) {
        this.frameLength = frameLength;
    }

    /** The core's audio stream started or stopped: the engine follows it. */
    synchronized void handleAudio(final boolean start) {
        // Repeated start or stop reports are ignored, so the engine and the audio mode change only
        // on a real transition.
        if (isTeardown || start == isStarted) return;
        isStarted = start;
        if (start) {
            // Communication mode is set before the engine starts, and normal mode is restored only
            // after it stops.
            audioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);
            nativeInterface.start(frequency, frameLength);
            // Reapplies the stored flag so a mute chosen before the start takes effect.
            nativeInterface.muteRecording(isRecorderMuted);
        } else {
            nativeInterface.stop();
            audioManager().setMode(AudioManager.MODE_NORMAL);
        }
    }

    synchronized void teardown() {
        // Stops first, while isTeardown is still false, because handleAudio returns early once it
        // is set.
        handleAudio(false);
        isTeardown = true;
    }

    @NonNull
    private AudioManager audioManager() {
        return (AudioManager) rtcc.context().getSystemService(Context.AUDIO_SERVICE);
    }
}
