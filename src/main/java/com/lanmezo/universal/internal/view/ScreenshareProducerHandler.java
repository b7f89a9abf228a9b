/*
 * Wraps the SDK's view sharer and turns its callback into this package's callback, where the sent
 * and not-sent cases become one method with a flag.
 */
package com.lanmezo.universal.internal.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import net.midanex.sdk.Sink;

/**
 * The SDK's view sharer (capture, scale down, push) with the callback that the call views use,
 * which also hears of a push that failed.
 */
public class ScreenshareProducerHandler extends net.midanex.sdk.internal.util.ScreenshareProducerHandler {

    public interface ScreenshareProducerHandlerCallback {
        void onScreenshareProducerSend(boolean ok);

        /**
         * Called when captures are scaled below the view size; the two-argument form is called
         * when they are shared at full size.
         */
        void onScreenshareProducerSize(int screenWidth, int screenHeight, int sharedWidth, int sharedHeight);

        void onScreenshareProducerSize(int screenWidth, int screenHeight);
    }

    public ScreenshareProducerHandler(@NonNull View view, @Nullable Sink.Screenshare sink) {
        super(view, sink);
    }

    public void setCallback(@Nullable final ScreenshareProducerHandlerCallback callback) {
        // A null callback clears the SDK's callback. Otherwise each SDK event is forwarded:
        // onScreenshareProducerSend gets true after a push and false after a failed one, and both
        // size events pass through unchanged.
        super.setCallback(callback == null ? null : new net.midanex.sdk.internal.util.ScreenshareProducerHandler.ScreenshareProducerHandlerCallback() {
            @Override
            public void onScreenshareProducerSend() {
                callback.onScreenshareProducerSend(true);
            }

            @Override
            public void onScreenshareProducerNotSent() {
                callback.onScreenshareProducerSend(false);
            }

            @Override
            public void onScreenshareProducerSize(int sourceWidth, int sourceHeight, int sharedWidth, int sharedHeight) {
                callback.onScreenshareProducerSize(sourceWidth, sourceHeight, sharedWidth, sharedHeight);
            }

            @Override
            public void onScreenshareProducerSize(int width, int height) {
                callback.onScreenshareProducerSize(width, height);
            }
        });
    }
}
