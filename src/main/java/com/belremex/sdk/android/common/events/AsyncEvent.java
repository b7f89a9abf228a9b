package com.belremex.sdk.android.common.events;

/**
 * An event handed to subscribers off the main thread; its type tells which kind it is.
 */
public abstract class AsyncEvent {

    /**
     * One constant per subclass; PushNotificationEvent uses PUSH_NOTIFICATION.
     */
    public enum Type {
        PUSH_NOTIFICATION
    }

    private final Type type;

    protected AsyncEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
