package com.belremex.sdk.android.domain.retake;

/**
 * Whether the appraiser asks for a damage video, and what it should show.
 */
public class RequestVideo implements java.io.Serializable {

    /**
     * False by default, so an object whose flag was never set means no video is asked for.
     */
    private boolean videoRequested;
    private String comment;

    public boolean isVideoRequested() {
        return videoRequested;
    }

    public void setVideoRequested(boolean videoRequested) {
        this.videoRequested = videoRequested;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
