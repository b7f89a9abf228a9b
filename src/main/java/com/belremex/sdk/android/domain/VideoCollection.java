package com.belremex.sdk.android.domain;

/**
 * The videos recorded for one claim.
 */
public class VideoCollection implements java.io.Serializable {

    private String key;
    private java.util.List<VideoItem> videos;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public java.util.List<VideoItem> getVideos() {
        return videos;
    }

    public void setVideos(java.util.List<VideoItem> videos) {
        this.videos = videos;
    }
}
