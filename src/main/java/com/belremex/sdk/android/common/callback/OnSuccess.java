package com.belremex.sdk.android.common.callback;

/**
 * Tells a caller whether an asynchronous step succeeded.
 */
public interface OnSuccess {

    /**
     * False when the step failed; the caller decides what follows.
     */
    void success(boolean isSuccessful);
}
