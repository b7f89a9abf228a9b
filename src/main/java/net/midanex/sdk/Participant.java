package net.midanex.sdk;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

import net.midanex.sdk.util.Logger;

/**
 * One party of a call: the remote peer of a 1-1 call, or a member of a conference. It owns the
 * {@link VideoConsumer} that receives its video frames.
 */
@Keep
public class Participant {

    private static final Logger log = Logger.CALL;

    /** Id of the remote peer of a 1-1 call; any frame of such a call is his. */
    static final int REMOTE_ID = 0;

    private final int id;
    @Nullable private final String uid;
    @Nullable private final String displayName;
    private volatile boolean isAdmin;
    /**
     * Atomic, so isSendingVideo() reads it without the lock, while updates swap and compare it in
     * one step.
     */
    final AtomicBoolean isSendingVideo = new AtomicBoolean(false);

    @Nullable private Call call;
    @Nullable private VideoConsumer videoConsumer;

    /** Built by the native core for the conference participant lists. */
    @Keep
    Participant(final int id, @Nullable final String uid, @Nullable final String displayName, final boolean isAdmin) {
        this.id = id;
        this.uid = uid;
        this.displayName = displayName;
        this.isAdmin = isAdmin;
    }

    /** @return the remote peer of a 1-1 call, tag being his uid. */
    static Participant createRemote(@NonNull final Rtcc rtcc, @NonNull final Call call, @Nullable final String tag) {
        // The remote peer of a 1-1 call always has id 0 and no display name.
        final Participant participant = new Participant(REMOTE_ID, tag, null, false);
        participant.bind(call);
        return participant;
    }

    void bind(@NonNull final Call call) {
        this.call = call;
    }

    public int id() {
        return id;
    }

    @Nullable
    public String uid() {
        return uid;
    }

    @Nullable
    public String displayName() {
        return displayName;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    void updateAdmin(final boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public boolean isSendingVideo() {
        return isSendingVideo.get();
    }

    /** Starts or stops the consumer when the video of this participant starts or stops. */
    synchronized void updateSendingVideo(final boolean isSending) {
        // getAndSet returns the old value. Repeating the current state changes nothing and calls
        // no consumer.
        if (isSendingVideo.getAndSet(isSending) == isSending) return;
        final VideoConsumer consumer = videoConsumer;
        // Checking isStarted() keeps a started consumer from being started again, and a stopped
        // one from being stopped again.
        if (consumer != null && consumer.isStarted() != isSending) {
            if (isSending) {
                consumer.onStart();
            } else {
                consumer.onStop();
            }
        }
    }

    @Nullable
    public VideoConsumer videoConsumer() {
        return videoConsumer;
    }

    /**
     * Binds the consumer that receives the frames of this participant, after unbinding the previous
     * one. It is started at once when video is flowing.
     */
    public synchronized void videoConsumer(@Nullable final VideoConsumer consumer) {
        if (log.d) log.d("videoConsumer(%s) of %s", String.valueOf(consumer), this);
        // Setting the same consumer again leaves it bound and in its current started state.
        if (consumer == videoConsumer) return;
        unbindConsumer();
        // With null, or once teardown() has cleared the call, the old consumer is unbound and none
        // is kept.
        if (consumer == null || call == null) return;
        consumer.onBind(call, this);
        videoConsumer = consumer;
        // Started only when this participant sends video and the call receives it. Otherwise
        // updateSendingVideo starts it when video begins.
        if (isSendingVideo.get() && call.video().isReceiving()) {
            consumer.onStart();
        }
    }

    private void unbindConsumer() {
        final VideoConsumer consumer = videoConsumer;
        if (consumer != null) {
            // Stop comes before unbind, so a consumer is never unbound while started.
            if (consumer.isStarted()) consumer.onStop();
            consumer.onUnbind();
            videoConsumer = null;
        }
    }

    /**
     * Once call is null, videoConsumer(...) unbinds but binds nothing.
     */
    synchronized void teardown() {
        unbindConsumer();
        isSendingVideo.set(false);
        call = null;
    }

    @Override
    public String toString() {
        return "Participant{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", displayName='" + displayName + '\'' +
                ", isAdmin=" + isAdmin +
                ", isSendingVideo=" + isSendingVideo.get() +
                '}';
    }
}
