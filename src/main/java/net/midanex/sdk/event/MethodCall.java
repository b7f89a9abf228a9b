/*
 * Pairs a subscriber object, held only weakly, with a reflective handler Method so an EventBus can
 * deliver an Event to it, and turns any failure of that delivery into an ExceptionEvent posted
 * back on the same bus.
 */
package net.midanex.sdk.event;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import net.midanex.sdk.event.util.ExceptionEvent;
import net.midanex.sdk.util.Logger;

final class MethodCall {

    @NonNull
    private static final Logger log = Logger.EVENT_BUS;

    @NonNull
    final WeakReference<Object> reference;

    @NonNull
    final Method method;

    private final int hashCode;

    MethodCall(@NonNull Object object, @NonNull Method method) {
        this.reference = new WeakReference<Object>(object);
        this.method = method;
        // Computed once here because the referent may be collected later, so the hash stays fixed.
        this.hashCode = object.hashCode() * 31 + method.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MethodCall methodCall = (MethodCall) o;

        // Once this referent has been collected, this instance equals no other instance.
        final Object tmp = this.reference.get();
        return !(tmp == null || !tmp.equals(methodCall.reference.get()))
                && method.equals(methodCall.method);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    void invoke(@NonNull Event event, @NonNull EventBus bus) {
        final Object tmp = reference.get();
        if (tmp == null) {
            log.e("Unable to invoke, the WeakReference is empty...");
            return;
        }

        try {
            method.invoke(tmp, event);
        } catch (Exception e) {
            /* do not re-create an ExceptionEvent from an ExceptionEvent */
            if (event instanceof ExceptionEvent) {
                // Skipping the repost keeps a failing ExceptionEvent handler from triggering an
                // endless chain of new ExceptionEvents.
                log.i("ExceptionEvent throws an Error, do not re-create an ExceptionEvent...", e);
            } else {
                bus.post(new ExceptionEvent<>(e, event, method, tmp));
            }
        }
    }

}
