package net.midanex.sdk.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

/**
 * Runs the posted {@link EventWrapper}s on the looper of the bus.
 */
final class EventHandler extends Handler {

    private static final int EVENT_WRAPPER = 0x1;

    EventHandler(@NonNull final Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(final Message msg) {
        // Messages with any other what code are ignored. obj must be an EventWrapper, or the cast
        // throws ClassCastException.
        if (msg.what == EVENT_WRAPPER) {
            ((EventWrapper) msg.obj).invoke();
        }
    }
}
