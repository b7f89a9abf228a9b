package net.midanex.sdk.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.midanex.sdk.event.EventWrapper.Calls;
import net.midanex.sdk.event.util.DeadEvent;
import net.midanex.sdk.event.util.ExceptionEvent;
import net.midanex.sdk.internal.util.Pools;
import net.midanex.sdk.util.Logger;

public final class EventBus {
    @NonNull private static final Logger log = Logger.EVENT_BUS;

    @NonNull private final Set<Object> listeners;
    @NonNull private final Map<Object, Set<Method>> methods;
    @NonNull private final Map<Class<? extends Event>, Calls> targets;
    @NonNull private final Pools.SynchronizedPool<EventWrapper> poolOfEventWrapper;
    @NonNull private final Handler handler;

    public EventBus() {
        this.listeners = Collections.synchronizedSet(new HashSet<Object>());
        this.targets = Collections.synchronizedMap(new HashMap<Class<? extends Event>, Calls>());
        this.methods = Collections.synchronizedMap(new HashMap<Object, Set<Method>>());
        this.poolOfEventWrapper = new Pools.SynchronizedPool<>(EVENT_WRAPPER_POOL_SIZE);

        this.handler = new EventHandler(Looper.getMainLooper());
    }

    public EventBus(@NonNull final Looper looper) {
        this.listeners = Collections.synchronizedSet(new HashSet<Object>());
        this.targets = Collections.synchronizedMap(new HashMap<Class<? extends Event>, Calls>());
        this.methods = Collections.synchronizedMap(new HashMap<Object, Set<Method>>());
        this.poolOfEventWrapper = new Pools.SynchronizedPool<>(EVENT_WRAPPER_POOL_SIZE);

        this.handler = new EventHandler(looper);
    }

    /**
     * Register a listener to receive events dispatched with this EventBus.
     * Each public method of the listener annotated with {@link net.midanex.sdk.Event}
     * takes a single concrete {@link Event} subclass and receives events of exactly that class.
     * Example:
     * <pre>
     * <code>
     * @Event public void example(ExampleEvent event) {
     *     // receives ExampleEvent events
     * }
     * </code>
     * </pre>
     * To unregister this listener just call
     * {@link #unregister(Object) unregister()} with the same listener object.
     * @param listener The listener that should receive all events with a matching method signature method.
     * @throws NullPointerException If the given {@code listener} is {@code null}.
     * @throws IllegalArgumentException If a method of the given {@code listener} annotated with
     *        {@link net.midanex.sdk.Event} has an invalid signature.
     * @see #unregister(Object)
     */
    public synchronized <T> void register(@Nullable final T listener) {
        log.d("register(%s)", listener);
        if (listener == null) throw new NullPointerException("[listener] must not be null");
        // Registering twice is ignored with a warning, so no method is ever added twice for one
        // listener.
        if (listeners.contains(listener)) {
            log.w("[listener] (" + listener.getClass().getName() + ") is already registered");
            return;
        }

        final Set<Method> eventMethods = getAnnotatedMethodsOf(listener);
        // A listener with no @Event methods is still registered; it just receives nothing.
        if (eventMethods.isEmpty()) {
            log.w("[listener] (" + listener.getClass().getName() + ") has no @Event annotated method");
        }

        listeners.add(listener);
        methods.put(listener, eventMethods);

        final StringBuilder out = logHeaderListener(listener, true);
        final int length = eventMethods.size();
        int methodCount = 0;
        for (final Method item : eventMethods) {
            // getAnnotatedMethodsOf has already checked for exactly one parameter of a concrete
            // Event subclass, so this cast holds.
            final Class<? extends Event> target = (Class<? extends Event>) item.getParameterTypes()[0];

            logAppendMethod(out, ++methodCount == length, item, target);

            final Calls targetMethod = getRegisteredMethodsFor(target);
            targetMethod.add(new MethodCall(listener, item));
        }

        log.d(out.toString());
    }

    /**
     * Unregister a listener to receive any event dispatched with this EventBus.
     * After successful unregistering,
     * the given {@code listener} will receive no more events dispatched with this EventBus.
     * @param listener The listener that should no longer receive any events
     *                 with matching method signature.
     * @throws NullPointerException If the given {@code listener} is {@code null}.
     * @see #register(Object)
     */
    public synchronized <T> void unregister(@Nullable final T listener) {
        log.d("unregister(%s)", listener);
        if (listener == null) throw new NullPointerException("[listener] must not be null");
        if (!listeners.contains(listener)) {
            log.w("[listener] has never been registered");
            return;
        }

        // Methods are looked up again by reflection rather than taken from the stored map; the
        // removal below relies on MethodCall equality.
        final Set<Method> eventMethods = getAnnotatedMethodsOf(listener);
        listeners.remove(listener);
        methods.remove(listener);

        if (eventMethods.isEmpty()) return;

        final StringBuilder out = logHeaderListener(listener, false);
        final int length = eventMethods.size();
        int methodCount = 0;
        for (final Method item : eventMethods) {
            final Class<? extends Event> target = (Class<? extends Event>) item.getParameterTypes()[0];

            logAppendMethod(out, ++methodCount == length, item, target);

            final Calls targetMethod = getRegisteredMethodsFor(target);
            targetMethod.remove(new MethodCall(listener, item));
        }

        log.d(out.toString());
    }

    /**
     * Post an event to all registered listeners that implement the method signature of this
     * event with a matching {@link Class}.
     * This is dispatched on the {@link Looper} provided within the {@link EventBus} constructor,
     * or on the main {@link Looper} by default.
     * @param event The event that should be dispatched to all listeners.
     * @throws NullPointerException If the given {@code event} is {@code null}.
     * @throws IllegalArgumentException If the given {@code event} is not a subclass
     *        of {@link Event} or is abstract.
     */
    public synchronized <T extends Event> void post(@Nullable final T event) {
        if (log.d) log.d("post("+ (event == null ? "null" : event.toString()) + ")");
        if (event == null) throw new NullPointerException("[event] must not be null");
        if (!Event.class.isAssignableFrom(event.getClass()))
            throw new IllegalArgumentException("[event] must be a subclass of Event");

        if (Modifier.isAbstract(event.getClass().getModifiers()))
            throw new IllegalArgumentException("[event] must be a concrete subclass of Event");

        final long time = System.currentTimeMillis();
        final String className = event.getClass().getName();
        final StringBuilder out = log.d ? logHeaderInvoke(className) : null;

        // Lookup is by exact class, so listeners for a superclass of the event do not receive it.
        final Class<? extends Event> eventType = event.getClass();
        final Calls calls = targets.get(eventType);

        // With no target the event goes nowhere. A DeadEvent, or an ExceptionEvent about one, is
        // only logged, which stops an endless chain of dead events.
        if (calls == null || calls.original.isEmpty()) {
            if (event instanceof DeadEvent) {
                if (log.d && out != null) {
                    logAppendDeadEvent(out, className, "Dead event ignored!");
                    log.d(out.toString());
                }
            } else if (event instanceof ExceptionEvent && ((ExceptionEvent) event).event() instanceof DeadEvent) {
                if (log.d && out != null) {
                    logAppendDeadEvent(out, className, "Dead event Exception thrown!");
                    log.d(out.toString());
                }
            } else {
                if (log.d && out != null) {
                    logAppendDeadEvent(out, className, "Dead event detected!");
                    log.d(out.toString());
                }

                // Other undelivered events are wrapped in a DeadEvent, but only when someone
                // listens for DeadEvent.
                final Calls deadCalls = targets.get(DeadEvent.class);
                if (deadCalls != null && !deadCalls.original.isEmpty()) {
                    post(new DeadEvent<>(event));
                }
            }
            return;
        }

        // Delivery is asynchronous; the wrapper comes from a pool and is given back after invoke
        // on the handler's looper.
        handler.sendMessage(
            Message.obtain(handler, EVENT_WRAPPER,
            EventWrapper.obtain(poolOfEventWrapper, this, event, time, out, calls)
        ));
    }

    /**
     * Unregister any registered listeners and/or unpost pending events to get delivered.
     */
    public synchronized void clear() {
        // Removes pending deliveries too, not only listeners.
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        methods.clear();
        synchronized (targets) {
            targets.clear();
        }
    }

    //---------------------------
    // Private methods
    //---------------------------

    @NonNull private static synchronized Set<Method> getAnnotatedMethodsOf(@NonNull final Object object)
            throws IllegalArgumentException {
        Class current = object.getClass();
        Set<Method> results = Collections.synchronizedSet(new HashSet<Method>());
        final Set<String> signatures = new HashSet<>();

        do {
            for (final Method item : current.getDeclaredMethods()) {
                if (!item.isAnnotationPresent(net.midanex.sdk.Event.class)) continue;

                final String methodName = item.toString();
                if (item.getParameterTypes().length != 1)
                    throw new IllegalArgumentException("@Event methods must have exactly one argument: " + methodName);
                if (!Event.class.isAssignableFrom(item.getParameterTypes()[0]))
                    throw new IllegalArgumentException("@Event methods parameter must be a subclass of Event: " + methodName);
                if (Modifier.isAbstract(item.getParameterTypes()[0].getModifiers()))
                    throw new IllegalArgumentException("@Event methods parameter must be a concrete subclass of Event: " + methodName);
                if (!Modifier.isPublic(item.getModifiers()))
                    throw new IllegalArgumentException("@Event methods must be declared as public: " + methodName);
                // A boolean return is allowed as well as void, despite the message.
                if (!void.class.equals(item.getReturnType()) && !boolean.class.equals(item.getReturnType()))
                    throw new IllegalArgumentException("@Event methods return type must be void: " + methodName);

                // A superclass method overridden by a subclass is skipped; the override is kept.
                if (signatures.add(item.getName() + '(' + item.getParameterTypes()[0].getName() + ')'))
                    results.add(item);
            }
        } while ((current = current.getSuperclass()) != null && current != Object.class);

        return results;
    }

    /**
     * Creates the Calls holder for an event type on first use and keeps it, even after its list
     * empties.
     */
    @NonNull private synchronized Calls getRegisteredMethodsFor(final Class<? extends Event> eventType) {
        Calls result = targets.get(eventType);
        if (result == null) {
            result = new Calls();
            targets.put(eventType, result);
        }
        return result;
    }

    //---------------------------
    // Package methods
    //---------------------------

    @NonNull Pools.SynchronizedPool<EventWrapper> pool() {
        return this.poolOfEventWrapper;
    }

    //---------------------------
    // Getters
    //---------------------------

    /**
     * Get an unmodifiable {@link Set} with all registered listeners. */
    public synchronized Set<Object> listeners() {
        return Collections.unmodifiableSet(this.listeners);
    }

    public synchronized Set<MethodCall> targets(final Class<? extends Event> eventType) {
        final Calls calls = this.targets.get(eventType);
        if (calls == null) return Collections.unmodifiableSet(Collections.<MethodCall>emptySet());
        return Collections.unmodifiableSet(calls.original);
    }

    public synchronized Set<Method> methods(final Object listener) {
        // Called with a listener that was never registered, this passes null to unmodifiableSet.
        return Collections.unmodifiableSet(this.methods.get(listener));
    }

    //---------------------------
    // Logging
    //---------------------------

    static <T> StringBuilder logHeaderListener(@NonNull final T listener, boolean register) {
        // Box-drawing characters draw the log output as a tree.
        return new StringBuilder(String.valueOf('\u250C')).append('\u2500')
            .append(register ? "registering(" : "unregistering(")
            .append(listener.toString()).append(")");
    }

    static StringBuilder logHeaderInvoke(String className) {
        return new StringBuilder(String.valueOf('\u250C')).append('\u2500')
            .append("posting(").append(className).append(')');
    }

    static void logAppendMethod(@NonNull final StringBuilder out, boolean isLast,
                                Method item, Class<? extends Event> target) {
        out.append('\n');
        out.append(isLast ? '\u2514' : '\u251C').append('\u2500').append('\u2500');
        out.append(item.getName()).append('(').append(target.getName()).append(')');
    }

    static void logAppendStats(@NonNull StringBuilder out,
                               final Set<MethodCall> list, final long time) {
        out.append('\n').append('\u2514').append('\u2500').append('\u2500');
        out.append('x').append(list.size()).append(" [").append('~');
        out.append(System.currentTimeMillis() - time).append("ms").append(']');
    }

    static void logAppendMethodCall(@NonNull StringBuilder out,
                                    final MethodCall item, final long time) {
        final Object listener = item.reference.get();

        out.append('\n').append('\u251C').append('\u2500').append('\u2500');
        out.append(listener == null ? "null" : listener.getClass().getSimpleName()).append('.');
        out.append(item.method.getName()).append("() +");
        out.append(System.currentTimeMillis() - time).append("ms");
    }

    static void logAppendDeadEvent(@NonNull StringBuilder out,
                                   final String className, final String msg) {
        out.append('\n').append('\u2514').append('\u2500');
        out.append('[').append(className).append("] ");
        out.append(msg);
    }

    //---------------------------
    // Constants
    //---------------------------

    private static final int EVENT_WRAPPER = 0x1;
    private static final int EVENT_WRAPPER_POOL_SIZE = 20;
}
