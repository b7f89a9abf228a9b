package com.belremex.qebase.helper;

import android.content.Context;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;

/**
 * Sets the storage keys of a claim after its logon.
 */
public class KeyHelper {

    private KeyHelper() {
    }

    /**
     * The image collection key is the configured prefix, a hyphen and the lower-cased claim id,
     * the key SplashActivity purges when the claim's data expires.
     */
    public static void setupKeys(String claimRefId, Context context) {
        // claimRefId must not be null. IMAGE_COLLECTION_KEY is set before it is passed to
        // RunTimeVariableProvider below.
        AppState.IMAGE_COLLECTION_KEY = context.getString(R.string.image_collection_key) + "-" + claimRefId.toLowerCase();
        AppState.ESTIMATE_KEY = context.getString(R.string.estimate_key) + "-" + claimRefId.toLowerCase();
        AppState.ESTIMATE_PDF_NAME = context.getString(R.string.estimate_pdf_name);
        RunTimeVariableProvider.setImageCollectionKey(AppState.IMAGE_COLLECTION_KEY);
        // Unlike the keys above, the video key has no hyphen and keeps the claim id's case, so
        // "ABC1" and "abc1" give different keys.
        RunTimeVariableProvider.setVideoCollectionKey(context.getString(R.string.video_collection_key) + claimRefId);
    }
}
