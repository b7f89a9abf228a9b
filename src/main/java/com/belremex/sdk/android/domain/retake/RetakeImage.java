/*
 * Serializable bean of four strings and one int, each returned as it was set.
 */
package com.belremex.sdk.android.domain.retake;

/**
 * A photo the appraiser asks to be taken again, and why.
 */
public class RetakeImage implements java.io.Serializable {

    private String name;
    /**
     * A primitive int, so an unset order reads as 0 rather than null.
     */
    private int order;
    private String angle;
    /**
     * The reason and the comment are free text, and either may be null.
     */
    private String retakeReason;
    private String comment;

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

    public String getAngle() {
        return angle;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public String getRetakeReason() {
        return retakeReason;
    }

    public void setRetakeReason(String retakeReason) {
        this.retakeReason = retakeReason;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
