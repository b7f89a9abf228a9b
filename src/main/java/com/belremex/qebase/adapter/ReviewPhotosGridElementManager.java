/*
 * Keeps a static list of live photo adapters, guarded by the class lock, and forwards an upload's
 * mark or a reload to each adapter in registration order.
 */
package com.belremex.qebase.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo grids on screen, so that an upload can mark and refresh all of them.
 */
public class ReviewPhotosGridElementManager {

    private static final List<ReviewPhotosGridViewAdapter> adapters = new ArrayList<>();

    /**
     * Package-private, because adapters add themselves from their own constructor. The static list
     * holds each adapter until unregister is called.
     */
    static synchronized void register(ReviewPhotosGridViewAdapter adapter) {
        adapters.add(adapter);
    }

    public static synchronized void unregister(ReviewPhotosGridViewAdapter adapter) {
        adapters.remove(adapter);
    }

    public static synchronized void markAsUploaded(int order, long lastUploaded) {
        for (ReviewPhotosGridViewAdapter adapter : adapters) {
            adapter.markAsUploaded(order, lastUploaded);
        }
    }

    public static synchronized void reloadAllGrids() {
        for (ReviewPhotosGridViewAdapter adapter : adapters) {
            adapter.reload();
        }
    }
}
