package com.belremex.sdk.android.common.provider;

/**
 * The keys of the current claim's media, set by the app once the claim is known (after logon).
 */
public class RunTimeVariableProvider {

    /**
     * Static, so one claim per process at a time; null until set and lost when the process ends.
     */
    private static String imageCollectionKey;
    private static String videoCollectionKey;

    public static String getImageCollectionKey() {
        return imageCollectionKey;
    }

    public static void setImageCollectionKey(String key) {
        imageCollectionKey = key;
    }

    public static String getVideoCollectionKey() {
        return videoCollectionKey;
    }

    public static void setVideoCollectionKey(String key) {
        videoCollectionKey = key;
    }
}
