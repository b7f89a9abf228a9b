package com.belremex.qebase.photovideointerface;

/**
 * Told by the video grid that a video is waiting for its upload.
 */
public interface iVideoPendingUpload {
    /**
     * Takes no argument: the call itself is the signal.
     */
    void onVideoFoundPendingUpload();
}
