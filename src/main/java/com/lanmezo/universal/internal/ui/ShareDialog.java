/*
 * Offers the user a choice of content to share during a call and forwards the choice to the
 * hosting context through a listener. show adds the dialog only when none with its tag exists, so
 * repeated calls never stack prompts. While the dialog is started, the current call's share-prompt
 * flag is set, and stopping the dialog clears it again. Picking an item calls one of three request
 * methods, while cancelling reports onShareDialogCancelled.
 */
package com.lanmezo.universal.internal.ui;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.lanmezo.universal.R;
import com.lanmezo.universal.internal.util.CallParameters;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;

public class ShareDialog extends BaseDialogFragment {

    private static final String TAG = ShareDialog.class.getSimpleName();

    private @Nullable
    OnShareDialogListener listener;

    public static void show(@NonNull FragmentManager manager) {
        if (manager.findFragmentByTag(TAG) == null) {
            final FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(newInstance(), TAG);
            // Committing with state loss allowed means showing after the host saved its state does
            // not throw, though the dialog is not restored afterwards.
            transaction.commitAllowingStateLoss();
        }
    }

    public static ShareDialog newInstance() {
        return new ShareDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order of these items fixes the indices handled in the click listener below.
        final CharSequence[] sources = {
                getText(R.string.universal_call_share_picture_camera),
                getText(R.string.universal_call_share_picture_gallery),
                getText(R.string.universal_call_share_video_gallery),
        };
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.universal_call_share_content_title)
                .setItems(sources, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Index 0 calls onRequestPhoto, 1 calls onRequestPicture and 2 calls
                            // onRequestVideo; with no listener the pick is dropped.
                            switch (which) {
                                case 0: {
                                    listener.onRequestPhoto();
                                    break;
                                }
                                case 1: {
                                    listener.onRequestPicture();
                                    break;
                                }
                                case 2: {
                                    listener.onRequestVideo();
                                    break;
                                }
                            }
                        }
                    }
                }).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling is reported only when a listener is attached.
        if (listener != null) {
            listener.onShareDialogCancelled();
        }
    }

    @Override
    protected void onAttachToContext(Context context) {
        // The context becomes the listener only if it implements the interface; otherwise picks
        // and cancel report nothing.
        if (context instanceof OnShareDialogListener) {
            listener = (OnShareDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so no choice is delivered to a host that is no longer attached.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Call call = Rtcc.instance().call().get();
        // The flag is set only when a current call exists; without a call nothing is recorded.
        if (null != call) {
            CallParameters.setSharePromptDisplayed(call, true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        final Call call = Rtcc.instance().call().get();
        // Cleared on stop, so the flag is true only between the dialog's start and stop.
        if (null != call) {
            CallParameters.setSharePromptDisplayed(call, false);
        }
    }

    public interface OnShareDialogListener {
        void onRequestPhoto();

        void onRequestPicture();

        void onRequestVideo();

        void onShareDialogCancelled();
    }
}
