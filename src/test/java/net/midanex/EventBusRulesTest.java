/*
 * Checks the delivery rules of an EventBus bound to the main looper, using small event and
 * listener classes. A post is queued and delivered only when the looper is idled. A listener
 * method receives only its exact parameter class, so a Letter, although a Parcel, reaches only the
 * Letter method; that method throws, and the failure returns as an ExceptionEvent. An event with
 * no listener returns as a DeadEvent, and registering a method that takes the base Event class is
 * refused. JUnit creates a new instance for each test, so each test gets its own bus and listener.
 */
package net.midanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import net.midanex.sdk.event.Event;
import net.midanex.sdk.event.EventBus;
import net.midanex.sdk.event.util.DeadEvent;
import net.midanex.sdk.event.util.ExceptionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bus delivers by exact event class, reports undelivered events and failing listeners. */
@RunWith(RobolectricTestRunner.class)
public class EventBusRulesTest {

    public static class Parcel extends Event {}

    /**
     * Letter is a subclass of Parcel, used to show that a subclass does not reach the Parcel
     * method.
     */
    public static class Letter extends Parcel {}

    /**
     * Records, in order of delivery, every Parcel, DeadEvent and ExceptionEvent it receives; a
     * Letter makes it throw instead.
     */
    public static class Listener {
        final List<Event> received = new ArrayList<>();

        @net.midanex.sdk.Event public void on(Parcel parcel) { received.add(parcel); }

        @net.midanex.sdk.Event public void on(DeadEvent<?> dead) { received.add(dead); }

        @net.midanex.sdk.Event public void on(ExceptionEvent<?, ?> failure) { received.add(failure); }

        /**
         * The thrown exception comes back as the cause of the ExceptionEvent's exception, with its
         * message "torn".
         */
        @net.midanex.sdk.Event public void on(Letter letter) { throw new IllegalStateException("torn"); }
    }

    /**
     * Listens only for DeadEvents, so it sees an event only once nothing else handles that event.
     */
    public static class DeadLetters {
        final List<DeadEvent<?>> received = new ArrayList<>();

        @net.midanex.sdk.Event public void on(DeadEvent<?> dead) { received.add(dead); }
    }

    /**
     * Its one method takes the base Event class, which register rejects with
     * IllegalArgumentException.
     */
    public static class Misdeclared {
        @net.midanex.sdk.Event public void on(Event any) {}
    }

    /**
     * Bound to the main looper, so delivery waits until that looper is idled.
     */
    private final EventBus bus = new EventBus(Looper.getMainLooper());
    private final Listener listener = new Listener();

    @Test
    public void deliversByExactClassAndReportsDeadEvents() {
        bus.register(listener);
        final Parcel parcel = new Parcel();
        bus.post(parcel);
        // Still empty after the post, which shows that delivery is not synchronous.
        assertTrue(listener.received.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.received.size());
        assertSame(parcel, listener.received.get(0));

        // With the listener gone, nothing handles Parcel, so the second post comes back to
        // DeadLetters wrapped in a DeadEvent.
        bus.unregister(listener);
        final DeadLetters deadLetters = new DeadLetters();
        bus.register(deadLetters);
        bus.post(parcel);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(parcel, deadLetters.received.get(0).event());
    }

    @Test
    public void turnsAFailingListenerIntoAnExceptionEvent() {
        bus.register(listener);
        final Letter letter = new Letter();
        bus.post(letter);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one entry: the ExceptionEvent. The Parcel method never received the Letter.
        assertEquals(1, listener.received.size());
        final ExceptionEvent<?, ?> failure = (ExceptionEvent<?, ?>) listener.received.get(0);
        assertSame(letter, failure.event());
        assertEquals("torn", failure.exception().getCause().getMessage());
    }

    @Test
    public void refusesListenersOfAnAbstractEvent() {
        try {
            bus.register(new Misdeclared());
            fail("abstract event accepted");
        } catch (IllegalArgumentException expected) {
            // a listener names one concrete event class
        }
    }
}
