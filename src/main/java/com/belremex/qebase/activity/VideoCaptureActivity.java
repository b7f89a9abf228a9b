package com.belremex.qebase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belremex.qebase.R;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.uivideocapture.activity.VideoCaptureLandscapeActivity;

/**
 * The app's damage video step: hands its extras to the SDK's video screen and gives back that
 * screen's result and extras. Reached from the photo capture (extra "from_photocapture_to_video"),
 * it opens the review once a video is recorded; the splash comes back to it until then.
 */
public class VideoCaptureActivity extends Activity {

    /**
     * Set by the photo capture; when true, a recorded video leads on to the review instead of back
     * to the caller.
     */
    public static final String FROM_PHOTO_CAPTURE = "from_photocapture_to_video";
    private static final int REQUEST_VIDEO_CAPTURE = 1;

    private boolean fromPhotoCapture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the intent, so it still holds after the activity is recreated.
        fromPhotoCapture = getIntent().getBooleanExtra(FROM_PHOTO_CAPTURE, false);
        if (fromPhotoCapture) {
            // Marks the video screen as pending so the splash can come back to it until a video is
            // recorded.
            Utility.getSharedPreferences(this).edit()
                    .putBoolean(getString(R.string.shared_pref_key_for_video_screen), true).apply();
        }
        // Only on the first creation, so a recreated activity does not open a second SDK video
        // screen.
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, VideoCaptureLandscapeActivity.class);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests are ignored and the activity stays open.
        if (requestCode != REQUEST_VIDEO_CAPTURE) {
            return;
        }
        // The pending mark is cleared only for a video recorded from the photo capture.
        if (fromPhotoCapture && resultCode == RESULT_OK) {
            Utility.getSharedPreferences(this).edit()
                    .remove(getString(R.string.shared_pref_key_for_video_screen)).apply();
            startActivity(new Intent(this, ReviewPhotosActivity.class));
        } else {
            // Otherwise the SDK screen's result code and extras go unchanged to whoever started
            // this activity.
            setResult(resultCode, data);
        }
        finish();
    }
}
