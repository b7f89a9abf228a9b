/*
 * Runs the review step of a claim's media capture, showing the photo and video grids, an optional
 * point-of-impact picker and a submit button that starts a chained upload. Submitting shows one
 * shared progress dialog and, outside retake mode, first saves claim details; then beginAllUploads
 * uploads pending photos, the last photo callback starts the video upload, and the last video
 * callback either shows a success alert (retake mode) or goes through gotToSummaryActivity. When
 * QV is enabled, that path polls a status service on a HandlerThread before opening the summary
 * screen. The dialog's 0–100 scale is split between photos, videos and polling by static
 * percentage fields. The submit button's enabled state is driven by callbacks from the grid
 * fragments, the picture event bus and onResume.
 */
package com.belremex.qebase.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belremex.developer.servicesclaimcontact.ClaimContactService;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.qebase.R;
import com.belremex.qebase.adapter.RetakeCommentPhotoGridElementManager;
import com.belremex.qebase.adapter.ReviewPhotosGridElementManager;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.fragment.ReviewVideosActivityFragment;
import com.belremex.qebase.helper.RestErrorUtils;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.permissions.DevicePermissionsActivity;
import com.belremex.qebase.photovideointerface.iDeleteAdditionalImage;
import com.belremex.qebase.photovideointerface.iPhotoPendingUpload;
import com.belremex.qebase.photovideointerface.iVideoPendingUpload;
import com.belremex.qebase.userhistory.LogoutTask;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.callback.OnComplete;
import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.UsePictureEvent;
import com.belremex.sdk.android.common.fragment.VehicleDamageAreaFragment;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.permission.PermissionsHelper;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.domain.status.StatusResponse;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.photocapturelocalstorage.QELocalStorageCapturedPhotoService;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.legacy.CapturedPhotoService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.request.SaveClaimDetailsRequest;
import com.belremex.sdk.android.services.rest.response.GenericCCCApiResponse;
import com.belremex.sdk.android.upload.MCEPClientService;
import com.belremex.sdk.android.upload.StatusClientService;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the pending-photo, pending-video and deleted-image callbacks, which toggle the submit
 * button, and IsRetaking, which lets the video fragment ask whether retake mode is on.
 */
public class ReviewPhotosActivity extends LogSupportActivity implements iPhotoPendingUpload, iVideoPendingUpload, iDeleteAdditionalImage, ReviewVideosActivityFragment.IsRetaking {
    private static final String LOG_TAG = "PHOTO_UPLOAD";


    /**
     * Static monitor held while a status callback updates the poll counter and progress, so
     * callbacks never interleave those updates; being static, it is shared by every instance.
     */
    private static Object lock = new Object();

    private Button submitButton;
    private EditText comments;
    /**
     * Set by each successful photo callback; videoUploadNew passes the latest photo upload time
     * stamp to the video upload only when this is true, and null otherwise.
     */
    private boolean imagesWereUploaded;
    
    /**
     * Overwritten with the last-uploaded time of each photo as its upload succeeds.
     */
    public static long LAST_UPLOADED_TIME_STAMP = 0L;
    private CapturedPhotoService capturedPhotoService;
    private DataService dataService; //Retrieve ImageCollection to get Last Modified time stamp


    /**
     * Read from the launching intent in onCreate; it picks the toolbar title, locks the submit
     * button until a retaken picture arrives, and changes where the upload chain ends.
     */
    private boolean retakeMode = false;
    /**
     * Set once every photo is uploaded; while true, back presses show a toast instead of leaving,
     * and goToSummary clears it.
     */
    private boolean submitting;
 
    // pointOfImpact Fragment
    private VehicleDamageAreaFragment vehicleDamageAreaFragment;
    private TextView poiEdit;

    /**
     * Tracks whether the submit button is disabled, kept in step with every setEnabled call so
     * onEventMainThread knows when to re-enable it.
     */
    private boolean submitDisabled; 
    private String TAG = ReviewPhotosActivity.class.getSimpleName();
    /**
     * Wall-clock start of an upload run, recorded by analyticsStartUploadRecordTime.
     */
    private long uploadStartTime = 0;
    /**
     * Set when a fragment reports a pending photo; onResume re-enables submit from it, and
     * onEventMainThread only acts on a retaken picture when it is set.
     */
    private boolean doEnableSubmitButton = false;
    private MCEPClientService service;
    /**
     * onStop cancels the upload notification with notificationId only when this flag is set, and
     * clears it.
     */
    private boolean isServiceBound = false;
    int notificationId = 10;
    public static String RESULT_VIDEO_CAPTURE_INTENT_KEY = "video_capture_result";
    public static int START_VIDEO_CAPTURE_INTENT_CODE = 2;
    public PermissionsHelper permissionsHelper;
    private boolean isVideoUploaded = false;
    private Intent mServiceIntent;
    private Fragment takeVideoFragment;
    private ProgressBar spinnerProgress;
    /**
     * Share of the progress bar given to photos when videos are also pending; onCreate lowers it
     * to 21 when QV is enabled.
     */
    protected static int IMAGE_PERCENTAGE_VALUE = 30;
    /**
     * Share given to video upload after the photo share; onCreate lowers it to 49 when QV is
     * enabled, so 21 + 49 leaves 30 for status polling.
     */
    protected static int VIDEO_PERCENTAGE_VALUE = 70;
    /**
     * Progress reached when all uploads finish; it is 100 by default and 70 when QV is enabled,
     * and polling fills the gap from here to 100.
     */
    protected static int PROGRESS_UPLOADS_COMPLETE = 100;
    private Dialog mCustomProgressDialog;
    private int displayPercentage;
    /**
     * Up to 15 status requests, each preceded by a 2000 ms sleep, so polling waits at least about
     * 30 seconds before giving up.
     */
    private static int NUM_POLL_REQUESTS = 15;
    private static int POLL_INTERVAL_MILLIS = 2000;
    private StatusClientService statusClientService;
    /**
     * Thread returned by pollForQvStatus, kept so onDestroy can quit its looper.
     */
    private HandlerThread qvPollingHandlerThread;

    /**
     * returns the retakeMode
     *
     * @return boolean
     */
    public boolean isRetakeMode() {
        return retakeMode;
    }

    /**
     * sets the retake mode to true/false
     *
     * @param retakeMode boolean
     */
    public void setRetakeMode(boolean retakeMode) {
        this.retakeMode = retakeMode;
    }
    
    

    /**
     * Answers the video fragment's IsRetaking query with the same flag isRetakeMode returns.
     */
    @Override
    public boolean retakeMode() {
        return retakeMode;
    }

    @Override
    protected void onStart() {

        super.onStart();

        // The damage-area container is shown only outside retake mode, with a saved point of
        // impact above zero and POI enabled in config; in every other case but the last (POI
        // disabled) it is hidden, and with POI disabled its layout visibility is left unchanged.
        if(!retakeMode && getSavedPoi() > 0){
           //show only if poi is enabled.
            if (ConfigLookup.poiEnabled(this)) {
                this.findViewById(R.id.fragment_damage_desc_base_ll).setVisibility(View.VISIBLE);
            }
        }else{
            this.findViewById(R.id.fragment_damage_desc_base_ll).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a set flag leads to cancelling the notification; the flag is cleared first so a
        // later stop does not cancel again.
        if (isServiceBound) {
            isServiceBound = false;
            NotificationManager mgr = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.cancel(notificationId);
        }
    }

    /**
     * Builds the screen, reads retake mode from the intent, gets the data and upload services,
     * sets up the POI editor and picks the progress split for QV.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Before setContentView: the video grid built there reads the limit for its add-video cell.
        AppState.MAX_DAMAGE_VIDEOS = getResources().getInteger(R.integer.max_video_allowed_to_take);
        // If inflating the layout throws, the error is logged and finishAffinity closes every
        // activity in this task.
        try {
            setContentView(R.layout.activity_review_photos);
        } catch (Exception e) {
            log.e(TAG, "onCreate: ", e);
            finishAffinity();
        }

        permissionsHelper = new PermissionsHelper(this);

        // Set status bar color
        com.belremex.sdk.android.common.Utility.setStatusBarColor(this);

        // Video grid fragment declared in the layout; it is hidden when video capture is disabled
        // in config.
        takeVideoFragment = (getSupportFragmentManager().findFragmentById(R.id.review_damage_videos));
        if(!ConfigLookup.videoEnabled(ReviewPhotosActivity.this)) {
            findViewById(R.id.review_damage_videos).setVisibility(View.GONE);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Retake mode is on only when the extra's value equals its own key string; a missing
            // extra, a different value or null extras leave it false.
            retakeMode = "express.estimate.photo.retake.mode".equals(extras.getString("express.estimate.photo.retake.mode"));
        }
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        //Change the title of the activity based on retake mode.
        
        if (retakeMode) {
            ((TextView) toolbar.findViewById(R.id.txtHeader)).setText(getResources().getString(R.string.select_photo_to_retake));
            ((RelativeLayout) toolbar.findViewById(R.id.toolbar_back)).setVisibility(View.VISIBLE);
            ((RelativeLayout) toolbar.findViewById(R.id.toolbar_back)).setOnClickListener(listener);

        } else {
            // A failure setting the header is handled like a layout failure: logged, then
            // finishAffinity.
            try {
                ((TextView) toolbar.findViewById(R.id.txtHeader)).setText(getResources().getString(R.string.review_photos));
            } catch (Exception e) {
                log.e(TAG, "onCreate: ", e);
                finishAffinity();
            }
        }
        
        submitting = false;
        submitButton = (Button) findViewById(R.id.review_photos_submit_button);
        comments = (EditText) findViewById(R.id.review_photo_description);

        // Harmless this early: the hide runs on the UI thread and does nothing while no dialog
        // exists.
        hideProgressDialog();
        
        // In retake mode submit stays disabled until a retaken picture arrives on the picture
        // event bus; onEventMainThread and onDestroy unregister this registration.
        if (retakeMode) {
            submitButton.setEnabled(false);
            submitDisabled = true;
            CommonEventBus.usePictureEventBus.register(this);
        }
        

        try {
            dataService = getDataService();
            // Photo service bound to the current estimate and image collection keys from AppState;
            // upload and uploadVideos go through it.
            capturedPhotoService = QELocalStorageCapturedPhotoService.getInstance(getApplicationContext(), AppState.ESTIMATE_KEY, AppState.IMAGE_COLLECTION_KEY);

            service = new MCEPClientService(ENVFactory.getInstance(this).getSHARED_ENV());

        } catch (Exception ex) {
            // Any failure creating these services is shown as a popup and rethrown by the helper.
            MessageHelper.showPopupErrorAndThrow(this, ex);
        }

        Utility.addAdjusterMenu(getApplicationContext(), this, getViewToolbar(), false);

        if (ConfigLookup.poiEnabled(this)) {
            // The POI fragment starts non-interactive with the saved point preselected, so it
            // shows the user's earlier choice read-only.
            vehicleDamageAreaFragment = (VehicleDamageAreaFragment) getSupportFragmentManager().findFragmentById(R.id.poi_in_review_photos);
            if (vehicleDamageAreaFragment != null) {
                vehicleDamageAreaFragment.disableOnCreate();
                vehicleDamageAreaFragment.setSelected(getSavedPoi());
            }
            poiEdit = (TextView) findViewById(R.id.poi_edit);

            if (!retakeMode) {
                if (poiEdit != null) {
                    // The label toggles edit mode: one tap makes the picker clickable and shows
                    // the save text; the next tap locks it, restores the edit text and persists
                    // the selection through savePoi.
                    poiEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (vehicleDamageAreaFragment.getViewClickable()) {
                                vehicleDamageAreaFragment.setViewClickable(false);
                                poiEdit.setText(R.string.point_of_impact_edit);
                                savePoi();
                            } else {
                                vehicleDamageAreaFragment.setViewClickable(true);
                                poiEdit.setText(R.string.point_of_impact_save);
                            }
                        }
                    });
                }
            } else {
                // Retake mode hides the edit label with INVISIBLE, which keeps its layout space.
                poiEdit.setVisibility(View.INVISIBLE);
            }
        }


        // With QV enabled, photos get 21, videos 49, and the last 30 points belong to status
        // polling.
        if (ConfigLookup.qvEnabled(this)) {
            PROGRESS_UPLOADS_COMPLETE = 70;
            VIDEO_PERCENTAGE_VALUE = 49;
            IMAGE_PERCENTAGE_VALUE = 21;

        }

        spinnerProgress = (ProgressBar) findViewById(R.id.progressSpinner);
	}

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * returns the Toolbar instance.
     *
     * @return
     */
    public View getViewToolbar() {
        return findViewById(R.id.toolbar);
    }

    /**
     * Receives UsePictureEvent from the picture bus in retake mode; submit is enabled only when
     * the event carries picture data, a pending photo was already reported and the button is still
     * disabled, and the handler then unregisters so later pictures are ignored.
     */
    public void onEventMainThread(UsePictureEvent event) {
        if (event.getPictureData() != null) {
            if (doEnableSubmitButton) {
                if (submitDisabled) {
                    // enable submit button
                    submitButton.setEnabled(true);
                    submitDisabled = false;

                    // if retake picture received, unregister picture capture event bus
                    if (CommonEventBus.usePictureEventBus.isRegistered(this)) {
                        CommonEventBus.usePictureEventBus.unregister(this);
                    }
                }
            }
        }
    }
    
    @Override
    public void onBackPressed() {
       
    	// While the upload chain is running, back is refused with a toast so the activity cannot
    	// leave mid-upload.
    	if (submitting) {
            Toast.makeText(getApplicationContext(), "Please wait!", Toast.LENGTH_LONG).show();
            
        } else {
            if (dataService == null) {
                dataService = getDataService();
            }
            
            // Outside retake mode, back asks for confirmation and, if given, closes the whole task
            // instead of returning.
            if ( !retakeMode ) { 
            	promptToExitReview();
            	
            } else if (retakeMode && !isAnyPendingUploadFound() && Utility.isAnyPendingVideoUpload(dataService)){
                List<VideoItem> videoItemList = Utility.getPendingVideoUploadList(dataService);
                if ( (videoItemList != null) && (videoItemList.size() > 0) ) {
                    for (int videoIndex = 0; videoIndex < videoItemList.size(); videoIndex++) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        ReviewVideosActivityFragment videoFragment = (ReviewVideosActivityFragment) fragmentManager.findFragmentById(R.id.review_damage_videos);
                        videoFragment.deleteVideo(videoItemList.get(videoIndex));
                    }
                }
            	super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Confirm-exit dialog: the positive button calls finishAffinity to close every activity in the
     * task; the negative button only dismisses.
     */
    private void promptToExitReview() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setPositiveButton(R.string.summary_back_positive , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        });
        alertDialog.setNegativeButton(R.string.summary_back_negative , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setMessage(R.string.summary_back_message).setTitle(R.string.summary_back_title);
        AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregister picture capture event bus in retake mode
        if (retakeMode && CommonEventBus.usePictureEventBus.isRegistered(this)) {
            CommonEventBus.usePictureEventBus.unregister(this);
        }
        // Stops the polling thread's looper if polling was started and the thread is still alive.
        if (qvPollingHandlerThread != null) {
            if (qvPollingHandlerThread.isAlive()) {
                qvPollingHandlerThread.quit();
            }
        }
    }
    /**
     *
     * @return saved poi
     */
    private int getSavedPoi() {
        int retunvalue = 0;
        Integer poi = 0;
        try {
            dataService = getDataService();
            if (QeDataUtil.savedPoiExists(dataService)){
                poi = QeDataUtil.getSavedPoi(dataService);
            }

        }catch (Exception e) {
            log.e(TAG , e.getMessage());
        }
        // A stored null falls back to 0, so callers can test with > 0 or != 0.
        return poi != null ? poi : retunvalue;
    }

    /**
     * Saves the poi if fragment resource is present.
     */
    private void savePoi() {
        try{
            dataService = getDataService();
            if(vehicleDamageAreaFragment != null) {
                QeDataUtil.savePoi(dataService, vehicleDamageAreaFragment.getSelected());
            }
        } catch( Exception e) {
            log.e(TAG , e.getMessage());
        }
    }

    /**
     * Submit button handler: shows the progress dialog, saves the claim details
     * (outside retake mode) and then starts the uploads.
     */
    public void submit(final View view) {
        AnalyticsUtility.postEvent(AnalyticsEventType.REVIEW_MEDIA_UPLOAD.getDesc(), AnalyticsEventType.NULL.getDesc());
        // The dialog is shown before any branch, so every failure path below has to hide it again.
        showProgressDialog();

       
        if (!retakeMode) {
            //claimService initialize and saved the claim details
            ClaimContactService claimService = new ClaimContactService(this, ENVFactory.getInstance(this).getSHARED_ENV());

            try {
                final SaveClaimDetailsRequest saveClaimRequest = new SaveClaimDetailsRequest();
                // Request carries the VIN-scan flag and, when available, the point of impact.
                populateSaveClaimDetailsRequest(saveClaimRequest);
                log.i(TAG, "submit: saveclaimdetailsrequest : " + saveClaimRequest);
                claimService.saveClaimDetails(saveClaimRequest, new BaseCCCAPIRequestCallback<GenericCCCApiResponse>() {

                    @Override
                    public TypeReference<GenericCCCApiResponse> getSuccessTypeReference() {
                        return new TypeReference<GenericCCCApiResponse>() {
                        };
                    }

                    @Override
                    public void onSuccess(final GenericCCCApiResponse result) {
                        log.d(TAG, "saveClaimDetails onSuccess() called with: result = [" + result + "]");
                        // The callback thread is not assumed to be the UI thread, so the upload
                        // chain is started through runOnUiThread.
                        ReviewPhotosActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                beginAllUploads(view);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final RESTErrorResponse result, int statusCode, Throwable t) {
                        log.d(TAG, "saveClaimDetails onFailure() called with: result = [" + result + "], statusCode = [" + statusCode + "], t = [" + t + "]");
                        log.e(TAG, "onFailure: point of impact submit failed.", t);

                        // An expired session is refreshed and, on success, submit runs again from
                        // the start, resending claim details; a failed refresh closes the dialog
                        // and shows a generic error.
                        if (RestErrorUtils.isSessionExpired(result)) {
                            RestErrorUtils.refreshSession(service, new OnSuccess() {
                                @Override
                                public void success(final boolean success) {
                                    ReviewPhotosActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (success) {
                                                submit(view);
                                            } else {
                                                hideProgressDialog();
                                                MessageHelper.showPopupError(ReviewPhotosActivity.this, getString(R.string.unable_to_complete_request));
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            ReviewPhotosActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    hideProgressDialog();
                                    MessageHelper.showPopupError(ReviewPhotosActivity.this, getString(R.string.unable_to_complete_request));
                                }
                            });
                        }
                    }
                });
            } catch (Exception ex) {
                // An exception while building or sending the request is only logged and the dialog
                // is hidden.
                log.e(TAG, ex.getMessage());
                hideProgressDialog();
            }
        } else {
            beginAllUploads(view);
        }
    }

    /**
     * Starts the upload chain: photos first when any are pending, otherwise videos directly, with
     * every no-work or failure path closing the dialog.
     */
    private void beginAllUploads(View  view){
        analyticsStartUploadRecordTime();
        if (dataService == null) {
            dataService = getDataService();
        }
        // Records whether videos are pending before photos start, which decides whether photo
        // progress is scaled to IMAGE_PERCENTAGE_VALUE or to PROGRESS_UPLOADS_COMPLETE.
        isVideoUploaded = Utility.isAnyPendingVideoUpload(dataService);

        // Nothing is uploaded unless the claim reference, the last name and the image collection
        // are all present; otherwise the progress dialog is closed.
        if ((AppState.CLAIM_REF_ID != null)&&(AppState.LAST_NAME != null)  && (dataService.imageCollectionExists(AppState.IMAGE_COLLECTION_KEY))) {
            ImageCollection collection = null;
            
            try {
                // A failed read of the collection hides the dialog and stops the chain.
                collection = dataService.getImageCollection(AppState.IMAGE_COLLECTION_KEY);
            } catch (Exception e) {
                log.e(TAG, "beginAllUploads: ", e);
                hideProgressDialog();
                return;
            }

            if (collection.getImages() != null) {


                int photosPending = 0;

                for (ImageMetadata image : collection.getImages()) {
                    if (!image.isUploaded()) {
                        photosPending = photosPending + 1;
                    }
                }

                if (photosPending > 0) {
                    // Denominator for photo progress in upload's callback; it is reset to 0 after
                    // the last photo.
                    totalPendingImageUploads = photosPending;
                    // The helper's result is used as network availability; when false the dialog
                    // is hidden and nothing is uploaded.
                    boolean isNetworkAvailable = Utility.showNetworkUnavailablityDialog(ReviewPhotosActivity.this, getString(R.string.internet_connection_unavailable));
                    if (isNetworkAvailable) {
                        upload(view);
                    } else {
                        hideProgressDialog();
                    }
                } else if(Utility.isAnyPendingVideoUpload(dataService)){
                    boolean isNetworkAvailable = Utility.showNetworkUnavailablityDialog(ReviewPhotosActivity.this, getString(R.string.internet_connection_unavailable));
                    if (isNetworkAvailable) {
                        startVideoUpload();
                    } else {
                        hideProgressDialog();
                    }
                }else if(!Utility.isAnyPendingVideoUpload(dataService)) {
                    hideProgressDialog();
                    MessageHelper.showPopupError(ReviewPhotosActivity.this, "There are no new images to upload. All images have already been uploaded!");
                }
            } else {
                hideProgressDialog();
            }
        } else {
            hideProgressDialog();
        }
    }
    
    /**
     * Uploads pending photos under the saved VIN; each success updates progress, and the last one
     * marks grids, records a preference flag and starts the video upload.
     */
    private void upload(final View view) {
        // Resets the dialog's bar and label to 0% in case an earlier run left them filled.
        if (null != mCustomProgressDialog && mCustomProgressDialog.isShowing()) {
            final ProgressBar progressBar = (ProgressBar) mCustomProgressDialog.findViewById(R.id.video_upload_horizontal_progress);
            progressBar.setProgress(0);

            final TextView progressValue = (TextView) mCustomProgressDialog.findViewById(R.id.video_progress_value);
            progressValue.setText("0" + "%");
        }
        capturedPhotoService.upload(Utility.getSavedVINValue(ReviewPhotosActivity.this), new CapturedPhotoService.OnUploadCallback() {
            //Upload images
            @Override
            public void onSuccess(CapturedPhotoInfo photoInfo, int pending) {
                imagesWereUploaded = true;
                LAST_UPLOADED_TIME_STAMP = photoInfo.getLastUploaded();
                ReviewPhotosActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress uses integer math on photos done: with videos pending, 4 photos
                        // and 1 left gives 30 - 30*1/4 = 30 - 7 = 23; with no videos the same case
                        // gives 100 - 100*1/4 = 75.
                        if(null != mCustomProgressDialog && mCustomProgressDialog.isShowing() && totalPendingImageUploads > 0) {
                            int progressForImage = 0;

                            if (isVideoUploaded) {
                                progressForImage = (IMAGE_PERCENTAGE_VALUE - (IMAGE_PERCENTAGE_VALUE * pending) / totalPendingImageUploads);
                                Log.i(TAG, "image limit 30%:" + progressForImage);
                            } else {
                                progressForImage = (PROGRESS_UPLOADS_COMPLETE - (PROGRESS_UPLOADS_COMPLETE * pending) / totalPendingImageUploads);
                                Log.i(TAG, "image limit 100%:" + progressForImage);
                            }

                            updateProgressOnUiThread(progressForImage);
                            // Zeroing the total after the last photo makes any later callback skip
                            // the progress block.
                            if(pending == 0) {
                                totalPendingImageUploads = 0;
                            }
                        }
                        // A pending count of 0 means all photos are up; from here back is blocked
                        // and the chain moves on to videos.
                        if (pending == 0) {
                            submitting = true;
                            if (photoInfo != null) {
                                ReviewPhotosGridElementManager.markAsUploaded(photoInfo.getOrder(), photoInfo.getLastUploaded());
                                RetakeCommentPhotoGridElementManager.markAsUploaded(photoInfo.getOrder(), photoInfo.getLastUploaded());
                            }

                            // Grid reloads are posted to the submit view's message queue so they
                            // run after the current UI work.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    ReviewPhotosGridElementManager.reloadAllGrids();
                                    RetakeCommentPhotoGridElementManager.reloadAllGrids();
                                }
                            });


                            // Writes the flag only once, with the key string stored under itself;
                            // commit writes synchronously before the video upload starts.
                            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.shared_pref_key), Context.MODE_PRIVATE);

                            if (!sharedPref.contains(getString(R.string.shared_pref_key))) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString(getString(R.string.shared_pref_key), getString(R.string.shared_pref_key));
                                editor.commit();
                            }

                            if (dataService == null) {
                                dataService = getDataService();
                            }
                            startVideoUpload();
                        }
                    }
                });
            }

            @Override
            public void onFailure(CapturedPhotoInfo photoInfo, String message, int pending) {
                String errMsg = "Failed to upload " + (null == photoInfo ? "" : photoInfo.getName())
                        + " - Pending=" + pending + " - Message=" + message;
                ReviewPhotosActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancel();
                        Utility.showErrorMessagesDialog(ReviewPhotosActivity.this, "", getString(R.string.internet_connection_unavailable));
                    }
                });

                // log an error
                log.e("uploadfailure", errMsg);

            }
        });
    }

    /**
     * Sets the dialog's bar and percent label on the UI thread; the dialog is dereferenced without
     * a null check, so showProgressDialog must have run first.
     */
    private void updateProgressOnUiThread(final int progressValue) {
        ReviewPhotosActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = (ProgressBar) mCustomProgressDialog.findViewById(R.id.video_upload_horizontal_progress);
                progressBar.setProgress(progressValue);
                final TextView progressText = (TextView) mCustomProgressDialog.findViewById(R.id.video_progress_value);
                progressText.setText(progressValue + "%");
            }
        });
    }

    /**
     * This method is use to open Summary screen.
     * @param item
     */
    private void gotToSummaryActivity(VideoItem item) {
        // With QV enabled the summary opens only after status polling completes; otherwise
        // goToSummary runs at once.
        if (ConfigLookup.qvEnabled(this)) {
            qvPollingHandlerThread = pollForQvStatus(goToSummary);
        } else {
            goToSummary.complete();
        }
    }



    /**
     * Ends a run from the user's view: hides the dialog and makes the submit button visible again.
     */
    private void cancel() {
        log.i(TAG, "cancel called");
        hideProgressDialog();
        submitButton.setVisibility(View.VISIBLE);   

    }

    /**
     * Called when a photo pending upload is found; enables the submit button.
     */
	@Override
	public void onPhotoFoundPendingUpload(boolean photoFound) {
        // Only a true report acts: it sets the flag and enables submit, while false is ignored and
        // never disables the button.
        if (photoFound) {
            doEnableSubmitButton = true;
            if (null != submitButton) {
                if (doEnableSubmitButton) {
                    submitButton.setEnabled(true);
                    submitDisabled = false;
                } else {
                    submitButton.setEnabled(false);
                    submitDisabled = true;
                }
            }
        }       
    }

    /**
     * Forces portrait, records that the review screen was reached, logs out if the EULA changed,
     * and otherwise re-enables submit when photos or videos are still pending.
     */
    @Override
    protected void onResume() {
        //force this to portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
        markReviewScreenReached();
        // An updated EULA starts a logout task and closes the task's activities, skipping the
        // submit-state checks below.
        if (Utility.isEULAUpdated(this)) {
            LogoutTask task = new LogoutTask(this,true, true);
            task.execute();
            this.finishAffinity();
            return;
        } else {
            if (submitButton != null && doEnableSubmitButton) {
                submitButton.setEnabled(true);
                submitDisabled = false;
            } else if ((null != submitButton) && (isAnyPendingUploadFound() || Utility.isAnyPendingVideoUpload(dataService))) {
                submitButton.setEnabled(true);
                submitDisabled = false;
                doEnableSubmitButton = true;
            }
        }

        Log.i(TAG, "ReviewPhoto onResume");
    }

    /**
     * Called when an additional image was deleted; disables the submit button
     * when no photo or video is left pending upload.
     */
    @Override
    public void onDeletedAdditionalImage(boolean deletedImage) {                
        // Submit is disabled only when nothing, photo or video, is left pending after the
        // deletion.
        if (submitButton != null) {
            if (!isAnyPendingUploadFound() && !Utility.isAnyPendingVideoUpload(dataService)) {
                submitButton.setEnabled(false);
                submitDisabled = true;
                doEnableSubmitButton = false;
            }
        }
    }
    
    /**
     * utility function to determine if an image is found pending for upload.
     * 
     * @return
     */
    private boolean isAnyPendingUploadFound() {
        boolean handled = false;

        try {
            if (dataService == null) {
        		dataService = getDataService();
        	}
        	if (dataService.imageCollectionExists(AppState.IMAGE_COLLECTION_KEY)){
        		ImageCollection collection = null;
        		try {
					collection = dataService.getImageCollection(AppState.IMAGE_COLLECTION_KEY);
				} catch (Exception e) {
					e.printStackTrace();
					return handled;
				}
	               
	            if (collection.getImages() != null) {
	                // Too few photos counts as nothing pending: with 8 required and 7 captured,
	                // this returns false even if all 7 are new.
	                if (collection.getImages().size() < QEPhotoCaptureConfigurationFactory.getInstance(this).getPhotoCaptureParameters().getNumPhotos() ) {
	                    return handled;
	                }
	                int photosPending = 0;

	                for (ImageMetadata image : collection.getImages()) {
	                    if (!image.isUploaded()) {
	                        photosPending = photosPending + 1;
	                    }
	                }

	                if (photosPending > 0) {
	                    handled = true;
	                }
	            }
        	}
        } catch (Exception ex) {
            log.e(TAG, ex.getMessage(), ex);
        }
        
        return handled;
    }
    /**
     * Photo count pending at the start of the run, set in beginAllUploads and used as the divisor
     * for photo progress.
     */
    int totalPendingImageUploads = 0;
    /**
     * Toolbar back handler used in retake mode; it finishes only this activity.
     */
    private Button.OnClickListener listener = new Button.OnClickListener() {

        public void onClick(View view) {
            if (view.getId() == R.id.toolbar_back) {
                finish();
            }
        }
    };

    /**
     * Mutable int box so the anonymous status callbacks can increment a counter captured from the
     * polling runnable.
     */
    private final class MutInt {
        public int value;
        public MutInt( int setValue ){
            value = setValue;
        }
    }

    /**
     * Final step of the chain: fills the bar to 100, then after 1500 ms clears submitting, closes
     * the dialog, and opens the summary only if no video is still pending; otherwise it stays and
     * shows a toast.
     */
    private OnComplete goToSummary = new OnComplete() {
        @Override
        public void complete() {
            updateProgressOnUiThread(100);
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    submitting = false;
                    if (dataService == null) {
                        dataService = getDataService();
                    }
                    cancel();
                    if (!Utility.isAnyPendingVideoUpload(dataService)) {
                        Intent intent = new Intent(ReviewPhotosActivity.this, SummaryActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(ReviewPhotosActivity.this, "Videos not uploaded", Toast.LENGTH_SHORT).show();
                    }
                }
            }, 1500);
        }
    };

    /**
     * Show progress loader dialog on UI thread.
     */
    private void showProgressDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCustomProgressDialog == null) {
                    mCustomProgressDialog = new Dialog(ReviewPhotosActivity.this);
                }
                mCustomProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                mCustomProgressDialog.setContentView(R.layout.video_progress_dialog);
                mCustomProgressDialog.setCancelable(false);
                TextView titleTextView = (TextView) mCustomProgressDialog.findViewById(R.id.video_progress_dialog_title);
                final ProgressBar progressBar = (ProgressBar) mCustomProgressDialog.findViewById(R.id.video_upload_horizontal_progress);
                progressBar.setProgress(0);
                try {
                    mCustomProgressDialog.show();
                } catch (Exception e) {
                    log.e(TAG, "run: ", e);
                }
            }
        });
    }

    /**
     * Hide progress loader dialog on UI thread.
     */
    private void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mCustomProgressDialog && mCustomProgressDialog.isShowing()) {
                    mCustomProgressDialog.dismiss();
                }
            }

        });
    }

    /**
     * Uploads the pending videos and reports their progress.
     */
    private void videoUploadNew() {
        Long lastUpdatedTimeStamp = null;
        if (imagesWereUploaded) {
            lastUpdatedTimeStamp = QeDataUtil.getLatestUploadTimeStampFromPhotoCollection(dataService);
        }

        capturedPhotoService.uploadVideos(lastUpdatedTimeStamp, new CapturedPhotoService.OnUploadProgressCallback() {

            @Override
            public void onSuccess(VideoItem vi, int pending) {
                // Once no video is pending: in retake mode the success alert leads to the summary;
                // otherwise, when QV is enabled, the status polling runs first.
                if (pending > 0) {
                    return;
                }
                if (retakeMode) {
                    cancel();
                    showMediaSubmissonSuccessAlert();
                } else {
                    gotToSummaryActivity(vi);
                }
            }

            // A video failure closes the dialog and shows a generic error; the chain stops here.
            @Override public void onFailure(VideoItem vi, String message, int pending) {
                log.e(TAG, message);
                ReviewPhotosActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgressDialog();
                        MessageHelper.showPopupError(ReviewPhotosActivity.this, getString(R.string.unable_to_complete_request_message));
                    }
                });
            }

            @Override
            public void onProgress(VideoItem vi, long byteTransferred, long byteTotal) {
                // Reopens the dialog if it was closed, so video progress always has somewhere to
                // show.
                if (mCustomProgressDialog == null || !mCustomProgressDialog.isShowing()) {
                    showProgressDialog();
                }
                // Percent of this video's bytes sent, e.g. 2,500,000 of 10,000,000 gives 25; a
                // zero total yields NaN (cast to 0) or infinity (cast past 100), neither of which
                // passes the checks below.
                int percent = (int) (((double) byteTransferred / (double) byteTotal) * 100);

                // Only rising values of 100 or less are shown, so the bar never moves backwards
                // within a run.
                if (percent > displayPercentage) {
                    //If the percentage is increasing
                    if (percent <= 100) {
                        //Ignore values above 100
                        displayPercentage = percent;
                        int progressForVideo;
                        Log.v(TAG, "onProgress: video " + vi.getTitle() + " " + displayPercentage + "% complete.");
                        if (retakeMode){
                            progressForVideo = displayPercentage;
                        } else {
                            // Outside retake mode video progress sits after the photo share: at
                            // 50%, 30 + 50*70/100 = 65 by default, or 21 + 50*49/100 = 45 with QV;
                            // retake mode shows the raw percent.
                            progressForVideo = (int) IMAGE_PERCENTAGE_VALUE + (displayPercentage * VIDEO_PERCENTAGE_VALUE / 100);
                        }
                        Log.v(TAG, "progressForVideo " + progressForVideo);
                        updateProgressOnUiThread(progressForVideo);
                    }
                }
            }
        });
    }

    private void startVideoUpload() {
        videoUploadNew();
    }

    /**
     * Called when a pending video is found; enables the submit button.
     */
    @Override
    public void onVideoFoundPendingUpload() {
        submitButton.setEnabled(true);
        submitDisabled = false;
        doEnableSubmitButton = false;
    }

    /**
     * Asks the video grid fragment to start adding a video, passing null and 0.
     */
    private void implicitlyPerformAddVideo() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ReviewVideosActivityFragment reviewVideosProximaFragment = (ReviewVideosActivityFragment)fragmentManager.findFragmentById(R.id.review_damage_videos);
        reviewVideosProximaFragment.onImplicitlyAddingVideo(null,0);
    }

    /**
     * Confirmation dialog whose positive button starts adding a video through
     * implicitlyPerformAddVideo; the negative button only dismisses.
     */
    private void promptToTakeVideo() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setPositiveButton(R.string.summary_back_positive , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              implicitlyPerformAddVideo();
            }
        });
        alertDialog.setNegativeButton(R.string.summary_back_negative , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.setMessage(R.string.message_take_video_dialog);
        AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.show();

    }

    /**
     * Shows the media successfully submitted alert
     */
    private void showMediaSubmissonSuccessAlert() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ReviewPhotosActivity.this);
                builder.setTitle(getString(R.string.alert_media_submitted_successfully))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(ReviewPhotosActivity.this, SummaryActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }
    
    /**
     * utility function to get the data service instance.
     * 
     * @return the data service
     */
    public DataService getDataService() {
    	
    	if (dataService != null) {
            return dataService;
        }
    	
        try {
            dataService = DataService.getInstance(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataService;
        
    }

    /**
     * Analytics helper method for record the time when the upload started
     */
    private void analyticsStartUploadRecordTime() {
        uploadStartTime = System.currentTimeMillis();
    }

    /**
     * Handles the permission request results and opens the device permissions
     * screen when a permission other than CALL_PHONE was denied.
     * @param requestCode The request code
     * @param permissions The requested permissions
     * @param resultsData The results from the user request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] resultsData) {
        super.onRequestPermissionsResult(requestCode, permissions, resultsData);
        permissionsHelper.handlePermissionResults(requestCode, permissions, resultsData);
        ArrayList<String> missingPermissions = new ArrayList<>();
        // Results are only examined when both arrays are non-empty and the same length, so each
        // denial can be paired with its permission.
        if(permissions != null && resultsData!= null && permissions.length > 0 &&resultsData.length >0 && permissions.length == resultsData.length) {
            for (int n=0;n<resultsData.length;n++) {
                if(resultsData[n] == PackageManager.PERMISSION_DENIED) {
                    // Denied CALL_PHONE is not counted; any other denied permission sends the user
                    // to DevicePermissionsActivity with request code 456.
                    if(!permissions[n].equals(Manifest.permission.CALL_PHONE)) {
                        missingPermissions.add(permissions[n]);
                    }
                }
            }
            if (missingPermissions.size() > 0) {
                String[] missing = new String[missingPermissions.size()];
                for (int n = 0; n < missingPermissions.size(); n++) {
                    missing[n] = missingPermissions.get(n);
                }
                Intent intent = new Intent(this, DevicePermissionsActivity.class);
                intent.putExtra("INTENT_REQUIRED_PERMISSIONS", permissions);
                startActivityForResult(intent, 456);
            }
        }
    }

    /**
     * Sends "Y" or "N" for the VIN scan preference, which defaults to false, and adds the point of
     * impact only when POI is enabled and a non-zero value is stored; each getSavedPoi call reads
     * the store again.
     */
    private void populateSaveClaimDetailsRequest(SaveClaimDetailsRequest saveClaimRequest) {
        boolean isVinQRScanResult = Utility.getPreferenceKeyBoolean(ReviewPhotosActivity.this, "is_vin_scanned_success", false);
        saveClaimRequest.setVinscanSuccess(isVinQRScanResult ? "Y" : "N");
        if(ConfigLookup.poiEnabled(this) && getSavedPoi() != 0){
            saveClaimRequest.setCapturedPOI(getSavedPoi());
        }//add other data when required.
    }

    /**
     * Records once in shared preferences, and per claim in the persistence store, that the review
     * screen was reached.
     */
    private void markReviewScreenReached() {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.shared_pref_key), Context.MODE_PRIVATE);
        if (!sharedPref.contains(getString(R.string.shared_pref_key_for_review_screen))) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(getString(R.string.shared_pref_key_for_review_screen), getString(R.string.shared_pref_key_for_review_screen));
            editor.commit();
        }
        try {
            DataService dataService = DataService.getInstance(getApplicationContext());
            // The per-claim key is the preference key plus the hash of the claim reference; a null
            // claim reference throws here and the exception is logged by the catch.
            dataService.getPersistenceService().save(getString(R.string.shared_pref_key_for_review_screen) + AppState.CLAIM_REF_ID.hashCode(), true);
        } catch (Exception e) {
            log.e(LOG_TAG, e.getMessage());
        }

    }

    //Check for status after all uploads are complete
    private HandlerThread pollForQvStatus(@NonNull final OnComplete onComplete) {
        // Starts a dedicated thread and posts one runnable that polls the status service until it
        // reports success or the request limit is reached, then calls onComplete on the UI thread.
        statusClientService = new StatusClientService(ENVFactory.getInstance(this).getSHARED_ENV());
        HandlerThread handlerThread = new HandlerThread("QvPollingHt");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                final MutInt serviceCallCounter = new MutInt(0);
                // One-element arrays act as mutable holders the callbacks can write, since
                // captured locals must be effectively final.
                final boolean[] complete = new boolean[1];
                complete[0] = false;
                final int uploadProgress[] = {0};
                uploadProgress[0] = PROGRESS_UPLOADS_COMPLETE;
                // Polling fills the bar from PROGRESS_UPLOADS_COMPLETE to 100; with QV's 70 this
                // leaves 30 points spread over 15 responses.
                int remainingUploadProgress = 100 - PROGRESS_UPLOADS_COMPLETE;
                // The loop checks the complete flag before each round, so a success stops further
                // requests after the current one.
                for (int n = 0; n < NUM_POLL_REQUESTS && !complete[0]; n++) {
                    try {
                        Thread.sleep(POLL_INTERVAL_MILLIS);
                    } catch (InterruptedException e) {
                        log.e(TAG, "run: ", e);
                    }

                    log.i(TAG, "Calling status service.");
                    statusClientService.getStatus(new BaseCCCAPIRequestCallback<StatusResponse>() {
                        @Override
                        public TypeReference<StatusResponse> getSuccessTypeReference() {
                            return new TypeReference<StatusResponse>() {
                            };
                        }

                        @Override
                        public void onSuccess(StatusResponse result) {
                            log.i(TAG, "Status service callback: " + result.getStatusCode());
                            log.i(TAG, "Status service tvrCode: " + result.getTvrCode());
                            AnalyticsUtility.postEvent(AnalyticsUtility.WORK_FLOW_STATUS, AnalyticsUtility.getWorkflowStatus(result).toString());

                            synchronized (lock) {
                                serviceCallCounter.value++;
                                // Each response moves the bar proportionally: with 3 of 15 done,
                                // 0.2 * 30 = 6, so progress is 70 + 6 = 76.
                                double percent = (double) serviceCallCounter.value / (double) NUM_POLL_REQUESTS;
                                uploadProgress[0] = PROGRESS_UPLOADS_COMPLETE + (int) (percent * (double) remainingUploadProgress);

                                //break if successful
                                if (result.getStatusCode() == StatusResponse.QESTATUS_CODE.QV_WAIT_IMG ||
                                        (result.getTvrCode() != null && !"".equals(result.getTvrCode()))) {
                                    // The flag guarantees onComplete runs once for a success even
                                    // if several responses succeed.
                                    if (!complete[0]) {
                                        complete[0] = true;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onComplete.complete();
                                            }
                                        });
                                    }
                                } else if (serviceCallCounter.value == NUM_POLL_REQUESTS) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onComplete.complete();
                                        }
                                    });
                                }
                                // Once complete the bar jumps to 100 instead of the proportional
                                // value.
                                int progress = complete[0] ? 100 : uploadProgress[0];
                                updateProgressOnUiThread(progress);
                            }
                        }

                        @Override
                        public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
                            log.e(TAG, "error checking status");
                            synchronized (lock) {
                                serviceCallCounter.value++;
                                double percent = (double) serviceCallCounter.value / (double) NUM_POLL_REQUESTS;
                                uploadProgress[0] = PROGRESS_UPLOADS_COMPLETE + (int) (percent * (double) remainingUploadProgress);
                                updateProgressOnUiThread(uploadProgress[0]);
                                // Failed requests count toward the limit, so 15 failures also end
                                // polling by completing.
                                if (serviceCallCounter.value == NUM_POLL_REQUESTS) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onComplete.complete();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
                // Ends the thread's looper after the loop; only this one runnable was ever posted
                // to it.
                handlerThread.quit();
            }
        });
        // Returned so the caller can keep it and onDestroy can quit it.
        return handlerThread;
    }
}
