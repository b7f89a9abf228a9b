/*
 * Serializable holder of the retake list and the video request, both stored by reference.
 */
package com.belremex.sdk.android.domain.retake;

import java.io.Serializable;
import java.util.List;

/**
 * The photos (and the video) the appraiser asks for again.
 */
public class RetakeImageList implements Serializable {

    /**
     * Null until it is set, and the list is not copied.
     */
    private List<RetakeImage> retake;
    private RequestVideo requestVideo;

    public List<RetakeImage> getRetake() {
        return retake;
    }

    public void setRetake(List<RetakeImage> retake) {
        this.retake = retake;
    }

    public RequestVideo getRequestVideo() {
        return requestVideo;
    }

    public void setRequestVideo(RequestVideo requestVideo) {
        this.requestVideo = requestVideo;
    }
}
