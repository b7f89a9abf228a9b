/*
 * Runs first on launch and decides which screen the app opens next. onCreate starts analytics when
 * configured, registers the blur detector and reads push-notification extras; three event types
 * jump straight to the summary. Otherwise retrieveFirebaseVariables reads a dynamic link into the
 * claimId, lastName and lanmeZoURL fields before its callback reads them. When a video-chat URL
 * was built, the user is authenticated and shown the prompt, and proceedToNextScreen runs once the
 * prompt returns; without one, proceedToNextScreen runs at once. proceedToNextScreen uses
 * shared-preference markers, the persistence service and the static AppState fields to pick login,
 * summary, review, VIN scan, point-of-impact, photo or video capture.
 */
package com.belremex.qebase.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.belremex.qebase.AnalyticsService;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.qebase.helper.MenuHelper;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.userhistory.LogoutTask;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.qebase.userhistory.UserInfoHistory;
import com.belremex.qebase.userhistory.UserInfoHistoryList;
import com.belremex.sdk.android.blurdetection.OpenCVHelper;
import com.belremex.sdk.android.common.adjuster.ContactInfoResponse;
import com.belremex.sdk.android.common.callback.OnComplete;
import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.helper.NetworkStatus;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse;
import com.belremex.sdk.android.domain.legacy.TcorResponse;
import com.belremex.sdk.android.domain.retake.RequestVideo;
import com.belremex.sdk.android.domain.retake.RetakeImage;
import com.belremex.sdk.android.domain.status.StatusResponse;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.ext.AsyncHttpClientLogAdaptor;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.upload.MCEPClientService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the single MCEPClientService for this screen, the preferences handle and the deep-link
 * values. It finishes itself whenever it hands off to another screen, except while the photo
 * capture or video-chat prompt it started for a result is open.
 */
public class SplashActivity extends Activity {

    /**
     * Delay in milliseconds (3000 = 3 s) before the login screen opens when no saved claim state
     * exists.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;
    /**
     * Shorter delay in milliseconds (500) used before the summary and review routes.
     */
    private final int SPLASH_DISPLAY_SHORT_LENGTH = 500;
    /**
     * Reassigned from the same preferences file in several methods; onCreate sets it before any
     * path reaches initAuthFromSharedPreferences, which reads it without reassigning.
     */
    private SharedPreferences sharedPref;
    private String TAG = "SplashActivity";
    /**
     * Null until initService creates it; onComplete and initAuthFromSharedPreferences check it to
     * skip a second logon.
     */
    private MCEPClientService service;
    ///firebase login
    private String lastName;
    /**
     * Written by the dynamic-link listener and copied into AppState only on the video-chat path.
     */
    private String claimId;
    /**
     * Non-null only when the link carried both a session and a pin; its presence selects the
     * video-chat path in onComplete.
     */
    private String lanmeZoURL;
    /**
     * Request code for the video-chat prompt; onActivityResult resumes normal routing when it
     * returns.
     */
    public final static int REQUEST_VIDEO_CHAT_PROMPT = 123;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The analytics service starts only when the configuration enables it, before any routing
        // happens.
        if (ConfigLookup.analyticsEnabled(this)) {
            Intent intent = new Intent(this, AnalyticsService.class);
            startService(intent);
        }

        // Registered before any capture screen can open, so later image checks find a handler.
        SDKConfigurator.setBlurDetectionHandler(new OpenCVHelper());
        sharedPref = getApplicationContext().getSharedPreferences(
                getString(R.string.shared_pref_key), Context.MODE_PRIVATE);

        // Extras are present when the launch comes from a push notification; a normal launch has
        // none and skips to the dynamic-link lookup.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            AsyncHttpClient.log.d(TAG, "onCreate: bundle " + bundle.toString());
            for (String key : bundle.keySet()) {
                AsyncHttpClient.log.d(TAG, key + " is a key in the bundle ***");
                AsyncHttpClient.log.d(TAG, key + " value is " + bundle.get(key));
            }
            // The event type is compared with the names of the status codes; an unknown or missing
            // type falls through to the dynamic-link path.
            String notificationType = bundle.getString("eventType");
            if (notificationType != null) {
                if (notificationType.equals(StatusResponse.QESTATUS_CODE.QE_RETAKE_REQ.toString())) {
                    String retakeimage = bundle.getString("retake");
                    if (retakeimage != null && !retakeimage.isEmpty()) {
                        Gson gson = new Gson();
                        AsyncHttpClient.log.d(TAG, "onCreate: push bundle " + gson);
                        // The retake payload is a JSON array; its items are grouped into
                        // AppState.issuePhotoList by retake reason.
                        final RetakeImage[] retakeImages = gson.fromJson(retakeimage, RetakeImage[].class);
                        // Cleared first so retake items from an earlier notification are not mixed
                        // with this one.
                        AppState.issuePhotoList.clear();
                        for (RetakeImage item : retakeImages) {
                            // Items append to an existing reason list or start a new one; for
                            // items with reasons A, B, A the map ends as A with two items and B
                            // with one.
                            if (AppState.issuePhotoList.containsKey(item.getRetakeReason())) {
                                List<RetakeImage> list = AppState.issuePhotoList.get(item.getRetakeReason());
                                list.add(item);
                                AppState.issuePhotoList.put(item.getRetakeReason(), list);
                            } else {
                                List<RetakeImage> list = new ArrayList<>();
                                list.add(item);
                                AppState.issuePhotoList.put(item.getRetakeReason(), list);
                            }
                        }
                    }
                    // Read even when no retake images came; Gson returns null for a null string,
                    // so a missing key leaves AppState.requestedVideo null.
                    String requestVideoString = bundle.getString("requestVideo");
                    Gson gson = new Gson();
                    AppState.requestedVideo = gson.fromJson(requestVideoString, RequestVideo.class);

                    // Returning here skips the dynamic-link lookup entirely for this launch.
                    goToSummary();
                    return;
                } else if (ConfigLookup.shareEstimate(this) && notificationType.equals(StatusResponse.QESTATUS_CODE.QE_EST_AVAIL.toString())) {
                    goToSummary();
                    return;
                } else if (notificationType.equals(StatusResponse.QESTATUS_CODE.QV_WAIT_IMG.toString())) {
                    goToSummary();
                    return;
                }
            }
        }

        // Runs once the link lookup succeeds or fails, after the fields below have been filled.
        OnComplete onComplete = new OnComplete() {
            @Override
            public void complete() {
                // No video-chat URL means the normal routing decides the screen.
                if(lanmeZoURL == null) {
                    proceedToNextScreen();
                } else {
                    // The prompt opens only after a successful authentication; on failure only a
                    // log line is written and the splash stays.
                    final OnSuccess success = new OnSuccess() {
                        @Override
                        public void success(boolean isSuccessful) {
                            if (isSuccessful) {
                                goToVideoChatPrompt();
                            } else {
                                Log.i(TAG, "Exiting - Video Chat initialization failed!");
                            }
                        }
                    };

                    // Because && binds tighter than ||, either an unexpired saved login or an
                    // already authenticated service skips logon and opens the prompt.
                    if (isAlreadyLoggedIn() || service != null && service.isAuthenticated()) {
                        success.success(true);
                        return;
                    } else {
                        // Copying the link values into AppState stops
                        // initAuthFromSharedPreferences from replacing them, since it reads
                        // preferences only while CLAIM_REF_ID is null; a link without a claim id
                        // still falls back to the saved one.
                        AppState.CLAIM_REF_ID = claimId;
                        AppState.LAST_NAME = lastName;
                        initAuthFromSharedPreferences(success);
                    }
                }
            }
        };

        // Routing continues only from the listeners registered here, so nothing after this line
        // may rely on the deep-link fields.
        retrieveFirebaseVariables(onComplete);
    }

    /**
     * Looks up a pending dynamic link for the launch intent and, on success or failure, always
     * calls onComplete exactly once.
     */
    private void retrieveFirebaseVariables(final OnComplete onComplete) {

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        String session = null;
                        String pin = null;
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // A result without a link clears any deep-link values saved by an earlier
                        // launch.
                        if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            // Each parameter is read twice, once for the null check and once for
                            // Uri.decode, so absent parameters stay null instead of being decoded.
                            session = deepLink.getQueryParameter("session") != null ?
                                    Uri.decode(deepLink.getQueryParameter("session")) : null;
                            pin = deepLink.getQueryParameter("pin") != null ?
                                    Uri.decode(deepLink.getQueryParameter("pin")) : null;
                            String agent = deepLink.getQueryParameter("agent") != null ?
                                    Uri.decode(deepLink.getQueryParameter("agent")) : null;
                            String company = deepLink.getQueryParameter("company") != null ?
                                    Uri.decode(deepLink.getQueryParameter("company")) : null;

                            // Both claimId and claimid spellings are accepted; the camel-case one
                            // wins when both are present.
                            claimId = deepLink.getQueryParameter("claimId") != null ?
                                    Uri.decode(deepLink.getQueryParameter("claimId")) :null;
                            if (claimId == null) {
                                claimId = deepLink.getQueryParameter("claimid") != null ?
                                        Uri.decode(deepLink.getQueryParameter("claimid")) : null;
                            }

                            // lastName and lastname are tried in the same order, and the chosen
                            // value is decoded afterwards.
                            lastName = deepLink.getQueryParameter("lastName");
                            if (lastName == null) {
                                lastName = deepLink.getQueryParameter("lastname");
                            }
                            if (lastName != null) {
                                lastName = Uri.decode(lastName);
                            }

                            // A video-chat URL is built only when both session and pin are
                            // present; with either missing lanmeZoURL stays null.
                            if (session != null && pin != null) {
                                lanmeZoURL = "https://guest.lanmezo.com/call/" + session + "?pin=" + pin;
                            }
                            // All values are saved together, including any that are null.
                            Utility.saveDeepLinkValues(SplashActivity.this, claimId, lastName, agent, company, lanmeZoURL);
                        } else {
                            Utility.clearDeepLinkValues(SplashActivity.this);
                        }

                        // Called in both branches so the screen always moves on once the link is
                        // resolved.
                        onComplete.complete();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("LoginActivity", "getDynamicLink:onFailure", e);
                        // A failed lookup still continues routing, with the deep-link fields left
                        // unset.
                        onComplete.complete();
                    }
                });
    }

    /**
     * True only when a last-login time has been stored and Utility reports that session as not
     * expired; the -1 default is not reached because the key is checked first.
     */
    private boolean isAlreadyLoggedIn() {
        sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.shared_pref_key), Context.MODE_PRIVATE);
        if(sharedPref.contains(getString(R.string.shared_pref_last_login_time)) && !Utility.isLoginSessionExpired(this, sharedPref.getLong(getString(R.string.shared_pref_last_login_time), -1))) {
            return true;
        }

        return false;
    }

    private void goToVideoChatPrompt() {

        // The splash stays behind the prompt: onActivityResult goes on when the prompt closes.
        startActivityForResult(new Intent(SplashActivity.this, VideoChatPromptActivity.class),
                REQUEST_VIDEO_CHAT_PROMPT);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Posts to the main looper, then to the UI thread, so onCreate returns before the summary
     * starts; FLAG_ACTIVITY_CLEAR_TOP and finish leave no splash behind.
     */
    private void goToSummary() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SplashActivity.this, SummaryActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Deletes the saved estimate PDF under files/EstimateDoc/EstimateDoc; a failed delete is only
     * logged.
     */
    private void clearEstimatePdfFile() {
        File estimate2Send = new File(getDirectory(this, "EstimateDoc").getPath() +
                File.separator + getString(R.string.estimate_pdf_name));

        if (estimate2Send.exists()) {
            //delete if a file exists
            if (estimate2Send.delete()) {
                Log.i(TAG, "clearEstimatePdfFile: pdf deleted");
            } else {
                Log.i(TAG, "clearEstimatePdfFile: pdf NOT deleted");
            }

        }
    }

    /**
     * Builds files/EstimateDoc/<folderName> and creates missing parent folders; the mkdirs result
     * is not checked, so the path is returned either way.
     */
    public static File getDirectory(Context context, String folderName) {

        File directory = new File(getFilesDirectory(context), "EstimateDoc/"+folderName);

        if (!directory.exists()) {
            directory.mkdirs();
        }

        return directory;
    }

    private static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    /**
     * Clears the estimate PDF before the logout task runs, so no document from the ended session
     * remains.
     */
    private void forceLogout() {
        clearEstimatePdfFile();
        new LogoutTask(SplashActivity.this, false, false).execute();
    }

    /**
     * Routes in a fixed order: purge expired data, send an expired session to login, then pick a
     * screen by which preference markers exist.
     */
    private void proceedToNextScreen() {

        // An integer resource; zero or a negative value turns off the purge of expired claim data.
        final int dataExpiryDuration = getApplicationContext().getResources().getInteger(R.integer.data_expiry_duration);
        if(dataExpiryDuration > 0) {
            clearExpiredData();
        }

        // The history list is only logged here; clearExpiredData has already removed expired
        // entries.
        UserInfoHistoryList historyList = Utility.getLoggedUserInfoHistory(getApplicationContext());
        if(historyList != null)
        {

            List<UserInfoHistory> userInfoHistoryList = historyList.getUserInfoHistoryList();
            if(userInfoHistoryList != null  && userInfoHistoryList.size() > 0) {

                for (UserInfoHistory history : userInfoHistoryList) {
                    Log.i(TAG, "History list: " + history.getClaimID());
                }
            }
        }

        sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.shared_pref_key), Context.MODE_PRIVATE);

        // An expired saved session opens login and runs the forced logout; a missing login time
        // takes the else branch.
        if (sharedPref.contains(getString(R.string.shared_pref_last_login_time)) && Utility.isLoginSessionExpired(this, sharedPref.getLong(getString(R.string.shared_pref_last_login_time), -1))) {
            startActivityFor(LoginActivity.class);
            forceLogout();
            finish();
        } else {
            // Restores claim and contact info before any route so the next screen finds them in
            // SDKConfigurator.
            restoreClaimInfoFromDb();

            // The SDK logger's app name is replaced only while it still has the SDK default value.
            if ("ccc-sdk".equals(SDKLoggerFactory.DEFAULT_APP_NAME)) {
                SDKLoggerFactory.DEFAULT_APP_NAME = getString(R.string.app_name);
            }
            // The instanceof check installs the adaptor once per process, so later launches do not
            // wrap it again.
            if (!(AsyncHttpClient.log instanceof AsyncHttpClientLogAdaptor)) {
                AsyncHttpClient.log = new AsyncHttpClientLogAdaptor(SDKLoggerFactory.getLogger());
            }

            // An entry keyed by the preferences key string routes to the summary after the
            // estimate check.
            if (sharedPref.contains(getString(R.string.shared_pref_key))) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The summary starts on the UI thread with the hop flag set, after the
                        // estimate check reports back.
                        checkForEstimate(new OnComplete() {
                            @Override
                            public void complete() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppState.FLAG_HOP_FROM_SPLASH_SCREEN = true;
                                        startActivityFor(SummaryActivity.class);
                                    }
                                });
                            }
                        });
                    }
                }, SPLASH_DISPLAY_SHORT_LENGTH);

            } else if (sharedPref.contains(getString(R.string.shared_pref_key_for_review_screen)) || isReviewScreenReached()) {
                // Reached when the review-screen marker is in preferences or in the persistence
                // store; authenticates, then opens photo review.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initAuthFromSharedPreferences(new OnComplete() {
                            @Override
                            public void complete() {
                                AppState.FLAG_HOP_FROM_SPLASH_SCREEN = true;
                                startActivityFor(ReviewPhotosActivity.class);
                            }
                        });
                    }
                }, SPLASH_DISPLAY_SHORT_LENGTH);

            } else if (sharedPref.contains(getString(R.string.shared_pref_claim_ref_key))) {
                // A saved claim reference without later markers means capture is in progress;
                // after authentication the next capture step is chosen.
                initAuthFromSharedPreferences(new OnComplete() {
                    @Override
                    public void complete() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final DataService dataService = DataService.getInstance(getApplicationContext());
                                    final String key = RunTimeVariableProvider.getImageCollectionKey();
                                    // VIN scan wins when the enable_vin_scan resource reads true,
                                    // no images exist yet and the VIN marker is set.
                                    if (getString(R.string.enable_vin_scan).toLowerCase().trim().equals("true") &&
                                            !dataService.imageCollectionExists(key) && sharedPref.contains(getString(R.string.shared_pref_key_for_vin_screen))) {
                                        restoreClaimInfoFromDb();
                                        goToScanVIN();
                                    } else if (!dataService.imageCollectionExists(key) &&
                                            //Point of Impact Functionality
                                                getString(R.string.vehicle_age_and_poi_screen).equalsIgnoreCase("yes")) {
                                        // With no images and the point-of-impact screen
                                        // configured, the POI marker decides between that screen
                                        // and photo capture.
                                        if (sharedPref.contains(getString(R.string.shared_pref_key_for_poi_screen))) {
                                            restoreClaimInfoFromDb();
                                            goToPOI();
                                        } else {
                                            goToTakePhotos();
                                        }
                                    }else if (dataService.imageCollectionExists(key) &&
                                                            ConfigLookup.videoMandatory(SplashActivity.this)) {
                                        // When we are here, we already have images
                                        if (sharedPref.contains(getString(R.string.shared_pref_key_for_video_screen))) {
                                            goToVideo();
                                        } else {
                                            goToTakePhotos();
                                        }
                                    } else {
                                        // Every other case, such as images present and video
                                        // optional, opens photo capture.
                                        goToTakePhotos();
                                    }
                                } catch (Exception e) {
                                    // Any failure while choosing, including from the data service,
                                    // falls back to photo capture.
                                    e.printStackTrace();
                                    goToTakePhotos();
                                }
                            }
                        });

                    }
                });
            } else {
                // Keep the splash screen visible for SPLASH_DISPLAY_LENGTH milliseconds before going to login
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivityFor(LoginActivity.class);
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }
        }
    }

    /**
     * Started for a result and not finished, so onActivityResult receives PHOTO_CAPTURE_RESULT and
     * decides about the review screen.
     */
    public void goToTakePhotos() {
        Intent intent = new Intent(this, CustomerPhotoCaptureActivity.class);
        //to fetch bodytype
        intent.putExtra("put_extra_body_type", Utility.getBodyType(this));
        startActivityForResult(intent, PHOTO_CAPTURE_RESULT);
    }

    /**
     * Finishes the splash so the back button does not return to it.
     */
    public void goToScanVIN() {
        Intent intent = new Intent(this, ScanVINActivity.class);
        startActivity(intent);
        finish();
    }

    public void goToPOI() {
        Intent intent = new Intent(this, POIActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Pushes the saved claim info and its contact info into SDKConfigurator; exceptions are only
     * logged, so earlier values stay in place.
     */
    private void restoreClaimInfoFromDb() {
        try {
            ClaimInfoResponse claimInfoResponse = QeDataUtil.retrieveSavedClaimInfo(DataService.getInstance(this));
            SDKConfigurator.setClaimInfoResponse(claimInfoResponse);
            SDKConfigurator.setContactInfoResponse(ContactInfoResponse.getContactInfoResponse(claimInfoResponse));
        } catch (Exception e) {
            AsyncHttpClient.log.e("AsyncHttpClient", e.getMessage());
        }
    }

    /**
     * The extra marks the video screen as entered from photo capture; the splash finishes
     * afterwards.
     */
    public void goToVideo() {
        Intent intent = new Intent(getApplicationContext(), VideoCaptureActivity.class);
        intent.putExtra("from_photocapture_to_video", true);
        startActivity(intent);
        finish();
    }

    public final static int VIN_SCAN_RESULT = 2;
    /**
     * Also used as the permission request code checked in onRequestPermissionsResult.
     */
    public final static int PHOTO_CAPTURE_RESULT = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful capture opens review; success or not, the splash finishes.
        if (requestCode == PHOTO_CAPTURE_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(this, ReviewPhotosActivity.class);
                startActivity(intent);
            }
            finish();
        } else if (requestCode == REQUEST_VIDEO_CHAT_PROMPT) {
            // The prompt's result code is ignored; normal routing always continues when it closes.
            proceedToNextScreen();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Both start true, and only a listed permission with a non-granted result sets one false,
        // so a permission absent from the arrays counts as granted.
        boolean callPhone = true;
        boolean storage = true;

        // Only the PHOTO_CAPTURE_RESULT request code is handled; other codes do nothing.
        switch (requestCode) {
            case PHOTO_CAPTURE_RESULT:
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            storage = false;
                        }
                    } else if (permissions[i].equals(Manifest.permission.CALL_PHONE)) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            callPhone = false;
                        }
                    }
                }

                // Both permissions granted resumes routing; otherwise the settings screen opens
                // with a toast explaining why.
                if (callPhone && storage) {
                    proceedToNextScreen();
                    Log.i(TAG, "Proceed3 fired");
                } else {
                    Utility.launchSettingsScreen(this);
                    Toast.makeText(this, getString(R.string.device_permission_toast_text_call_storage), Toast.LENGTH_LONG).show();
                }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu creation and item handling are both delegated to MenuHelper with this activity.
        return MenuHelper.initMenu(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return MenuHelper.onOptionsItemSelected(this, item);
    }



    /**
     * Restores the claim reference from shared preferences if needed and logs on;
     * the callback reports whether authentication succeeded.
     */
    private void initAuthFromSharedPreferences(final OnSuccess onSuccess) {
        // Succeeds at once when a claim reference and a service both exist, without checking that
        // the service is authenticated.
        if (AppState.CLAIM_REF_ID != null && service != null) {
            onSuccess.success(true);
        } else {
            // Preferences are read only while CLAIM_REF_ID is null, so values set from a deep link
            // are kept; the last name is read together with it.
            if (AppState.CLAIM_REF_ID == null) {
                AppState.CLAIM_REF_ID = sharedPref.getString(getString(R.string.shared_pref_claim_ref_key), null);
                AppState.LAST_NAME = sharedPref.getString(getString(R.string.shared_pref_last_name_key), null);
            }

            initService(onSuccess);
        }
    }

    /**
     * When service is already set this returns at once and the callback is not invoked.
     */
    private void initService(final OnSuccess onSuccess) {
        if (service != null) {
            return;
        }

        // On the default environment a saved non-empty environment value resets the current
        // environment before the service is built; otherwise the shared environment is used
        // directly.
        if (ENVFactory.getInstance(this).getSHARED_ENV().getID().equals(getString(R.string.service_app_environment_default))) {
            if (!Utility.getSavedEnvValue(getApplicationContext()).equals(null) && !Utility.getSavedEnvValue(getApplicationContext()).equals("")) {
                ENVFactory.getInstance(this).resetCurrentEnv(Utility.getSavedEnvValue(getApplicationContext()));
                service = new MCEPClientService(ENVFactory.getInstance(this).SHARED_ENV);
                Utility.updateVersionStr(this);
            }
        } else {
            service = new MCEPClientService(ENVFactory.getInstance(this).getSHARED_ENV());
        }
        // Covers the default environment with no saved value, so service is set before logon.
        if (service == null) {
            service = new MCEPClientService(ENVFactory.getInstance(this).getSHARED_ENV());
        }
        // Logon needs both claim reference and last name; with either missing the login screen
        // opens and the callback is not invoked.
        if (AppState.CLAIM_REF_ID != null && AppState.LAST_NAME != null) {
            service.onLogon(AppState.CLAIM_REF_ID, AppState.LAST_NAME, new OnCCCAPIActionCallback() {

                @Override
                public void onSuccess() {
                    // After logon the keys are set up and the video key becomes the resource
                    // string followed by the claim id, for example the resource string plus AB12.
                    KeyHelper.setupKeys(AppState.CLAIM_REF_ID, SplashActivity.this);
                    AppState.VIDEO_COLLECTION_KEY = getString(R.string.video_collection_key) + AppState.CLAIM_REF_ID;
                    onSuccess.success(true);
                }

                @Override
                public void onFailure(RESTErrorResponse restErrorResponse,
                                      int statusCode, Throwable t) {

                    // The dialog is shown on the UI thread, while the false result is reported at
                    // once on the callback's thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayLoginFailureDialog(t);
                        }
                    });

                    onSuccess.success(false);
                }
            });
        } else {
            startActivityFor(LoginActivity.class);
        }
    }

    /**
     * Authenticates, then fetches the estimate only when none is stored under
     * AppState.ESTIMATE_KEY; a stored estimate reports success without a request.
     */
    private void checkForEstimate(final OnSuccess onSuccess) {

        initAuthFromSharedPreferences(new OnComplete() {
            @Override
            public void complete() {
                try {
                    // Get the estimate service
                    final DataService dataService = DataService.getInstance(getApplicationContext());
                    if (!dataService.getPersistenceService().exists(AppState.ESTIMATE_KEY)) {
                        service.getTcor(
                                new BaseCCCAPIRequestCallback<TcorResponse>() {
                                    @Override
                                    public TypeReference<TcorResponse> getSuccessTypeReference() {
                                        return new TypeReference<TcorResponse>() {
                                        };
                                    }

                                    @Override
                                    public void onSuccess(TcorResponse response) {
                                        // A null response is not saved but is still reported as
                                        // success.
                                        if (response != null) {
                                            // We found a response, so save into the persistence service
                                            dataService.getPersistenceService().save(
                                                    AppState.ESTIMATE_KEY, response);
                                        }
                                        onSuccess.success(true);
                                    }

                                    @Override
                                    public void onFailure(RESTErrorResponse restErrorResponse, int statusCode, Throwable t) {
                                        // A coded error reports false; code QE-120 also opens the
                                        // summary, and an error without a code only reports false.
                                        if (restErrorResponse != null && restErrorResponse.firstErrorIsNotNull()) {
                                            // Error code QE-120 reports failure and then opens
                                            // the summary. Any other coded error only reports
                                            // failure to the callback.
                                            if (restErrorResponse.getFirstError().getCode().equalsIgnoreCase("QE-120")) {
                                                onSuccess.success(false);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AppState.FLAG_HOP_FROM_SPLASH_SCREEN = true;
                                                        startActivityFor(SummaryActivity.class);
                                                    }
                                                });
                                            } else {
                                                onSuccess.success(false);
                                            }
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                }
                                            });
                                            onSuccess.success(false);
                                        }

                                    }
                                }
                        );
                    } else {
                        onSuccess.success(true);
                    }
                } catch (final Exception e) {
                    // An exception here shows an error popup and the callback is not invoked on
                    // this path.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MessageHelper.showPopupError(getApplicationContext(), e);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts the given screen from this activity and finishes the splash.
     */
    private <T> void startActivityFor(Class<T> tClass) {
        Intent intent = new Intent(SplashActivity.this, tClass);
        startActivity(intent);
        finish();
    }

    public void displayLoginFailureDialog(Throwable throwable) {
        // Prefixing "" turns a null message into the text null, so the checks below never call
        // methods on null; a null throwable or a bad request message opens login.
        if (throwable == null || ("" + throwable.getMessage()).toLowerCase().indexOf("bad request") != -1) {
            startActivityFor(LoginActivity.class);
        } else {
            String message = ("" + throwable.getMessage()).toLowerCase();
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(SplashActivity.this);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // OK finishes every activity in this task.
                    finishAffinity();
                }
            });
            String uiMsg = null;
            // The connection message is used only when the message mentions unknownhost and the
            // device is offline; otherwise the dialog shows the exception class and message.
            if (message.indexOf("unknownhost") != -1 && !new NetworkStatus(getApplicationContext()).isOnline()) {
                uiMsg = getString(R.string.internet_connection_unavailable_default);
            }
            builder.setMessage(uiMsg == null ? throwable.getClass().getSimpleName() + ": " + throwable.getMessage() : uiMsg)
                    .setTitle(R.string.login_failure_title);

            AlertDialog dialog = builder.create();
            // A failure to show the dialog is logged and not rethrown.
            try {
                dialog.show();
            } catch (Exception e) {
                Log.e("Splash", e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Joins the image collection resource, a dash and the lowercased claim id; for claim AB12 the
     * suffix is -ab12.
     */
    private static String createImageCollectionKey(Context context, String claimRefId)
    {
        return context.getString(R.string.image_collection_key) + "-" + getHash(claimRefId);
    }

    /**
     * Returns the claim id lowercased; a null claim id throws NullPointerException.
     */
    private static String getHash(String claimRefId)
    {
        return claimRefId.toLowerCase();
    }

    /**
     * For each history entry whose last login time Utility reports expired, deletes that claim's
     * stored data and then its history entry.
     */
    private void clearExpiredData() {
        UserInfoHistoryList historyList = Utility.getLoggedUserInfoHistory(getApplicationContext());
        if(historyList != null) {

            List<UserInfoHistory> userInfoHistoryList = historyList.getUserInfoHistoryList();
            if(userInfoHistoryList != null  && userInfoHistoryList.size() > 0) {
                for (int i = 0; i < userInfoHistoryList.size(); i++) {
                    long lastLogInTime = userInfoHistoryList.get(i).getLastLoggedInTime();

                    if (Utility.isDataExpired(getApplicationContext(), lastLogInTime)) {
                        Log.i(TAG, "Found " + userInfoHistoryList.get(i).getClaimID() + " expire.");
                        try {
                            // The image collection key is built the same way as
                            // createImageCollectionKey elsewhere expects, from the entry's claim
                            // id.
                            DataService.getInstance(getApplicationContext()).getPersistenceService()
                                    .delete(createImageCollectionKey(getApplicationContext(), userInfoHistoryList.get(i).getClaimID()));
                            String claimId = userInfoHistoryList.get(i).getClaimID();
                            // Removes the POI data, the review marker keyed by the claim id's
                            // hashCode, the video collection, the estimate keyed by the lowercased
                            // id, and the hmkey entry.
                            for (String key : new String[]{QeDataUtil.POI_KEY + claimId,
                                    getString(R.string.shared_pref_key_for_review_screen) + claimId.hashCode(),
                                    getString(R.string.video_collection_key) + claimId,
                                    getString(R.string.estimate_key) + "-" + getHash(claimId), "hmkey" + claimId}) {
                                DataService.getInstance(getApplicationContext()).getPersistenceService().delete(key);
                            }
                            Log.i(TAG, "Deleted expired data for " + userInfoHistoryList.get(i).getClaimID() + ".");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, "Deletion failed for expired data of " + userInfoHistoryList.get(i).getClaimID() + ".");
                        }

                        // The history entry is removed even when deleting its data failed.
                        Utility.deleteUserInfoHistory(getApplicationContext(), userInfoHistoryList.get(i));
                        Log.i(TAG, "The user " + userInfoHistoryList.get(i).getClaimID() + " is deleted from history list.");
                    }
                }
            }
        }
    }

    /**
     * Looks for the review marker keyed by the review resource plus CLAIM_REF_ID.hashCode(); a
     * null claim reference throws, is logged and yields false.
     */
    private boolean isReviewScreenReached() {
        try {
            return DataService.getInstance(getApplicationContext()).getPersistenceService()
                    .exists(getString(R.string.shared_pref_key_for_review_screen) + AppState.CLAIM_REF_ID.hashCode());

        } catch (Exception e) {
            AsyncHttpClient.log.e(TAG, e.getMessage() != null ? e.getMessage() : "");
        }

        return false;
    }
}
