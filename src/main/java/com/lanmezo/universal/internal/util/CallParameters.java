/*
 * Keeps per-call state (pending screencast, location and proposition requests, last local and
 * remote locations, which share screens are shown, the screencast profile and the collimator flag)
 * as entries in the Bundle returned by call.parameters().extras(). Every accessor goes through the
 * private extras helper, so state written by one method is visible to the others only if that call
 * hands back the same Bundle each time. Missing entries read as false, null or the default share
 * profile. Pending-request flags are only ever stored as true and are cleared by removing the key,
 * so a caller must call the matching remove method to end a request.
 */
package com.lanmezo.universal.internal.util;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmezo.universal.internal.proposition.Proposition;

import net.midanex.sdk.Call;
import net.midanex.sdk.ScreenshareModule;

public final class CallParameters {

    /**
     * Each constant is the Bundle key for one piece of state and all are distinct; renaming a
     * value leaves entries already stored under the old key unreadable.
     */
    private static final String SCREENCAST_PENDING_REQUEST = "SCREENCAST_PENDING_REQUEST";
    private static final String LOCATION_PENDING_REQUEST = "LOCATION_PENDING_REQUEST";
    private static final String LAST_LOCAL_LOCATION = "LAST_LOCAL_LOCATION";
    private static final String LAST_REMOTE_LOCATION = "LAST_REMOTE_LOCATION";
    private static final String SHARE_PICTURE_GALLERY_DISPLAYED = "SHARE_PICTURE_GALLERY_DISPLAYED";
    private static final String SHARE_VIDEO_GALLERY_DISPLAYED = "SHARE_VIDEO_GALLERY_DISPLAYED";
    private static final String SHARE_VIEW_FINDER_DISPLAYED = "SHARE_VIEW_FINDER_DISPLAYED";
    private static final String SHARE_PROMPT_DISPLAYED = "SHARE_PROMPT_DISPLAYED";
    private static final String SCREENCAST_PROFILE = "SCREENCAST_PROFILE";
    private static final String PROPOSITION = "PROPOSITION";
    private static final String SHOW_COLLIMATOR = "SHOW_COLLIMATOR";

    private CallParameters() {
    }

    public static void setPendingScreencastRequest(@NonNull Call call) {
        extras(call).putBoolean(SCREENCAST_PENDING_REQUEST, true);
    }

    @NonNull
    private static Bundle extras(@NonNull Call call) {
        return call.parameters().extras();
    }

    public static boolean isPendingScreencastRequest(@NonNull Call call) {
        // The false default means a call whose flag was never set, or was removed, reads as not
        // pending.
        return extras(call).getBoolean(SCREENCAST_PENDING_REQUEST, false);
    }

    public static void removePendingScreencastRequest(@NonNull Call call) {
        // Removing the key rather than storing false is what resets the flag, since the getter
        // then falls back to its false default.
        extras(call).remove(SCREENCAST_PENDING_REQUEST);
    }

    public static void setPendingLocationRequest(@NonNull Call call) {
        extras(call).putBoolean(LOCATION_PENDING_REQUEST, true);
    }

    public static boolean isPendingLocationRequest(@NonNull Call call) {
        return extras(call).getBoolean(LOCATION_PENDING_REQUEST, false);
    }

    public static void removePendingLocationRequest(@NonNull Call call) {
        extras(call).remove(LOCATION_PENDING_REQUEST);
    }

    public static void setLastLocalLocation(@NonNull Call call, @NonNull String location) {
        extras(call).putString(LAST_LOCAL_LOCATION, location);
    }

    @Nullable
    public static String getLastLocalLocation(@NonNull Call call) {
        // Returns null until setLastLocalLocation has stored a value for this call.
        return extras(call).getString(LAST_LOCAL_LOCATION, null);
    }

    public static void setLastRemoteLocation(@NonNull Call call, @NonNull String location) {
        extras(call).putString(LAST_REMOTE_LOCATION, location);
    }

    @Nullable
    public static String getLastRemoteLocation(@NonNull Call call) {
        return extras(call).getString(LAST_REMOTE_LOCATION, null);
    }

    public static void setSharePromptDisplayed(@NonNull Call call, boolean displayed) {
        extras(call).putBoolean(SHARE_PROMPT_DISPLAYED, displayed);
    }

    public static boolean isSharePromptDisplayed(@NonNull Call call) {
        return extras(call).getBoolean(SHARE_PROMPT_DISPLAYED, false);
    }

    public static void setSharePictureGalleryDisplayed(
            @NonNull Call call,
            boolean displayed) {
        extras(call).putBoolean(SHARE_PICTURE_GALLERY_DISPLAYED, displayed);
    }

    public static boolean isSharePictureGalleryDisplayed(@NonNull Call call) {
        return extras(call).getBoolean(SHARE_PICTURE_GALLERY_DISPLAYED, false);
    }

    public static void setShareVideoGalleryDisplayed(
            @NonNull Call call,
            boolean displayed) {
        extras(call).putBoolean(SHARE_VIDEO_GALLERY_DISPLAYED, displayed);
    }

    public static boolean isShareVideoGalleryDisplayed(@NonNull Call call) {
        return extras(call).getBoolean(SHARE_VIDEO_GALLERY_DISPLAYED, false);
    }

    public static void setShareViewFinderDisplayed(@NonNull Call call, boolean displayed) {
        extras(call).putBoolean(SHARE_VIEW_FINDER_DISPLAYED, displayed);
    }

    public static boolean isShareViewFinderDisplayed(@NonNull Call call) {
        return extras(call).getBoolean(SHARE_VIEW_FINDER_DISPLAYED, false);
    }

    public static void setScreencastProfile(
            @NonNull Call call,
            ScreenshareModule.Profile profile) {
        // A null profile is stored as a null entry, which getScreencastProfile later turns into
        // the default profile.
        extras(call).putSerializable(SCREENCAST_PROFILE, profile);
    }

    @Nullable
    public static ScreenshareModule.Profile getScreencastProfile(@NonNull Call call) {
        // The cast assumes this key only ever holds a ScreenshareModule.Profile, which holds as
        // long as setScreencastProfile is the only writer.
        ScreenshareModule.Profile result = (ScreenshareModule.Profile) extras(call).get(SCREENCAST_PROFILE);
        // A missing key and a stored null both land here, so the method returns
        // Call.Parameters.DEFAULT_SHARE_PROFILE in either case rather than null.
        if (result == null) {
            result = Call.Parameters.DEFAULT_SHARE_PROFILE;
        }
        return result;
    }

    public static void setPendingProposition(
            @NonNull Call call,
            Proposition proposition) {
        // Storing null still creates the key, so isPendingProposition then returns true while
        // getPendingProposition returns null.
        extras(call).putParcelable(PROPOSITION, proposition);
    }

    @Nullable
    public static Proposition getPendingProposition(@NonNull Call call) {
        return extras(call).getParcelable(PROPOSITION);
    }

    public static boolean isPendingProposition(@NonNull Call call) {
        // Tests only that the key exists, not that a proposition object is stored under it.
        return extras(call).containsKey(PROPOSITION);
    }

    public static void removePendingProposition(@NonNull Call call) {
        extras(call).remove(PROPOSITION);
    }

    public static void setShowCollimator(@NonNull Call call, boolean showCollimator) {
        extras(call).putBoolean(SHOW_COLLIMATOR, showCollimator);
    }

    @Nullable
    public static boolean getShowCollimator(@NonNull Call call) {
        // A missing key reads as false, so the collimator is off until setShowCollimator(call,
        // true) is called.
        return extras(call).getBoolean(SHOW_COLLIMATOR);
    }
}
