/*
 * Builds one row per requested photo from AppState.issuePhotoList under reason headers, plus an
 * optional video row, and captures each through the system camera. requestedPhotos and photoRows
 * line up by position, and each click listener holds its row index. currentPhoto carries the
 * chosen index across the camera round trip. Captures are stored through DataService and the video
 * collection handler, while retakenPhotos and videoRecorded drive the submit button. Submit
 * uploads photos first, then videos; only when both report nothing pending is the request in
 * AppState cleared.
 */
package com.belremex.qebase.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.UsePictureEvent;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.domain.retake.RetakeImage;
import com.belremex.sdk.android.photocapturelocalstorage.QELocalStorageCapturedPhotoService;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.legacy.CapturedPhotoService;
import com.belremex.sdk.android.videouploaddata.VIDEO_TYPE;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Retake of the media the appraiser asked for (AppState.issuePhotoList by reason, and
 * AppState.requestedVideo): each requested photo is taken again with the camera and replaces the
 * claim's photo of the same order; the requested video is recorded into the claim's video
 * collection. Once everything asked for is taken, submit uploads it, sets
 * AppState.submitRetakeSuccess and goes back to the summary.
 */
public class RetakeIssuePhotoActivity extends AppCompatActivity {

    /**
     * Request codes for startActivityForResult; the permission code is kept apart so
     * onRequestPermissionsResult can tell its reply.
     */
    static final int REQUEST_PHOTO = 11;
    static final int REQUEST_VIDEO = 12;
    private static final int REQUEST_CAMERA_PERMISSION = 13;
    /**
     * Thumbnail width in pixels; savePhoto derives the height from the photo's aspect ratio.
     */
    private static final int THUMBNAIL_SIZE = 200;
    private static final String TAG = "RetakeIssuePhotoActivity";

    /**
     * Flattened over all reasons in iteration order; index i here matches index i in photoRows.
     */
    private final List<RetakeImage> requestedPhotos = new ArrayList<>();
    private final List<View> photoRows = new ArrayList<>();
    /**
     * Holds each requested photo at most once, however often it is retaken; its size is compared
     * with requestedPhotos to enable submit.
     */
    private final List<RetakeImage> retakenPhotos = new ArrayList<>();
    private boolean videoRequested;
    private boolean videoRecorded;
    /**
     * Index into requestedPhotos of the row whose camera was last started; it is -1 until a photo
     * button is pressed, and while -1 a photo result is ignored.
     */
    private int currentPhoto = -1;
    /**
     * Remembers which capture to start once the camera permission is granted.
     */
    private int pendingRequest;
    /**
     * One file reused by every photo capture, overwritten each time and read back in
     * onActivityResult.
     */
    private File photoFile;
    private DataService dataService;
    private Button submitButton;
    private View progress;
    private TextView videoState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retake_issue_photo);
        // If DataService cannot be created, the error popup is shown and setup stops before any
        // view is bound.
        try {
            dataService = DataService.getInstance(getApplicationContext());
        } catch (Exception e) {
            MessageHelper.showPopupErrorAndThrow(this, e);
            return;
        }
        submitButton = (Button) findViewById(R.id.retake_submit_button);
        progress = findViewById(R.id.retake_progress);
        LinearLayout list = (LinearLayout) findViewById(R.id.retake_issue_list);
        LayoutInflater inflater = getLayoutInflater();

        for (Map.Entry<String, List<RetakeImage>> reason : AppState.issuePhotoList.entrySet()) {
            TextView reasonView = (TextView) inflater.inflate(R.layout.retake_issue_reason_item, list, false);
            reasonView.setText(reason.getKey());
            list.addView(reasonView);
            for (RetakeImage image : reason.getValue()) {
                // Final copy of the position taken before add, so each listener keeps its own row;
                // for example, the third photo overall gets index 2.
                final int index = requestedPhotos.size();
                requestedPhotos.add(image);
                View row = inflater.inflate(R.layout.retake_issue_photo_item, list, false);
                ((TextView) row.findViewById(R.id.retake_photo_name)).setText(image.getName());
                ((TextView) row.findViewById(R.id.retake_photo_comment)).setText(image.getComment());
                row.findViewById(R.id.retake_photo_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentPhoto = index;
                        startCapture(REQUEST_PHOTO);
                    }
                });
                photoRows.add(row);
                list.addView(row);
            }
        }

        View videoRow = findViewById(R.id.retake_video_row);
        // The video row shows only when a request exists and asks for a video; videoState is bound
        // only in that case.
        videoRequested = AppState.requestedVideo != null && AppState.requestedVideo.isVideoRequested();
        videoRow.setVisibility(videoRequested ? View.VISIBLE : View.GONE);
        if (videoRequested) {
            ((TextView) findViewById(R.id.retake_video_comment)).setText(AppState.requestedVideo.getComment());
            videoState = (TextView) findViewById(R.id.retake_video_state);
            findViewById(R.id.retake_video_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startCapture(REQUEST_VIDEO);
                }
            });
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        // Run once so the button starts disabled until the requested media exists; with nothing
        // requested it stays off.
        updateSubmitButton();
    }

    /**
     * The camera permission is asked first (the camera app refuses to start otherwise).
     */
    private void startCapture(int request) {
        // Stored before the permission check, so the retry after granting starts the same kind of
        // capture.
        pendingRequest = request;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        // Video capture returns its content Uri in the result Intent, while photos are written to
        // the FileProvider Uri given as EXTRA_OUTPUT.
        if (request == REQUEST_VIDEO) {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
        } else {
            // under files/EstimateDoc, the root the app's FileProvider shares
            photoFile = new File(SummaryActivity.getDirectory(this, "RetakePhotos"), "retake.jpg");
            // The authority must match the FileProvider the app declares; the write grant lets the
            // camera app write the image into photoFile.
            Uri output = FileProvider.getUriForFile(this, getString(R.string.estimate_pdf_authority), photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_PHOTO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial does nothing here, so pressing the button again repeats the request.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCapture(pendingRequest);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures leave every state unchanged and photoFile is not read.
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            if (requestCode == REQUEST_PHOTO && currentPhoto >= 0) {
                // Reads the whole JPEG the camera wrote; a missing file throws and is reported by
                // the popup below.
                savePhoto(requestedPhotos.get(currentPhoto), readAll(new FileInputStream(photoFile)));
            } else if (requestCode == REQUEST_VIDEO && data != null && data.getData() != null) {
                saveVideo(data.getData());
            }
        } catch (Exception e) {
            MessageHelper.showPopupError(this, e);
        }
        // Recomputed after every result, including failures, so the button tracks the current
        // counts.
        updateSubmitButton();
    }

    /**
     * The new photo replaces the claim's photo of the requested order (a new photo is added when
     * there is none) and is left pending upload.
     */
    private void savePhoto(RetakeImage requested, byte[] fullImage) {
        ImageMetadata metadata = null;
        // Every image is scanned with no early exit, so if several share the order, the last one
        // is replaced.
        if (dataService.imageCollectionExists(AppState.IMAGE_COLLECTION_KEY)) {
            ImageCollection collection = dataService.getImageCollection(AppState.IMAGE_COLLECTION_KEY);
            for (ImageMetadata image : collection.getImages()) {
                if (image.getOrder() == requested.getOrder()) {
                    metadata = image;
                }
            }
        }
        if (metadata == null) {
            // A new entry gets a random id and type ADDITIONAL, with name, angle and order taken
            // from the request.
            metadata = new ImageMetadata();
            metadata.setId(UUID.randomUUID().toString());
            metadata.setDescription(requested.getName());
            metadata.setAngle(requested.getAngle());
            metadata.setOrder(requested.getOrder());
            metadata.setType(IMAGE_TYPE.ADDITIONAL);
        }
        metadata.setLastModified(System.currentTimeMillis());

        // Thumbnail height is height × 200 / width, with 1 as the floor for both the divisor and
        // the result; for example, a 4000×3000 photo becomes 200×150.
        Bitmap bitmap = BitmapFactory.decodeByteArray(fullImage, 0, fullImage.length);
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_SIZE,
                Math.max(1, bitmap.getHeight() * THUMBNAIL_SIZE / Math.max(1, bitmap.getWidth())), true);
        ByteArrayOutputStream thumbnailBytes = new ByteArrayOutputStream();
        // JPEG at quality 80; these bytes are stored next to the full image, and the same bitmap
        // is shown in the row.
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, thumbnailBytes);
        dataService.saveImage(AppState.IMAGE_COLLECTION_KEY, metadata, fullImage, thumbnailBytes.toByteArray());

        // The contains check keeps a photo taken again from counting twice toward the submit
        // condition.
        if (!retakenPhotos.contains(requested)) {
            retakenPhotos.add(requested);
        }
        // indexOf finds the row through the shared positions of requestedPhotos and photoRows.
        View row = photoRows.get(requestedPhotos.indexOf(requested));
        ((ImageView) row.findViewById(R.id.retake_photo_thumbnail)).setImageBitmap(thumbnail);
        ((Button) row.findViewById(R.id.retake_photo_button)).setText(R.string.summary_retake_again);
        // Posted only after the image is stored, carrying the full-size bytes.
        CommonEventBus.usePictureEventBus.post(new UsePictureEvent(fullImage));
    }

    private void saveVideo(Uri video) throws Exception {
        // Copies the captured video into the app's files/videos under a random name; that name
        // also serves as the item id.
        File dir = new File(getFilesDir(), "videos");
        dir.mkdirs();
        File file = new File(dir, UUID.randomUUID() + ".mp4");
        InputStream in = getContentResolver().openInputStream(video);
        OutputStream out = new FileOutputStream(file);
        try {
            // The whole video is read into memory and then written out; readAll closes the input
            // stream and the finally closes the output.
            out.write(readAll(in));
        } finally {
            out.close();
        }
        VideoItem item = new VideoItem();
        item.setId(file.getName());
        item.setTitle(getString(R.string.summary_requested_video_title));
        item.setVideoPath(file.getPath());
        item.setType(VIDEO_TYPE.DAMAGE);
        item.setLastModified(System.currentTimeMillis());
        // videoRecorded is set only after the item is added, so a failed copy throws to
        // onActivityResult and leaves submit disabled.
        SDKConfigurator.getVideoCollectionHandler().addVideoToCollection(item);
        videoRecorded = true;
        videoState.setText(R.string.summary_video_recorded);
    }

    /**
     * Reads in 8192-byte chunks until read returns -1 or 0, and closes the stream in every case,
     * including on an exception.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Submit is possible once every requested photo (and the video, if asked for) is taken.
     */
    private void updateSubmitButton() {
        // Needs all requested photos retaken, the video recorded if it was asked for, and at least
        // something requested; for example, 2 of 3 photos gives false, and so does an empty
        // request with no video.
        submitButton.setEnabled(retakenPhotos.size() == requestedPhotos.size() && (!videoRequested || videoRecorded)
                && (requestedPhotos.size() > 0 || videoRequested));
    }

    private void submit() {
        // Disabled at once so a second tap cannot start a parallel upload; showUploadFailure
        // enables it again.
        submitButton.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        final CapturedPhotoService service = QELocalStorageCapturedPhotoService.getInstance(getApplicationContext(),
                AppState.ESTIMATE_KEY, AppState.IMAGE_COLLECTION_KEY);
        // When only a video was requested, the photo upload is skipped and null is passed as the
        // last-upload value.
        if (retakenPhotos.isEmpty()) {
            uploadVideos(service, null);
            return;
        }
        // The VIN comes from the claim info response when there is one; otherwise null is passed.
        String vin = SDKConfigurator.getClaimInfoResponse() != null ? SDKConfigurator.getClaimInfoResponse().getVin() : null;
        service.upload(vin, new CapturedPhotoService.OnUploadCallback() {
            @Override
            public void onSuccess(CapturedPhotoInfo photoInfo, int pending) {
                // This can fire once per photo; videos start only when the pending count reaches
                // 0, passing the last-uploaded value from the photo info.
                if (pending == 0) {
                    uploadVideos(service, photoInfo != null ? photoInfo.getLastUploaded() : null);
                }
            }

            @Override
            public void onFailure(CapturedPhotoInfo photoInfo, String message, int pending) {
                // A photo failure ends the chain here, so no video upload starts.
                showUploadFailure(message);
            }
        });
    }

    private void uploadVideos(CapturedPhotoService service, Long photosUploaded) {
        service.uploadVideos(photosUploaded, new CapturedPhotoService.OnUploadProgressCallback() {
            @Override
            public void onSuccess(VideoItem videoItem, int pending) {
                if (pending == 0) {
                    // Completion is posted to the UI thread because retakeSubmitted changes views
                    // and shows a dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            retakeSubmitted();
                        }
                    });
                }
            }

            @Override
            public void onFailure(VideoItem videoItem, String message, int pending) {
                showUploadFailure(message);
            }

            @Override
            public void onProgress(VideoItem videoItem, long bytesSent, long bytesTotal) {
            }
        });
    }

    private void showUploadFailure(final String message) {
        // Posted to the UI thread since upload callbacks may arrive elsewhere; it hides the
        // spinner and re-enables submit for another try.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
                submitButton.setEnabled(true);
                MessageHelper.showPopupError(RetakeIssuePhotoActivity.this, message);
            }
        });
    }

    /**
     * The request is answered: the summary no longer shows the retake card and rebuilds its cards
     * with the new submission.
     */
    private void retakeSubmitted() {
        progress.setVisibility(View.GONE);
        // Set before the dialog, so the flag and the cleared request hold even if the dialog is
        // never dismissed.
        AppState.submitRetakeSuccess = true;
        AppState.issuePhotoList.clear();
        AppState.requestedVideo = null;
        new AlertDialog.Builder(this)
                .setMessage(R.string.alert_media_submitted_successfully)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent intent = new Intent(RetakeIssuePhotoActivity.this, SummaryActivity.class);
                        // With CLEAR_TOP, activities above an existing SummaryActivity in the task
                        // are finished instead of a new summary being stacked on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }
}
