/*
 * Builds the photo review page with one collapsible card per photo group: exterior, passenger
 * side, driver side, interior and additional. For each group, onCreateView runs the group's
 * capture configuration and gets its collection key, then getData turns the stored metadata and
 * thumbnails into ImageItems. An image is shown as a "retaken" bitmap when it was uploaded after
 * the group's timestamp from setSubmissionTimestampMap. Tapping a thumbnail passes all full images
 * of that grid to AppState through getImageDatas and opens the collection viewer at the tapped
 * position.
 */
package com.belremex.qebase.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.qebase.R;
import com.belremex.qebase.activity.ImageCollectionViewActivity;
import com.belremex.qebase.adapter.QuickValuationReviewPhotosGridViewAdapter;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.data.ImageCollectionViewImageData;
import com.belremex.qebase.ui.CollapsibleCardLayout;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

/**
 * This fragment shows the review page for the users photos.
 */
public class QuickValuationFragment extends LogSupportAppCompatFragment {
    // holder for this entire fragment
    private View view;

    /**
     * Decoded once per view creation and shared by every image item marked as retaken.
     */
    private Bitmap retakenImage;
    //DataService instance
    private DataService dataService;

    private SimpleDateFormat format = new SimpleDateFormat("MMM dd");

    //Timestamps used to compare if images were taken after they were submitted
    private HashMap<String, Long> submissionTimestampMap;

    /**
     * Create the view and set all the text fields
     *
     * @param inflater           the layout inflater
     * @param container          the parent container
     * @param savedInstanceState the saved instance state
     * @return the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_qv_photos, container, false);

        try {
            // Failures go to MessageHelper.showPopupErrorAndThrow; all later getData and
            // getImageDatas calls use dataService.
            dataService = DataService.getInstance(view.getContext());
        } catch (Exception e) {
            MessageHelper.showPopupErrorAndThrow(getActivity(), e);
        }
        retakenImage = BitmapFactory.decodeResource(view.getContext().getResources(), R.drawable.carousel_retaken);

        TextView title = view.findViewById(R.id.summary_qv_photos_title);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd");
        // Prefixes today's date to the title text from the layout; this page uses the current
        // date, not a stored submission time.
        title.setText(simpleDateFormat.format(new Date()) + " | " + title.getText());


        LinearLayout linearLayout = view.findViewById(R.id.qv_photo_container);
        //Creating Photo views programmatically from Keys Array
        //Will be adding photo Rows in order they are pushed in array
        String[] imageKeys = {
                "KEY_CONDITION_EXTERIOR_PC_CONFIG",
                "KEY_CONDITION_PASS_SIDE_PC_CONFIG",
                "KEY_CONDITION_DRIVER_SIDE_PC_CONFIG",
                "KEY_CONDITION_INTERIOR_PC_CONFIG",
                "KEY_ADDITIONAL_PHOTOS"
        };
        // The array order sets the card order on screen. A key that matches no branch below leaves
        // phConfigKey as an empty string.
        for (String imageKey : imageKeys) {
            //Creating CollapsibleCardLayout that will contain Title and Photo Row that will expand/collapse based widget status
            CollapsibleCardLayout photoLayout =
                    (CollapsibleCardLayout) inflater.inflate(
                            R.layout.view_summary_quick_valuation_photo_item,
                            null);

            //Configuration Key extracted to identify images for each row
            String phConfigKey = "";
            Collection<CarouselItem> carouselItems = null;

            GridView photosGrid = photoLayout.findViewById(R.id.summary_photo_grid_qv_photo);
            // Each condition branch calls its configure method before reading its collection key;
            // the additional-photos branch sets only the title and key.
            if (imageKey.equals("KEY_CONDITION_EXTERIOR_PC_CONFIG")) {
                QuickValPhotoCaptureConfigurator.configureConditionExterior(getContext());
                photoLayout.setTitle(getString(R.string.qv_exterior));
                phConfigKey = QuickValPhotoCaptureConfigurator.getCondExtKey(getContext());
            } else if (imageKey.equals("KEY_CONDITION_INTERIOR_PC_CONFIG")) {
                QuickValPhotoCaptureConfigurator.configureConditionInteriorWithThirdRow(getContext());
                photoLayout.setTitle(getString(R.string.qv_interior));
                phConfigKey = QuickValPhotoCaptureConfigurator.getCondIntKey(getContext());
            } else if (imageKey.equals("KEY_CONDITION_DRIVER_SIDE_PC_CONFIG")) {
                QuickValPhotoCaptureConfigurator.configureConditionDriverSide(getContext());
                photoLayout.setTitle(getString(R.string.qv_driver_side));
                phConfigKey = QuickValPhotoCaptureConfigurator.getCondDrSideKey(getContext());
            } else if (imageKey.equals("KEY_CONDITION_PASS_SIDE_PC_CONFIG")) {
                QuickValPhotoCaptureConfigurator.configureConditionPassengerSide(getContext());
                photoLayout.setTitle(getString(R.string.qv_passender_side));
                phConfigKey = QuickValPhotoCaptureConfigurator.getCondPassSideKey(getContext());
            } else if (imageKey.equals("KEY_ADDITIONAL_PHOTOS")) {
                photoLayout.setTitle(getString(R.string.qv_additional_optional));
                phConfigKey = QuickValPhotoCaptureConfigurator.getAdditionalKey(getContext());
            }

            //Get All configured carousel items except for additional photos
            if (!"KEY_ADDITIONAL_PHOTOS".equals(imageKey)) {
                // Carousel items stay null for additional photos, and getData uses that null to
                // give each additional image the generic additional-photo title.
                carouselItems = QEPhotoCaptureConfigurationFactory.getInstance(getContext()).getAllConfiguredCarouselItems();
            }

            ArrayList<ImageItem> carouselData = getData(phConfigKey, carouselItems);
            // A group with no stored images adds no card, so the page lists only groups that have
            // photos.
            if (carouselData != null && carouselData.size() >= 1) {
                // The adapter field is replaced on each pass and after the loop holds the last
                // grid's adapter, so the click listener reads the adapter from its own grid
                // instead.
                adapter = new QuickValuationReviewPhotosGridViewAdapter(dataService,
                        view.getContext(),
                        R.layout.qv_photo_image_view_item,
                        carouselData,
                        false);

                //Set adapter to gallery
                photosGrid.setAdapter(adapter);

                //Adding photoLayout to Main Linear Layout
                linearLayout.addView(photoLayout);

                photosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Log.d("YmmActivity", "onItemClick() called with: adapterView = [" + adapterView + "], view = [" + view + "], i = [" + i + "], l = [" + l + "]");
                        Intent intent = new Intent(QuickValuationFragment.this.getActivity(), ImageCollectionViewActivity.class);
                        Log.d("YmmActivity", "onItemClick: intent created");
                        intent.putExtra("INTENT_SELECTED_POSITION", i);
                        Log.d("YmmActivity", "onItemClick: position added to intent");
                        // The full images go into the static AppState field rather than the
                        // intent; only the tapped position travels as an extra.
                        AppState.imageCollectionViewImageData = getImageDatas((QuickValuationReviewPhotosGridViewAdapter) photosGrid.getAdapter());
                        Log.d("YmmActivity", "onItemClick: image data added to intent");
                        startActivity(intent);
                    }
                });
            }

        }

        return view;
    }

    QuickValuationReviewPhotosGridViewAdapter adapter;

    private ArrayList<ImageItem> getData(String carouselId, Collection<CarouselItem> listCarouselItems) {
        ArrayList<ImageItem> imageItems = new ArrayList<>();

        ImageThumbnail imageThumbnail;
        // Returns an empty list when the collection doesn't exist, and an image whose thumbnail is
        // null is skipped.
        if (dataService.imageCollectionExists(carouselId)) {
            //Iterate through metadata elements
            for (final ImageMetadata imageMetadata : dataService.getImageCollection(carouselId).getImages()) {
                //Obtain thumbnail for current image metadata i
                imageThumbnail = dataService.getImageThumbnail(imageMetadata.getId());
                if (imageThumbnail != null) {

                    ImageItem imageItem = new ImageItem();
                    Bitmap bitmapFullImage = null;

                    //Comparison if photo needs to be marked as retaken
                    Long submissionTimestamp = submissionTimestampMap != null ? submissionTimestampMap.get(carouselId) : null;
                    // Marks an image as retaken only when it was uploaded strictly later than the
                    // submission. Example: submission 1000 and lastUploaded 1500 give the retaken
                    // bitmap, while lastUploaded 1000 gives the decoded thumbnail. With no map, or
                    // no entry for this carouselId, no image is marked.
                    if (submissionTimestamp != null && imageMetadata.getLastUploaded() > submissionTimestamp) {
                        bitmapFullImage = retakenImage;
                    } else {
                        // Decodes the thumbnail into a mutable bitmap
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;
                        // Decodes the whole stored thumbnail byte array; inMutable asks for a
                        // bitmap that can be edited.
                        bitmapFullImage = BitmapFactory.decodeByteArray(
                                imageThumbnail.getThumbnail(), 0, imageThumbnail.getThumbnail().length, options);
                    }

                    imageItem.setImage(bitmapFullImage);
                    imageItem.setTitle(imageMetadata.getDescription());
                    imageItem.setId(imageMetadata.getId());
                    imageItem.setOrder(imageMetadata.getOrder());
                    imageItem.setLastUploaded(imageMetadata.getLastUploaded());
                    imageItem.setLastModified(imageMetadata.getLastModified());
                    imageItem.setType(imageMetadata.getType());

                    // Find the carousel item that matches this image
                    CarouselItem item = null;
                    // Matches a carousel item by comparing its id with the image's order value,
                    // and the first match wins. With no carousel items, as for additional photos,
                    // the generic title replaces the metadata description.
                    if (listCarouselItems != null) {
                        for (CarouselItem innerItem : listCarouselItems) {
                            if (innerItem.getId() == imageMetadata.getOrder()) {
                                item = innerItem;
                                break;
                            }
                        }
                    } else {
                        imageItem.setTitle(getResources().getString(R.string.additional_photo_title_condition));
                    }

                    // Set title text
                    if (item != null) {
                        // A matched carousel item's image name overrides the description set
                        // above.
                        imageItem.setTitle(item.getImageName());
                    }

                    imageItems.add(imageItem);
                }
            }
        }
        return imageItems;
    }

    /**
     * This method sets the image data (full image bytes) onto the ImageCollectionViewImageData object.
     * This is needed because ImageCollectionViewImageData is passed to ImageCollectionViewActivity
     * @param adapter the adapter holding the images
     * @return the image data
     */
    private ImageCollectionViewImageData getImageDatas(QuickValuationReviewPhotosGridViewAdapter adapter) {
        ImageCollectionViewImageData imageData = new ImageCollectionViewImageData();
        // A null adapter, null data or empty data returns an object with no image data set.
        if (adapter != null && adapter.data != null && adapter.data.size() > 0) {
            byte[][] fullImages = new byte[adapter.data.size()][];

            for (int i = 0; i < adapter.data.size(); i++) {
                // Loads each full image from DataService in adapter order, so index i holds the
                // full image for the adapter's item i.
                fullImages[i] = dataService.getImageData(adapter.data.get(i).getId()).getFullImage();
            }
            imageData.setImageData(fullImages);
        }
        return imageData;
    }

    /**
     * Sets the submission timestamp map from the activity
     * @param submissionTimestampMap the submission timestamps by collection key
     */
    public void setSubmissionTimestampMap(HashMap<String, Long> submissionTimestampMap) {
        // The map is read only inside getData, so it affects the cards only when set before
        // onCreateView runs.
        this.submissionTimestampMap = submissionTimestampMap;
    }
}
