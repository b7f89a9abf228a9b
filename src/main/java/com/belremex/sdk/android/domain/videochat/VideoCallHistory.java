/*
 * Serializable holder of one list of VideoCall, stored and returned by reference. DataService
 * saves and reads it under its own key prefix.
 */
package com.belremex.sdk.android.domain.videochat;

import java.io.Serializable;
import java.util.List;

/**
 * The video calls of a claim.
 */
public class VideoCallHistory implements Serializable {

    private List<VideoCall> videoCallList;

    public List<VideoCall> getVideoCallList() {
        return videoCallList;
    }

    public void setVideoCallList(List<VideoCall> videoCallList) {
        this.videoCallList = videoCallList;
    }
}
