/*
 * Builds and shows AlertDialog popups for errors and alerts, logging each message at error level
 * under one tag before anything is displayed. The many showPopupError overloads all funnel into
 * the MessageAndTitle form: throwables become "SimpleName:message", plain strings get the
 * unable-to-complete-request title, and alerts get the alert title. Overloads without a callback
 * pass OnComplete.NoOp. The dismiss listener runs the callback whenever the dialog closes, so the
 * dismiss button needs no handler of its own. showPopupErrorAndThrow relies on that callback to
 * throw only after the user has closed the popup.
 */
package com.belremex.sdk.android.common.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belremex.sdk.android.common.R;
import com.belremex.sdk.android.common.callback.OnComplete;
import com.belremex.sdk.android.common.callback.OnTwoOptions;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * Abstract and holding only static members, so it serves as a namespace and cannot be instantiated
 * directly.
 */
public abstract class MessageHelper {

    /**
     * One tag for every popup log entry, so all popup messages can be filtered together in the log
     * output.
     */
    private static final String LOG_TAG = "SYS_ERR";
    private static final SDKLogger log = SDKLoggerFactory.getLogger();


    // ==============================================================================================
    // Show Popup Error & Throw
    // ==============================================================================================

    public static void showPopupErrorAndThrow(Context ctx, final Throwable t) {
        // The caller returns as soon as the dialog is shown; the exception comes later, from the
        // dismiss callback, on whatever thread delivers the dismiss event.
        showPopupError(ctx, t, new OnComplete() {
            @Override
            public void complete() {
                // Wraps t as the cause and reuses the same "SimpleName:message" text that the
                // popup displayed.
                throw new RuntimeException(asMessage(t), t);
            }
        });
    }

    // ==============================================================================================
    // Show Popup Alert
    // ==============================================================================================

    public static void showPopupAlert(Context ctx, String message) {
        // Alerts share the error display path; only the title differs, taken from the alert string
        // resource instead of the error title.
        showPopupError(ctx, asAlertMessageAndTitle(ctx, message));
    }


    // ==============================================================================================
    // Show Popup Error
    // ==============================================================================================

    public static void showPopupError(Context ctx, Throwable e) {
        // NoOp is passed rather than null so the full overload always receives a callback object;
        // a null callback is still tolerated further down.
        showPopupError(ctx, e, OnComplete.NoOp);
    }

    public static void showPopupError(Context ctx, Throwable e, OnComplete callback) {
        showPopupError(ctx, asMessageAndTitle(ctx, e), callback);
    }

    /**
     * Shows the first error's detail of a REST error response, else the throwable's message.
     */
    public static void showPopupError(Context ctx, RESTErrorResponse result, Throwable t) {
        // Uses the first error's detail only when result is non-null and its first error exists;
        // otherwise it falls back to asMessage(t), so t must then be non-null because asMessage
        // dereferences it.
        showPopupError(ctx, result != null && result.firstErrorIsNotNull()
                ? result.getFirstError().getDetail() : asMessage(t));
    }

    public static void showPopupError(Context ctx, String msg) {
        showPopupError(ctx, msg, OnComplete.NoOp);
    }

    public static void showPopupError(Context ctx, String msg, OnComplete callback) {

        showPopupError(ctx, asMessageAndTitle(ctx, msg), callback);
    }

    public static void showPopupError(Context ctx, MessageAndTitle messageAndTitle) {
        showPopupError(ctx, messageAndTitle, OnComplete.NoOp);
    }


    public static void showPopupError(Context ctx, MessageAndTitle messageAndTitle, final OnComplete callback) {
        // Logged before the dialog is built, so the message is recorded even if showing the popup
        // fails.
        log.e(LOG_TAG, messageAndTitle.getMessage());

        // Get the alert builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Pressing this button closes the dialog, and closing fires the dismiss listener below,
        // which is where the callback actually runs.
        builder.setPositiveButton(R.string.dismiss, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Dismiss event.
                // We don't need to do anything here
                // because we automatically invoke the 'onDismiss' callback.
            }
        });


        // Set the message and title.
        builder.setMessage(messageAndTitle.getMessage()).setTitle(messageAndTitle.getTitle());

        // Create the dialog.
        AlertDialog dialog = builder.create();

        // Add on dismiss event.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Callers may pass null directly to this overload, so the callback is optional
                // here.
                if (callback != null) {
                    callback.complete();
                }
            }
        });

        // Any exception from show is printed and swallowed, so a popup that cannot be displayed
        // does not propagate an error to the caller.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show popup messageAndTitle without any button
     *
     * @param ctx
     * @param messageAndTitle
     * @param callback
     */
    public static void showPopupErrorWithoutDismissButton(Context ctx, MessageAndTitle messageAndTitle, final OnComplete callback) {
        // With no buttons the dialog closes only when it is cancelled, for example by the back
        // key, and cancelling still fires the dismiss listener that runs the callback.
        log.e(LOG_TAG, messageAndTitle.getMessage());

        // Get the alert builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        // Set the message and title.
        builder.setMessage(messageAndTitle.getMessage()).setTitle(messageAndTitle.getTitle());

        // Create the dialog.
        AlertDialog dialog = builder.create();

        // Add on dismiss event.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if (callback != null) {
                    callback.complete();
                }
            }
        });
        // Unlike the single-button variant, show is not wrapped here, so any exception it throws
        // reaches the caller.
        dialog.show();
    }


    /**
     * buttonPositive and buttonNegative are string resource ids for the button labels.
     * positiveCallback runs only on the positive button and must be non-null when it is pressed;
     * the negative button just closes the dialog without any callback.
     */
    public static void showPopupErrorWithTwoCustomButtons(Context ctx,
                                                          int buttonPositive,
                                                          int buttonNegative,
                                                          MessageAndTitle messageAndTitle, final OnComplete positiveCallback) {

        log.e(LOG_TAG, messageAndTitle.getMessage());

        // Get the alert builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setPositiveButton(buttonPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        positiveCallback.complete();
                    }
                })
                .setNegativeButton(buttonNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // we don't need to do anything here
                    }
                });


        // Set the message and title.
        builder.setMessage(messageAndTitle.getMessage()).setTitle(messageAndTitle.getTitle());

        // Create the dialog.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showPopupErrorWithTwoCustomButtons(Context ctx,
                                                          int buttonPositive,
                                                          int buttonNegative,
                                                          MessageAndTitle messageAndTitle, final OnTwoOptions onTwoOptions) {

        // Appending an empty string turns a null message into the text "null", so the logger never
        // receives a null message.
        log.e(LOG_TAG, messageAndTitle.getMessage() + "");

        // Get the alert builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setPositiveButton(buttonPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each button maps to exactly one OnTwoOptions method; a dismissal by any
                        // other means calls neither of them.
                        onTwoOptions.optionPositive();
                    }
                })
                .setNegativeButton(buttonNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onTwoOptions.optionNegative();
                    }
                });


        // Set the message and title.
        builder.setMessage(messageAndTitle.getMessage()).setTitle(messageAndTitle.getTitle());

        // Create the dialog.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // ==============================================================================================
    // As Message and As Message and Title
    // ==============================================================================================

    public static String asMessage(Throwable t) {
        // For example, new IllegalStateException("boom") gives "IllegalStateException:boom", and a
        // throwable whose message is null gives "IllegalStateException:null".
        return t.getClass().getSimpleName() + ":" + t.getMessage();
    }

    public static MessageAndTitle asMessageAndTitle(Context ctx, Throwable t) {
        return asMessageAndTitle(ctx, asMessage(t));
    }

    /**
     * Every error popup built from a string gets the same fixed title, read from resources through
     * ctx.
     */
    public static MessageAndTitle asMessageAndTitle(Context ctx, String msg) {

        MessageAndTitle result = new MessageAndTitle();
        result.setTitle(ctx.getString(R.string.unable_to_complete_request_title));
        result.setMessage(msg);

        return result;
    }

    public static MessageAndTitle asAlertMessageAndTitle(Context ctx, String msg) {

        MessageAndTitle result = new MessageAndTitle();
        result.setTitle(ctx.getString(R.string.alert));
        result.setMessage(msg);

        return result;
    }




}
