/*
 * Runs one recording round trip with the system camera app and turns the result into a video
 * entry. onCreate reads the optional existing item and either plays it or, on a fresh start with
 * none, calls record. record asks for camera and microphone access, and startCamera, reached from
 * record or from onRequestPermissionsResult, creates the target file and launches the capture
 * intent. onActivityResult builds the new entry, adds it to the collection handler and ends
 * through finishWith. The target file is kept in videoFile across recreation so the pending camera
 * result can still find it.
 */
package com.belremex.sdk.android.uivideocapture.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.belremex.sdk.android.common.R;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.permission.PermissionsHelper;
import com.belremex.sdk.android.common.provider.CaptureFileProvider;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.videouploaddata.VIDEO_TYPE;

import java.io.File;
import java.util.UUID;

/**
 * Records a damage video with the device's camera into the current video collection, or plays
 * one back. Started with a video (CAPTURED_VIDEO_INTENT_KEY) it plays it and offers to record it
 * again, unless INTENT_PREVIEW_MODE; started without, it records at once. The result carries the
 * recorded video under RESULT_CAPTURED_VIDEO_ITEM (null when none); a denied microphone gives
 * RESULT_MIC_PERMISSION_DENIED.
 */
public class VideoCaptureLandscapeActivity extends LogSupportActivity {

    /**
     * Boolean extra; when true the record button is hidden, so a passed video can only be watched.
     */
    public static final String INTENT_PREVIEW_MODE = "INTENT_PREVIEW_MODE";
    public static final String CAPTURED_VIDEO_INTENT_KEY = "CAPTURED_VIDEO_INTENT_KEY";
    public static final String RESULT_CAPTURED_VIDEO_ITEM = "RESULT_CAPTURED_VIDEO_ITEM";
    /**
     * A result code, not an extra; it is returned instead of RESULT_CANCELED when the microphone
     * is refused, even if the camera is refused too.
     */
    public static final int RESULT_MIC_PERMISSION_DENIED = 3332;

    private static final String TAG = "VideoCaptureLandscape";
    private static final int REQUEST_PERMISSIONS = 10;
    private static final int REQUEST_VIDEO = 11;
    private static final String STATE_VIDEO_FILE = "STATE_VIDEO_FILE";

    private PermissionsHelper permissionsHelper;
    private VideoItem videoItem;
    /**
     * The file the current capture writes to. Each startCamera call replaces it, and it is
     * restored from saved state; it is null until the first launch.
     */
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_capture_landscape);
        permissionsHelper = new PermissionsHelper(this);
        DataService.getInstance(this);
        videoItem = (VideoItem) getIntent().getSerializableExtra(CAPTURED_VIDEO_INTENT_KEY);
        boolean previewMode = getIntent().getBooleanExtra(INTENT_PREVIEW_MODE, false);
        // Restores the file the camera app is writing to, in case this activity was destroyed
        // while the camera app was in front.
        if (savedInstanceState != null) {
            videoFile = (File) savedInstanceState.getSerializable(STATE_VIDEO_FILE);
        }

        Button recordButton = findViewById(R.id.video_record_button);
        recordButton.setVisibility(previewMode ? View.GONE : View.VISIBLE);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record();
            }
        });
        findViewById(R.id.video_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A passed item is played, not recorded, and recording it again needs the button. A
        // recreated activity without an item does not call record again, because the earlier
        // camera result is still on its way.
        if (videoItem != null) {
            VideoView preview = findViewById(R.id.video_preview);
            preview.setVideoPath(videoItem.getVideoPath());
            preview.start();
        } else if (savedInstanceState == null) {
            record();
        }
    }

    private void record() {
        // The camera starts here only when this returns true; otherwise the answer to the
        // permission dialog arrives in onRequestPermissionsResult, which starts the camera there.
        if (permissionsHelper.requestPermissions(REQUEST_PERMISSIONS, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            startCamera();
        }
    }

    private void startCamera() {
        videoFile = CaptureFileProvider.newCaptureFile(this, "video", ".mp4");
        Intent intent = CaptureFileProvider.captureIntent(this, MediaStore.ACTION_VIDEO_CAPTURE, videoFile);
        // The limit is in seconds and is read from an integer resource.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, getResources().getInteger(R.integer.max_video_duration_seconds));
        startActivityForResult(intent, REQUEST_VIDEO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a process killed while the camera app records would return with videoFile
        // null, and the result would be handled like a cancel.
        outState.putSerializable(STATE_VIDEO_FILE, videoFile);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsHelper.handlePermissionResults(requestCode, permissions, grantResults);
        // The helper sees every permission result first; only this activity's own request decides
        // the outcome.
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // The microphone is checked first. With both refused the caller gets
        // RESULT_MIC_PERMISSION_DENIED, and with only the camera refused it gets RESULT_CANCELED.
        if (!permissionsHelper.hasPermissions(Manifest.permission.RECORD_AUDIO)) {
            finishWith(RESULT_MIC_PERMISSION_DENIED, null);
        } else if (!permissionsHelper.hasPermissions(Manifest.permission.CAMERA)) {
            finishWith(RESULT_CANCELED, null);
        } else {
            startCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VIDEO) {
            return;
        }
        // An OK result counts only when the file has content; File.length is 0 for a missing file,
        // so a missing or empty file falls to the else branch.
        if (resultCode == RESULT_OK && videoFile != null && videoFile.length() > 0) {
            VideoItem recorded = new VideoItem();
            // Recording again keeps the passed item's id, title and last upload time, so the new
            // entry stands in for it. A new entry gets a random id and a number one past the
            // current collection size: a collection of 2 videos gives number 3.
            if (videoItem != null) {
                recorded.setId(videoItem.getId());
                recorded.setTitle(videoItem.getTitle());
                recorded.setLastUploaded(videoItem.getLastUploaded());
            } else {
                recorded.setId(UUID.randomUUID().toString());
                int count = SDKConfigurator.getVideoCollectionHandler().retrieveVideoCollection().getVideos().size();
                recorded.setTitle(getString(R.string.damage_video_title, count + 1));
            }
            recorded.setVideoPath(videoFile.getAbsolutePath());
            recorded.setType(VIDEO_TYPE.DAMAGE);
            recorded.setLastModified(System.currentTimeMillis());
            SDKConfigurator.getVideoCollectionHandler().addVideoToCollection(recorded);
            log.i(TAG, "Recorded " + recorded.getTitle() + " into " + videoFile);
            finishWith(RESULT_OK, recorded);
        } else {
            // The unused file is removed. When an existing video was passed, the activity stays
            // open on its playback, so the user can record again or close.
            if (videoFile != null) {
                videoFile.delete();
            }
            if (videoItem == null) {
                finishWith(RESULT_CANCELED, null);
            }
        }
    }

    /**
     * The result intent carries the extra in every case; it holds null for every outcome except a
     * successful recording.
     */
    private void finishWith(int resultCode, VideoItem recorded) {
        Intent data = new Intent();
        data.putExtra(RESULT_CAPTURED_VIDEO_ITEM, recorded);
        setResult(resultCode, data);
        finish();
    }
}
