package com.belremex.sdk.android.domain.videochat;

/**
 * The video calls of a claim.
 */
public class VideoCallHistory implements java.io.Serializable {

    private java.util.List<VideoCall> videoCallList;

    public java.util.List<VideoCall> getVideoCallList() {
        return videoCallList;
    }

    public void setVideoCallList(java.util.List<VideoCall> videoCallList) {
        this.videoCallList = videoCallList;
    }
}
