package com.belremex.qebase.appconfig;

import com.belremex.qebase.data.ImageCollectionViewImageData;
import com.belremex.sdk.android.domain.retake.RequestVideo;
import com.belremex.sdk.android.domain.retake.RetakeImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of the current claim session shared by the app's screens. The keys are set by
 * KeyHelper.setupKeys after a logon.
 */
public class AppState {
    /**
     * Null until set; KeyHelper.setupKeys fills the keys after a logon.
     */
    public static String CLAIM_REF_ID;
    public static String LAST_NAME;

    public static String ESTIMATE_KEY;
    public static String IMAGE_COLLECTION_KEY;
    public static String VIDEO_COLLECTION_KEY;
    public static String ESTIMATE_PDF_NAME;

    public static boolean FLAG_HOP_FROM_SPLASH_SCREEN;
    public static boolean submitRetakeSuccess;
    /**
     * 0 until set, and at 0 the video grid shows no add cell.
     */
    public static int MAX_DAMAGE_VIDEOS;

    /**
     * Photos the adjuster asked to retake, grouped by retake reason.
     */
    public static Map<String, List<RetakeImage>> issuePhotoList = new HashMap<>();
    public static RequestVideo requestedVideo;

    /**
     * The full images a summary card hands to ImageCollectionViewActivity.
     */
    public static ImageCollectionViewImageData imageCollectionViewImageData;

    /**
     * Only static state; no instances.
     */
    private AppState() {
    }
}
