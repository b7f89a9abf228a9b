/*
 * Exercises MessageHelper's error popups and the CccAlertView banner under Robolectric, each test
 * building its own Activity. The popup tests fetch the shown dialog with
 * ShadowAlertDialog.getLatestDialog. They click or dismiss it, then idle the main looper so the
 * dismissal handlers run. The banner test builds the view from an attribute set, switches its type
 * with setAlert, and closes it.
 */
package com.belremex.sdk.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belremex.sdk.android.common.callback.OnComplete;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.view.CccAlertView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MessageHelperAndAlertViewTest {

    @Test
    public void errorPopupShowsMessageAndCompletesOnDismiss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] completed = {false};
        MessageHelper.showPopupError(activity, new IOException("disk full"), new OnComplete() {
            @Override
            public void complete() {
                completed[0] = true;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The message is the exception's simple class name, a colon with no space, then its
        // message.
        assertEquals("IOException:disk full", shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.unable_to_complete_request_title),
                shadowOf(dialog).getTitle().toString());
        // Showing the popup does not run the completion; it runs only after the button is clicked
        // and the looper idles.
        assertFalse(completed[0]);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The completion runs from posted work, so the looper must be idled before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(completed[0]);
    }

    @Test
    public void popupAndThrowThrowsWhenDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IllegalStateException error = new IllegalStateException("boom");
        // The call itself returns without throwing; the error surfaces only when the dialog is
        // dismissed.
        MessageHelper.showPopupErrorAndThrow(activity, error);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        try {
            // Dismissal is expected to throw a RuntimeException whose cause is the very error
            // passed in.
            dialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            // Reached only if neither dismiss nor idling threw.
            fail("dismissing threw nothing");
        } catch (RuntimeException e) {
            assertSame(error, e.getCause());
        }
    }

    @Test
    public void alertBannerTakesItsAttributesAndSlidesAway() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Attributes are given as strings: "success" picks the success colour and "true" hides the
        // close button.
        CccAlertView alert = new CccAlertView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.description, "Photos sent")
                .addAttribute(R.attr.type, "success")
                .addAttribute(R.attr.hideClose, "true")
                .build());
        TextView description = alert.findViewById(R.id.error_desc_textview);
        assertEquals("Photos sent", description.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.alertTextSuccess), description.getCurrentTextColor());
        // No title attribute was set, so the title view is GONE.
        assertEquals(View.GONE, alert.findViewById(R.id.error_title_textview).getVisibility());
        assertEquals(View.VISIBLE, alert.getVisibility());
        // hideClose leaves the close button INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, alert.findViewById(R.id.close_button).getVisibility());

        // The null description leaves the earlier "Photos sent" text in place, while the type
        // change recolours it as a failure.
        alert.setAlert(CccAlertView.CccAlertType.FAILURE, "Upload failed", null, true);
        assertEquals("Upload failed", ((TextView) alert.findViewById(R.id.error_title_textview)).getText().toString());
        assertEquals("Photos sent", description.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.alertTextFailure), description.getCurrentTextColor());
        assertNotNull(alert.findViewById(R.id.close_button));
        alert.findViewById(R.id.close_button).performClick();
        // Clicking close hides the banner at once, without any looper idling.
        assertEquals(View.GONE, alert.getVisibility());
    }
}
