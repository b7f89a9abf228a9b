/*
 * Drives the SDK through connecting with internal, external and six-digit credentials, refused
 * logins, disconnecting, switching between background and foreground, and a connect without
 * network. Each test checks the ConnectionEvent and StatusEvent records, the SDK status and the
 * current user, starting from the idle SDK that RtccTestBase sets up for every test.
 */
package net.midanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import net.midanex.sdk.FakeRtccCore;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.User;
import net.midanex.sdk.event.Event;
import net.midanex.sdk.event.global.ConnectionEvent;
import net.midanex.sdk.event.global.StatusEvent;

import org.junit.Test;

/** Connection jobs of the SDK, and the rules of its status. */
public class RtccConnectionTest extends RtccTestBase {

    @Test
    public void connectsWithAnInternalToken() throws Exception {
        final User user = connectAlice();

        // connectAlice cleared the recorded events before connecting, so the first ConnectionEvent
        // found belongs to this connection.
        assertTrue(awaitEvent(ConnectionEvent.class).isSuccess());
        assertEquals(User.Status.REGISTERED, user.status());
        // The session id is expected to begin with the name tied to the token, which tells the
        // users apart in the next test too.
        assertTrue(user.sid().startsWith("alice-"));
        assertEquals("Alice", rtcc.user().displayName());
    }

    @Test
    public void connectsAnExternalUserAndASixDigitsPin() throws Exception {
        final User.External external = (User.External) connect(User.external(APP, "frank"));
        assertEquals("frank", external.uid());
        // Connecting is only allowed from IDLE, as disconnectsThroughTheStatusesInOrder shows, so
        // the second connect has to wait for the disconnect to finish.
        rtcc.disconnect();
        await(() -> rtcc.status() == Rtcc.Status.IDLE);

        connect(User.sixDigits(APP, "123456"));
        // The six-digit PIN is expected to log in as a different user than the external uid, so
        // the session id prefix changes.
        assertTrue(rtcc.user().sid().startsWith("carol-"));
    }

    @Test
    public void refusesBadCredentials() throws Exception {
        rtcc.connect(User.internal(APP, "token-mallory"));
        assertEquals(ConnectionEvent.Error.BAD_CREDENTIALS, awaitEvent(ConnectionEvent.class).error());
        await(() -> rtcc.status() == Rtcc.Status.IDLE);
        assertNull(rtcc.user());

        // awaitEvent returns the first match in the list, which without this clear would be the
        // previous attempt's refusal.
        events.clear();
        rtcc.connect(User.sixDigits(APP, "654321"));
        assertEquals(ConnectionEvent.Error.BAD_CREDENTIALS, awaitEvent(ConnectionEvent.class).error());
        await(() -> rtcc.status() == Rtcc.Status.IDLE);

        events.clear();
        // The uid is the one that connected in the test above, but the app id differs from APP, so
        // the refusal is expected to come from the app id.
        rtcc.connect(User.external("another-app", "frank"));
        assertEquals(ConnectionEvent.Error.BAD_CREDENTIALS, awaitEvent(ConnectionEvent.class).error());
    }

    @Test
    public void disconnectsThroughTheStatusesInOrder() throws Exception {
        connectAlice();
        // connect is expected to throw at once while CONNECTED; fail reports the test as failed if
        // it returns instead.
        try {
            rtcc.connect(User.internal(APP, "token-alice"));
            fail("connect while connected");
        } catch (IllegalStateException expected) {
            // only IDLE may connect
        }

        rtcc.disconnect();
        // The match skips the successful ConnectionEvent of connectAlice, which is still in the
        // list.
        assertEquals(ConnectionEvent.Error.DISCONNECTED,
                awaitEvent(ConnectionEvent.class, event -> !event.isSuccess()).error());
        // Waiting for the IDLE StatusEvent ensures the whole sequence is recorded before the list
        // is read.
        awaitEvent(StatusEvent.class, event -> event.status() == Rtcc.Status.IDLE);

        final List<Rtcc.Status> statuses = new ArrayList<>();
        for (final Event event : events) {
            if (event instanceof StatusEvent) statuses.add(((StatusEvent) event).status());
        }
        // connect cleared the list before connecting, so the statuses start at CONNECTING and the
        // expected string covers the full cycle in order.
        assertEquals("[CONNECTING, CONNECTED, DISCONNECTING, IDLE]", statuses.toString());
        assertNull(rtcc.user());
    }

    @Test
    public void goesToBackgroundAndForeground() throws Exception {
        connectAlice();

        rtcc.goToBackground();
        assertTrue(rtcc.isInBackground());
        // The SDK is expected to pass its background state on to the core, which FakeRtccCore
        // reports statically.
        assertTrue(FakeRtccCore.isInBackground());

        rtcc.goToForeground();
        assertFalse(rtcc.isInBackground());
        assertFalse(FakeRtccCore.isInBackground());
    }

    @Test
    public void givesUpAfterTheConnectionRetryLimit() throws Exception {
        // rtcc.connect is called directly here, not through connect(), because connect() asserts
        // CONNECTED; the list needs no clearing since each test runs on a new instance with an
        // empty one.
        FakeRtccCore.networkAvailable(false);
        rtcc.connect(User.internal(APP, "token-alice"));

        // With the network off, the connection is expected to end with NETWORK_ERROR and the SDK
        // to fall back to IDLE.
        final ConnectionEvent event = awaitEvent(ConnectionEvent.class);
        assertEquals(ConnectionEvent.Error.NETWORK_ERROR, event.error());
        await(() -> rtcc.status() == Rtcc.Status.IDLE);
    }
}
