/*
 * Holds up to a fixed number of reusable frames keyed by participant id. acquire returns a frame
 * whose bitmap matches the requested size, creating or resizing it as needed. Every frame that
 * leaves the cache, by eviction, replacement, removal or teardown, has its bitmap recycled in
 * entryRemoved.
 */
package net.midanex.sdk;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.LruCache;

import net.midanex.sdk.util.Logger;

@Keep
public class FrameCache extends LruCache<Integer, Frame> {

    private static final Logger log = Logger.CACHE;

    /**
     * Key of the most recent acquire, already mapped, used by lastFrame; cleared on teardown.
     */
    @Nullable
    private Integer lastKey;

    /**
     * With the default sizeOf of 1 per entry, maxSize is a count of frames, not bytes.
     */
    public FrameCache(int maxSize) {
        super(maxSize);
    }

    @Keep
    public synchronized Frame acquire (int id, int w, int h) {
        // the shared id 4096 is stored under the main speaker key
        id = id == 4096 ? Frame.MAIN_SPEAKER_PID : id;
        this.lastKey = id;
        // A get counts as a use, so frequently acquired ids stay in the cache and the least
        // recently used one is evicted first.
        final Frame cachedFrame = get(id);
        if (cachedFrame == null) {
            final Frame newFrame = Frame.create(id, w, h);
            log.d(newFrame + " created");
            put(id, newFrame);
            return newFrame;
        } else if (cachedFrame.bitmap.getWidth() != w || cachedFrame.bitmap.getHeight() != h) {
            // can happen when video starts out very small and then grows
            // can also happen when the video starts very large and then shrinks
            cachedFrame.resizeBitmap(w, h);
            log.d(cachedFrame + " resized");
        }
        return cachedFrame;
    }

    @Override
    protected void entryRemoved(boolean evicted, Integer key, Frame oldFrame, Frame newFrame) {
        super.entryRemoved(evicted, key, oldFrame, newFrame);
        if (newFrame != null) {
            if (log.d) log.d("%s replaced by %s", String.valueOf(oldFrame), String.valueOf(newFrame));
        } else {
            if (log.d) log.d("%s removed", String.valueOf(oldFrame));
        }
        // Recycles for every removal reason, including a put that replaces a frame, so removed
        // frames must not be drawn afterward.
        oldFrame.bitmap.recycle();
    }

    synchronized void teardown() {
        log.d("teardown()");
        evictAll();
        this.lastKey = null;
        log.d(dump());
    }

    private synchronized String dump() {
        return toString() + " size: " + size();
    }

    @Nullable
    public Frame lastFrame() {
        // Reads the volatile-free field once into a local so the null check and the lookup use the
        // same key; it is not synchronized.
        final Integer lastKey = this.lastKey;
        Frame frame = null;
        if (lastKey != null) {
            frame = get(lastKey);
        }
        return frame;
    }
}
