/*
 * Serializable record of one captured photo: descriptive fields, its position and type, and its
 * change and upload times. isUploaded derives the upload state from the two times alone. The
 * timestamp list is only stored and returned, and that check never consults it.
 */
package com.belremex.sdk.android.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A captured photo. It is uploaded when its last upload is not older than its last change; every upload's time is kept, so the submissions it was part of are known.
 */
public class ImageMetadata implements Serializable {

    private String id;
    private String description;
    private String angle;
    private int order;
    private IMAGE_TYPE type;
    private long lastModified;
    private long lastUploaded;
    /**
     * Null until set; the list is kept as given.
     */
    private List<Long> uploadTimeStamps;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAngle() {
        return angle;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public IMAGE_TYPE getType() {
        return type;
    }

    public void setType(IMAGE_TYPE type) {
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

    public List<Long> getUploadTimeStamps() {
        return uploadTimeStamps;
    }

    public void setUploadTimeStamps(List<Long> uploadTimeStamps) {
        this.uploadTimeStamps = uploadTimeStamps;
    }

    public boolean isUploaded() {
        // A zero lastUploaded means never uploaded, even when lastModified is also 0. With
        // lastModified at 1000, an upload at 1000 counts; a change at 1500 then makes this false
        // until the next upload.
        return lastUploaded > 0 && lastUploaded >= lastModified;
    }
}
