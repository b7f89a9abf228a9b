/*
 * Serializable bundle of one shot's help overlay content: three texts, two int image ids and an
 * int array. All of them are filled through setters after the no-argument constructor. No field
 * has a default beyond Java's, so the ids read 0 and the texts null until set.
 */
package com.belremex.sdk.android.common.legacy;

import java.io.Serializable;

/**
 * What the help overlay of one shot shows: texts, the overlay image, the camera's ghost image
 * and the drawables of a multi-image help.
 */
public class OverlayParameters implements Serializable {

    private String header;
    private String title;
    private String description;
    private int imageId;
    private int camOverlayImageId;
    /**
     * The setter stores the array it is given, not a copy, so later changes to that array show
     * through the getter.
     */
    private int[] multiImageHelpDrawables;

    public OverlayParameters() {
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getCamOverlayImageId() {
        return camOverlayImageId;
    }

    public void setCamOverlayImageId(int camOverlayImageId) {
        this.camOverlayImageId = camOverlayImageId;
    }

    public int[] getMultiImageHelpDrawables() {
        return multiImageHelpDrawables;
    }

    public void setMultiImageHelpDrawables(int[] multiImageHelpDrawables) {
        this.multiImageHelpDrawables = multiImageHelpDrawables;
    }
}
