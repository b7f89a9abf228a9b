/*
 * Defines the callbacks that a video source gets from VideoModule as it is bound, started, stopped
 * and unbound.
 */
package net.midanex.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

public interface VideoProducer {
    @WorkerThread void onBind(@NonNull Call call, @NonNull Sink.Video videoSink);
    @WorkerThread void onUnbind();
    boolean isStarted();
    @WorkerThread void onStart();
    @WorkerThread void onStop();
}
