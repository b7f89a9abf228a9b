package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;

import com.belremex.sdk.android.services.rest.context.ENV;

/**
 * Who uses the shop selection: the claim reference the current session logged on with.
 */
public class SalvorRuntimeVariableProvider {

    private SalvorRuntimeVariableProvider() {
    }

    /**
     * The id is the claim reference held by ENV. Cache names therefore change with the claim
     * reference.
     */
    public static String getCurrentUserId(Context context) {
        return ENV.claimreferenceid;
    }
}
