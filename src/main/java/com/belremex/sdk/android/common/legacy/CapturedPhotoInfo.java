/*
 * Serializable holder of a photo's name, order and last-upload time, with plain getters and
 * setters and no checks.
 */
package com.belremex.sdk.android.common.legacy;

/**
 * A photo as an upload reports it.
 */
public class CapturedPhotoInfo implements java.io.Serializable {

    private String name;
    private int order;
    /**
     * Stays 0 until setLastUploaded runs; the class itself sets no values.
     */
    private long lastUploaded;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
