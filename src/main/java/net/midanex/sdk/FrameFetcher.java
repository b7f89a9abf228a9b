package net.midanex.sdk;

import android.support.annotation.NonNull;

import net.midanex.sdk.util.Logger;

/**
 * When created, it immediately creates and starts two threads, one VideoFrameFetcherThread
 * and another ScreenshareFrameFetcherThread. By default threads are created paused, ready to resume,
 * more information see {@link FrameFetcherThread}
 */
public final class FrameFetcher {

    /**
     * Video keeps up to five participant frames. Screen sharing has a single stream, so one entry
     * is enough.
     */
    private static final int VIDEO_CACHE_SIZE = 5;
    private static final int SCREENSHARE_CACHE_SIZE = 1;

    private static final Logger log = Logger.FRAME_FETCHER;

    // video frame fetchers
    @NonNull
    private final FrameFetcherThread.VideoFrameFetcherThread video;
    @NonNull
    private final FrameFetcherThread.ScreenshareFrameFetcherThread share;

    // Frame caches
    @NonNull
    final FrameCache videoFrameCache = new FrameCache(VIDEO_CACHE_SIZE);
    @NonNull
    final FrameCache screenshareFrameCache = new FrameCache(SCREENSHARE_CACHE_SIZE);

    /**
     * Volatile because teardown and the start and stop calls may run on different threads.
     */
    private volatile boolean isTeardown;

    /**
     * Both threads start as soon as they are constructed, in the paused state, so creating a
     * FrameFetcher already creates two live threads.
     */
    FrameFetcher(@NonNull Call call) {
        this.video = new FrameFetcherThread.VideoFrameFetcherThread(call, this.videoFrameCache);
        this.share = new FrameFetcherThread.ScreenshareFrameFetcherThread(call, this.screenshareFrameCache);
    }

    /**
     * Tells the Video Frame Fetcher Thread to start fetching frames
     */
    void startVideo() {
        if (!ensureNotTeardown()) return;
        this.video.doResume();
    }

    /**
     * Tells the Video Frame Fetcher Thread to stop fetching frames
     */
    void stopVideo() {
        if (!ensureNotTeardown()) return;
        this.video.doPause();
    }

    /**
     * Tells the Screenshare Frame Fetcher Thread to start fetching frames
     */
    void startShare() {
        if (!ensureNotTeardown()) return;
        this.share.doResume();
    }

    /**
     * Tells the Screenshare Frame Fetcher Thread to stop fetching frames
     */
    void stopShare() {
        if (!ensureNotTeardown()) return;
        this.share.doPause();
    }

    /**
     * After teardown the threads are interrupted and cannot be resumed, so start and stop calls
     * are ignored with a log message.
     */
    private boolean ensureNotTeardown() {
        if (this.isTeardown) {
            log.i("FrameFetcher must not be [teardown]");
            return false;
        }
        return true;
    }

    /**
     * Shuts down the threads and clears the caches
     */
    void teardown() {
        // Set first, so start and stop calls that race with teardown are refused.
        this.isTeardown = true;
        // teardowns the threads
        video.teardown();
        share.teardown();
        // clears the caches
        videoFrameCache.teardown();
        screenshareFrameCache.teardown();
    }
}
