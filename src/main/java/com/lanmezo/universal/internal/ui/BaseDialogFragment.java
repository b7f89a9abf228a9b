package com.lanmezo.universal.internal.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;

/**
 * Dialog fragment of the call screen; subclasses pick their listener in onAttachToContext, which
 * runs once per attach on every API level.
 */
public class BaseDialogFragment extends DialogFragment {

    public BaseDialogFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Before API 23 only this variant is called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Empty by default. The SDK check in onAttach(Activity) keeps it from running twice on API 23
     * and up, where both onAttach variants are called.
     */
    protected void onAttachToContext(Context context) {
    }
}
