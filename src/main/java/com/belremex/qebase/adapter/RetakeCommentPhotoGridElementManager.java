package com.belremex.qebase.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The grids of photos to retake with the adjuster's comments, so that an upload can mark and
 * refresh all of them.
 */
public class RetakeCommentPhotoGridElementManager {

    /**
     * Adapters stay listed until unregistered; all access is synchronized on the class.
     */
    private static final List<ReviewPhotosGridViewAdapter> adapters = new ArrayList<>();

    public static synchronized void register(ReviewPhotosGridViewAdapter adapter) {
        adapters.add(adapter);
    }

    public static synchronized void unregister(ReviewPhotosGridViewAdapter adapter) {
        adapters.remove(adapter);
    }

    /**
     * Marks the photo with this order in every listed grid; reloadAllGrids redraws them.
     */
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
