package com.belremex.sdk.android.common.callback;

/**
 * The two buttons of a dialog that offers a choice.
 */
public interface OnTwoOptions {

    /**
     * optionPositive for the dialog's positive button, optionNegative for its negative one.
     */
    void optionPositive();

    void optionNegative();
}
