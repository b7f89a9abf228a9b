/*
 * Carries one posted event and its target Calls to the handler's looper, where invoke() delivers
 * the event to each MethodCall. obtain() reuses a pooled wrapper through set() or builds a new
 * one. After dispatch, the wrapper goes back to the pool and clear() resets it. Calls keeps the
 * live target set and a scratch set that is filled just before delivery.
 */
package net.midanex.sdk.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.midanex.sdk.internal.util.Pools;
import net.midanex.sdk.util.Logger;

final class EventWrapper {
    @NonNull private static final Logger log = Logger.EVENT_BUS;

    @NonNull private Calls calls = Calls.EMPTY;
    @Nullable private net.midanex.sdk.internal.util.Pools.SynchronizedPool<EventWrapper> pool;
    @Nullable private EventBus bus;
    @Nullable private Event event;
    private long time;
    @Nullable private StringBuilder logBuilder;

    private <T extends Event> EventWrapper(
            @Nullable final net.midanex.sdk.internal.util.Pools.SynchronizedPool<EventWrapper> pool,
            @Nullable final EventBus bus,
            @Nullable final T event, final long time,
            @Nullable final StringBuilder out,
            @NonNull final Calls calls) {
        this.pool = pool;
        this.bus = bus;
        this.event = event;
        this.time = time;
        this.logBuilder = out;
        this.calls = calls;
    }

    private synchronized <T extends Event>
    void set(@NonNull final net.midanex.sdk.internal.util.Pools.SynchronizedPool<EventWrapper> pool,
             @NonNull final EventBus bus,
             @NonNull final T event, final long time,
             @Nullable final StringBuilder out,
             @NonNull final Calls calls) {
        this.pool = pool;
        this.bus = bus;
        this.event = event;
        this.time = time;
        this.logBuilder = out;
        this.calls = calls;
    }

    /**
     * Takes a wrapper from the pool and overwrites its fields. It allocates a new one only when
     * acquire() yields null.
     */
    public static <T extends Event>
    EventWrapper obtain(@NonNull final
                        net.midanex.sdk.internal.util.Pools.SynchronizedPool<EventWrapper> pool,
                        @NonNull final EventBus bus,
                        @NonNull final T event, final long time,
                        @Nullable final StringBuilder out,
                        @NonNull final Calls calls) {
        EventWrapper wrapper = pool.acquire();
        if (wrapper == null) return new EventWrapper(pool, bus, event, time, out, calls);

        wrapper.set(pool, bus, event, time, out, calls);
        return wrapper;
    }

    /**
     * The loop runs over the copy set, filled from original at dispatch time, so listeners added
     * or removed during a callback do not change this loop. The copy is emptied afterwards. A
     * wrapper whose bus or event is null delivers nothing and is only released and reset.
     */
    @UiThread
    synchronized void invoke() {
        if (this.bus != null && this.event != null) {
            Set<MethodCall> methodCallSet = this.calls.copy;
            methodCallSet.addAll(this.calls.original);

            for (final MethodCall item : methodCallSet) {
                if (log.d && this.logBuilder != null)
                    EventBus.logAppendMethodCall(this.logBuilder, item, this.time);

                item.invoke(this.event, this.bus);
            }

            if (log.d && this.logBuilder != null) {
                EventBus.logAppendStats(this.logBuilder, methodCallSet, this.time);
                log.d(logBuilder.toString());
            }

            methodCallSet.clear();
        }

        // The wrapper is released to the pool first, and its fields are nulled afterwards.
        if (this.pool != null) this.pool.release(this);
        clear();
    }

    private synchronized void clear() {
        this.pool = null;
        this.bus = null;
        this.event = null;
        this.time = 0L;
        this.logBuilder = null;
        this.calls = Calls.EMPTY;
    }

    /**
     * original is changed only through add and remove, by register and unregister. copy serves
     * only as invoke's scratch set.
     */
    static final class Calls {
        /**
         * This is the placeholder that a cleared wrapper points to, so calls is never null.
         */
        static final Calls EMPTY = new Calls();

        @NonNull final Set<MethodCall> original;
        @NonNull final Set<MethodCall> copy;

        Calls() {
            this.original = Collections.synchronizedSet(new HashSet<MethodCall>());
            this.copy = Collections.synchronizedSet(new HashSet<MethodCall>());
        }

        public void add(final MethodCall item) {
            this.original.add(item);
        }

        public void remove(final MethodCall item) {
            this.original.remove(item);
        }
    }
}
