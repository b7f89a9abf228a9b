package com.belremex.sdk.android.enums;

/**
 * Names and values of the analytics events the app posts (AnalyticsUtility.postEvent).
 */
public enum AnalyticsEventType {
    SUMMARY("summary"),
    SCREEN("screen"),
    REVIEW_MEDIA_UPLOAD("review_media_upload"),
    RETAKE_PHOTOS_BUTTON_SUMMARY("retake_photos_button_summary"),
    QUICKVALUATION_START("quickvaluation_start"),
    /**
     * NULL is a real constant; its desc is the text "null", not a Java null.
     */
    NULL("null");

    private final String desc;

    AnalyticsEventType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
