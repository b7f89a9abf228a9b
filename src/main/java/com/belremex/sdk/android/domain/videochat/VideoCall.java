package com.belremex.sdk.android.domain.videochat;

/**
 * One video call with the adjuster: when it started and how long it lasted (ms). Calls sort newest first.
 */
public class VideoCall implements java.io.Serializable, Comparable<VideoCall> {

    private java.util.Date date;
    private Long duration;

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    @Override
    public int compareTo(VideoCall other) {
        // The arguments are reversed to sort newest first. A null date on either side throws
        // NullPointerException.
        return other.date.compareTo(date);
    }
}
