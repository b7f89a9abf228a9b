/*
 * Plain holder for one grid cell's photo: a bitmap and two texts, plus the id, order, type and
 * timestamps that ImageMetadata also carries. Unlike ImageMetadata, it does not implement
 * Serializable.
 */
package com.belremex.sdk.android.common.legacy;

/**
 * A photo as a grid shows it.
 */
public class ImageItem {

    private android.graphics.Bitmap image;
    private String title;
    private String subtitle;
    private String id;
    private int order;
    private long lastUploaded;
    /**
     * lastUploaded and lastModified are the pair that ImageMetadata.isUploaded compares; here they
     * are only stored, with no such check.
     */
    private long lastModified;
    /**
     * Uses the domain IMAGE_TYPE enum and is null until set.
     */
    private com.belremex.sdk.android.domain.IMAGE_TYPE type;

    public android.graphics.Bitmap getImage() {
        return image;
    }

    public void setImage(android.graphics.Bitmap image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getLastUploaded() {
        return lastUploaded;
    }

    public void setLastUploaded(long lastUploaded) {
        this.lastUploaded = lastUploaded;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public com.belremex.sdk.android.domain.IMAGE_TYPE getType() {
        return type;
    }

    public void setType(com.belremex.sdk.android.domain.IMAGE_TYPE type) {
        this.type = type;
    }
}
