package com.belremex.sdk.android.domain.retake;

/**
 * The photos (and the video) the appraiser asks for again.
 */
public class RetakeImageList implements java.io.Serializable {

    private java.util.List<RetakeImage> retake;
    private RequestVideo requestVideo;

    public java.util.List<RetakeImage> getRetake() {
        return retake;
    }

    public void setRetake(java.util.List<RetakeImage> retake) {
        this.retake = retake;
    }

    public RequestVideo getRequestVideo() {
        return requestVideo;
    }

    public void setRequestVideo(RequestVideo requestVideo) {
        this.requestVideo = requestVideo;
    }
}
