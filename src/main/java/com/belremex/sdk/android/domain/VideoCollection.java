/*
 * Serializable group of video items under one key; the list is stored and returned as given and is
 * null until set.
 */
package com.belremex.sdk.android.domain;

import java.io.Serializable;
import java.util.List;

/**
 * The videos recorded for one claim.
 */
public class VideoCollection implements Serializable {

    private String key;
    private List<VideoItem> videos;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<VideoItem> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoItem> videos) {
        this.videos = videos;
    }
}
