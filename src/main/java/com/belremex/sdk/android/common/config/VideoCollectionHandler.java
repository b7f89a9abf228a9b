package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.VideoItem;

/**
 * Reads and changes the video collection of the current claim.
 */
public interface VideoCollectionHandler {

    /**
     * Works on the current claim; callers pass no key.
     */
    VideoCollection retrieveVideoCollection();

    /**
     * Adds the video, or replaces the one with the same id.
     */
    void addVideoToCollection(VideoItem item);

    /**
     * Removes the video and its file; false when it was not in the collection.
     */
    boolean deleteVideoFromCollection(VideoItem item);
}
