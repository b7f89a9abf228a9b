/*
 * Walks an index, current, through a list of carousel shots built once in onCreate. Each shot
 * shows its title, overlay and help, and the index moves on when a photo is saved or the shot is
 * skipped; once it passes the end, the activity finishes with RESULT_OK. A photo is taken through
 * a camera intent that writes to photoFile, which is kept across recreation so the result can
 * still be read. onActivityResult decodes the file, deletes it and optionally runs blur detection,
 * and savePhoto stores a full-size and a thumbnail JPEG under an id made from the shot id. The
 * camera permission must be granted before the camera starts, and a refusal leads to
 * DevicePermissionsActivity.
 */
package com.belremex.qebase.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.permissions.DevicePermissionsActivity;
import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.config.BlurDetectionHandler;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.legacy.OverlayParameters;
import com.belremex.sdk.android.common.permission.PermissionsHelper;
import com.belremex.sdk.android.common.provider.CaptureFileProvider;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.services.data.DataService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Guided photo capture: one shot after another of the list the photo capture configuration gives
 * for the vehicle body type (extra "put_extra_body_type"), each with its overlay picture and its
 * help. The device's camera takes each photo; a photo the blur detection finds blurred is offered
 * for a retake. Photos go into the claim's image collection; the set done, the result is
 * RESULT_OK. With INTENT_RETAKE_ITEM_ID only that shot is taken again; with
 * INTENT_ADDITIONAL_PHOTO one additional photo is taken.
 */
public class CustomerPhotoCaptureActivity extends LogSupportActivity {

    /**
     * Compared against the names of QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE; a value
     * matching none leaves the factory's vehicle type as it is.
     */
    public static final String INTENT_BODY_TYPE = "put_extra_body_type";
    /**
     * Shot id to retake; an absent or negative value means no retake, since onCreate reads it with
     * a default of -1.
     */
    public static final String INTENT_RETAKE_ITEM_ID = "INTENT_RETAKE_ITEM_ID";
    public static final String INTENT_ADDITIONAL_PHOTO = "INTENT_ADDITIONAL_PHOTO";

    private static final String TAG = "CustomerPhotoCapture";
    private static final String KEY_CURRENT = "current";
    private static final String KEY_PHOTO_FILE = "photoFile";
    /**
     * REQUEST_PHOTO is the camera result read in onActivityResult, and REQUEST_CAMERA_PERMISSION
     * is the permission request handled in onRequestPermissionsResult.
     */
    private static final int REQUEST_PHOTO = 20;
    private static final int REQUEST_CAMERA_PERMISSION = 21;
    private static final int REQUEST_DEVICE_PERMISSIONS = 456;
    /**
     * Additional photos get ids and orders from 100 up, and the shown name counts from 1 at 100,
     * so order 102 is named as photo 3.
     */
    private static final int ADDITIONAL_ORDER_START = 100;
    /**
     * Value passed to Utility.scaleToMaxSide for the saved photo; the high-resolution setting uses
     * MAX_SIDE_HIGH_RESOLUTION instead, and THUMBNAIL_SIDE is used for the thumbnail saved
     * alongside.
     */
    private static final int MAX_SIDE = 1600;
    private static final int MAX_SIDE_HIGH_RESOLUTION = 3200;
    private static final int THUMBNAIL_SIDE = 240;

    /**
     * Shots of this run in order; they are added only in onCreate.
     */
    private final List<CarouselItem> shots = new ArrayList<>();
    /**
     * Index into shots of the shot on screen; a value equal to shots.size() means every shot is
     * done.
     */
    private int current;
    /**
     * Camera output file of the capture in progress, null until the first capture starts; it is
     * saved with the instance state so that a recreated activity can still read the camera's
     * result.
     */
    private File photoFile;
    private DataService dataService;
    private PermissionsHelper permissionsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_photo_capture);
        permissionsHelper = new PermissionsHelper(this);
        dataService = DataService.getInstance(this);

        QEPhotoCaptureConfigurationFactory factory = QEPhotoCaptureConfigurationFactory.getInstance(this);
        String bodyType = getIntent().getStringExtra(INTENT_BODY_TYPE);
        // Checks every vehicle type for the one whose name equals the extra, and calls the setter
        // only when that type differs from the current one.
        for (QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE type : QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.values()) {
            if (type.toString().equals(bodyType) && type != factory.getVehicleType()) {
                factory.setVehicleType(type);
            }
        }
        // Exactly one of three lists is built: a single retake shot, a single additional shot, or
        // the full configured list.
        int retakeId = getIntent().getIntExtra(INTENT_RETAKE_ITEM_ID, -1);
        if (retakeId >= 0) {
            shots.add(factory.getCarouselItemById(retakeId));
        } else if (getIntent().getBooleanExtra(INTENT_ADDITIONAL_PHOTO, false)) {
            shots.add(additionalShot());
        } else {
            shots.addAll(factory.getPhotoCaptureParameters().getCarouselItems());
            // Skips the leading shots that already have a photo, so a resumed capture continues
            // where it stopped. It stops at the first missing photo, so later shots with photos
            // are shown again; for example, photos for shots 0 and 1 but not 2 give current 2.
            while (current < shots.size() && photoExists(shots.get(current))) {
                current++;
            }
        }
        // Restored after the skip above so that a recreated activity keeps its own position and
        // pending camera file rather than the recomputed ones.
        if (savedInstanceState != null) {
            current = savedInstanceState.getInt(KEY_CURRENT);
            String path = savedInstanceState.getString(KEY_PHOTO_FILE);
            photoFile = path == null ? null : new File(path);
        }

        findViewById(R.id.capture_take_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        findViewById(R.id.capture_skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping moves on without saving anything for the shot.
                nextShot();
            }
        });
        findViewById(R.id.capture_help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.capture_help_panel).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.capture_help_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.capture_help_panel).setVisibility(View.GONE);
            }
        });
        // May finish the activity at once when every configured shot already has a photo or the
        // list is empty.
        showShot();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT, current);
        outState.putString(KEY_PHOTO_FILE, photoFile == null ? null : photoFile.getAbsolutePath());
    }

    private CarouselItem additionalShot() {
        // Starts at 100 and ends one above the highest order among saved additional photos; for
        // example, saved orders 100 and 101 give 102. With no collection or no additional photo,
        // it stays 100.
        int order = ADDITIONAL_ORDER_START;
        if (dataService.imageCollectionExists(AppState.IMAGE_COLLECTION_KEY)) {
            for (ImageMetadata image : dataService.getImageCollection(AppState.IMAGE_COLLECTION_KEY).getImages()) {
                if (image.getType() == IMAGE_TYPE.ADDITIONAL) {
                    order = Math.max(order, image.getOrder() + 1);
                }
            }
        }
        CarouselItem shot = new CarouselItem();
        // The order doubles as the shot id, so photoId yields an id above every saved additional
        // photo's order and savePhoto creates new metadata for it.
        shot.setId(order);
        shot.setImageName(getString(R.string.additional_photo_name, order - ADDITIONAL_ORDER_START + 1));
        shot.setMetaName("additional");
        shot.setMetaAngle("additional");
        shot.setMetaType(IMAGE_TYPE.ADDITIONAL);
        // An additional photo cannot be skipped, because showShot shows the skip button only for
        // the flag "true".
        shot.setSkippableFlag("false");
        return shot;
    }

    private String photoId(CarouselItem shot) {
        // Collection key, a dash, then the shot id, so the same shot always maps to the same image
        // id.
        return AppState.IMAGE_COLLECTION_KEY + "-" + shot.getId();
    }

    private boolean photoExists(CarouselItem shot) {
        return findPhoto(photoId(shot)) != null;
    }

    /**
     * Linear search by id; returns null when the collection does not exist or holds no image with
     * that id.
     */
    private ImageMetadata findPhoto(String id) {
        if (dataService.imageCollectionExists(AppState.IMAGE_COLLECTION_KEY)) {
            ImageCollection collection = dataService.getImageCollection(AppState.IMAGE_COLLECTION_KEY);
            for (ImageMetadata image : collection.getImages()) {
                if (image.getId().equals(id)) {
                    return image;
                }
            }
        }
        return null;
    }

    private void showShot() {
        // Reached after the last shot is saved or skipped, and at once when shots is empty.
        if (current >= shots.size()) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // The title shows the 1-based position and the count; for example, the third of eight
        // shots shows 3 and 8 with the shot's name.
        CarouselItem shot = shots.get(current);
        ((TextView) findViewById(R.id.capture_shot_title)).setText(
                getString(R.string.capture_shot_title, current + 1, shots.size(), shot.getImageName()));
        // Visible only for a skippable flag of "true" in any letter case; null or any other text
        // hides the button.
        findViewById(R.id.capture_skip_button).setVisibility(
                "true".equalsIgnoreCase(shot.getSkippableFlag()) ? View.VISIBLE : View.GONE);
        OverlayParameters overlay = shot.getOverlayParameters();
        ImageView overlayImage = findViewById(R.id.capture_overlay_image);
        View helpButton = findViewById(R.id.capture_help_button);
        // Without overlay parameters the shot has neither overlay nor help, so the help panel is
        // also hidden in case the previous shot left it open.
        if (overlay == null) {
            overlayImage.setVisibility(View.GONE);
            helpButton.setVisibility(View.GONE);
            findViewById(R.id.capture_help_panel).setVisibility(View.GONE);
            return;
        }
        overlayImage.setVisibility(View.VISIBLE);
        overlayImage.setImageResource(overlay.getCamOverlayImageId());
        helpButton.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.capture_help_header)).setText(overlay.getHeader());
        ((TextView) findViewById(R.id.capture_help_title)).setText(overlay.getTitle());
        ((TextView) findViewById(R.id.capture_help_description)).setText(overlay.getDescription());
        ((ImageView) findViewById(R.id.capture_help_image)).setImageResource(overlay.getImageId());
        // The help opens by itself only for shots that ask for it; otherwise it starts hidden and
        // the help button opens it.
        findViewById(R.id.capture_help_panel).setVisibility(shot.isAutoShowHelpOverlay() ? View.VISIBLE : View.GONE);
    }

    private void takePhoto() {
        // When requestPermissions returns true the camera starts at once; otherwise the answer
        // arrives in onRequestPermissionsResult, which starts the camera if the permission was
        // granted.
        if (permissionsHelper.requestPermissions(REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA)) {
            startCamera();
        }
    }

    private void startCamera() {
        // Each capture gets a new file, and a retake from the blur dialog also comes through here
        // and replaces photoFile.
        photoFile = CaptureFileProvider.newCaptureFile(this, "photo", ".jpg");
        startActivityForResult(CaptureFileProvider.captureIntent(this, MediaStore.ACTION_IMAGE_CAPTURE, photoFile), REQUEST_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper sees every result first; only the camera request code is handled further
        // here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsHelper.handlePermissionResults(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (permissionsHelper.hasPermissions(Manifest.permission.CAMERA)) {
            startCamera();
        } else {
            // On denial, the requested permissions are handed to DevicePermissionsActivity.
            Intent intent = new Intent(this, DevicePermissionsActivity.class);
            intent.putExtra(DevicePermissionsActivity.INTENT_REQUIRED_PERMISSIONS, permissions);
            startActivityForResult(intent, REQUEST_DEVICE_PERMISSIONS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancelled camera and a missing file reference are all ignored, and the
        // same shot stays on screen.
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || photoFile == null) {
            return;
        }
        final Bitmap photo = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
        // The file is deleted once decoding has been tried, whether or not it worked; from here
        // the bitmap alone carries the photo.
        photoFile.delete();
        // An unreadable photo leaves current unchanged, so the user can take the shot again.
        if (photo == null) {
            Toast.makeText(this, R.string.capture_photo_unreadable, Toast.LENGTH_LONG).show();
            return;
        }
        BlurDetectionHandler blurDetection = SDKConfigurator.getBlurDetectionHandler();
        // Blur detection runs only when a handler is configured; without one, every readable photo
        // is saved.
        if (blurDetection != null && blurDetection.isBlurry(photo)) {
            log.i(TAG, "Blurred photo of " + shots.get(current).getImageName());
            // The dialog cannot be cancelled, so the user must pick: retake starts a new capture
            // for the same shot, and use saves the blurred bitmap as it is.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.capture_blurred_title)
                    .setMessage(R.string.capture_blurred_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.capture_retake, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            takePhoto();
                        }
                    })
                    .setNegativeButton(R.string.capture_use_photo, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            savePhoto(photo);
                        }
                    })
                    .show();
        } else {
            savePhoto(photo);
        }
    }

    /**
     * Saves the photo (replacing an earlier one of the shot, whose uploads are kept, so it waits
     * for its upload again) and moves on.
     */
    private void savePhoto(Bitmap photo) {
        CarouselItem shot = shots.get(current);
        ImageMetadata metadata = findPhoto(photoId(shot));
        // The first photo of a shot gets new metadata with the shot's id, while a retake updates
        // the metadata found.
        if (metadata == null) {
            metadata = new ImageMetadata();
            metadata.setId(photoId(shot));
        }
        metadata.setDescription(shot.getImageName());
        metadata.setAngle(shot.getMetaAngle());
        metadata.setOrder(shot.getId());
        metadata.setType(shot.getMetaType());
        // Keeps lastModified above lastUploaded even when the clock is behind; for example, a last
        // upload at 5000 and a current time of 4000 give 5001.
        metadata.setLastModified(Math.max(System.currentTimeMillis(), metadata.getLastUploaded() + 1));
        int maxSide = ConfigLookup.highResolutionPhotoCaptureEnabled(this) ? MAX_SIDE_HIGH_RESOLUTION : MAX_SIDE;
        // Both JPEGs come from the same bitmap, scaled with maxSide for the photo and
        // THUMBNAIL_SIDE for the thumbnail.
        dataService.saveImage(AppState.IMAGE_COLLECTION_KEY, metadata, Utility.toJpeg(Utility.scaleToMaxSide(photo, maxSide)), Utility.toJpeg(Utility.scaleToMaxSide(photo, THUMBNAIL_SIDE)));
        nextShot();
    }

    private void nextShot() {
        // Saving and skipping both end here, so each one advances exactly one shot before showShot
        // decides whether to finish.
        current++;
        showShot();
    }
}
