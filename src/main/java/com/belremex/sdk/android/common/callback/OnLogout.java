package com.belremex.sdk.android.common.callback;

import android.content.Context;

/**
 * A screen that logs the user out when its menu's logout is chosen.
 */
public interface OnLogout {

    /**
     * Receives the context to run the logout with.
     */
    void onCalledLogout(Context context);
}
