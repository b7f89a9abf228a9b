package com.belremex.qebase.userhistory;

import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse;
import com.belremex.sdk.android.services.data.DataService;

/**
 * The app's own records in the SDK's local storage: the claim info of the last logon, the point
 * of impact and the video-chat history of the current claim.
 */
public class QeDataUtil {
    /**
     * One key for all claims, so each save replaces the previous claim's info.
     */
    static final String CLAIM_INFO_KEY = "qe-claim-info";
    /**
     * Suffixed with the claim id; a null id gives the key "qe-poi-null".
     */
    public static final String POI_KEY = "qe-poi-";
    private static final String VIDEO_CHAT_HISTORY_KEY = "qe-video-chat-history-";

    private QeDataUtil() {
    }

    public static void saveClaimInfo(DataService dataService, ClaimInfoResponse claimInfoResponse) {
        dataService.getPersistenceService().save(CLAIM_INFO_KEY, claimInfoResponse);
    }

    /**
     * Returns null when no claim info was saved.
     */
    public static ClaimInfoResponse retrieveSavedClaimInfo(DataService dataService) {
        return dataService.getPersistenceService().find(CLAIM_INFO_KEY, ClaimInfoResponse.class);
    }

    public static boolean savedPoiExists(DataService dataService) {
        return dataService.getPersistenceService().exists(POI_KEY + AppState.CLAIM_REF_ID);
    }

    public static Integer getSavedPoi(DataService dataService) {
        // Read under the current claim id, so AppState.CLAIM_REF_ID must be set first.
        return dataService.getPersistenceService().find(POI_KEY + AppState.CLAIM_REF_ID, Integer.class);
    }

    public static void savePoi(DataService dataService, int poi) {
        dataService.getPersistenceService().save(POI_KEY + AppState.CLAIM_REF_ID, poi);
    }

    /**
     * The latest upload time of the claim's photos, or null when none was uploaded.
     */
    public static Long getLatestUploadTimeStampFromPhotoCollection(DataService dataService) {
        Long latest = null;
        ImageCollection imageCollection = dataService.getImageCollection(AppState.IMAGE_COLLECTION_KEY);
        if (imageCollection != null && imageCollection.getImages() != null) {
            for (ImageMetadata image : imageCollection.getImages()) {
                // A last-upload time of 0 or less counts as never uploaded.
                if (image.getLastUploaded() > 0 && (latest == null || image.getLastUploaded() > latest)) {
                    latest = image.getLastUploaded();
                }
            }
        }
        return latest;
    }

    public static String getVideoChatHistoryKey() {
        // Per claim, like the point of impact.
        return VIDEO_CHAT_HISTORY_KEY + AppState.CLAIM_REF_ID;
    }
}
