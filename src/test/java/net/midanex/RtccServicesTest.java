/*
 * Exercises the SDK modules beyond plain calls: data channel, roster and presence, ACD queue,
 * meeting points and conference recording. Each test connects through RtccTestBase, calls a module
 * and then waits for the matching events the bus records, using awaitStatus to follow calls into
 * their states. FakeRtccCore's static hooks inject remote data or a peer's meeting point and
 * expose what the SDK sent in-band.
 */
package net.midanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import net.midanex.sdk.AcdModule;
import net.midanex.sdk.Call;
import net.midanex.sdk.FakeRtccCore;
import net.midanex.sdk.MeetingPoint;
import net.midanex.sdk.RecordingModule;
import net.midanex.sdk.event.acd.AcdQueueEvent;
import net.midanex.sdk.event.acd.AcdReadyEvent;
import net.midanex.sdk.event.call.RecordingEvent;
import net.midanex.sdk.event.datachannel.DataChannelAckEvent;
import net.midanex.sdk.event.datachannel.DataChannelInBandEvent;
import net.midanex.sdk.event.datachannel.DataChannelOutOfBandEvent;
import net.midanex.sdk.event.meetingpoint.ErrorEvent;
import net.midanex.sdk.event.meetingpoint.LockEvent;
import net.midanex.sdk.event.meetingpoint.RequestEvent;
import net.midanex.sdk.event.meetingpoint.StatusEvent;
import net.midanex.sdk.event.presence.PresenceRequestEvent;
import net.midanex.sdk.event.presence.PresenceUpdateEvent;
import net.midanex.sdk.event.presence.RosterEvent;

import org.junit.Test;

/** Jobs besides calls: data channel, presence and roster, ACD, meeting points and recording. */
public class RtccServicesTest extends RtccTestBase {

    @Test
    public void sendsDataOutOfBandInBandAndAcknowledges() throws Exception {
        connectAlice();
        // The second argument is the message id that the ack later carries; sending to one's own
        // uid makes the message come back as a DataChannelOutOfBandEvent.
        assertTrue(rtcc.dataChannel().send("note to self", 7, "alice"));
        final DataChannelOutOfBandEvent received = awaitEvent(DataChannelOutOfBandEvent.class);
        assertEquals("note to self", new String(received.payload()));
        assertEquals("alice", received.uid());
        // Acknowledging with flag 3 is expected to come back as a DataChannelAckEvent carrying id
        // 7 and that flag.
        assertTrue(received.ack(3));
        assertEquals(3, awaitEvent(DataChannelAckEvent.class, event -> event.id() == 7).flag());

        // With two recipients, only the ack for id 8 found first is checked, and it is expected to
        // come from bob.
        assertTrue(rtcc.dataChannel().send("hello", 8, "bob", "dave"));
        assertEquals("bob", awaitEvent(DataChannelAckEvent.class, event -> event.id() == 8).uid());

        // In-band data needs an active call, so with no call it returns false and nothing is sent.
        assertFalse(rtcc.dataChannel().sendInBand("without call"));
        rtcc.call().create("bob");
        awaitStatus(Call.Status.ACTIVE);
        assertTrue(rtcc.dataChannel().sendInBand("in call"));
        // lastData reports what the core last received in-band from the SDK.
        assertEquals("in call", FakeRtccCore.lastData());
        FakeRtccCore.remoteData("from bob");
        assertEquals("from bob", new String(awaitEvent(DataChannelInBandEvent.class).payload()));
    }

    @Test
    public void keepsTheRosterAndPresence() throws Exception {
        connectAlice();
        // Four entries, with a repeat and surrounding spaces, are expected to give a roster of 3.
        assertTrue(rtcc.roster().add("bob", " dave ", "bob", "alice"));
        final RosterEvent added = awaitEvent(RosterEvent.class);
        assertEquals(3, added.index());
        assertEquals(3, added.total());

        assertTrue(rtcc.presence().requestAll());
        final PresenceRequestEvent roster = awaitEvent(PresenceRequestEvent.class, PresenceRequestEvent::isRoster);
        // get takes a default for a uid missing from the answer, so -1 here would mean dave is
        // absent rather than at some presence value.
        assertEquals(1, roster.get("dave", -1));
        assertEquals(3, roster.values().size());

        assertTrue(rtcc.presence().request("bob", "zed"));
        final PresenceRequestEvent bulk = awaitEvent(PresenceRequestEvent.class, event -> !event.isRoster());
        // zed is not in the roster, yet it is expected to get an answer of 0 rather than the
        // default -1.
        assertEquals(0, bulk.get("zed", -1));

        assertTrue(rtcc.presence().set(5));
        assertEquals(5, awaitEvent(PresenceUpdateEvent.class).value());

        assertTrue(rtcc.roster().remove("bob"));
        // The filter on index -1 picks the removal's RosterEvent rather than the earlier add event
        // still in the list; the total drops from 3 to 2.
        assertEquals(2, awaitEvent(RosterEvent.class, event -> event.index() == -1).total());
    }

    @Test
    public void waitsInTheAcdQueueUntilTheAgentCalls() throws Exception {
        connectAlice();
        assertTrue(rtcc.acd().request(1, 2));
        // The first AcdQueueEvent is expected at index 2 and a later one at index 1, both in a
        // queue of length 2, before the ready event.
        assertEquals(2, awaitEvent(AcdQueueEvent.class).index());
        assertEquals(2, awaitEvent(AcdQueueEvent.class, event -> event.index() == 1).length());
        final AcdModule.Request request = awaitEvent(AcdReadyEvent.class).request();
        assertTrue(request.isReady());
        assertEquals("erin", request.uid());

        // After the ready event the other side is expected to call in, so the test waits for a
        // ringing call instead of placing one.
        final Call call = awaitStatus(Call.Status.RINGING);
        assertEquals("erin", call.participant().uid());
    }

    @Test
    public void cancelsAnAcdRequest() throws Exception {
        connectAlice();
        assertTrue(rtcc.acd().request(1, 2));
        assertTrue(rtcc.acd().cancel());
        assertTrue(rtcc.acd().get().isCancelled());

        // The sleep lets any delayed delivery become due, and await with a condition that is
        // always true idles the main looper once so queued events reach the list; without it a
        // count of 0 could pass with the looper never having run.
        Thread.sleep(150);
        await(() -> true);
        assertEquals(0, count(AcdReadyEvent.class));
    }

    /**
     * Shared by two tests: connects, creates an ad hoc meeting point and returns it once the
     * meeting point StatusEvent reports CREATED.
     */
    private MeetingPoint createMeetingPoint() throws Exception {
        connectAlice();
        final MeetingPoint meetingPoint = rtcc.meetingPoint().create(MeetingPoint.Config.adhoc("Review", "Paris"));
        // This StatusEvent is the meeting point one imported in this file, not the global one used
        // in RtccConnectionTest.
        awaitEvent(StatusEvent.class, event -> event.status() == MeetingPoint.Status.CREATED);
        return meetingPoint;
    }

    @Test
    public void createsLocksInvitesCallsAndDeletesAMeetingPoint() throws Exception {
        final MeetingPoint meetingPoint = createMeetingPoint();
        assertNotNull(meetingPoint.urlOfAttendee());
        assertEquals(MeetingPoint.Type.ADHOC, meetingPoint.type());

        meetingPoint.lock(MeetingPoint.Lock.LOCKED);
        assertEquals(MeetingPoint.Lock.LOCKED, awaitEvent(LockEvent.class).lock());
        meetingPoint.lock(MeetingPoint.Lock.DEFAULT);
        awaitEvent(LockEvent.class, event -> event.lock() == MeetingPoint.Lock.DEFAULT);

        meetingPoint.invite("bob");
        // Inviting bob is expected to give an INVITE request and then a JOIN request from bob,
        // which accept answers with an ACCEPT request.
        awaitEvent(RequestEvent.class, event -> event.type() == RequestEvent.Type.INVITE);
        final RequestEvent join = awaitEvent(RequestEvent.class, event -> event.type() == RequestEvent.Type.JOIN);
        assertEquals("Bob", join.displayName());
        meetingPoint.accept("bob");
        awaitEvent(RequestEvent.class, event -> event.type() == RequestEvent.Type.ACCEPT);

        meetingPoint.host();
        awaitEvent(StatusEvent.class, event -> event.status() == MeetingPoint.Status.HOSTED);
        meetingPoint.call();
        final Call call = awaitStatus(Call.Status.ACTIVE);
        assertEquals(Call.Type.CONFERENCE_HOST, call.type());
        // The active speaker is null at first, so the test waits until the conference has set one.
        await(() -> call.conference().activeSpeaker() != null);
        assertEquals("bob", call.conference().activeSpeaker().uid());
        call.hangup();
        awaitStatus(Call.Status.ENDED);

        meetingPoint.delete();
        // The meeting point is deleted only after the call on it has ended.
        awaitEvent(StatusEvent.class, event -> event.status() == MeetingPoint.Status.DELETED);
    }

    @Test
    public void joinsAMeetingPointOfAPeer() throws Exception {
        connectAlice();
        // hostMeetingPoint gives the id of a meeting point hosted by another user; getting it by
        // id is expected to give an attendee view.
        final MeetingPoint meetingPoint = rtcc.meetingPoint().get(FakeRtccCore.hostMeetingPoint("dave", "Standup"));
        assertTrue(meetingPoint.isAttendee());

        meetingPoint.join();
        awaitEvent(RequestEvent.class, event -> event.type() == RequestEvent.Type.ACCEPT);
        meetingPoint.call();
        final Call call = awaitStatus(Call.Status.ACTIVE);
        assertEquals(Call.Type.CONFERENCE_ATTENDEE, call.type());

        // An unknown id is expected to fail asynchronously through an ErrorEvent naming that id,
        // not to throw from get or join.
        rtcc.meetingPoint().get("mp-unknown").join();
        assertEquals("mp-unknown", awaitEvent(ErrorEvent.class).meetingPoint().id());
    }

    @Test
    public void controlsTheRecordingOfAConference() throws Exception {
        final MeetingPoint meetingPoint = createMeetingPoint();
        meetingPoint.call();
        final Call call = awaitStatus(Call.Status.ACTIVE);
        // The test waits until the local participant is admin in the conference before it uses the
        // recording module.
        await(() -> call.conference().myself().isAdmin());
        final RecordingModule recording = call.conference().recording();

        recording.start("file:///records/review");
        assertTrue(awaitEvent(RecordingEvent.class).isRecording());
        recording.pause();
        await(recording::isPaused);
        recording.resume();
        await(recording::isRecording);
        recording.stop();
        // start, pause, resume and stop are each expected to produce one RecordingEvent, so four
        // events mean stop has been reported before isStopped is checked.
        await(() -> count(RecordingEvent.class) == 4);
        assertTrue(recording.isStopped());
    }
}
