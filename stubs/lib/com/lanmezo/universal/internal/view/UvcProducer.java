// Stand-in for the USB (UVC) camera library: the video producer of a USB camera; without a device it sends no frame.
package com.lanmezo.universal.internal.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.midanex.sdk.Call;
import net.midanex.sdk.Sink;

/**
 * The video sink given to onBind is dropped, and start, stop, pause and resume only set flags.
 */
public class UvcProducer implements MyVideoProducer {
    @Nullable
    MyScaleGestureDetector scaleDetector;
    private final OnScreenDebug debug = new OnScreenDebug();
    private boolean started;
    private boolean paused;

    @Override
    public void onBind(@NonNull Call call, @NonNull Sink.Video videoSink) {
        debug.bind(call);
    }

    @Override
    public void onUnbind() {
        debug.unbind();
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void onStart() {
        started = true;
        paused = false;
    }

    @Override
    public void onStop() {
        started = false;
    }

    @Override
    public OnScreenDebug debug_2() {
        return debug;
    }

    @Nullable
    @Override
    public Size getPreviewSize() {
        return null;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }
}
