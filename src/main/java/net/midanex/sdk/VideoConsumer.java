package net.midanex.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

/** Must be implemented by class whose are receiving video frames. */
public interface VideoConsumer {

    /** Tells when this consumer is started. */
    boolean isStarted();

    /**
     * Initialize this consumer with data that you will need.
     *
     * It is called by the SDK, the developer must not call this method.
     * Called on BG thread.
     *
     * @param call new call started
     * @param participant active participant associated to the new bound consumer.
     */
    @WorkerThread
    void onBind(@NonNull Call call, @NonNull Participant participant);

    /** Called when the consumer must stop as it is not needed anymore. */
    @WorkerThread
    void onUnbind();

    /** Tells consumer to start processing frames. */
    @WorkerThread
    void onStart();

    /**
     * Receives video data.
     *
     * It must not be used from main thread.
     *
     * @param frame data delivered by active media track.
     */
    @WorkerThread
    void onFrame(@NonNull Frame frame);

    /** Tells consumer to stop processing frames. */
    @WorkerThread
    void onStop();

    /** Useful to know unbinding consumer instance. Will return null if this object has never been bound or when it has been unbound. */
    @Nullable
    Participant participant();
}
