/*
 * Runs the quick-valuation condition screen: an onboarding pager, then one row per enabled
 * condition category. Each row starts a capture that walks a queue of shots through the camera and
 * stores every photo in the category's image collection, with the shot's id as its order.
 * capturing, pendingShots and photoFile hold the capture in progress across the camera and
 * permission callbacks, and onSaveInstanceState keeps them when the activity is recreated.
 * refreshCategories recomputes counts, icons and the submit button from the stored photos.
 * Submitting uploads each category's unsent photos in list order.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.provider.CaptureFileProvider;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.appconfig.qv.ConditionCategory;
import com.belremex.sdk.android.domain.appconfig.qv.ConditionPhotos;
import com.belremex.sdk.android.photocapturelocalstorage.QELocalStorageCapturedPhotoService;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.legacy.CapturedPhotoService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.adapter.OnboardingPagerAdapter;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Quick valuation: after an onboarding, the condition photos of the vehicle, by category
 * (exterior, interior, driver side, passenger side, additional photos), as the saved
 * quick-valuation configuration asks for them, each taken with the device's camera into the
 * category's image collection. Once every category that is not optional is complete, the photos
 * are submitted to the claims server; the result is then RESULT_QV_PHOTOS_SUBMITTED and the
 * customer can choose where the vehicle is repaired.
 */
public class ConditionEquipmentMainActivity extends LogSupportActivity {

    public static final String INTENT_BODY_TYPE = "INTENT_BODY_TYPE";
    public static final int RESULT_QV_PHOTOS_SUBMITTED = 33;

    private static final String TAG = "ConditionEquipmentMain";
    private static final int REQUEST_PHOTO = 30;
    private static final int REQUEST_CAMERA_PERMISSION = 31;
    /**
     * Additional photos take orders from 100 up, and the number shown is the order minus 99, so
     * order 100 is photo 1 and order 103 is photo 4.
     */
    private static final int ADDITIONAL_ORDER_START = 100;
    private static final int MAX_SIDE = 1600;
    private static final int THUMBNAIL_SIDE = 240;
    private static final String STATE_CAPTURING = "STATE_CAPTURING";
    private static final String STATE_PHOTO_FILE = "STATE_PHOTO_FILE";
    private static final String STATE_PENDING = "STATE_PENDING";

    /**
     * Kept in the order the categories were added; uploadCategory walks this list by index.
     */
    private final List<Category> categories = new ArrayList<>();
    /**
     * The shots still to take in the current capture; the first one is the shot the camera is
     * taking now.
     */
    private final List<CarouselItem> pendingShots = new ArrayList<>();
    /**
     * Null when no capture runs, and onActivityResult ignores results while it is null.
     */
    private Category capturing;
    private File photoFile;
    private DataService dataService;
    /**
     * Null when the intent's body type matches no vehicle type, in which case the factory's own
     * type is left as it is.
     */
    private QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE vehicleType;
    private Button submitButton;

    /**
     * A condition category; without a type, the additional photos.
     */
    private class Category {
        final ConditionPhotos.COND_CAT_TYPE type;
        final String title;
        final String key;
        /**
         * True for the additional photos and for categories the configuration marks optional; an
         * optional category never blocks submitting.
         */
        final boolean optional;
        View row;

        Category(ConditionPhotos.COND_CAT_TYPE type, String title, String key, boolean optional) {
            this.type = type;
            this.title = title;
            this.key = key;
            this.optional = optional;
        }

        /**
         * Makes the category's photo capture configuration the current one and gives its shots.
         */
        List<CarouselItem> shots() {
            // The additional photos have no fixed shots; startCapture adds them one at a time.
            if (type == null) {
                return new ArrayList<>();
            }
            // Any type not listed, PASSSIDE among them, gets the passenger side configuration.
            switch (type) {
                case EXTERIOR:
                    QuickValPhotoCaptureConfigurator.configureConditionExterior(ConditionEquipmentMainActivity.this);
                    break;
                case INTERIOR:
                    QuickValPhotoCaptureConfigurator.configureConditionInteriorWithThirdRow(ConditionEquipmentMainActivity.this);
                    break;
                case DRIVERSIDE:
                    QuickValPhotoCaptureConfigurator.configureConditionDriverSide(ConditionEquipmentMainActivity.this);
                    break;
                default:
                    QuickValPhotoCaptureConfigurator.configureConditionPassengerSide(ConditionEquipmentMainActivity.this);
                    break;
            }
            // The factory holds one shared configuration, so each call replaces it; after
            // refreshCategories it holds the configuration of the last category with a type.
            QEPhotoCaptureConfigurationFactory factory = QEPhotoCaptureConfigurationFactory.getInstance(ConditionEquipmentMainActivity.this);
            // Applies the intent's body type after configuring, and only when it differs from the
            // factory's current type.
            if (vehicleType != null && vehicleType != factory.getVehicleType()) {
                factory.setVehicleType(vehicleType);
            }
            // Returns a copy, so changes to pendingShots do not touch the factory's list.
            return new ArrayList<>(factory.getPhotoCaptureParameters().getCarouselItems());
        }

        List<ImageMetadata> photos() {
            // With no collection yet, there are no photos and an empty list is given; otherwise
            // the collection's own list is returned.
            ImageCollection collection = dataService.imageCollectionExists(key) ? dataService.getImageCollection(key) : null;
            return collection == null || collection.getImages() == null ? new ArrayList<ImageMetadata>() : collection.getImages();
        }

        /**
         * Finds the photo stored for a shot, because onActivityResult saves each photo with the
         * shot id as its order; returns null when none matches.
         */
        ImageMetadata photo(int order) {
            for (ImageMetadata image : photos()) {
                if (image.getOrder() == order) {
                    return image;
                }
            }
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition_equipment_main);
        setTitle(R.string.qv_main_title);
        dataService = DataService.getInstance(this);
        // Picks the vehicle type whose toString equals the extra; a missing or unknown extra
        // leaves vehicleType null.
        String bodyType = getIntent().getStringExtra(INTENT_BODY_TYPE);
        for (QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE type : QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.values()) {
            if (type.toString().equals(bodyType)) {
                vehicleType = type;
            }
        }

        final ViewPager pager = findViewById(R.id.qv_onboarding_pager);
        pager.setAdapter(new OnboardingPagerAdapter(this));
        findViewById(R.id.qv_onboarding_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue moves one page on; on the last page it hides the onboarding and shows
                // the main section.
                if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    findViewById(R.id.qv_onboarding).setVisibility(View.GONE);
                    findViewById(R.id.qv_main).setVisibility(View.VISIBLE);
                }
            }
        });

        // Rows appear, and are uploaded, in this order, with the untyped additional photos last.
        addCategory(ConditionPhotos.COND_CAT_TYPE.EXTERIOR, R.string.qv_exterior, QuickValPhotoCaptureConfigurator.getCondExtKey(this));
        addCategory(ConditionPhotos.COND_CAT_TYPE.INTERIOR, R.string.qv_interior, QuickValPhotoCaptureConfigurator.getCondIntKey(this));
        addCategory(ConditionPhotos.COND_CAT_TYPE.DRIVERSIDE, R.string.qv_driver_side, QuickValPhotoCaptureConfigurator.getCondDrSideKey(this));
        addCategory(ConditionPhotos.COND_CAT_TYPE.PASSSIDE, R.string.qv_passender_side, QuickValPhotoCaptureConfigurator.getCondPassSideKey(this));
        addCategory(null, R.string.qv_additional_optional, QuickValPhotoCaptureConfigurator.getAdditionalKey(this));

        submitButton = findViewById(R.id.qv_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot start a second upload chain; refreshCategories
                // turns it on again after a failure.
                submitButton.setEnabled(false);
                uploadCategory(0);
            }
        });
        findViewById(R.id.qv_choose_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConditionEquipmentMainActivity.this, ShopSelectionActivity.class));
            }
        });
        findViewById(R.id.qv_drp_locations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConditionEquipmentMainActivity.this, DrpLocationActivity.class));
            }
        });
        findViewById(R.id.qv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshCategories();
        // A capture that was running when the activity was recreated is rebuilt from the saved
        // state.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_CAPTURING) != null) {
            restoreCapture(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (capturing != null) {
            outState.putString(STATE_CAPTURING, capturing.key);
            outState.putString(STATE_PHOTO_FILE, photoFile == null ? null : photoFile.getAbsolutePath());
            ArrayList<Integer> ids = new ArrayList<>();
            for (CarouselItem shot : pendingShots) {
                ids.add(shot.getId());
            }
            outState.putIntegerArrayList(STATE_PENDING, ids);
        }
    }

    private void restoreCapture(Bundle state) {
        String key = state.getString(STATE_CAPTURING);
        String path = state.getString(STATE_PHOTO_FILE);
        // Restoring does not launch the camera; the capture goes on when the pending camera or
        // permission result arrives.
        photoFile = path == null ? null : new File(path);
        ArrayList<Integer> ids = state.getIntegerArrayList(STATE_PENDING);
        pendingShots.clear();
        for (Category category : categories) {
            if (!category.key.equals(key)) {
                continue;
            }
            capturing = category;
            if (category.type == null) {
                // Additional shots are rebuilt from their saved orders, because they have no
                // configured shot to look up.
                for (Integer id : ids) {
                    pendingShots.add(additionalShot(id));
                }
            } else {
                // Typed shots come from a fresh shots() list and are kept when their id was saved,
                // so they follow the configured order.
                for (CarouselItem shot : category.shots()) {
                    if (ids.contains(shot.getId())) {
                        pendingShots.add(shot);
                    }
                }
            }
        }
    }

    /**
     * A category the configuration disables is left out; the additional photos are optional.
     */
    private void addCategory(ConditionPhotos.COND_CAT_TYPE type, int title, String key) {
        // Additional photos have no configuration, and a type with no configuration is kept and
        // counted as required.
        ConditionCategory configured = type == null ? null : QuickValPhotoCaptureConfigurator.getConditionCategory(this, type);
        if (configured != null && configured.isDisabled()) {
            return;
        }
        final Category category = new Category(type, getString(title), key, type == null || (configured != null && configured.isOptional()));
        category.row = getLayoutInflater().inflate(R.layout.qv_condition_category_item, (LinearLayout) findViewById(R.id.qv_category_list), false);
        ((TextView) category.row.findViewById(R.id.qv_category_title)).setText(category.title);
        category.row.findViewById(R.id.qv_category_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCapture(category);
            }
        });
        ((LinearLayout) findViewById(R.id.qv_category_list)).addView(category.row);
        categories.add(category);
    }

    /**
     * Shows each category's photo count and mark; submitting needs every category that is not
     * optional complete and a photo not sent yet.
     */
    private void refreshCategories() {
        boolean complete = true;
        int unsent = 0;
        for (Category category : categories) {
            List<CarouselItem> shots = category.shots();
            int taken = 0;
            for (CarouselItem shot : shots) {
                taken += category.photo(shot.getId()) != null ? 1 : 0;
            }
            for (ImageMetadata image : category.photos()) {
                unsent += image.isUploaded() ? 0 : 1;
            }
            // Additional photos are never done, so their icon stays optional, while a typed
            // category with no shots counts as done because 0 equals 0. For example, 5 of 8 shots
            // taken in a required category leaves complete false and blocks submitting.
            boolean done = category.type != null && taken == shots.size();
            complete &= done || category.optional;
            ((ImageView) category.row.findViewById(R.id.qv_category_icon)).setImageResource(
                    done ? R.drawable.qv_icon_done : category.optional ? R.drawable.qv_icon_optional : R.drawable.qv_icon_required);
            ((TextView) category.row.findViewById(R.id.qv_category_count)).setText(category.type == null
                    ? getString(R.string.qv_additional_count, category.photos().size())
                    : getString(R.string.qv_category_count, taken, shots.size()));
            ((Button) category.row.findViewById(R.id.qv_category_capture)).setText(
                    category.type == null ? R.string.qv_add_photo : R.string.qv_take_photos);
        }
        // Once everything is uploaded, unsent is 0, so the button stays off even when every
        // category is complete.
        submitButton.setEnabled(complete && unsent > 0);
    }

    /**
     * Takes the shots of the category still missing (all of them again when it is complete), or
     * one additional photo.
     */
    private void startCapture(Category category) {
        capturing = category;
        pendingShots.clear();
        if (category.type == null) {
            int order = ADDITIONAL_ORDER_START;
            for (ImageMetadata image : category.photos()) {
                // The next order is one past the highest so far and never below 100: with photos
                // at 100 and 101, the new shot gets 102.
                order = Math.max(order, image.getOrder() + 1);
            }
            pendingShots.add(additionalShot(order));
        } else {
            List<CarouselItem> shots = category.shots();
            for (CarouselItem shot : shots) {
                if (category.photo(shot.getId()) == null) {
                    pendingShots.add(shot);
                }
            }
            // When nothing is missing, the category is complete, so every one of its shots is
            // queued again.
            if (pendingShots.isEmpty()) {
                pendingShots.addAll(shots);
            }
        }
        takeNextShot();
    }

    private CarouselItem additionalShot(int order) {
        CarouselItem shot = new CarouselItem();
        shot.setId(order);
        shot.setImageName(getString(R.string.qv_additional_photo_name, order - ADDITIONAL_ORDER_START + 1));
        shot.setMetaAngle("CONDITION_ADDITIONAL");
        shot.setMetaType(IMAGE_TYPE.ADDITIONAL);
        return shot;
    }

    private void takeNextShot() {
        if (pendingShots.isEmpty()) {
            capturing = null;
            refreshCategories();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            photoFile = CaptureFileProvider.newCaptureFile(this, "condition", ".jpg");
            startActivityForResult(CaptureFileProvider.captureIntent(this, MediaStore.ACTION_IMAGE_CAPTURE, photoFile), REQUEST_PHOTO);
        } else {
            // The answer comes to onRequestPermissionsResult, which resumes the capture with
            // takeNextShot.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeNextShot();
            } else {
                // On denial the capture is dropped without a refresh, so the rows keep their
                // earlier state.
                pendingShots.clear();
                capturing = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results that are not for a photo request, and results that arrive after the
        // capture was dropped or when no file was handed out.
        if (requestCode != REQUEST_PHOTO || capturing == null || photoFile == null) {
            return;
        }
        if (resultCode != RESULT_OK) {
            // A cancelled or failed shot ends the whole capture: takeNextShot then sees an empty
            // queue and refreshes the rows.
            pendingShots.clear();
            takeNextShot();
            return;
        }
        Bitmap photo = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
        // The file is deleted whether or not it decoded, so from here the photo exists only as the
        // bitmap.
        photoFile.delete();
        if (photo == null) {
            Toast.makeText(this, R.string.qv_photo_unreadable, Toast.LENGTH_LONG).show();
            // The shot was not removed from the queue, so the camera opens again for the same
            // shot.
            takeNextShot();
            return;
        }
        CarouselItem shot = pendingShots.remove(0);
        ImageMetadata metadata = new ImageMetadata();
        // The id joins the category key and the shot id, so key K with shot 3 gives K-3; the order
        // is the shot id, which photo() matches later.
        metadata.setId(capturing.key + "-" + shot.getId());
        metadata.setDescription(shot.getImageName());
        metadata.setAngle(shot.getMetaAngle());
        metadata.setOrder(shot.getId());
        metadata.setType(shot.getMetaType());
        metadata.setLastModified(System.currentTimeMillis());
        // Stores two JPEGs made from the one bitmap through Utility.scaleToMaxSide, one with
        // MAX_SIDE and one with THUMBNAIL_SIDE.
        dataService.saveImage(capturing.key, metadata, Utility.toJpeg(Utility.scaleToMaxSide(photo, MAX_SIDE)), Utility.toJpeg(Utility.scaleToMaxSide(photo, THUMBNAIL_SIDE)));
        takeNextShot();
    }

    /**
     * Sends the photos not sent yet, one category after another.
     */
    private void uploadCategory(final int index) {
        // Past the last category, the result is set, the repair choices are shown and the rows are
        // refreshed, which turns submit off when nothing is left unsent.
        if (index == categories.size()) {
            setResult(RESULT_QV_PHOTOS_SUBMITTED);
            findViewById(R.id.qv_repair_section).setVisibility(View.VISIBLE);
            refreshCategories();
            return;
        }
        int unsent = 0;
        for (ImageMetadata image : categories.get(index).photos()) {
            unsent += image.isUploaded() ? 0 : 1;
        }
        // A category with nothing unsent is skipped without calling the upload service.
        if (unsent == 0) {
            uploadCategory(index + 1);
            return;
        }
        String vin = SDKConfigurator.getClaimInfoResponse() == null ? null : SDKConfigurator.getClaimInfoResponse().getVin();
        // The service is obtained with the category's key, and its callbacks drive the rest of the
        // chain.
        QELocalStorageCapturedPhotoService.getInstance(this, null, categories.get(index).key).upload(vin,
                new CapturedPhotoService.OnUploadCallback() {
                    @Override
                    public void onSuccess(CapturedPhotoInfo photoInfo, int pending) {
                        ((TextView) findViewById(R.id.qv_submit_progress)).setText(getString(R.string.qv_submitting, photoInfo.getName()));
                        // pending is the number of photos still to send in this category; at 0 the
                        // chain moves to the next category, so categories upload one after
                        // another.
                        if (pending == 0) {
                            uploadCategory(index + 1);
                        }
                    }

                    @Override
                    public void onFailure(CapturedPhotoInfo photoInfo, String message, int pending) {
                        log.e(TAG, "Condition photo not sent: " + message);
                        MessageHelper.showPopupError(ConditionEquipmentMainActivity.this, message);
                        // The chain stops here; the refresh turns submit on again when the
                        // required categories are complete and photos remain unsent, so the user
                        // can retry.
                        refreshCategories();
                    }
                });
    }
}
