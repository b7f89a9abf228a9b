package net.midanex.sdk.internal.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Object pools that keep released instances for reuse.
 */
public final class Pools {

    private Pools() {}

    /**
     * A pool of at most maxPoolSize instances, safe to use from several threads.
     */
    public static class SynchronizedPool<T> {
        /**
         * Slots 0 to poolSize - 1 hold the kept instances and the rest stay null, so the pool
         * holds no reference to an instance once it is acquired.
         */
        private final Object[] pool;
        private int poolSize;

        public SynchronizedPool(final int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            pool = new Object[maxPoolSize];
        }

        /**
         * @return a released instance, or null when the pool is empty.
         */
        @Nullable
        @SuppressWarnings("unchecked")
        public synchronized T acquire() {
            if (poolSize == 0) return null;
            // Takes from the end, last released first out, so nothing has to shift.
            final int last = poolSize - 1;
            final T instance = (T) pool[last];
            pool[last] = null;
            poolSize--;
            return instance;
        }

        /**
         * @return true when the instance was kept, false when the pool is full.
         * @throws IllegalStateException if the instance is already in the pool.
         */
        public synchronized boolean release(@NonNull final T instance) {
            // Compares by identity, not equals. The check runs before the full check, so a double
            // release throws even when the pool is full.
            for (int i = 0; i < poolSize; i++) {
                if (pool[i] == instance) throw new IllegalStateException("Already in the pool!");
            }
            if (poolSize == pool.length) return false;
            pool[poolSize++] = instance;
            return true;
        }
    }
}
