/*
 * Tracks whether video is being sent and received on one call, forwards start and stop requests to
 * the call's native interface, and keeps the call's video profile. The package-private update
 * methods change the send or receive flag, then notify the producer, the frame fetcher or the
 * remote participant's consumer, and post a VideoEvent on rtcc.bus. A producer is held only weakly
 * and is bound, started, stopped and unbound as the send flag and producer swaps require. After
 * teardown(), the update methods do nothing and the public ones log and return. CameraSource lists
 * the device cameras and can be passed in a Parcel.
 */
package net.midanex.sdk;

import android.hardware.Camera;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.midanex.sdk.event.call.VideoEvent;
import net.midanex.sdk.event.call.VideoProfileEvent;
import net.midanex.sdk.internal.Preconditions;
import net.midanex.sdk.util.Logger;

public class VideoModule {
    private static final Logger log = Logger.VIDEO;

    @NonNull private final Rtcc rtcc;
    @NonNull private final Call call;
    @NonNull private final FrameFetcher frameFetcher;
    /**
     * The public getters read these atomic flags without taking the module lock.
     */
    private final AtomicBoolean isSending = new AtomicBoolean(false);
    private final AtomicBoolean isReceiving = new AtomicBoolean(false);
    /**
     * Holds the last profile applied by updateProfile, and stays null until the first one.
     */
    @Nullable Profile requestedProfile = null;
    /**
     * Set only by teardown(). No shown code resets it, so teardown is final.
     */
    private boolean isTeardown;
    /**
     * Held weakly, so the caller must keep its own reference to the producer. The reference starts
     * empty, so get() returns null until one is set.
     */
    @NonNull private WeakReference<VideoProducer> producerReference = new WeakReference<>(null);

    VideoModule(@NonNull final Rtcc rtcc, @NonNull final Call call, @NonNull final FrameFetcher frameFetcher) {
        this.rtcc = rtcc;
        this.call = call;
        this.frameFetcher = frameFetcher;
    }

    @NonNull public Rtcc rtcc() {
        return this.rtcc;
    }

    @NonNull public Call call() {
        return this.call;
    }

    /**
     * Both flags are updated with their own events suppressed, and then one combined VideoEvent is
     * posted with the final state.
     */
    synchronized void updateStatus(final boolean sending) {
        updateSendingStatus(sending, true);
        updateReceivingStatus(sending, true);
        rtcc.bus.post(new VideoEvent(call, isSending.get(), isReceiving.get()));
    }

    synchronized void updateSendingStatus(final boolean sending) {
        updateSendingStatus(sending, false);
    }

    /**
     * The compareAndSet succeeds only when the flag really flips. For example, with isSending
     * false, passing true switches it and calls onStart. A second call with true fails the swap
     * and returns with no callback and no event.
     */
    private synchronized void updateSendingStatus(final boolean sending, final boolean skipEvent) {
        if (isTeardown) return;

        // isSending changed
        if (!isSending.compareAndSet(!sending, sending)) return;

        // If the producer has been collected or was never set, only the flag and the event change.
        VideoProducer producer = producerReference.get();
        if (producer != null) {
            if (sending) {
                producer.onStart();
            } else {
                producer.onStop();
            }
        }

        if (!skipEvent) {
            rtcc.bus.post(new VideoEvent(call, isSending.get(), isReceiving.get()));
        }
    }

    synchronized void updateReceivingStatus(final boolean receiving) {
        updateReceivingStatus(receiving, false);
    }

    /**
     * This follows the same flip-only rule as sending. Each real change starts or stops the frame
     * fetcher before any consumer is touched.
     */
    private synchronized void updateReceivingStatus(final boolean receiving, final boolean skipEvent) {
        if (isTeardown) return;

        // isReceiving changed
        if (!isReceiving.compareAndSet(!receiving, receiving)) return;

        if (receiving) {
            frameFetcher.startVideo();
        } else {
            frameFetcher.stopVideo();
        }

        // Only non-conference calls touch the single participant. Its consumer is started or
        // stopped only when its isStarted() differs from the new state, so it is never toggled
        // twice, and isSendingVideo mirrors the receive flag.
        if (!call.isConference()) {
            final Participant participant = call.participant();
            if (participant != null) {
                final VideoConsumer displayHandler = participant.videoConsumer();
                if (displayHandler != null && displayHandler.isStarted() != receiving) {
                    if (receiving) {
                        displayHandler.onStart();
                    } else {
                        displayHandler.onStop();
                    }
                }
                participant.isSendingVideo.set(receiving);
            }
        }

        if (!skipEvent) {
            rtcc.bus.post(new VideoEvent(call, isSending.get(), isReceiving.get()));
        }
    }

    /**
     * Maps the integer codes -1 to 3 onto QCIF through HD_720. Any other code, such as 7, falls
     * through to VGA.
     */
    synchronized void updateProfile(final int profile) {
        switch (profile) {
            case -1:
                updateProfile(Profile.QCIF);
                return;
            case 0:
                updateProfile(Profile.QVGA);
                return;
            case 1:
                updateProfile(Profile.VGA);
                return;
            case 2:
                updateProfile(Profile.WVGA);
                return;
            case 3:
                updateProfile(Profile.HD_720);
                return;
        }
        updateProfile(Profile.VGA);
    }

    /**
     * The profile is stored, written into the call parameters and announced with an event, even
     * when it equals the current one.
     */
    private synchronized void updateProfile(@NonNull final Profile profile) {
        this.requestedProfile = profile;

        final Call.Parameters parameters = call.parameters();
        parameters.videoProfile(profile);

        rtcc.bus.post(new VideoProfileEvent(call, profile));
    }

    /**
     * This only requests sending from the native layer and leaves isSending unchanged. The checks
     * run in order: teardown, then a CONNECTED rtcc, then an ACTIVE call. If video is already
     * sending, a message is logged and the request is still sent.
     */
    public void start() {
        log.d("start()");
        if (!ensureNotTeardown()) return;

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) return;
        if (!Preconditions.enforceCallStatus(log, call, Call.Status.ACTIVE)) return;

        if (isSending.get()) {
            log.i("Call is already [sending] video");
        }

        call.nativeInterface.control(Call.Control.STARTVIDEO, call.id);
    }

    /**
     * This mirrors start(): it logs but still sends STOPVIDEO when video is not being sent.
     */
    public void stop() {
        log.d("stop()");
        if (!ensureNotTeardown()) return;

        if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) return;
        if (!Preconditions.enforceCallStatus(log, call, Call.Status.ACTIVE)) return;

        if (!isSending.get()) {
            log.i("Call must be [sending] video");
        }

        call.nativeInterface.control(Call.Control.STOPVIDEO, call.id);
    }

    public boolean isReceiving() {
        return isReceiving.get();
    }

    public boolean isSending() {
        return isSending.get();
    }

    @Nullable public Profile requestedProfile() {
        return this.requestedProfile;
    }


    /**
     * Passing the current producer again does nothing. Any other value first stops the old
     * producer if it is started, then unbinds it. Null ends there. A new producer is bound to the
     * call's video sink and started at once if video is already sending, and it is stored only
     * after those callbacks.
     */
    public void producer(@Nullable VideoProducer producer) {
        if (log.d) log.d("producer(%s)", String.valueOf(producer));
        if (!ensureNotTeardown()) return;
        if (producerReference.get() == producer) return;

        teardownProducer();

        if (producer == null) return;

        producer.onBind(call, call.videoSink);

        if (isSending.get()) producer.onStart();

        producerReference = new WeakReference<>(producer);
    }

    @Nullable public VideoProducer producer() {
        return producerReference.get();
    }

    /**
     * Unlike producer(), this does not check for teardown.
     */
    public void releaseProducer() {
        log.d("releaseProducer()");
        teardownProducer();
    }

    private boolean ensureNotTeardown() {
        if (isTeardown) {
            log.i("VideoModule must not be [teardown]");
            return false;
        }
        return true;
    }

    /**
     * The flag is set before the producer is released, so later update calls return early.
     */
    void teardown() {
        isTeardown = true;
        teardownProducer();
    }

    /**
     * onStop is called only if the producer reports it is started, and onUnbind is always called
     * before the reference is cleared.
     */
    private void teardownProducer() {
        final VideoProducer handler = producerReference.get();
        if (handler != null) {
            if (handler.isStarted()) {
                handler.onStop();
            }
            handler.onUnbind();
            this.producerReference.clear();
        }
    }

    /**
     * high is the larger frame dimension and low the smaller one, e.g. WVGA is 854 by 480.
     */
    public enum Profile {
        QCIF(176, 144),
        QVGA(320, 240),
        VGA(640, 480),
        WVGA(854, 480),
        HD_720(1280, 720),
        ;

        public final int high, low;

        Profile(int high, int low) {
            this.high = high;
            this.low = low;
        }

        /**
         * This wraps at the end: HD_720 (ordinal 4) gives (4 + 1) % 5 = 0, which is QCIF.
         */
        @NonNull public Profile next() {
            final Profile[] values = Profile.values();
            return values[(ordinal() + 1) % values.length];
        }

        /**
         * Adding length before subtracting keeps the index non-negative: QCIF gives (0 + 5 - 1) %
         * 5 = 4, which is HD_720.
         */
        @NonNull public Profile previous() {
            final Profile[] values = Profile.values();
            return values[(ordinal() + values.length - 1) % values.length];
        }
    }

    public static class CameraSource implements Parcelable {
        /**
         * These are resolved once when the class is loaded, and each is null when no camera faces
         * that way.
         */
        @Nullable public static final CameraSource BACK = find(Camera.CameraInfo.CAMERA_FACING_BACK);
        @Nullable public static final CameraSource FRONT = find(Camera.CameraInfo.CAMERA_FACING_FRONT);
        public final int id;
        public final int facing;
        public final int orientation;
        protected CameraSource(int id, int facing, int orientation) {
            this.id = id;
            this.facing = facing;
            this.orientation = orientation;
        }

        /**
         * Returns the camera with the lowest index whose facing matches, or null after scanning
         * all of them.
         */
        @Nullable private static CameraSource find(int facing) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == facing) {
                    return new CameraSource(i, cameraInfo.facing, cameraInfo.orientation);
                }
            }
            return null;
        }

        public boolean isFront() {
            return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        public boolean isBack() {
            return facing == Camera.CameraInfo.CAMERA_FACING_BACK;
        }

        /**
         * Returns one entry per camera index in index order, or an empty list when the device
         * reports no cameras. A single CameraInfo is reused for each query.
         */
        public static ArrayList<CameraSource> getAll() {
            int cameraCount = Camera.getNumberOfCameras();
            ArrayList<CameraSource> cameraList = new ArrayList<>(cameraCount);
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                cameraList.add(new CameraSource(i, cameraInfo.facing, cameraInfo.orientation));
            }
            return cameraList;
        }

        /**
         * Returns camera index 0 whatever way it faces.
         */
        @Nullable public static CameraSource getFirstAvailable() {
            int cameraCount = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            if (cameraCount == 0) return null;
            Camera.getCameraInfo(0, cameraInfo);
            return new CameraSource(0, cameraInfo.facing, cameraInfo.orientation);
        }

        @Override public int describeContents() {
            return 0;
        }

        /**
         * The fields are read in the same order that writeToParcel writes them, and both must
         * change together.
         */
        protected CameraSource(Parcel in) {
            this.id = in.readInt();
            this.facing = in.readInt();
            this.orientation = in.readInt();
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeInt(this.facing);
            dest.writeInt(this.orientation);
        }

        public static final Parcelable.Creator<CameraSource> CREATOR = new Parcelable.Creator<CameraSource>() {
            @Override public CameraSource createFromParcel(Parcel source) {
                return new CameraSource(source);
            }

            @Override public CameraSource[] newArray(int size) {
                return new CameraSource[size];
            }
        };

        /**
         * Any facing value other than front prints as back.
         */
        @Override public String toString() {
            final StringBuilder sb = new StringBuilder("CameraSource{");
            sb.append("id=").append(id);
            sb.append(", facing=").append(facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back");
            sb.append(", orientation=").append(orientation);
            sb.append('}');
            return sb.toString();
        }
    }
}
