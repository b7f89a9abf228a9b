/*
 * Serializable record of one video: its id, title, file path, type and two times, with plain
 * accessors.
 */
package com.belremex.sdk.android.domain;

/**
 * A recorded video: its file, kind and when it was last changed and uploaded (epoch ms).
 */
public class VideoItem implements java.io.Serializable {

    private String id;
    private String title;
    /**
     * Only a path string; nothing here checks that the file exists.
     */
    private String videoPath;
    /**
     * The type comes from the videouploaddata VIDEO_TYPE enum, not from the domain IMAGE_TYPE.
     */
    private com.belremex.sdk.android.videouploaddata.VIDEO_TYPE type;
    private long lastModified;
    /**
     * Both times default to 0; unlike ImageMetadata.isUploaded, this class does not compare them.
     */
    private long lastUploaded;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public com.belremex.sdk.android.videouploaddata.VIDEO_TYPE getType() {
        return type;
    }

    public void setType(com.belremex.sdk.android.videouploaddata.VIDEO_TYPE type) {
        this.type = type;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLastUploaded() {
        return lastUploaded;
    }

    public void setLastUploaded(long lastUploaded) {
        this.lastUploaded = lastUploaded;
    }
}
