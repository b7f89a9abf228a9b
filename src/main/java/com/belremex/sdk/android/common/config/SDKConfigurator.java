/*
 * Process-wide static slots with plain setters and getters: each value stays until replaced and is
 * shared by every caller. The setters store the reference they receive without checking it.
 */
package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.common.adjuster.ContactInfoResponse;
import com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse;

/**
 * What the app hands the SDK at run time: the blur detection, the claim and its adjuster's
 * contact, and the handler of the video collection.
 */
public class SDKConfigurator {

    /**
     * All four start null until the app sets them, so every getter can return null.
     */
    private static BlurDetectionHandler blurDetectionHandler;
    private static ClaimInfoResponse claimInfoResponse;
    private static ContactInfoResponse contactInfoResponse;
    private static VideoCollectionHandler videoCollectionHandler;

    public static BlurDetectionHandler getBlurDetectionHandler() {
        return blurDetectionHandler;
    }

    public static void setBlurDetectionHandler(BlurDetectionHandler handler) {
        blurDetectionHandler = handler;
    }

    public static ClaimInfoResponse getClaimInfoResponse() {
        return claimInfoResponse;
    }

    /**
     * The claim info and the contact are stored separately; setting one does not update the other,
     * though ContactInfoResponse.getContactInfoResponse can derive a contact from the claim.
     */
    public static void setClaimInfoResponse(ClaimInfoResponse response) {
        claimInfoResponse = response;
    }

    public static ContactInfoResponse getContactInfoResponse() {
        return contactInfoResponse;
    }

    public static void setContactInfoResponse(ContactInfoResponse response) {
        contactInfoResponse = response;
    }

    public static VideoCollectionHandler getVideoCollectionHandler() {
        return videoCollectionHandler;
    }

    public static void setVideoCollectionHandler(VideoCollectionHandler handler) {
        videoCollectionHandler = handler;
    }
}
