/*
 * Gives each test a freshly initialised Rtcc singleton and a record of what the bus delivers:
 * startSdk clears the singleton by reflection, resets FakeRtccCore and registers a Recorder whose
 * handlers append every delivered event to the shared events list. Tests wait with await, which
 * pumps the Robolectric main looper, and look events up by exact class with awaitEvent and count.
 * stopSdk ends any call, disconnects and clears the bus, so the next test starts idle. connect,
 * connectAlice and awaitStatus wrap the usual waits for registration or a call status.
 */
package net.midanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.midanex.sdk.Call;
import net.midanex.sdk.FakeRtccCore;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.User;
import net.midanex.sdk.event.Event;
import net.midanex.sdk.event.acd.AcdQueueEvent;
import net.midanex.sdk.event.acd.AcdReadyEvent;
import net.midanex.sdk.event.call.RecordingEvent;
import net.midanex.sdk.event.call.ScreenshareEvent;
import net.midanex.sdk.event.call.VideoEvent;
import net.midanex.sdk.event.datachannel.DataChannelAckEvent;
import net.midanex.sdk.event.datachannel.DataChannelInBandEvent;
import net.midanex.sdk.event.datachannel.DataChannelOutOfBandEvent;
import net.midanex.sdk.event.global.ConnectionEvent;
import net.midanex.sdk.event.meetingpoint.ErrorEvent;
import net.midanex.sdk.event.meetingpoint.LockEvent;
import net.midanex.sdk.event.meetingpoint.RequestEvent;
import net.midanex.sdk.event.presence.PresenceRequestEvent;
import net.midanex.sdk.event.presence.PresenceUpdateEvent;
import net.midanex.sdk.event.presence.RegistrationEvent;
import net.midanex.sdk.event.presence.RosterEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the SDK on a fresh stand-in core and records what the bus delivers, as an app listens. */
@RunWith(RobolectricTestRunner.class)
public abstract class RtccTestBase {

    /**
     * Application id that the test credentials are accepted for; RtccConnectionTest expects
     * another app id to be refused.
     */
    protected static final String APP = "lanmezoapp";

    protected Rtcc rtcc;
    /**
     * A copy-on-write list lets the helpers iterate while handlers append or connect clears,
     * without a ConcurrentModificationException.
     */
    protected final List<Event> events = new CopyOnWriteArrayList<>();

    /** One method per event class: the bus delivers by exact class. */
    public class Recorder {
        /**
         * An event class with no handler here is never recorded, so awaitEvent on it would fail
         * after the 5 s limit.
         */
        @net.midanex.sdk.Event public void on(ConnectionEvent event) { events.add(event); }
        /**
         * Fully qualified because the global, call and meeting point packages each have a class
         * named StatusEvent.
         */
        @net.midanex.sdk.Event public void on(net.midanex.sdk.event.global.StatusEvent event) { events.add(event); }
        @net.midanex.sdk.Event public void on(RegistrationEvent event) { events.add(event); }
        @net.midanex.sdk.Event public void on(net.midanex.sdk.event.call.StatusEvent event) { events.add(event); }
        @net.midanex.sdk.Event public void on(VideoEvent event) { events.add(event); }
        @net.midanex.sdk.Event public void on(ScreenshareEvent event) { events.add(event); }
        @net.midanex.sdk.Event public void on(RecordingEvent event) { events.add(event); }
        @net.midanex.sdk.Event public void on(DataChannelOutOfBandEvent event) { events.add(event); }
        @net.midanex.sdk.Event public void on(DataChannelInBandEvent event) { events.add(event); }
        @net.midanex.sdk.Event public void on(DataChannelAckEvent event) { events.add(event); }
        @net.midanex.sdk.Event public void on(PresenceRequestEvent event) { events.add(event); }
        @net.midanex.sdk.Event public void on(PresenceUpdateEvent event) { events.add(event); }
        @net.midanex.sdk.Event public void on(RosterEvent event) { events.add(event); }
        @net.midanex.sdk.Event public void on(AcdQueueEvent event) { events.add(event); }
        @net.midanex.sdk.Event public void on(AcdReadyEvent event) { events.add(event); }
        @net.midanex.sdk.Event public void on(net.midanex.sdk.event.meetingpoint.StatusEvent event) { events.add(event); }
        @net.midanex.sdk.Event public void on(LockEvent event) { events.add(event); }
        @net.midanex.sdk.Event public void on(RequestEvent event) { events.add(event); }
        @net.midanex.sdk.Event public void on(ErrorEvent event) { events.add(event); }
    }

    public interface Condition {
        /**
         * May throw so that a condition can call methods with checked exceptions; the exception
         * then fails the test through await.
         */
        boolean isMet() throws Exception;
    }

    public interface Match<E> {
        boolean matches(E event);
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void startSdk() throws Exception {
        // Rtcc keeps its instance in this static field; clearing it lets init below set up a new
        // instance for this test instead of keeping the previous test's one.
        final Field instance = Rtcc.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // reset runs before init so the new SDK instance meets the core in its reset state.
        FakeRtccCore.reset();
        Rtcc.init(RuntimeEnvironment.getApplication());
        rtcc = Rtcc.instance();
        rtcc.bus().register(recorder);
    }

    @After
    public void stopSdk() throws Exception {
        // Each wait below pumps the looper, so the hangup and the disconnect are fully processed
        // while the recorder is still registered.
        final Call call = rtcc.call().get();
        if (call != null) {
            call.hangup();
            await(() -> rtcc.call().get() == null);
        }
        if (rtcc.status() != Rtcc.Status.IDLE) {
            rtcc.disconnect();
            await(() -> rtcc.status() == Rtcc.Status.IDLE);
        }
        // Clearing the bus comes last so that events from the hangup and disconnect above can
        // still be delivered during the waits.
        rtcc.bus().clear();
    }

    /** Runs the main looper, where the bus delivers, until the condition holds. */
    protected static void await(final Condition condition) throws Exception {
        // The deadline is wall-clock; each pass idles the main looper before checking, so events
        // posted to it are delivered first, and the 2 ms sleep gives other threads time to post
        // more.
        final long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.isMet()) return;
            Thread.sleep(2);
        }
        fail("condition not met in 5 s");
    }

    protected <E extends Event> E awaitEvent(final Class<E> type, final Match<E> match) throws Exception {
        // A one-element array carries the match out of the lambda, which can only capture
        // effectively final locals.
        final Object[] found = new Object[1];
        await(() -> {
            for (final Event event : events) {
                // The class must match exactly, so subclasses are not found, and the first match
                // in record order wins; older events of the same type are returned unless the list
                // was cleared or the match filters them out.
                if (event.getClass() == type && match.matches(type.cast(event))) {
                    found[0] = event;
                    return true;
                }
            }
            return false;
        });
        // found[0] is always set here, because await only returns after the condition held and
        // otherwise fails.
        return type.cast(found[0]);
    }

    protected <E extends Event> E awaitEvent(final Class<E> type) throws Exception {
        return awaitEvent(type, event -> true);
    }

    protected <E extends Event> int count(final Class<E> type) {
        int count = 0;
        // Counts by exact class, the same way awaitEvent matches.
        for (final Event event : events) if (event.getClass() == type) count++;
        return count;
    }

    protected User connect(final User.Builder<?, ?> builder) throws Exception {
        // Clearing before connecting lets awaitEvent find only the events of this connection.
        events.clear();
        final User user = rtcc.connect(builder);
        // The RegistrationEvent is taken as the end of the connection, after which the status must
        // already be CONNECTED.
        awaitEvent(RegistrationEvent.class);
        assertEquals(Rtcc.Status.CONNECTED, rtcc.status());
        return user;
    }

    protected User connectAlice() throws Exception {
        // The display name set here is what RtccConnectionTest reads back as "Alice".
        return connect(User.internal(APP, "token-alice").displayName("Alice"));
    }

    protected Call awaitStatus(final Call.Status status) throws Exception {
        // Returns the call of the first call StatusEvent with that status; an earlier call's event
        // with the same status would be found first unless the list was cleared.
        return awaitEvent(net.midanex.sdk.event.call.StatusEvent.class, event -> event.status() == status).call();
    }
}
