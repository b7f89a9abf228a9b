package net.midanex.sdk;

import android.support.annotation.NonNull;

import net.midanex.sdk.util.Logger;

/**
 * Base class for a fetch loop that waits on a lock while paused and polls native code while
 * running. Teardown ends the loop for good.
 */
public abstract class FrameFetcherThread extends Thread {

    private static final Logger log = Logger.ENGINE;

    /**
     * Milliseconds to back off when native code has no new frame, which caps idle polling at about
     * 20 times per second.
     */
    private static final int SLEEP_TIMEOUT = 50;

    private final Object lock = new Object();

    /**
     * Checked at the top of each loop pass, so a thread that is already between checks still exits
     * after at most one more fetch.
     */
    private volatile boolean teardown;

    volatile boolean isRunning;

    @NonNull
    final Call call;

    @NonNull
    final FrameCache cache;

    FrameFetcherThread(@NonNull String prefix, @NonNull Call call, @NonNull FrameCache cache) {
        super(prefix);
        this.call = call;
        this.cache = cache;
        this.isRunning = false;
    }

    /**
     * It's not thread safe!!! Assumes one thread (may be caller thread) will call this at a time.
     * Or at least will call it sequenced in time, not simultaneously
     */
    void doResume() {
        log.d("doResume(" + getName() + ")");
        if (this.isRunning) {
            return;
        } else {
            // The flag is set before notify, so the woken thread sees isRunning as true. The thread
            // checks the flag under the lock before it waits, so a notify that arrives while it is
            // not waiting is not needed.
            this.isRunning = true;
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    /**
     * It's not thread safe!!! Assumes one thread (may be caller thread)
     * will call this at a time. Or at least will call it sequenced in time, not simultaneously
     */
    void doPause() {
        log.d("doPause(" + getName() + ")");
        if (!this.isRunning) {
            return;
        } else {
            // Only clears the flag. The thread notices at the next loop pass or fetch, so at most
            // one more fetch can run.
            this.isRunning = false;
        }
    }

    void teardown() {
        log.d("teardown(" + getName() + ")");
        this.isRunning = false;
        this.teardown = true;
        // The interrupt is what wakes a thread blocked in wait or sleep. The flags alone would
        // leave a paused thread waiting forever.
        interrupt();
    }

    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            if (teardown) {
                return; // not resumable to [Paused] state
            }
            // pause if !isRunning
            if (!this.isRunning) {
                // A single wait, with no condition loop. After a wakeup the thread fetches once,
                // even if that was a spurious wakeup, and then rechecks at the top of the loop.
                try {
                    synchronized (lock) {
                        if (!this.isRunning) {
                            lock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    log.i(getName() + " interrupted [paused]");
                    break;
                }
            }
            try {
                fetchAndDispatch();
            } catch (InterruptedException e) {
                log.i(getName() + " interrupted [active]");
                break;
            }
        }
    }

    protected abstract void fetchAndDispatch() throws InterruptedException;

    public static class ScreenshareFrameFetcherThread extends FrameFetcherThread {

        public ScreenshareFrameFetcherThread(@NonNull Call call, @NonNull FrameCache cache) {
            super("ScreenshareFrameFetcherThread", call, cache);
            log.d("new ScreenshareFrameFetcherThread()");
            // Screen sharing gets the lowest priority so it does not compete with video.
            setPriority(Thread.MIN_PRIORITY);
            start();
        }

        @Override
        protected void fetchAndDispatch() throws InterruptedException {
            // Native code fills the frame in this cache. A null result means there is no new
            // frame.
            final Frame frame = Jni.nCallGetShareFrame(cache);
            // The frame is dropped if a pause happened during the native fetch.
            if (!isRunning) {
                log.i("Screenshare fetcher Thread is [paused]");
                return;
            } else if (frame == null) {
                log.i("Fetched screenshare frame is [null]");
                // if there was no fresh frame, we sleep to not spin too fast
                Thread.sleep(SLEEP_TIMEOUT);
                return;
            } else {
                final ScreenshareConsumer consumer = call.screenshare().consumer();
                if (consumer == null) {
                    log.i("Fetched screenshare frame but [ScreenshareConsumer] is null");
                    return;
                } else if (!consumer.isStarted()) {
                    log.w("Fetched screenshare frame but [ScreenshareConsumer] is not started");
                    return;
                } else {
                    consumer.onFrame(frame);
                }
            }
        }
    }

    public static class VideoFrameFetcherThread extends FrameFetcherThread {

        public VideoFrameFetcherThread(@NonNull Call call, @NonNull FrameCache cache) {
            super("VideoFrameFetcherThread", call, cache);
            log.d("new VideoFrameFetcherThread()");
            setPriority(Thread.NORM_PRIORITY);
            start();
        }

        /**
         * Tries to retrieve a frame from the core and dispatch it to the client.
         * @throws InterruptedException in case the Thread is interrupted
         */
        @Override
        protected void fetchAndDispatch() throws InterruptedException {
            final Frame frame = Jni.nCallGetVideoFrame(cache);
            if (!isRunning) {
                log.i("Video fetcher Thread is [paused]");
                return;
            } else if (frame == null) {
                log.i("Fetched video frame is [null]");
                // if there was no fresh frame, we sleep to not spin too fast
                Thread.sleep(SLEEP_TIMEOUT);
                return;
            } else {
                Participant participant;
                if (call.isConference()) {
                    // In a conference, the main speaker sentinel resolves to whoever is currently
                    // the active speaker. Other pids are looked up directly.
                    if (frame.pid == Frame.MAIN_SPEAKER_PID) {
                        participant = call.conference().activeSpeaker();
                    } else {
                        participant = call.conference().participant(frame.pid);
                    }
                } else {
                    participant = call.participant();
                }

                if (participant == null) {
                    log.w("Fetched video frame but [Participant "+ frame.id +"] is null");
                    return;
                } else {
                    final VideoConsumer consumer = participant.videoConsumer();
                    if (consumer == null) {
                        if (log.i) log.i("Fetched video frame but [VideoConsumer of participant " +
                                "" + frame.id + "] is null");
                        return;
                    } else {
                        if (!participant.isSendingVideo()) {
                            log.w("Fetched video frame but [Participant "+frame.id+"] is not " +
                                    "sending video -> dropping frame");
                            // Removing the entry recycles its bitmap through entryRemoved, so a
                            // video that comes back starts with a new bitmap.
                            cache.remove(frame.id);
                            return;
                        } else if (!consumer.isStarted()) {
                            // The log message names this fetcher thread, not the consumer.
                            log.w("Fetched video frame but [" + getClass().getName() + "@" +
                                    "" + Integer.toHexString(hashCode()) + " of participant " +
                                    frame.id + "" +
                                    "] is not started");
                            return;
                        } else {
                            consumer.onFrame(frame);
                        }
                    }
                }
            }
        }
    }
}
