package net.midanex.sdk.event.util;

import android.support.annotation.NonNull;

import java.lang.reflect.Method;

import net.midanex.sdk.event.Event;

/**
 * <p>
 *     This {@link Event} is posted when a subscriber method in your code throws an {@link Exception}. By handling this
 *     event, your application can take steps to cope with exceptions within subscriber methods.
 * </p>
 *
 */
public final class ExceptionEvent<E1 extends Exception, E2 extends Event> extends Event {

    /**
     * The {@link Exception} that was thrown.
     */
    @NonNull
    private final E1 exception;

    /**
     * The {@link Event} that was posted.
     */
    @NonNull
    private final E2 event;

    /**
     * The subscriber {@link Method} that threw the {@link Exception}.
     */
    @NonNull
    private final Method method;

    /**
     * The target object on which the subscriber {@link Method} was invoked.
     */
    @NonNull
    private final Object target;

    /**
     * Keeps everything needed to find the failure again: the exception, the event being delivered,
     * the subscriber method and the object it was invoked on. The exception is stored, not
     * rethrown.
     */
    public ExceptionEvent(@NonNull final E1 exception, @NonNull final E2 event, @NonNull final Method method, @NonNull final Object target) {
        this.exception = exception;
        this.event = event;
        this.method = method;
        this.target = target;
    }

    /**
     * Returns the {@link Exception} that was thrown.
     *
     * @return The thrown exception.
     */
    @NonNull
    public E1 exception() {
        return exception;
    }

    /**
     * Returns the {@link Event} that was posted.
     *
     * @return The posted event.
     */
    @NonNull
    public E2 event() {
        return event;
    }

    /**
     * Returns the subscriber {@link Method} that threw the {@link Exception}.
     *
     * @return The thrown exception's method.
     */
    @NonNull
    public Method method() {
        return method;
    }

    /**
     * Returns the target object on which the subscriber {@link Method} was invoked.
     *
     * @return The target object on which the subscriber {@link Method} was invoked.
     */
    @NonNull
    public Object target() {
        return target;
    }

    /**
     * The method is printed with toGenericString, so type parameters and modifiers appear. The
     * event and target use their own toString.
     */
    @Override
    public String toString() {
        return "ExceptionEvent{" +
            "exception=" + exception +
            ", event=" + event +
            ", method=" + method.toGenericString() +
            ", target=" + target +
            '}';
    }

}
