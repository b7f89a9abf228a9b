package com.belremex.sdk.android.services.legacy;

import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.domain.VideoItem;

/**
 * Sends the claim's captured photos and videos that are not uploaded yet, one after another.
 */
public interface CapturedPhotoService {

    /**
     * With no photo to send, onSuccess(null, 0) is called.
     */
    void upload(String vin, OnUploadCallback callback);

    /**
     * The videos are marked with the given upload time (that of the photos they go with), or with
     * the current time when it is null. With no video to send, onSuccess(null, 0) is called.
     */
    void uploadVideos(Long lastUploadTimeStamp, OnUploadProgressCallback callback);

    interface OnUploadCallback {
        /**
         * photoInfo is null when there was nothing to send; pending is then 0.
         */
        void onSuccess(CapturedPhotoInfo photoInfo, int pending);

        void onFailure(CapturedPhotoInfo photoInfo, String message, int pending);
    }

    interface OnUploadProgressCallback {
        /**
         * videoItem is null when there was no video to send; pending is then 0.
         */
        void onSuccess(VideoItem videoItem, int pending);

        void onFailure(VideoItem videoItem, String message, int pending);

        /**
         * Reports on the single video being sent, since videos go one after another.
         */
        void onProgress(VideoItem videoItem, long bytesSent, long bytesTotal);
    }
}
