package com.belremex.sdk.android.common.callback;

/**
 * Runs once a step has completed. Where an OnSuccess is expected, only a successful step
 * completes: a failure leaves the caller where it is.
 */
public interface OnComplete extends OnSuccess {

    /**
     * Does nothing, for callers that need no follow-up.
     */
    OnComplete NoOp = new OnComplete() {
        @Override
        public void complete() {
        }
    };

    void complete();

    @Override
    default void success(boolean isSuccessful) {
        if (isSuccessful) {
            complete();
        }
    }
}
