/*
 * Shows the photos and videos from one past submission in two grids. onCreateView parses the
 * fragment's tag as JSON into a ReviewPhotoTag, which supplies the title. It then gets the
 * DataService and builds the photo list from image collections whose images carry this
 * submission's upload timestamp. Videos for the same timestamp are loaded into the second grid.
 * The submission timestamp and the hide flag are read only inside onCreateView, so callers set
 * them before the view is created. Tapping a photo puts full-size image bytes into AppState and
 * opens a viewer; tapping a video opens the capture activity in preview mode.
 */
package com.belremex.qebase.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.activity.ImageCollectionViewActivity;
import com.belremex.qebase.adapter.ReviewPhotosGridElementManager;
import com.belremex.qebase.adapter.ReviewPhotosGridViewAdapter;
import com.belremex.qebase.adapter.ReviewVideosGridViewAdapter;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.data.ImageCollectionViewImageData;
import com.belremex.qebase.ext.ReviewPhotoTag;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uivideocapture.activity.VideoCaptureLandscapeActivity;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SummaryPhotosFragment extends Fragment
{
    private GridView gallery;
    private GridView videoGallery;
    /**
     * Read once, near the end of onCreateView; changing it later does not remove the button.
     */
    private boolean hideReviewPhotosButton;
    /**
     * Identifies the submission: photos are kept when their upload timestamps contain it, and
     * videos are looked up by it. It also feeds the "MMM dd" title. It stays 0 if the setter is
     * never called.
     */
    private long submissionTimestamp;
    /**
     * Root view inflated in onCreateView; doHideReviewPhotosButton and populateUplaodedVideos look
     * up children from it, so they need onCreateView to have run first.
     */
    private View view;
    private ObjectMapper mapper = new ObjectMapper();

    /**
     * Stays null when there are no photos, which is why getImageDatas and onStart check it.
     */
    private ReviewPhotosGridViewAdapter adapter;
    private ReviewVideosGridViewAdapter videoAdapter;

    private DataService dataService;

    /**
     * Filled in onCreateView before populateUplaodedVideos runs, which reads it to decide whether
     * the video grid is shown.
     */
    private List<VideoItem> videoItemsToBeDisplayed;
    //used to get time in correct format MMM dd
    private SimpleDateFormat format = new SimpleDateFormat("MMM dd");

    private TextView retakeMessageTextView;

    /**
     * Set in onStop and cleared in onStart, so the adapter reloads only when the fragment
     * restarts, not on its first start.
     */
    private boolean stopped;

    private String TAG = "SummaryPhotosFragment";

    //Get the image for retaken photos
    private Bitmap retakenImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false lets the fragment framework attach the returned view itself.
        view = inflater.inflate(R.layout.fragment_summary_photos, container, false);
        ReviewPhotoTag summaryTag = null;
        try {
            // Unknown JSON properties in the tag are ignored, so extra fields do not make parsing
            // fail.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            summaryTag = mapper.readValue(this.getTag(), ReviewPhotoTag.class);
        }
        catch (IOException e)
        {
            MessageHelper.showPopupErrorAndThrow(view.getContext(), new IllegalArgumentException(this.getTag()));
        }

        try
        {
            dataService = DataService.getInstance(view.getContext());
        } catch (Exception e)
        {
            MessageHelper.showPopupErrorAndThrow(view.getContext(), e);
        }
        //initialize the retaken image
        retakenImage = BitmapFactory.decodeResource(view.getContext().getResources(), R.drawable.carousel_retaken);
        // Setup the gallery view.
        this.gallery = (GridView) view.findViewById(R.id.summary_photo_view);
        // Both the container and the grid start hidden and are shown only when at least one photo
        // matches.
        view.findViewById(R.id.summary_photo_container).setVisibility(View.GONE);
        this.gallery.setVisibility(View.GONE);

        // Load up the adapter if we have photos.
        if (getData().size() > 0)
        {
            this.gallery.setVisibility(View.VISIBLE);
            view.findViewById(R.id.summary_photo_container).setVisibility(View.VISIBLE);
            // getData builds a new list on each call, so the adapter gets a second build rather
            // than the list whose size was just checked.
            this.adapter = new ReviewPhotosGridViewAdapter(dataService, view.getContext(), R.layout.review_photo_image_view_item, getData(), false);
            this.gallery.setAdapter(adapter);
        }

        // The click position indexes the adapter's data, and getImageDatas builds its array in
        // that same order, so the position picks the matching full image.
        this.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l){
                Log.d(TAG, "onItemClick() called with: adapterView = [" + adapterView + "], view = [" + view + "], i = [" + position + "], l = [" + l + "]");
                Intent intent = new Intent(getActivity(),ImageCollectionViewActivity.class);
                Log.d(TAG, "onItemClick: intent created");
                intent.putExtra("INTENT_SELECTED_POSITION", position);
                Log.d(TAG, "onItemClick: position added to intent");
                // The image bytes are handed over through a static AppState field rather than
                // intent extras. All full images are loaded synchronously on the click.
                AppState.imageCollectionViewImageData = getImageDatas();
                Log.d(TAG, "onItemClick: image data added to intent");
                startActivity(intent);
            };
        });

        // Uses the same submission timestamp as the photo filter, so both grids describe the same
        // submission.
        videoItemsToBeDisplayed = Utility.getVideoListByTimestamp(dataService, getSubmissionTimestamp());
        this.populateUplaodedVideos();

        TextView summaryTitle = (TextView)view.findViewById(R.id.summary_photos_title);
        // The date part follows "MMM dd" in the default locale and time zone, e.g. "Mar 05 | "
        // followed by the tag title.
        summaryTitle.setText(format.format(new Date(this.getSubmissionTimestamp()))+ " | " + summaryTag.getTitle());

        String showViewEstimate = getString(R.string.show_view_estimate);

        // When this string resource is "no" in any letter case, the message text is swapped for
        // the estimate status message.
        if(showViewEstimate.equalsIgnoreCase("no")) {
            TextView summaryPhotoMessage = (TextView)view.findViewById(R.id.summary_photo_message);
            summaryPhotoMessage.setText(getString(R.string.estimate_status_message));
        }
        Log.i(TAG, "RetakeButtonStatus: " + this.isHideReviewPhotosButton());

        if(this.isHideReviewPhotosButton()){
            this.doHideReviewPhotosButton();
        }
        return this.view;
    }

    //function to retrieve images
    private ImageCollectionViewImageData getImageDatas(){
        // Returns an empty container with no image data set when there is no adapter or it holds
        // no items. Otherwise it returns one full-image byte array per adapter item, in adapter
        // order.
        ImageCollectionViewImageData imageCollectionViewImageData = new ImageCollectionViewImageData();
        byte [][] imageDatas;
        if(adapter != null && adapter.data != null && adapter.data.size() > 0){
            imageDatas = new byte[adapter.data.size()][];
            for(int i =0; i < adapter.data.size(); i++ ){
                imageDatas[i] = dataService.getImageData(adapter.data.get(i).getId()).getFullImage();
            }
            imageCollectionViewImageData.setImageData(imageDatas);
        }
        return imageCollectionViewImageData;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Skipped on the first start because stopped is only true after an onStop.
        if (this.stopped)
        {
            // The photos may have been re-ordered. Reload any that have changed.
            this.stopped = false;
            if(this.adapter!=null)
                this.adapter.reload();
        }
    }

    @Override
    public void onStop()
    {
        this.stopped = true;
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        // Called even when no photo adapter was created, in which case adapter is null.
        ReviewPhotosGridElementManager.unregister(adapter);
        super.onDestroy();
    }

    /**
     * Returns an empty list unless IMAGE_COLLECTION_KEY is non-empty and names an existing
     * collection. That main collection comes first, followed by up to five optional collections
     * whose keys come from QuickValPhotoCaptureConfigurator. Each optional collection is added
     * only if it exists. An image is included only when its upload timestamps contain this
     * submission's timestamp and a thumbnail exists for it.
     */
    private ArrayList<ImageItem> getData()
    {
        // Only show photo collections that pertain to this review.
        ArrayList<ImageItem> data = new ArrayList<ImageItem>();
        if (AppState.IMAGE_COLLECTION_KEY != null
                && !"".equals(AppState.IMAGE_COLLECTION_KEY))
        {
            if (dataService.imageCollectionExists(AppState.IMAGE_COLLECTION_KEY))
            {
                // Get photos from this regardless of what they've captured.
                long timeStamp = getSubmissionTimestamp();

                // First get all the photos MARKED FOR THIS REVIEW.
                List<ImageCollection> summaryCols = new ArrayList<ImageCollection>();
                summaryCols.add(dataService.getImageCollection(AppState.IMAGE_COLLECTION_KEY));
                if(dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondExtKey(getActivity())))
                {
                    summaryCols.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondExtKey(getActivity())));
                }
                if(dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondIntKey(getActivity())))
                {
                    summaryCols.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondIntKey(getActivity())));
                }
                if(dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondDrSideKey(getActivity())))
                {
                    summaryCols.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondDrSideKey(getActivity())));
                }
                if(dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondPassSideKey(getActivity())))
                {
                    summaryCols.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondPassSideKey(getActivity())));
                }
                if(dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getAdditionalKey(getActivity())))
                {
                    summaryCols.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getAdditionalKey(getActivity())));
                }
                for(ImageCollection col : summaryCols)
                    for(ImageMetadata image : col.getImages())
                    {
                        // A null timestamp list counts as "not uploaded with this submission" and
                        // the image is skipped.
                        if(image.getUploadTimeStamps() != null && image.getUploadTimeStamps().contains(timeStamp)){
                            try
                            {
                                ImageThumbnail i = dataService.getImageThumbnail(image.getId());
                                if (i != null)
                                {
                                    ImageItem item = new ImageItem();
                                    // A later upload means the photo was uploaded again after this
                                    // submission, so a placeholder is shown. For example, with a
                                    // submission at 1000 and lastUploaded at 2000, the placeholder
                                    // is shown; with lastUploaded at 1000, the stored thumbnail is
                                    // shown.
                                    if(image.getLastUploaded() > timeStamp) {
                                        //check if current local image is newer than uploaded time
                                        //put special flag on the retaken iamge
                                        item.setImage(retakenImage);
                                    }else {
                                        BitmapFactory.Options o = new BitmapFactory.Options();
                                        // Requests a mutable bitmap instead of the default
                                        // immutable one.
                                        o.inMutable = true;

                                        item.setImage(BitmapFactory.decodeByteArray(i.getThumbnail(), 0, i.getThumbnail().length, o));
                                    }
                                    item.setTitle(image.getDescription());
                                    item.setSubtitle(image.getAngle());
                                    item.setId(image.getId());
                                    item.setOrder(image.getOrder());
                                    item.setLastUploaded(image.getLastUploaded());
                                    item.setLastModified(image.getLastModified());
                                    item.setType(image.getType());
                                    data.add(item);
                                }
                            }
                            catch (Throwable e)
                            {
                                // Errors are reported per image; the loop goes on with the
                                // remaining images.
                                MessageHelper.showPopupError(getActivity(), e);
                            }
                        }
                    }
            }
        }
        return data;
    }


    // Determines the drawable for a given photo.
    private Drawable getDrawable(Context context, String photoKey)
    {
        // Looks the drawable up by resource name. getIdentifier returns 0 when no drawable has
        // that name, and getDrawable(0) then throws Resources.NotFoundException.
        int id = context.getResources().getIdentifier(photoKey, "drawable",
                context.getPackageName());
        return context.getResources().getDrawable(id);
    }


    public boolean isHideReviewPhotosButton()
    {
        return hideReviewPhotosButton;
    }

    /**
     * Removes the retake button from its parent instead of only hiding it, and hides the message.
     * The null checks let layouts without these views pass through.
     */
    public void doHideReviewPhotosButton(){
        final Button retakeButton = (Button)this.view.findViewById(R.id.summary_retake_photo_button);
        if(retakeButton != null){
            ViewManager vg = (ViewManager)retakeButton.getParent();
            vg.removeView(retakeButton);
        }
        TextView retakeMessageView = (TextView)this.view.findViewById(R.id.summary_photo_message);
        if(retakeMessageView != null){
            retakeMessageView.setVisibility(View.GONE);
        }
    }
    public void setHideReviewPhotosButton(boolean hideReviewPhotosButton)
    {
        this.hideReviewPhotosButton = hideReviewPhotosButton;
    }

    public long getSubmissionTimestamp()
    {
        return submissionTimestamp;
    }

    public void setSubmissionTimestamp(long submissionTimestamp)
    {
        this.submissionTimestamp = submissionTimestamp;
    }

    /**
     * populate uploaded videos
     */
    private void populateUplaodedVideos(){
        // Setup the grid view.
        this.videoGallery = (GridView) view.findViewById(R.id.summary_video_view);
        // Both the container and the grid start hidden and are shown only for a non-empty video
        // list.
        view.findViewById(R.id.summary_video_container).setVisibility(View.GONE);
        this.videoGallery.setVisibility(View.GONE);

        // Load up the adapter if we have videos.
        if (this.videoItemsToBeDisplayed != null && this.videoItemsToBeDisplayed.size() > 0)
        {
            this.videoGallery.setVisibility(View.VISIBLE);
            view.findViewById(R.id.summary_video_container).setVisibility(View.VISIBLE);
            // The video adapter is created only here, so performOnVideoClicked relies on this grid
            // having items.
            this.videoAdapter = new ReviewVideosGridViewAdapter(view.getContext(), R.layout.review_photo_image_view_item, this.videoItemsToBeDisplayed, true);
            this.videoGallery.setAdapter(videoAdapter);
            this.videoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    performOnVideoClicked(i);
                }
            });
        }
    }

    /**
     * Opens the capture activity in preview mode for the tapped video. The flag making audio
     * optional is added only when the configuration does not require audio.
     */
    private void performOnVideoClicked(int position)
    {
        VideoItem videoItem = (VideoItem)this.videoAdapter.getItem(position);

        Intent videoPreviewIntent = new Intent();
        videoPreviewIntent.putExtra(VideoCaptureLandscapeActivity.INTENT_PREVIEW_MODE, true);
        videoPreviewIntent.putExtra(VideoCaptureLandscapeActivity.CAPTURED_VIDEO_INTENT_KEY, videoItem);

        if(!ConfigLookup.videoAudioMandatory(getActivity())){
            videoPreviewIntent.putExtra("INTENT_AUDIO_OPTIONAL", true);
        }

        videoPreviewIntent.setClass(getActivity(), VideoCaptureLandscapeActivity.class);
        startActivity(videoPreviewIntent);
    }

}
