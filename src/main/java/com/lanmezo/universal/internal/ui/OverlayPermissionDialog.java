/*
 * Shows a prompt asking the user to grant overlay permission for screen sharing, and reports the
 * answer to the hosting context as a boolean. The static show method adds the fragment only when
 * no fragment with its tag exists, so repeated calls never stack dialogs. Grant reports true,
 * while deny and cancel both report false.
 */
package com.lanmezo.universal.internal.ui;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.lanmezo.universal.R;

public class OverlayPermissionDialog extends BaseDialogFragment {
    private static final String TAG = OverlayPermissionDialog.class.getSimpleName();
    private OnRequestOverlayPermissionListener listener;

    public static void show(FragmentManager manager) {
        if (manager.findFragmentByTag(TAG) == null) {
            final FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(new OverlayPermissionDialog(), TAG);
            // Committing with state loss allowed means a show issued after the host saved its
            // state does not throw, though the dialog is not restored afterwards.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.universal_dialog_screen_sharing)
                .setMessage(R.string.universal_dialog_overlay_permission)
                .setPositiveButton(R.string.universal_dialog_grant, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onRequestOverlayPermissionConfirmation(true);
                        }
                    }
                })
                .setNegativeButton(R.string.universal_dialog_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onRequestOverlayPermissionConfirmation(false);
                        }
                    }
                }).create();
        // Outside taps do not dismiss the dialog, but back still cancels it, which goes through
        // onCancel and reports false.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The answer is reported only when a listener is attached; with no listener it is dropped.
        if (listener != null) {
            listener.onRequestOverlayPermissionConfirmation(false);
        }
    }

    @Override
    protected void onAttachToContext(Context context) {
        // The context becomes the listener only if it implements the interface; otherwise clicks
        // and cancel report nothing.
        if (context instanceof OnRequestOverlayPermissionListener) {
            listener = (OnRequestOverlayPermissionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so no answer is delivered to a host that is no longer attached.
        listener = null;
    }

    public interface OnRequestOverlayPermissionListener {
        void onRequestOverlayPermissionConfirmation(boolean confirm);
    }
}
