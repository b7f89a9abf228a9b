package com.belremex.qebase;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the main looper (its clock too) until a value is there: the stand-in servers and the call
 * core answer from other threads.
 */
public final class MainLooperWait {

    private MainLooperWait() {
    }

    /**
     * Ten seconds by default.
     */
    public static <T> T waitFor(Callable<T> value) {
        return waitFor(value, 10_000);
    }

    public static <T> T waitFor(Callable<T> value, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            T result;
            // A null value means "not yet". A callable that throws ends the wait as an
            // AssertionError.
            while ((result = value.call()) == null) {
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is not an Exception, so the catch below
                    // does not wrap it again.
                    fail("nothing came in time");
                }
                // The looper's clock moves 100 ms each round, but the timeout counts real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(5);
            }
            return result;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
