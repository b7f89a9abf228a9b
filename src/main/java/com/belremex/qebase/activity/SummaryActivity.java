/*
 * Builds and refreshes the summary screen for one claim: submitted and resubmitted photo cards,
 * estimate, heatmaps, video-chat history and POI are placed as fragments into fixed containers.
 * onCreate lays out the cards from locally persisted image collections, uploaded videos and
 * estimate data. Each onResume, swipe or dismissed push dialog runs refreshForNotifications: it
 * shows a stored estimate, or else asks the service for one, and on a structured error falls back
 * to the claim status, which can reveal a retake, quick-valuation request or quick-valuation
 * review section. State is shared through static AppState fields, the DataService persistence
 * store and the flags estimateAvaiable, showEstimateEnabled and heatmapsEnabled. The estimate PDF
 * is downloaded once, kept in persistence, written to a private file and opened or shared through
 * a FileProvider URI.
 */
package com.belremex.qebase.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.fragment.HeatmapPhotosCardFragment;
import com.belremex.qebase.fragment.PoiCardFragment;
import com.belremex.qebase.fragment.QuickValuationFragment;
import com.belremex.qebase.fragment.RequestMediaCardFragment;
import com.belremex.qebase.fragment.SummaryEstimate;
import com.belremex.qebase.fragment.SummaryPhotosFragment;
import com.belremex.qebase.fragment.VideoChatCardFragment;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.qebase.permissions.DevicePermissionsActivity;
import com.belremex.qebase.userhistory.LogoutTask;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.callback.OnComplete;
import com.belremex.sdk.android.common.callback.OnLogout;
import com.belremex.sdk.android.common.events.AsyncEvent;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.PushNotificationEvent;
import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.helper.PhoneCallListener;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.common.view.CccAlertView;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.domain.appconfig.ConfigValue;
import com.belremex.sdk.android.domain.appconfig.qv.QvConfiguration;
import com.belremex.sdk.android.domain.legacy.EstimatePDF;
import com.belremex.sdk.android.domain.legacy.TcorResponse;
import com.belremex.sdk.android.domain.retake.RequestVideo;
import com.belremex.sdk.android.domain.retake.RetakeImage;
import com.belremex.sdk.android.domain.retake.RetakeImageList;
import com.belremex.sdk.android.domain.status.StatusResponse;
import com.belremex.sdk.android.domain.videochat.VideoCallHistory;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.callback.ServiceRequestCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.request.AppConfigRequest;
import com.belremex.sdk.android.services.rest.response.AppConfigResponse;
import com.belremex.sdk.android.services.rest.response.HeatMapResponseQE;
import com.belremex.sdk.android.services.rest.response.HeatmapImageQE;
import com.belremex.sdk.android.servicesappconfig.AppConfigClientService;
import com.belremex.sdk.android.servicesheatmapqe.HeatMapClientQEService;
import com.belremex.sdk.android.uiquickvaluation.activity.ConditionEquipmentMainActivity;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uiquickvaluation.util.QvDataUtil;
import com.belremex.sdk.android.upload.MCEPClientService;
import com.belremex.sdk.android.upload.RetakeImagesService;
import com.belremex.sdk.android.upload.StatusClientService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Implementing OnLogout lets the adjuster menu hand logout requests to onCalledLogout, which asks
 * for confirmation before logging out.
 */
public class SummaryActivity extends LogSupportActivity implements OnLogout {

    /**
     * Request code for the quick-valuation flow, sent in goToQVMain and matched in
     * onActivityResult; it differs from the 0 used for the share chooser, so the two results stay
     * apart.
     */
    private static final int REQUEST_QV = 5;

    private SwipeRefreshLayout swipeLayout;
    private MCEPClientService mcepClientService;
    private StatusClientService statusClientService;
    private RetakeImagesService retakeImagesService;
    /**
     * True when an estimate is stored under AppState.ESTIMATE_KEY at creation, or once a TCOR call
     * succeeds; it gates both the estimate card and heatmap retrieval.
     */
    private boolean estimateAvaiable;
    /**
     * Set by writeEstimatePDFToFile when the PDF file is already on disk, letting showPDFEstimate
     * open it with no delay; nothing here sets it back to false.
     */
    private boolean pdfFileExists;
    /**
     * Cached share-estimate config; when false the estimate card stays hidden, TCOR results are
     * not saved, and share and estimate push notifications are ignored.
     */
    private boolean showEstimateEnabled;
    /**
     * Added to its container in onCreate, hidden or shown there, and revealed later by
     * showEstimate once an estimate is available.
     */
    private SummaryEstimate estimateFragment;
    private PhoneCallListener phoneListener;
    /**
     * tel: URI built from the contact_number resource and dialled by call().
     */
    private Uri contactPhoneNumber;
    /**
     * Banner that is hidden once a claim status or estimate arrives, and switched to a success
     * message when quick-valuation photos are submitted.
     */
    private CccAlertView cccAlertView;
    private ScrollView scrollView;
    private DataService dataService;
    /**
     * Replaced on each addRetakeIssuePhotoFragment call, after the retake container's views are
     * cleared.
     */
    private RequestMediaCardFragment requestMediaCardFragment;
    /**
     * First photo card created in onCreate; timestamps are ordered newest first, so this is the
     * newest submission. Its review button is hidden once an estimate, retake or quick-valuation
     * section appears.
     */
    private SummaryPhotosFragment firstSummaryPhotosFragment;
    /**
     * Ends up as the last photo card created in onCreate, which is the oldest submission.
     * addPoiToLayout and the quick-valuation methods use it.
     */
    private SummaryPhotosFragment summaryPhotosFragment;
    private String TAG = SummaryActivity.class.getSimpleName();
    // heatmap
    private boolean heatmapsEnabled;
    /**
     * Heatmap list handed to HeatmapPhotosCardFragment; filled either from persistence under
     * getHeatmapPersistenceKey() or from the heatmap service.
     */
    private ArrayList<HeatmapImageQE> heatmapData;
    /**
     * Set from the app-rating config in onResume and cleared in onPause, so a delayed rating
     * prompt that fires while the screen is paused does nothing.
     */
    private boolean okToPromptForRating;

    /**
     * Builds the screen in order: cached configs, toolbar, swipe and scroll handling, service
     * clients, video-chat card, then a single fragment transaction for the estimate and photo
     * cards, then the rating prompt, POI card and event-bus registration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The analytics event name joins the summary and screen descriptions with an underscore.
        AnalyticsUtility.postEvent(AnalyticsEventType.SUMMARY.getDesc() + "_" + AnalyticsEventType.SCREEN.getDesc(),
                AnalyticsEventType.NULL.getDesc());

        // cache configs in fields for the activity's lifetime.
        heatmapsEnabled = ConfigLookup.heatmapsEnabled(this);
        showEstimateEnabled = ConfigLookup.shareEstimate(this);

        setContentView(R.layout.activity_summary);

        Utility.setStatusBarColor(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView header = (TextView) toolbar.findViewById(R.id.txtHeader);
        header.setText(getResources().getString(R.string.summary));


        // Attaches the adjuster menu to the toolbar view; getViewToolbar returns that same
        // toolbar.
        com.belremex.qebase.helper.Utility.addAdjusterMenu(getApplicationContext(), this, getViewToolbar(), true);

        cccAlertView = (CccAlertView) findViewById(R.id.summary_alert_view);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.summary_swipe_container);
        scrollView = (ScrollView) findViewById(R.id.summary_scrollview_container);

        phoneListener = new PhoneCallListener(this);
        contactPhoneNumber = Uri.parse("tel:" + getString(R.string.contact_number));

        // setting up swipe refresh layout
        swipeLayout.setColorSchemeColors(Color.parseColor("#d97a23"), Color.parseColor("#d97a23"), Color.parseColor("#ffffff"), Color.parseColor("#51af50"));
        // Pull-to-refresh shows the spinner at once and posts the real refresh to the view's
        // queue, so it runs on the UI thread after the current gesture is handled.
        swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRefreshingOnUiThread(true);

                        swipeLayout.post(new Runnable() {

                            @Override
                            public void run() {
                                refreshForNotifications(swipeLayout);
                            }
                        });
                    }

                }

        );

        // Swipe refresh is enabled only while the scroll view sits at the top (scrollY 0);
        // otherwise a downward drag mid-page would start a refresh instead of scrolling.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView.getScrollY() == 0)
                    swipeLayout.setEnabled(true);
                else
                    swipeLayout.setEnabled(false);

            }
        });

        // Without a shared environment or a claim reference the user is sent back to the splash
        // screen. finish() only schedules the close, so the rest of onCreate still runs.
        if (ENVFactory.getInstance(this).getSHARED_ENV() == null || TextUtils.isEmpty(AppState.CLAIM_REF_ID)) {
            startActivity(new Intent(SummaryActivity.this, SplashActivity.class));
            finish();
        }

        // All three service clients share the same environment. If any constructor throws, the
        // error popup is shown and the return leaves the remaining cards unbuilt and the event bus
        // unregistered.
        try {
            mcepClientService = new MCEPClientService(ENVFactory.getInstance(this).getSHARED_ENV());
            statusClientService = new StatusClientService(ENVFactory.getInstance(this).getSHARED_ENV());
            retakeImagesService = new RetakeImagesService(ENVFactory.getInstance(this).getSHARED_ENV());
            dataService = DataService.getInstance(this.getApplicationContext());
        } catch (Exception e) {
            MessageHelper.showPopupErrorAndThrow(SummaryActivity.this, e);
            return;
        }

        // add videochat history card to layout
        addVideoChatHistoryFragToLayout();
        
        // uniqueTimestamps holds every upload time from the main image collection plus each
        // uploaded video's last upload, de-duplicated and sorted by the TreeSet and then reversed
        // to newest first. For example, images stamped {100,300} and {300} with a video at 200
        // give [300,200,100]. It stays null when there is no collection or it fails to load.
        List<Long> uniqueTimestamps = null;
        if (AppState.IMAGE_COLLECTION_KEY != null && dataService.imageCollectionExists(AppState.IMAGE_COLLECTION_KEY)) {
            Set<Long> stamps = new TreeSet<Long>();
            ImageCollection imageCollection = null;

            try {
                imageCollection = dataService.getImageCollection(AppState.IMAGE_COLLECTION_KEY);
            } catch (Exception e) {
                log.e(TAG, "onCreate: ", e);
            }
            if (imageCollection != null) {
                for (ImageMetadata imageMetadata : imageCollection.getImages()) {
                    if (imageMetadata.getUploadTimeStamps() != null)
                        stamps.addAll(imageMetadata.getUploadTimeStamps());
                }

                List<VideoItem> uploadedVideos = com.belremex.qebase.helper.Utility.getVideoUploadedList(dataService);
                if (uploadedVideos != null && uploadedVideos.size() > 0) {
                    for (int i = 0; i < uploadedVideos.size(); i++) {
                        stamps.add(uploadedVideos.get(i).getLastUploaded());
                    }
                }
                uniqueTimestamps = new ArrayList<Long>(stamps);
                Collections.reverse(uniqueTimestamps);
                for (Long l : uniqueTimestamps) {
                    log.d(TAG, "onCreate: unique timestamp: " +l);
                }
            }
        }

        // One transaction collects the estimate card and all photo cards and is committed once,
        // after the branches below.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        // add estimate available card fragment
        estimateFragment = new SummaryEstimate();
        // The tag is JSON text carrying the card title, a subtitle flag, an icon name and a type,
        // not a plain identifier.
        fragmentTransaction.add(R.id.estimate_available_card_container, estimateFragment, "{\"title\": \"" + getString(R.string.estimate_available_card_title) + "\", \"subtitle\": false, \"icon\": \"icon_estimate\", \"type\": null}");

        // Passed to setHideReviewPhotosButton on the photo cards; it starts true only when sharing
        // is enabled and an estimate is stored.
        boolean hasNonQvPhotos = false;

        // An estimate counts as available only if the key is non-null, non-empty and present in
        // persistence.
        if(AppState.ESTIMATE_KEY == null || "".equals(AppState.ESTIMATE_KEY) || !dataService.getPersistenceService().exists(AppState.ESTIMATE_KEY))
            estimateAvaiable = false;
        else
            estimateAvaiable = true;

        // The estimate card stays visible only when sharing is enabled and an estimate is stored;
        // in every other case it is hidden in this transaction.
        if(!showEstimateEnabled){
            fragmentTransaction.hide(estimateFragment);
        }else {
            if(estimateAvaiable)
                hasNonQvPhotos = true;
            else
                fragmentTransaction.hide(estimateFragment);
        }

        // Runs after estimateAvaiable is set, because it does nothing unless an estimate is
        // available and heatmaps are enabled.
        retrieveHeatmapsAndAddFragToLayout();

        // add photo submitted card fragment
        String showEstimate;
        // Photo cards need a non-empty collection key that exists in storage. A successful retake
        // with quick-valuation images takes the first branch; otherwise the per-timestamp layout
        // below is used.
        if (AppState.IMAGE_COLLECTION_KEY != null && !"".equals(AppState.IMAGE_COLLECTION_KEY) && dataService.imageCollectionExists(AppState.IMAGE_COLLECTION_KEY)) {
            // After a successful retake submission with quick-valuation images, every submission
            // card hides its review button and goes into the submitted container. A further
            // resubmitted card then shows the newest stamp across all collections.
            if (AppState.submitRetakeSuccess && qvImageExist()) {
                if (uniqueTimestamps != null) {
                    for (Long timestamp : uniqueTimestamps) {
                        summaryPhotosFragment = new SummaryPhotosFragment();
                        summaryPhotosFragment.setHideReviewPhotosButton(true);
                        summaryPhotosFragment.setSubmissionTimestamp(timestamp);

                        // Show photos submitted card and/or photos requested card
                        if (uniqueTimestamps.size() == 1)
                            fragmentTransaction.add(R.id.summary_submitted_photos_container, summaryPhotosFragment, "{\"title\": \"" + getString(R.string.photos_sbumitted_card_title) + "\", \"subtitle\": true, \"icon\": \"icon_photos\", \"type\": null}");
                        else
                            fragmentTransaction.add(R.id.summary_submitted_photos_container, summaryPhotosFragment, "{\"title\": \"" + getString(R.string.photos_sbumitted_card_title) + "\", \"subtitle\": false, \"icon\": \"icon_estimate\", \"type\": null}");

                        // Keeps the first card created, which is the newest timestamp.
                        if (firstSummaryPhotosFragment == null)
                            firstSummaryPhotosFragment = summaryPhotosFragment;
                    }

                    // A show_view_estimate resource of "no" (in any case) hides the estimate card
                    // whatever the earlier checks decided.
                    showEstimate = getString(R.string.show_view_estimate);
                    if (showEstimate.equalsIgnoreCase("no")) {
                        fragmentTransaction.hide(estimateFragment);
                    }

                    // Gathers the main collection plus each quick-valuation collection that exists
                    // (exterior, interior, driver side, passenger side, additional), so the
                    // resubmitted card reflects the latest upload of any of them.
                    List<ImageCollection> imageCollections = new ArrayList<>();
                    imageCollections.add(dataService.getImageCollection(AppState.IMAGE_COLLECTION_KEY));

                    if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondExtKey(this))) {
                        imageCollections.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondExtKey(this)));
                    }

                    if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondIntKey(this))) {
                        imageCollections.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondIntKey(this)));
                    }

                    if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondDrSideKey(this))) {
                        imageCollections.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondDrSideKey(this)));
                    }

                    if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondPassSideKey(this))) {
                        imageCollections.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondPassSideKey(this)));
                    }

                    if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getAdditionalKey(this))) {
                        imageCollections.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getAdditionalKey(this)));
                    }

                    // Stamps are merged, sorted ascending by the TreeSet and reversed, so index 0
                    // is the newest: [100,200,300] becomes [300,200,100] and 300 is used.
                    Set<Long> stamps = new TreeSet<Long>();
                    for (ImageCollection imageCollection : imageCollections) {
                        for (ImageMetadata imageMetadata : imageCollection.getImages()) {
                            if (imageMetadata.getUploadTimeStamps() != null)
                                stamps.addAll(imageMetadata.getUploadTimeStamps());
                        }
                    }

                    List<VideoItem> uploadedVideos = com.belremex.qebase.helper.Utility.getVideoUploadedList(dataService);
                    if (uploadedVideos != null && uploadedVideos.size() > 0) {
                        for (int i = 0; i < uploadedVideos.size(); i++) {
                            stamps.add(uploadedVideos.get(i).getLastUploaded());
                        }
                    }

                    List<Long> existingStamps = new ArrayList<Long>();
                    for (Long stamp : stamps) {
                        existingStamps.add(stamp);
                    }
                    Collections.reverse(existingStamps);
                    Long lastTimestamps = existingStamps.get(0);

                    SummaryPhotosFragment resubmittedPhotosFragment = new SummaryPhotosFragment();
                    resubmittedPhotosFragment.setHideReviewPhotosButton(true);
                    resubmittedPhotosFragment.setSubmissionTimestamp(lastTimestamps);

                    fragmentTransaction.add(R.id.summary_resubmitted_photos_container, resubmittedPhotosFragment, "{\"title\": \"" + getString(R.string.photos_resbumitted_card_title) + "\", \"subtitle\": false, \"icon\": \"icon_estimate\", \"type\": null}");
                }
            }else if (uniqueTimestamps != null) {
                int count = 0;
                boolean bHideReviewPhotos = true;
                for (Long timestamp : uniqueTimestamps) {
                    summaryPhotosFragment = new SummaryPhotosFragment();
                    // The first card gets the flag's starting value. After it, the flag is forced
                    // true, so every later card hides its review button; with no estimate, only
                    // the newest card keeps the button.
                    summaryPhotosFragment.setHideReviewPhotosButton(hasNonQvPhotos);
                    summaryPhotosFragment.setSubmissionTimestamp(timestamp);

                    // Show photos submitted card and/or photos requested card
                    if (uniqueTimestamps.size() == 1)
                        fragmentTransaction.add(R.id.summary_submitted_photos_container, summaryPhotosFragment, "{\"title\": \"" + getString(R.string.photos_sbumitted_card_title) + "\", \"subtitle\": true, \"icon\": \"icon_photos\", \"type\": null}");
                    else if (count > 0 && count == (uniqueTimestamps.size() - 1))
                        fragmentTransaction.add(R.id.summary_submitted_photos_container, summaryPhotosFragment, "{\"title\": \"" + getString(R.string.photos_sbumitted_card_title) + "\", \"subtitle\": false, \"icon\": \"icon_estimate\", \"type\": null}");
                    else
                        fragmentTransaction.add(R.id.summary_resubmitted_photos_container, summaryPhotosFragment, "{\"title\": \"" + getString(R.string.photos_resbumitted_card_title) + "\", \"subtitle\": false, \"icon\": \"icon_estimate\", \"type\": null}");

                    if (firstSummaryPhotosFragment == null)
                        firstSummaryPhotosFragment = summaryPhotosFragment;

                    if (bHideReviewPhotos) {
                        bHideReviewPhotos = false;
                        if (!hasNonQvPhotos)
                        hasNonQvPhotos = true;
                    }
                    count = count + 1;
                }

                showEstimate = getString(R.string.show_view_estimate);
                if (showEstimate.equalsIgnoreCase("no")) {
                    fragmentTransaction.hide(estimateFragment);
                }

            }
        }

        // Commits the estimate and photo cards together; addPoiToLayout below adds to the
        // submitted container in a separate support-library transaction.
        fragmentTransaction.commit();

        // The prompt is scheduled 2000 ms out only if this claim has no stored rating-prompt
        // marker.
        if (!previouslyPromptedForRating()) {
            showRatingPromptAfterDuration(2000);
        }

        // Runs after the photo loop, because the POI card is placed only when
        // summaryPhotosFragment was set there.
        if (ConfigLookup.poiEnabled(this)) {
            addPoiToLayout();
        }

        // register to eventbus
        CommonEventBus.pushNotificationEventBus.register(this);

    }

    /**
     * Adds a POI card when a non-zero POI is saved. It goes into the submitted-photos container
     * and carries the timestamp of the last photo card created in onCreate, the oldest submission.
     * If no photo card exists, nothing is added.
     */
    private void addPoiToLayout() {
        // dataService is null only if onCreate returned before creating it; another lookup is
        // tried here, and a failure is just logged.
        if (dataService == null) {
            try {
                dataService = DataService.getInstance(getApplicationContext());
            } catch (Exception e) {
                log.e(TAG, "addPoiToLayout: ", e);
            }
        }


        if (QeDataUtil.savedPoiExists(dataService)) {
            Integer poi = QeDataUtil.getSavedPoi(dataService);
            // A POI of null or 0 means none was chosen, so no card is added.
            if (poi == null || poi == 0) {
                Log.d(TAG, "POI was not set -- poi indicator not added to summary layout.");
                return;
            }
            FragmentManager fragMgr = getSupportFragmentManager();
            PoiCardFragment frag;
            android.support.v4.app.FragmentTransaction transaction;

            /**
             *
             * If summaryPhotosFrag is not null it means that the submission photos section was populated.
             * Add the POI indicator card there.
             */
            if (summaryPhotosFragment != null) {
                frag = PoiCardFragment.newInstance(poi, summaryPhotosFragment.getSubmissionTimestamp());
                transaction = fragMgr.beginTransaction();
                transaction.add(R.id.summary_submitted_photos_container, frag, "poiFrag") ;
                transaction.commit();
            }

        }
    }

    @Override
    public Toolbar getToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        return toolbar;
    }

    /**
     * returns view toolbar so user can access adjusters menu
     */
    public View getViewToolbar() {
        return findViewById(R.id.toolbar);
    }

    /**
     * A persistence key made of the claim reference plus a fixed suffix; its presence is taken to
     * mean this claim was already prompted for a rating.
     */
    protected boolean previouslyPromptedForRating() {
        DataService dataService = null;
        try {
            dataService = DataService.getInstance(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataService.getPersistenceService().exists(AppState.CLAIM_REF_ID + "RATINGS_PROMPT_SP_KEY");
    }

    /**
     * The Handler is created on the UI thread, so the delayed runnable already runs there.
     * okToPromptForRating is checked only when the delay ends, so pausing the screen before then
     * (onPause clears it) cancels the prompt.
     */
    protected void showRatingPromptAfterDuration(int millis) {
        DataService aDataService = null;
        try {
            aDataService = DataService.getInstance(getApplicationContext());
        } catch (Exception e) {
            log.e(TAG, "showRatingPromptAfterDuration: ", e);
        }
        final DataService finalADataService = aDataService;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (okToPromptForRating)
                            com.belremex.qebase.helper.Utility.promptForRating(SummaryActivity.this, AppState.CLAIM_REF_ID, finalADataService);
                    }
                });
            }
        }, millis);
    }

    /**
     * Heatmaps are cached per claim by prefixing the claim reference with a fixed string, so
     * another claim never reuses them.
     */
    public static String getHeatmapPersistenceKey() {
        return "hmkey" + AppState.CLAIM_REF_ID;
    }

    /**
     * Works only when an estimate is available and heatmaps are enabled. Cached heatmaps for this
     * claim are restored and shown at once; otherwise the service is called with the spinner on,
     * and the result is saved and shown on success.
     */
    protected void retrieveHeatmapsAndAddFragToLayout() {
        if (estimateAvaiable && heatmapsEnabled) {

            if (dataService != null && dataService.getPersistenceService() != null && dataService.getPersistenceService().exists(getHeatmapPersistenceKey())) {
                Log.i(TAG, "retrieveHeatmapsAndAddFragToLayout: heatmaps existed in db. restoring from db.");
                // Restored as a raw ArrayList, so the element type is whatever the persistence
                // layer produces for the saved list.
                heatmapData = dataService.getPersistenceService().find(getHeatmapPersistenceKey(), ArrayList.class);

                addHeatmapFragToLayout();

            } else {
                Log.i(TAG, "retrieveHeatmapsAndAddFragToLayout: calling heatmap service.");
                // get heatmap from endpoint
                HeatMapClientQEService heatMapClientQEService;
                heatMapClientQEService = new HeatMapClientQEService(ENVFactory.getInstance(SummaryActivity.this).getSHARED_ENV());

                try {
                    setRefreshingOnUiThread(true);

                    heatMapClientQEService.getHeatmapsQE(new ServiceRequestCallback<HeatMapResponseQE, RESTErrorResponse>() {


                        @Override
                        public TypeReference<HeatMapResponseQE> getSuccessTypeReference() {
                            return new TypeReference<HeatMapResponseQE>() {
                            };
                        }

                        @Override
                        public TypeReference<RESTErrorResponse> getFailureTypeReference() {
                            return new TypeReference<RESTErrorResponse>() {
                            };
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(HeatMapResponseQE heatMapResponseQE) {
                            Log.i(TAG, "onSuccess: ");
                            // A null response or an empty heatmap list adds no card and saves
                            // nothing.
                            if (heatMapResponseQE == null || heatMapResponseQE.getHeatMaps().size() < 1) {
                                Log.i(TAG, "onSuccess: no heatmaps returned.");
                                return;
                            }
                            heatmapData = new ArrayList<>();
                            for (int i = 0; i < heatMapResponseQE.getHeatMaps().size(); i++) {
                                HeatmapImageQE heatmapImageQE;
                                heatmapImageQE = heatMapResponseQE.getHeatMaps().get(i);
                                heatmapData.add(heatmapImageQE);
                            }

                            // save data to persistence
                            dataService.getPersistenceService().save(getHeatmapPersistenceKey(), heatmapData);

                            // load fragment
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addHeatmapFragToLayout();
                                    setRefreshingOnUiThread(false);
                                }
                            });

                        }

                        @Override
                        public void onFailure(RESTErrorResponse result, int resultCode, final Throwable t) {
                            Log.e(TAG, "onFailure: error retrieving heatmaps", t);
                            String message = null;
                            // Shows the first server error's detail when there is one, and the
                            // generic unable_to_complete_request text otherwise.
                            if (result != null && result.firstErrorIsNotNull())
                                message = result.getFirstError().getDetail();
                            else
                                message = getString(R.string.unable_to_complete_request);
                            final String finalMessage = message;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageHelper.showPopupError(SummaryActivity.this, finalMessage);
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "onCreateView: ", e);
                }

            }

        }
    }

    /**
     * The video-chat card is added only when a history with at least one call exists. A fragment
     * already found under its tag is made visible rather than added again, and any exception is
     * only logged.
     */
    private void addVideoChatHistoryFragToLayout() {
        try {
            if (dataService.videoCallHistoryExists(QeDataUtil.getVideoChatHistoryKey())) {
                VideoCallHistory vh = dataService.getVideoCallHistory(QeDataUtil.getVideoChatHistoryKey());
                if (vh == null || vh.getVideoCallList() == null || vh.getVideoCallList().isEmpty())
                    return;

                android.app.FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag("videoChatHistoryFragTag");

                if (fragment == null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.videochat_history_card_container, VideoChatCardFragment.newInstance(vh), "videoChatHistoryFragTag");
                    fragmentTransaction.commit();
                } else {
                    fragment.getView().setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Adds the heatmap card once, found by tag, or makes the existing one visible.
     * commitAllowingStateLoss lets this run from a network callback even after the activity state
     * was saved, where a plain commit would throw.
     */
    private void addHeatmapFragToLayout() {
        android.app.FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("heatmapFragTag");

        if (fragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.heatmap_card_container, HeatmapPhotosCardFragment.newInstance(heatmapData), "heatmapFragTag");
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            if (fragment.getView() != null)
                fragment.getView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the device-permissions screen and closes this one.
     */
    public void goToPermissionActivity() {
        startActivity(new Intent(this, DevicePermissionsActivity.class));
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Each restart logs on to the service again for the current claim and rebuilds the keys
        // once logon succeeds, unless a logout has cleared the claim meanwhile. Failure is ignored.
        mcepClientService.onLogon(AppState.CLAIM_REF_ID, AppState.LAST_NAME, new OnCCCAPIActionCallback() {
            @Override
            public void onSuccess() {
                if (AppState.CLAIM_REF_ID != null) {
                    KeyHelper.setupKeys(AppState.CLAIM_REF_ID, SummaryActivity.this);
                }
            }

            @Override
            public void onFailure(RESTErrorResponse result, int resultCode, Throwable t) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        promptToExitSummary();
    }

    /**
     * Back asks for confirmation. The positive button calls finishAffinity, closing this activity
     * and those below it in the task with the same affinity; the negative button only dismisses
     * the dialog.
     */
    private void promptToExitSummary() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setPositiveButton(R.string.summary_back_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        });
        alertDialog.setNegativeButton(R.string.summary_back_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setMessage(R.string.summary_back_message)
                .setTitle(R.string.summary_back_title);
        alertDialog.create().show();
    }

    /**
     * Reveals a hidden framework fragment with a fade-in and fade-out animation.
     */
    private void showFragment(Fragment fragment) {
        android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    /**
     * A stored estimate is shown directly. Otherwise the TCOR call asks for one: success saves it
     * and shows it; a failure with a structured error goes on to checkClaimStatus; an unstructured
     * failure only logs and stops the spinner.
     */
    private void refreshForNotifications(final View view) {
        if (dataService.getPersistenceService().exists(AppState.ESTIMATE_KEY)) {
            try {
                showEstimate(view);
            } catch (Exception e) {
                log.e(TAG, "refreshForNotifications: ", e);
            }
        } else {

            mcepClientService.getTcor(new BaseCCCAPIRequestCallback<TcorResponse>() {

                @Override
                public TypeReference<TcorResponse> getSuccessTypeReference() {
                    return new TypeReference<TcorResponse>() {
                    };
                }


                @Override
                public void onFailure(RESTErrorResponse result, int resultCode, Throwable t) {
                    cancelRefreshOnUIThread();

                    if (result != null && result.firstErrorIsNotNull()) {
                        // Only the QE-120 code is logged as "not ready", but checkClaimStatus runs
                        // for any error that has a first error.
                        if (result.getFirstError().getCode().equalsIgnoreCase("QE-120"))
                            Log.i(TAG, "onFailure: estimate not ready yet.");
                        checkClaimStatus();
                    } else {
                        Log.i(TAG, "onFailure: estimate not ready yet.");
                    }
                }

                @Override
                public void onSuccess(TcorResponse t) {
                    Log.i(TAG, "TcorResponse: " + new Gson().toJson(t));
                    // With estimate sharing disabled, a TCOR result is neither saved nor shown;
                    // only the spinner is stopped.
                    if (!showEstimateEnabled) {
                        cancelRefreshOnUIThread();
                        return;
                    }
                    if (t != null) {
                        estimateAvaiable = true;
                        // The estimate date is set to the moment it was received, before saving
                        // under AppState.ESTIMATE_KEY.
                        t.setEstimateDate(new java.util.Date().getTime());
                        dataService.getPersistenceService().save(AppState.ESTIMATE_KEY, t);

                        // view.post moves showEstimate onto the UI thread, since it changes
                        // fragments and views.
                        view.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    showEstimate(view);
                                } catch (Exception e) {
                                    log.e(TAG, "run: ", e);
                                }

                            }
                        });
                    } else {
                        //No Estimate
                        cancelRefreshOnUIThread();
                    }
                }
            });
        }
    }

    /**
     * Fetches the claim status with the spinner on. QE_RETAKE_REQ leads to the retake section,
     * unless a retake was already submitted; QV_WAIT_IMG leads to the quick-valuation request
     * card; QV_REVIEW_INSPECTION leads to the submitted quick-valuation photos. Any other status
     * only clears the spinner and sends analytics.
     */
    private void checkClaimStatus() {
        setRefreshingOnUiThread(true);
        statusClientService.getStatus(new BaseCCCAPIRequestCallback<StatusResponse>() {

            @Override
            public TypeReference<StatusResponse> getSuccessTypeReference() {
                return new TypeReference<StatusResponse>() {
                };
            }

            @Override
            public void onSuccess(final StatusResponse result) {
                log.i(TAG, "checkClaimStatus: success:  " + new Gson().toJson(result));

                //Post analytics event
                AnalyticsUtility.postEvent(AnalyticsUtility.WORK_FLOW_STATUS, AnalyticsUtility.getWorkflowStatus(result).toString());
                cancelRefreshOnUIThread();

                if (result.getStatusCode().toString().equals(StatusResponse.QESTATUS_CODE.QE_RETAKE_REQ.toString())) {
                    // get retake image and video, for retake section
                    if(!AppState.submitRetakeSuccess) {
                        // Retake images are fetched only when the static reason map is empty. A
                        // filled map from an earlier fetch is shown again without a network call.
                        if(AppState.issuePhotoList.isEmpty()){
                            getRetakeImage(result);
                        }else{
                            log.d(TAG, "AppState.issuePhotoList not empty. (not retrieving images)");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideAlert();
                                    showRetakeSection();
                                }
                            });
                        }
                    }
                }else if(result.getStatusCode().toString().equals(StatusResponse.QESTATUS_CODE.QV_WAIT_IMG.toString())){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAlert();
                            addQuickValCardToLayout();
                        }
                    });
                }else if(result.getStatusCode().toString().equals(StatusResponse.QESTATUS_CODE.QV_REVIEW_INSPECTION.toString())){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAlert();
                            addQuickValuationPhotoFragment();
                        }
                    });
                }
            }

            @Override
            public void onFailure(RESTErrorResponse result, int resultCode, Throwable t) {
                log.i(TAG, "checkClaimStatus: fail:  " + new Gson().toJson(result));
                cancelRefreshOnUIThread();
            }

        });
    }

    private void hideAlert() {
        cccAlertView.setVisibility(View.GONE);
    }

    /**
     * Shows the alert banner as a success, with the second quick-valuation photo title as its
     * text.
     */
    private void updateAlertToQvSuccess() {
        cccAlertView.setVisibility(View.VISIBLE);
        cccAlertView.setAlert(CccAlertView.CccAlertType.SUCCESS, null, getResources().getString(R.string.summary_qv_photo_second_title));

    }

    /**
     * Shows the quick-valuation call-to-action only when quick valuation is enabled in config;
     * otherwise its wrapper is hidden. The section is inflated once, guarded by the container's
     * child count, so repeated statuses or pushes do not stack copies.
     */
    private void addQuickValCardToLayout() {
        log.d(TAG, "addQuickValCardToLayout() called");

        if(ConfigLookup.qvEnabled(this)) {
            findViewById(R.id.qv_summary_container_wrapper).setVisibility(View.VISIBLE);

            LinearLayout container = (LinearLayout) findViewById(R.id.qv_summary_container);
            if (container.getChildCount() <= 0) {
                LinearLayout qvSection = (LinearLayout) getLayoutInflater().inflate(R.layout.view_summary_qv_section, null);

                container.addView(qvSection);

                TextView title = (TextView) qvSection.findViewById(R.id.qv_summary_container_title);
                // The title is prefixed with today's date as a month abbreviation and two-digit
                // day in the default locale, followed by " | " and the layout's own title.
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMM dd");
                String dateString = simpleDateformat.format(new Date());
                title.setText(dateString + " | " + title.getText());
            }
            if (summaryPhotosFragment != null && summaryPhotosFragment.getView() != null) {
                summaryPhotosFragment.doHideReviewPhotosButton();
            }
        } else {
            findViewById(R.id.qv_summary_container_wrapper).setVisibility(View.GONE);
        }
    }

    /**
     * Fetches retake requests with the spinner on, groups them by retake reason into
     * AppState.issuePhotoList, records any requested video, then shows the retake section.
     */
    private void getRetakeImage(StatusResponse result) {
        log.d(TAG, "getRetakeImage() called with: result = [" + result + "]");

        setRefreshingOnUiThread(true);

        retakeImagesService.getRetakeImages(new BaseCCCAPIRequestCallback<RetakeImageList>() {
            @Override
            public TypeReference<RetakeImageList> getSuccessTypeReference() {
                return new TypeReference<RetakeImageList>() {
                };
            }

            @Override
            public void onSuccess(RetakeImageList result) {
                // categorizing retake photos
                AppState.issuePhotoList.clear();
                for (RetakeImage retakeImage : result.getRetake()) {
                    if (AppState.issuePhotoList.containsKey(retakeImage.getRetakeReason())) {
                        List<RetakeImage> temp = AppState.issuePhotoList.get(retakeImage.getRetakeReason());
                        temp.add(retakeImage);
                        AppState.issuePhotoList.put(retakeImage.getRetakeReason(), temp);
                    } else {
                        List<RetakeImage> temp = new ArrayList<RetakeImage>();
                        temp.add(retakeImage);
                        AppState.issuePhotoList.put(retakeImage.getRetakeReason(), temp);
                    }
                }

                // Request video.
                RequestVideo requestVideo = result.getRequestVideo();
                // AppState.requestedVideo is set only when a video is actually requested;
                // otherwise any earlier value is kept.
                if (requestVideo != null && requestVideo.isVideoRequested()) {
                    Log.i(TAG, "Request video: Pass:  " + new Gson().toJson(result));
                    AppState.requestedVideo = requestVideo;
                }

                showRetakeSection();
                cancelRefreshOnUIThread();
            }

            @Override
            public void onFailure(RESTErrorResponse result, int resultCode, Throwable t) {
                Log.i(TAG, "onFailure: retake images are not available.");
                cancelRefreshOnUIThread();
            }

        });
    }

    /**
     * Every spinner change goes through here so service callbacks on any thread can update the
     * SwipeRefreshLayout safely.
     */
    private void setRefreshingOnUiThread(final boolean refresh) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(refresh);
            }
        });
    }

    /**
     * Wraps addRetakeIssuePhotoFragment in runOnUiThread, because it is called from service
     * callbacks.
     */
    private void showRetakeSection() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addRetakeIssuePhotoFragment();
            }
        });
    }

    /**
     * Clears the static upload timestamp on ReviewPhotosActivity, then opens it in retake mode;
     * the extra uses the same string as both key and value.
     */
    public void retake(View view) {
        ReviewPhotosActivity.LAST_UPLOADED_TIME_STAMP = 0L;
        Intent intent = new Intent(this, ReviewPhotosActivity.class);
        intent.putExtra("express.estimate.photo.retake.mode", "express.estimate.photo.retake.mode");
        startActivity(intent);
    }

    /**
     * With the call permission, the phone listener starts monitoring before ACTION_CALL dials the
     * contact number; without it, the helper requests permission instead.
     */
    public void call(View view) {
        if (com.belremex.qebase.helper.Utility.isCallPhonePermissionEnabled(getApplicationContext())) {
            phoneListener.monitorCall();
            startActivity(new Intent(Intent.ACTION_CALL, contactPhoneNumber));
        } else {
            com.belremex.qebase.helper.Utility.requestPermissionStorageAndCall(this);
        }
    }

    /**
     * A PDF already in persistence opens at once. Otherwise it is downloaded with the spinner on,
     * and on success showPDFEstimate is posted to the UI thread; on failure the base callback
     * stops the spinner.
     */
    public void viewEstimate(final View view) {
        if (dataService.getPersistenceService().exists(AppState.ESTIMATE_PDF_NAME)) {
            showPDFEstimate(view);
        } else {
            setRefreshingOnUiThread(true);
            retrieveEstimate(new RetrieveEstimateActionCallback(view) {

                @Override
                public void onSuccess() {
                    swipeLayout.post(new Runnable() {

                        @Override
                        public void run() {
                            showPDFEstimate(view);
                        }
                    });
                }
            });
        }
    }

    private void showPDFAnalytics() {
    }

    /**
     * Writes the stored PDF to a file and opens it in a viewer after a delay: 2000 ms when the
     * file was just written, 0 when it already existed. FLAG_GRANT_READ_URI_PERMISSION lets the
     * viewer read the FileProvider URI. If no app can open it, a toast is shown.
     */
    private void showPDFEstimate(View view) {
        showPDFAnalytics();

        cancelRefreshOnUIThread();

        final Uri writeEstimatePDFToFile = writeEstimatePDFToFile(view);
        int duration = 2000;

        if (pdfFileExists) {
            duration = 0;
        }

        swipeLayout.postDelayed(new Runnable() {

            @Override
            public void run() {

                try {
                    Intent pdfIntent = new Intent();
                    pdfIntent.setAction(Intent.ACTION_VIEW);
                    pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    pdfIntent.setDataAndType(writeEstimatePDFToFile, "application/pdf");
                    startActivity(pdfIntent);
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "No app found to handle this action.", Toast.LENGTH_SHORT).show();
                }
            }
        }, duration);
    }

    /**
     * A missing estimate card leaves the spinner cleared and returns early when showing is
     * disabled. The next-to-last step is skipped when firstSummaryPhotosFragment does not exist.
     */
    private void showEstimate(final View view) {
        hideAlert();
        if(!showEstimateEnabled) {
            setRefreshingOnUiThread(false);
            return;
        }
        // The estimate card shows when show_view_estimate is "yes", or when it is "no" and there
        // is no main image collection, and only while an estimate is available.
        String showEstimate = getString(R.string.show_view_estimate);
        if (showEstimate.equalsIgnoreCase("yes") || (!dataService.imageCollectionExists(AppState.IMAGE_COLLECTION_KEY) && showEstimate.equalsIgnoreCase("no"))) {
            if (estimateAvaiable) {
                //set estimate stuff
                estimateFragment.setupEstimate(dataService, view);
                showFragment(estimateFragment);
                // Asked again here because estimateAvaiable may have just become true after a TCOR
                // success, which was not the case in onCreate.
                retrieveHeatmapsAndAddFragToLayout();
            }
        }

        if (firstSummaryPhotosFragment != null)
            firstSummaryPhotosFragment.doHideReviewPhotosButton();
        setRefreshingOnUiThread(false);
    }

    /**
     * Downloads the estimate PDF bytes. On success any old file is deleted, so
     * writeEstimatePDFToFile rewrites it from the new bytes, and the bytes are saved in
     * persistence under AppState.ESTIMATE_PDF_NAME. Null bytes are reported as onFailure(null, -1,
     * null).
     */
    private void retrieveEstimate(final RetrieveEstimateActionCallback callback) {

        mcepClientService.getEstimatePDF(new BaseCCCAPIRequestCallback<byte[]>() {

            @Override
            public TypeReference<byte[]> getSuccessTypeReference() {
                return new TypeReference<byte[]>() {
                };
            }

            @Override
            public void onSuccess(byte[] t) {
                Log.i(TAG, "getEstimatePDF: Success ");
                if (t != null) {
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                    File file = new File(
                            getDirectory(SummaryActivity.this, "EstimateDoc").getPath() +
                                    File.separator + AppState.ESTIMATE_PDF_NAME);
                    if (file.exists())
                        file.delete();

                    EstimatePDF estimatePDF = new EstimatePDF();
                    estimatePDF.setBytes(t);
                    dataService.getPersistenceService().save(AppState.ESTIMATE_PDF_NAME, estimatePDF);

                    callback.onSuccess();
                } else {
                    callback.onFailure(null, -1, null);
                }
            }

            @Override
            public void onFailure(RESTErrorResponse result, int resultCode, Throwable t) {
                // The spinner is stopped here and again by the base callback's onFailure; setting
                // it false twice does no harm.
                cancelRefreshOnUIThread();
                callback.onFailure(result, resultCode, t);
            }

        });
    }

    private static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    /**
     * Returns filesDir/EstimateDoc/<subDirectory> and creates it if missing. Callers pass
     * "EstimateDoc", so the PDF ends up in filesDir/EstimateDoc/EstimateDoc, which the
     * FileProvider authority must cover.
     */
    public static File getDirectory(Context context, String subDirectory) {
        File repoDir = new File(getFilesDirectory(context), "EstimateDoc" + "/" + subDirectory);
        if (!repoDir.exists())
            repoDir.mkdirs();
        return repoDir;
    }

    /**
     * Deletes the PDF named by the estimate_pdf_name resource in the estimate folder and logs
     * whether the delete worked.
     */
    private void clearEstimatePdfFile() {
        File file = new File(
                getDirectory(this, "EstimateDoc").getPath() +
                        File.separator + getString(R.string.estimate_pdf_name));
        if (file.exists())
            if (file.delete())
                Log.i(TAG, "clearEstimatePdfFile: pdf deleted");
            else
                Log.i(TAG, "clearEstimatePdfFile: pdf NOT deleted");
    }

    /**
     * Writes the persisted PDF bytes to the estimate file only if the file is missing; an existing
     * file sets pdfFileExists instead. A content URI for the file is returned either way,
     * including after a failed write that only showed an error popup.
     */
    private Uri writeEstimatePDFToFile(View view) {
        EstimatePDF estimatePDF = dataService.getPersistenceService().find(AppState.ESTIMATE_PDF_NAME, EstimatePDF.class);

        Uri uri;
        File file = new File(
                getDirectory(this, "EstimateDoc").getPath() +
                        File.separator + AppState.ESTIMATE_PDF_NAME);

        FileOutputStream outputStream = null;
        if (!file.exists()) {
            try {
                outputStream = new FileOutputStream(file.getPath());
                outputStream.write(estimatePDF.getBytes());
            } catch (Exception e) {
                cancelRefreshOnUIThread();
                MessageHelper.showPopupError(view.getContext(), e);
            } finally {
                // Flush and close happen in finally so the stream is released even when the write
                // throws.
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();

                    } catch (Exception e) {
                        MessageHelper.showPopupError(view.getContext(), e);
                    }
                }
            }
        } else {
            pdfFileExists = true;
        }
        uri = FileProvider.getUriForFile(SummaryActivity.this, getResources().getString(R.string.estimate_pdf_authority), file);
        return uri;
    }

    /**
     * Does nothing while estimate sharing is disabled. Otherwise it shares the stored PDF, or
     * downloads it first and then shares it on the UI thread.
     */
    public void shareEstimate(final View view) {
        if(!showEstimateEnabled) {
            return;
        }
        if (dataService.getPersistenceService().exists(AppState.ESTIMATE_PDF_NAME)) {
            shareFile(view);
        } else {
            retrieveEstimate(new RetrieveEstimateActionCallback(view) {

                @Override
                public void onSuccess() {
                    swipeLayout.post(new Runnable() {

                        @Override
                        public void run() {
                            shareFile(view);
                        }
                    });
                }
            });
        }
    }

    /**
     * Sends the PDF as a one-item EXTRA_STREAM list with ACTION_SEND_MULTIPLE through a chooser,
     * with the email subject from resources. Request code 0 is not handled in onActivityResult.
     */
    private void shareFile(final View view) {
        final Uri uri = writeEstimatePDFToFile(view);
        if (uri != null) {
            Intent intentShareFile = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intentShareFile.setType("application/pdf");
            intentShareFile.putExtra(Intent.EXTRA_EMAIL, "");
            intentShareFile.putExtra(Intent.EXTRA_TEXT, "");
            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.estimate_email_subject_text));
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(uri);
            intentShareFile.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivityForResult(Intent.createChooser(intentShareFile, "Send mail..."), 0);
        }
    }

    /**
     * Single-file ACTION_SEND version of sharing; a missing handler shows a toast.
     */
    private void launchShareIntent(View view) {
        Uri fileUri = writeEstimatePDFToFile(view);
        if (fileUri != null) {
            try {
                Intent intent_pdf = new Intent();
                intent_pdf.setAction(Intent.ACTION_SEND);
                intent_pdf.setType("application/pdf");
                intent_pdf.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.estimate_email_subject_text));
                intent_pdf.putExtra(Intent.EXTRA_STREAM, fileUri);
                startActivity(intent_pdf);
            } catch (Exception e) {
                Toast.makeText(getBaseContext(), "No app found to handle this action.", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void cancelRefreshOnUIThread() {
        setRefreshingOnUiThread(false);
    }

    /**
     * Each resume first checks for an updated EULA, which logs out and closes the task. Then it
     * reads the rating flag, redirects to the splash screen if the claim context is gone, and
     * refreshes. The refresh waits for the per-claim app config to load when dynamic config is on.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (com.belremex.qebase.helper.Utility.isEULAUpdated(this)) {
            LogoutTask logoutTask = new LogoutTask(this, true, true);
            logoutTask.execute();
            finishAffinity();
            return;
        }

        okToPromptForRating = ConfigLookup.appRatingEnabled(this);
        if (ENVFactory.getInstance(this).getSHARED_ENV() == null || TextUtils.isEmpty(AppState.CLAIM_REF_ID)) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        // Refreshing from onComplete keeps the config load first. runOnUiThread is needed because
        // completion can come from the config service callback.
        OnComplete onComplete = new OnComplete() {
            @Override
            public void complete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshForNotifications(swipeLayout);
                    }
                });
            }
        };
        if (ConfigLookup.dynamicConfigEnabled(this))
            checkAppConfigIsInitialized(onComplete);
        else
            onComplete.complete();

    }

    /**
     * Shows the quick-valuation success alert and replaces the quick-valuation photos container
     * with a new QuickValuationFragment holding each section's upload time. removeAllViews clears
     * the earlier card's views so repeated calls do not stack them.
     */
    private void addQuickValuationPhotoFragment() {
        log.d(TAG, "addQuickValuationPhotoFragment() called");

        updateAlertToQvSuccess();

        FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        QuickValuationFragment qv = new QuickValuationFragment();
        qv.setSubmissionTimestampMap(addQVTimeStamps());
        ((LinearLayout) findViewById(R.id.summary_qv_photos_container)).removeAllViews();
        fragmentTransaction.add(R.id.summary_qv_photos_container, qv);
        fragmentTransaction.commitAllowingStateLoss();

        if (summaryPhotosFragment != null && summaryPhotosFragment.getView() != null) {
            summaryPhotosFragment.doHideReviewPhotosButton();
        }
    }

    /**
     * Maps each of the five quick-valuation collection keys to its earliest upload timestamp; for
     * stamps {500,200,350} it stores 200. Keys with no collection or no stamps are left out of the
     * map.
     */
    private HashMap<String, Long> addQVTimeStamps() {
        HashMap<String, Long> qvTimeMap = new HashMap<String, Long>();

        List<String> listCondKey = new ArrayList<String>();
        listCondKey.add(QuickValPhotoCaptureConfigurator.getCondExtKey(this));
        listCondKey.add(QuickValPhotoCaptureConfigurator.getCondIntKey(this));
        listCondKey.add(QuickValPhotoCaptureConfigurator.getCondDrSideKey(this));
        listCondKey.add(QuickValPhotoCaptureConfigurator.getCondPassSideKey(this));
        listCondKey.add(QuickValPhotoCaptureConfigurator.getAdditionalKey(this));

        for (String condKey : listCondKey) {
            if (dataService.imageCollectionExists(condKey)) {
                Set<Long> stamps = new TreeSet<Long>();
                ImageCollection qvImageCollection = dataService.getImageCollection(condKey);
                for (ImageMetadata imageMetadata : qvImageCollection.getImages()) {
                    if (imageMetadata.getUploadTimeStamps() != null)
                        stamps.addAll(imageMetadata.getUploadTimeStamps());
                }

                List<Long> existingStamps = new ArrayList<Long>();
                for (Long stamp : stamps) {
                    existingStamps.add(stamp);
                }
                if (existingStamps.size() > 0) {
                    Collections.sort(existingStamps);
                    qvTimeMap.put(condKey, existingStamps.get(0));
                }

            }
        }

        return qvTimeMap;
    }


    /**
     * Clearing the flag stops the delayed rating prompt from appearing while the screen is not in
     * the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        okToPromptForRating = false;
    }

    @Override
    public void onDestroy() {
        // The isRegistered check matters because onCreate can return before registering when a
        // service client fails to build.
        super.onDestroy();
        // unregister from eventbus
        if (CommonEventBus.pushNotificationEventBus.isRegistered(this))
            CommonEventBus.pushNotificationEventBus.unregister(this);
    }

    @Override
    public void onCalledLogout(Context context) {
        com.belremex.qebase.helper.Utility.logoutWithConfirmation(this);
    }

    /**
     * Loads the QE_APP_FEATURE config for the current claim into shared preferences. The config
     * type is saved under the app-config key plus the claim reference, which marks the config as
     * loaded for checkAppConfigIsInitialized. onComplete runs on success, on failure and on
     * exception, so the refresh never waits forever.
     */
    private void retrieveAppConfigs(final OnComplete onComplete) {
        AppConfigClientService appConfigClientService;
        appConfigClientService = new AppConfigClientService(ENVFactory.getInstance(this).getSHARED_ENV());
        AppConfigRequest appConfigRequest = new AppConfigRequest();
        appConfigRequest.setConfigType("QE_APP_FEATURE");

        try {
            appConfigClientService.getAppConfigValues(appConfigRequest, new BaseCCCAPIRequestCallback<AppConfigResponse>() {
                @Override
                public TypeReference<AppConfigResponse> getSuccessTypeReference() {
                    return new TypeReference<AppConfigResponse>() {
                    };
                }

                @Override
                public void onSuccess(AppConfigResponse t) {
                    Log.i(TAG, "getAppConfigValues: Success");
                    Context context = getApplicationContext();
                    SharedPreferences prefs = context.getSharedPreferences(getString(R.string.shared_pref_key), Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();

                    String key1 = getString(R.string.shared_pref_app_config_key) + AppState.CLAIM_REF_ID;

                    edit.putString(key1, t.getConfigType());

                    for (int i = 0; i < t.getConfigValues().size(); i++) {
                        // stored per claim: config code + claim ref id
                        String key = t.getConfigValues().get(i).getCode() + AppState.CLAIM_REF_ID;
                        String value = t.getConfigValues().get(i).getValue();
                        edit.putString(key, value);
                    }

                    // commit writes synchronously, so the values are readable before onComplete
                    // triggers the refresh.
                    edit.commit();

                    onComplete.complete();
                }

                @Override
                public void onFailure(RESTErrorResponse result, int resultCode, Throwable t) {
                    Log.e(TAG, "onFailure: app config call failed.", t);
                    onComplete.complete();
                }

            });
        } catch (Exception e) {
            log.e(TAG, "retrieveAppConfigs: ", e);
            onComplete.complete();
        }
    }

    /**
     * The config service is called only when this claim's marker key is missing from shared
     * preferences; otherwise completion runs at once.
     */
    private void checkAppConfigIsInitialized(final OnComplete onComplete) {

        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(getString(R.string.shared_pref_key), Context.MODE_PRIVATE);

        String key = getString(R.string.shared_pref_app_config_key) + AppState.CLAIM_REF_ID;

        if (!prefs.contains(key)) {
            retrieveAppConfigs(onComplete);
        } else {
            onComplete.complete();
        }
    }

    /**
     * The event type is shown as the message. The button only dismisses the dialog, and dismissing
     * it by any means triggers a fresh refreshForNotifications.
     */
    private void showPushNotificationDialog(String eventType, String title) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(eventType)
                .setTitle(title)
                .setPositiveButton(getString(R.string.push_notification_retake_button_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        refreshForNotifications(swipeLayout);
                    }
                })
                .create();

        alertDialog.show();
    }

    /**
     * Plain OK dialog with no refresh on dismiss, used with the quick-valuation card for the
     * QV_WAIT_IMG push.
     */
    private void showPushNotificationDialogButtonNotUse(String eventType, String title) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(eventType);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        alertDialog.show();
    }

    /**
     * Hides the newest photo card's review button, then replaces the retake container's contents
     * with a new RequestMediaCardFragment. commitAllowingStateLoss allows this after state is
     * saved, since it follows network callbacks.
     */
    private void addRetakeIssuePhotoFragment() {
        if (firstSummaryPhotosFragment != null)
            firstSummaryPhotosFragment.doHideReviewPhotosButton();

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        requestMediaCardFragment = new RequestMediaCardFragment();
        ((LinearLayout) findViewById(R.id.summary_retake_photos_container)).removeAllViews();
        fragmentTransaction.add(R.id.summary_retake_photos_container, requestMediaCardFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Sends the retake button analytics event, then opens the retake screen in retake mode using
     * the same key-and-value extra as retake().
     */
    public void goToRetakeIssuePhotoScreen(View view) {
        AnalyticsUtility.postEvent(AnalyticsEventType.RETAKE_PHOTOS_BUTTON_SUMMARY.getDesc(),
                AnalyticsEventType.NULL.getDesc());
        Intent intent = new Intent(this, RetakeIssuePhotoActivity.class);
        intent.putExtra("express.estimate.photo.retake.mode", "express.estimate.photo.retake.mode");
        startActivity(intent);
    }

    /**
     * Handles push notifications from the event bus. QV_WAIT_IMG shows the quick-valuation card
     * and an OK dialog; an estimate notification is dropped while sharing is disabled; anything
     * else shows a dialog that refreshes when dismissed. UI work goes through runOnUiThread
     * whichever thread delivers the event.
     */
    public void onEventAsync(final AsyncEvent event) {

        log.d(TAG, "onEventAsync() called with: event = [" + event + "]");
        switch (event.getType()) {
            case PUSH_NOTIFICATION: {
                final String eventType = ((PushNotificationEvent) event).getEventType();
                if (eventType.equals(StatusResponse.QESTATUS_CODE.QV_WAIT_IMG.toString())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addQuickValCardToLayout();
                            showPushNotificationDialogButtonNotUse(getString(R.string.additional_photos_information_required), getString(R.string.summary_qv_photo_title));
                        }
                    });
                } else if (eventType.equals(getString(R.string.push_notification_estimate_available_dialog)) && !showEstimateEnabled) {
                    // estimate notifications are ignored while showing the estimate is disabled
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPushNotificationDialog(eventType, ((PushNotificationEvent) event).getEventTitle());
                        }
                    });
                }
                break;
            }//case PUSH_NOTIFICATION
        }// switch(event.getType())

    }

    /**
     * Launches the quick-valuation flow for a result. When dynamic config is on and no
     * quick-valuation config is saved, the config is loaded first, and the launch happens only if
     * a matching config is found and parsed.
     */
    public void goToQVMain(View view) {
        AnalyticsUtility.postEvent(AnalyticsEventType.QUICKVALUATION_START.getDesc(), AnalyticsEventType.NULL.getDesc());
        final OnComplete onComplete = new OnComplete() {
            @Override
            public void complete() {
                Intent goToQv = new Intent(SummaryActivity.this, ConditionEquipmentMainActivity.class);
                goToQv.putExtra("INTENT_BODY_TYPE", com.belremex.qebase.helper.Utility.getBodyType(SummaryActivity.this));
                startActivityForResult(goToQv, REQUEST_QV);
            }
        };

        if (ConfigLookup.dynamicConfigEnabled(this) && QvDataUtil.getQvConfiguration(dataService) == null) {
            retrieveQuickValConfigs(onComplete);

        } else {
            onComplete.complete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_QV) {
            // RESULT_QV_PHOTOS_SUBMITTED from the quick-valuation flow means the photos were
            // submitted. The call-to-action is swapped for the submitted-photos card.
            if (resultCode == ConditionEquipmentMainActivity.RESULT_QV_PHOTOS_SUBMITTED){
                findViewById(R.id.qv_summary_container_wrapper).setVisibility(View.GONE);
                addQuickValuationPhotoFragment();
            }

        }
    }

    /**
     * Loads QCKVAL_CONFIG, finds the first value coded QCKVAL_MOB_CONFIG, parses its JSON into a
     * QvConfiguration with Jackson, saves it and then runs onComplete. No matching code, an empty
     * response or a parse error leaves onComplete uncalled, and a parse error shows a popup.
     */
    private void retrieveQuickValConfigs(final OnComplete onComplete) {
        AppConfigClientService appConfigClientService;
        appConfigClientService = new AppConfigClientService(ENVFactory.getInstance(this).getSHARED_ENV());
        AppConfigRequest appConfigRequest = new AppConfigRequest();
        appConfigRequest.setConfigType("QCKVAL_CONFIG");

        try {
            appConfigClientService.getAppConfigValues(appConfigRequest, new BaseCCCAPIRequestCallback<AppConfigResponse>() {
                @Override
                public TypeReference<AppConfigResponse> getSuccessTypeReference() {
                    return new TypeReference<AppConfigResponse>() {
                    };
                }

                @Override
                public void onSuccess(final AppConfigResponse t) {
                    log.i(TAG, "qv config success");
                    if (t != null && t.getConfigValues() != null && t.getConfigValues().size() > 0) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        try {
                            ConfigValue val = null;
                            for (ConfigValue configValue : t.getConfigValues()) {
                                if (configValue.getCode().equals("QCKVAL_MOB_CONFIG")){
                                    val = configValue;
                                    break;
                                }
                            }
                            if (val != null) {
                                QvConfiguration config = objectMapper.readValue(val.getValue(), new TypeReference<QvConfiguration>() {
                                });
                                QvDataUtil.saveQvConfigs(dataService, config);
                                onComplete.complete();
                                log.i(TAG, "mapped");
                            }
                        } catch (IOException e) {
                            log.e(TAG, "onSuccess: ", e);
                            MessageHelper.showPopupError(SummaryActivity.this,
                                    new MessageAndTitle(getString(R.string.qv_config_parse_err_title), getString(R.string.qv_config_parse_err_msg)));
                        }

                        log.i(TAG, "mapped");

                    }

                }

                @Override
                public void onFailure(final RESTErrorResponse result, int resultCode, Throwable t) {
                    // A popup appears only for a structured server error; other failures end
                    // silently without launching.
                    if (result != null && result.firstErrorIsNotNull()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageHelper.showPopupError(SummaryActivity.this, MessageAndTitle.getMessageAndTitle(result, getString(R.string.unable_to_complete_request_title), getString(R.string.unable_to_complete_request_message)));
                            }
                        });
                    }
                }

            });
        } catch (Exception e) {
            log.e(TAG, e.getMessage());
        }
    }

    /**
     * True only when the exterior-condition collection exists and holds at least one image; an
     * exception while loading it counts as false. The other quick-valuation collections are not
     * checked.
     */
    private boolean qvImageExist(){
        boolean bQvPhotosExist = false;
        if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondExtKey(this))) {
            try {
                if (dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondExtKey(this)).getImages().size() != 0) {
                    bQvPhotosExist = true;
                }
            }catch (Exception e){
                bQvPhotosExist = false;
            }
        }

        return bQvPhotosExist;
    }

    /**
     * Base for the estimate-download callbacks: subclasses supply onSuccess, and any failure just
     * stops the spinner. It keeps the view the action started from.
     */
    private abstract class RetrieveEstimateActionCallback implements OnCCCAPIActionCallback {

        private final View view;

        private RetrieveEstimateActionCallback(View view) {
            this.view = view;
        }

        @Override
        public void onFailure(RESTErrorResponse result, int resultCode, Throwable t) {
            setRefreshingOnUiThread(false);
        }

    }

}
