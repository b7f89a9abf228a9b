package com.lanmezo.universal.internal.view;

import android.support.annotation.Nullable;

import net.midanex.sdk.VideoProducer;

/**
 * A my video producer that provides some difference features.
 */
public interface MyVideoProducer extends VideoProducer {

    OnScreenDebug debug_2();

    @Nullable
    Size getPreviewSize();

    /**
     * Pauses frame production until resume is called; isPaused reports the current state.
     */
    void pause();

    void resume();

    boolean isPaused();
}
