/*
 * Shows a non-cancelable dialog asking the user to allow location access, and reports yes or no to
 * the host when it implements OnLocationDialogListener. show adds at most one instance under a
 * fixed tag. The listener is set on attach and cleared on detach, and a click while no listener is
 * set is not reported.
 */
package com.lanmezo.universal.internal.location;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.lanmezo.universal.R;
import com.lanmezo.universal.internal.ui.BaseDialogFragment;

public class LocationDialog extends BaseDialogFragment {
    private static final String TAG = "LocationDialog";

    @Nullable
    private OnLocationDialogListener listener;

    public static void show(@NonNull FragmentManager manager) {
        // Looking up the tag first stops repeated calls from adding a second dialog while one is
        // already in the manager.
        final Fragment fragment = manager.findFragmentByTag(TAG);
        if (fragment == null) {
            final FragmentTransaction transaction = manager.beginTransaction();

            transaction.add(newInstance(), TAG);

            // commitAllowingStateLoss lets show run even after the activity has saved its state,
            // but the addition can then be lost when that state is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    public static LocationDialog newInstance() {
        return new LocationDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.universal_location_request)
                .setPositiveButton(R.string.universal_location_request_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onRequestLocationConfirmation(true);
                        }
                    }
                })
                .setNegativeButton(R.string.universal_location_request_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onRequestLocationConfirmation(false);
                        }
                    }
                })
                .setCancelable(false)
                .create();

        // Cancelability is turned off on the builder, on the dialog, for outside touches and on
        // the fragment itself. Together these leave the two buttons as the only way to close the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        setCancelable(false);

        return dialog;
    }

    @Override
    protected void onAttachToContext(Context context) {
        // A host that does not implement the interface leaves the listener null, and the buttons
        // then only close the dialog.
        if (context instanceof OnLocationDialogListener) {
            listener = (OnLocationDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    public interface OnLocationDialogListener {
        void onRequestLocationConfirmation(boolean accepting);
    }
}
