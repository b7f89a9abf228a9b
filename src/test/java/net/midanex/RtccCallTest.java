/*
 * Drives calls through rtcc against FakeRtccCore: an outgoing call to "bob", incoming calls from
 * "dave", a call to "zed" that ends without going active, and video, screenshare, pointer and
 * stats on an active call. Each test first connects as in connectAlice from RtccTestBase. It then
 * triggers remote behaviour through static FakeRtccCore methods and waits with awaitStatus,
 * awaitEvent or await. statuses() turns the recorded events into the sequence of call statuses, so
 * a test can check a call's status order as a whole string.
 */
package net.midanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.midanex.sdk.Call;
import net.midanex.sdk.FakeRtccCore;
import net.midanex.sdk.ScreenshareModule;
import net.midanex.sdk.Sink;
import net.midanex.sdk.VideoProducer;
import net.midanex.sdk.event.Event;
import net.midanex.sdk.event.call.ScreenshareEvent;
import net.midanex.sdk.event.call.VideoEvent;
import net.midanex.sdk.event.call.StatusEvent;
import net.midanex.sdk.internal.view.ScreenshareProducerView;
import net.midanex.sdk.internal.view.VideoConsumerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Call jobs: 1-1 calls with their statuses, video out and in, screenshare, stats. */
public class RtccCallTest extends RtccTestBase {

    /**
     * Creates the call to "bob" and waits until awaitStatus reports ACTIVE for the same call; the
     * test never rings or accepts, so the call reaches ACTIVE with no further step here.
     */
    private Call callBob() throws Exception {
        connectAlice();
        final Call call = rtcc.call().create("bob");
        assertEquals(call, awaitStatus(Call.Status.ACTIVE));
        return call;
    }

    /**
     * Keeps only StatusEvents, in the order they were recorded, and skips every other event type.
     */
    private List<Call.Status> statuses() {
        final List<Call.Status> statuses = new ArrayList<>();
        for (final Event event : events) {
            if (event instanceof StatusEvent) statuses.add(((StatusEvent) event).status());
        }
        return statuses;
    }

    @Test
    public void createsAndHangsUpACall() throws Exception {
        final Call call = callBob();
        assertEquals(Call.Type.CALL_OUTBOUND, call.type());
        assertEquals(Call.RemoteType.WEBRTC, call.remoteType());
        assertEquals("bob", call.participant().uid());

        call.hangup();
        awaitStatus(Call.Status.ENDED);
        assertEquals(Call.EndReason.LOCAL, call.endReason());
        // Once the call has ended, there is no current call left.
        assertNull(rtcc.call().get());
        // An outbound call goes through PROCEEDING rather than RINGING before becoming active.
        assertEquals("[CREATING, PROCEEDING, ACTIVE, ENDED]", statuses().toString());
    }

    @Test
    public void acceptsAnIncomingCallUntilTheRemoteHangsUp() throws Exception {
        connectAlice();
        FakeRtccCore.ring("dave");
        final Call call = awaitStatus(Call.Status.RINGING);
        assertEquals(Call.Type.CALL_INBOUND, call.type());

        call.accept();
        awaitStatus(Call.Status.ACTIVE);
        FakeRtccCore.remoteHangup();
        awaitStatus(Call.Status.ENDED);
        assertEquals(Call.EndReason.REMOTE, call.endReason());
    }

    @Test
    public void deniesAnIncomingCall() throws Exception {
        connectAlice();
        FakeRtccCore.ring("dave");
        final Call call = awaitStatus(Call.Status.RINGING);

        call.deny();
        awaitStatus(Call.Status.ENDED);
        assertEquals(Call.EndReason.LOCAL, call.endReason());
        // A denied call goes straight from RINGING to ENDED, with no ACTIVE status and a local end
        // reason.
        assertEquals("[CREATING, RINGING, ENDED]", statuses().toString());
    }

    @Test
    public void callingAnOfflineUserEndsWithoutGoingActive() throws Exception {
        connectAlice();
        // "zed" is expected to end unanswered, with a remote end reason and an active duration of
        // 0.
        final Call call = rtcc.call().create("zed");

        awaitStatus(Call.Status.ENDED);
        assertEquals(Call.EndReason.REMOTE, call.endReason());
        assertEquals(0, call.activeDuration());
        assertEquals("[CREATING, ENDED]", statuses().toString());
    }

    /** Pushes a bitmap from its own thread while started, as a camera does. */
    private static class TestProducer implements VideoProducer {
        /**
         * Volatile because the push thread and the test thread read these fields while the SDK
         * writes them.
         */
        volatile boolean isStarted;
        volatile Sink.Video sink;
        /**
         * Each start appends the result of its single push, under a lock on the list.
         */
        final List<Boolean> pushes = new ArrayList<>();

        @Override public void onBind(Call call, Sink.Video videoSink) { sink = videoSink; }
        @Override public void onUnbind() { sink = null; }
        @Override public boolean isStarted() { return isStarted; }
        @Override public void onStop() { isStarted = false; }
        /**
         * Each start spawns one thread that pushes a single 320 by 240 frame, which is why the
         * sent-frame count goes from 1 to 2 across the two starts.
         */
        @Override public void onStart() {
            isStarted = true;
            final Thread camera = new Thread(() -> {
                final Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                synchronized (pushes) {
                    pushes.add(sink.push(frame));
                }
            });
            camera.start();
        }
    }

    @Test
    public void sendsVideoFramesToTheCore() throws Exception {
        final Call call = callBob();
        final TestProducer producer = new TestProducer();
        // Setting the producer alone is enough for a frame to be sent, as the wait for one frame
        // shows.
        call.video().producer(producer);
        await(() -> FakeRtccCore.videoFramesSent() == 1);
        assertTrue(producer.pushes.get(0));

        call.video().stop();
        // After stopping, the expected event shows sending off while receiving stays on, so only
        // the outgoing video stops.
        awaitEvent(VideoEvent.class, event -> !event.isSending() && event.isReceiving());
        assertFalse(producer.isStarted);
        call.video().start();
        await(() -> producer.isStarted && FakeRtccCore.videoFramesSent() == 2);
        // The outgoing width in the stats is 320, the width of the pushed bitmap.
        assertEquals(320, rtcc.stats().stats(call).videoWidthOut);
    }

    @Test
    public void receivesVideoFramesFromTheCore() throws Exception {
        final Call call = callBob();
        final VideoConsumerView view = new VideoConsumerView(RuntimeEnvironment.getApplication());
        call.participant().videoConsumer(view);

        // forceLayout before each measure makes the size be recomputed on every poll, so the wait
        // ends once the started view measures 160 wide; its height of 120 is checked afterwards.
        await(() -> {
            view.forceLayout();
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            return view.isStarted() && view.getMeasuredWidth() == 160;
        });
        assertEquals(120, view.getMeasuredHeight());
        assertTrue(call.participant().isSendingVideo());
    }

    @Test
    public void sharesTheScreenWithTheRemotePointer() throws Exception {
        final Call call = callBob();
        final ScreenshareProducerView view = new ScreenshareProducerView(RuntimeEnvironment.getApplication());
        // The view is given a fixed 200 by 100 frame before it becomes the screenshare producer.
        view.layout(0, 0, 200, 100);
        call.screenshare().producer(view);
        final float[] pointer = new float[3];
        // The receiver copies x, y and flags into an array so the await condition can compare
        // them.
        final ScreenshareModule.PointerReceiver receiver = (x, y, flags) -> {
            pointer[0] = x;
            pointer[1] = y;
            pointer[2] = flags;
        };
        call.screenshare().pointerReceiver(receiver);

        call.screenshare().start();
        awaitEvent(ScreenshareEvent.class, ScreenshareEvent::isSending);
        assertTrue(view.isStarted());
        await(() -> FakeRtccCore.shareFramesSent() > 0);

        FakeRtccCore.remotePointer(0.5f, 0.25f, 1);
        // The remote pointer arrives asynchronously, so the test waits for all three values
        // instead of asserting at once.
        await(() -> pointer[0] == 0.5f && pointer[1] == 0.25f && pointer[2] == 1);
        call.screenshare().sendPointer(0.3f, 0.4f, 2);
        // The value is read right after sendPointer with no wait: lastPointer()[1] must already
        // hold the y of 0.4.
        assertEquals(0.4f, FakeRtccCore.lastPointer()[1], 0);

        call.screenshare().stop();
        awaitEvent(ScreenshareEvent.class, event -> !event.isSending());
        assertFalse(view.isStarted());
    }

    @Test
    public void readsTheStats() throws Exception {
        // Latency is read only once the call to "bob" is active.
        callBob();
        // the core counts in microseconds, the SDK in milliseconds
        assertEquals(40, rtcc.stats().networkLatency());
    }
}
