/*
 * logon checks the fields and calls MCEPClientService.onLogon, whose callbacks switch to the UI
 * thread. On success, saveSession stores the claim in AppState, the keys, shared preferences and
 * the history, and then consentAndGoOn records consent. Either consent outcome leads to
 * goToNextStep, which opens the next screen and finishes, or opens photo capture for a result.
 * onActivityResult opens the photo review on RESULT_OK and finishes either way. On logon failure,
 * the button is enabled again and a dialog shows the error.
 */
package com.belremex.qebase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.consent.QeConsentHelper;
import com.belremex.qebase.consent.QeSaveConsentCallback;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.upload.MCEPClientService;

/**
 * Logon with the claim reference and the last name. The fields are prefilled from a dynamic
 * link and locked when the configuration says so. After the logon the session is saved for the
 * splash, and the user goes on to the first capture step.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    private EditText claimRefText;
    private EditText lastNameText;
    private Button loginButton;
    /**
     * Replaced on each logon attempt.
     */
    private MCEPClientService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        claimRefText = findViewById(R.id.login_claim_ref);
        lastNameText = findViewById(R.id.login_last_name);
        loginButton = findViewById(R.id.login_button);

        String claimId = Utility.getDeepLinkClaimId(this);
        String lastName = Utility.getDeepLinkLastName(this);
        // Both deep link values must be present; with only one, the fields stay empty and
        // editable.
        if (claimId != null && lastName != null) {
            claimRefText.setText(claimId);
            lastNameText.setText(lastName);
            // Locking applies only to fields prefilled from the deep link.
            boolean editable = !ConfigLookup.lockLoginFields(this);
            claimRefText.setEnabled(editable);
            lastNameText.setEnabled(editable);
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logon();
            }
        });
    }

    private void logon() {
        final String claimRefId = claimRefText.getText().toString().trim();
        final String lastName = lastNameText.getText().toString().trim();
        // Uses the trimmed values; when both are empty, only the claim reference gets the error,
        // because it is checked first.
        if (claimRefId.isEmpty() || lastName.isEmpty()) {
            (claimRefId.isEmpty() ? claimRefText : lastNameText).setError(getString(R.string.login_field_required));
            return;
        }
        // Blocks a second logon while one runs; only the failure path enables the button again,
        // since success leaves the screen.
        loginButton.setEnabled(false);
        service = new MCEPClientService(ENVFactory.getInstance(this).getSHARED_ENV());
        service.onLogon(claimRefId, lastName, new OnCCCAPIActionCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // saveSession runs first so that AppState and the preferences hold the
                        // claim before consent is saved and the next step is chosen.
                        saveSession(claimRefId, lastName);
                        consentAndGoOn(claimRefId, lastName);
                    }
                });
            }

            @Override
            public void onFailure(final RESTErrorResponse restErrorResponse, int statusCode, final Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginButton.setEnabled(true);
                        showLoginFailure(restErrorResponse, t);
                    }
                });
            }
        });
    }

    /**
     * Signing in is consent to the latest terms of use and privacy policy (see the footer): it is
     * saved with the consent service; a failure is retried at the next sign-in.
     */
    private void consentAndGoOn(String claimRefId, String lastName) {
        // Both outcomes continue, so a consent failure never blocks the user; it is only logged.
        QeConsentHelper.acceptLatestDocuments(this, claimRefId, lastName, new QeSaveConsentCallback() {
            @Override
            public void onSuccess() {
                goOnUiThread();
            }

            @Override
            public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
                Log.w(TAG, "Saving the consent failed (" + statusCode + ")", t);
                goOnUiThread();
            }
        });
    }

    private void goOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                goToNextStep();
            }
        });
    }

    /**
     * Saves what the splash reads back on the next start.
     */
    private void saveSession(String claimRefId, String lastName) {
        // Static AppState fields carry the claim to the rest of the app for this process.
        AppState.CLAIM_REF_ID = claimRefId;
        AppState.LAST_NAME = lastName;
        KeyHelper.setupKeys(claimRefId, this);
        // The resource prefix followed by the claim reference, giving one video collection key per
        // claim.
        AppState.VIDEO_COLLECTION_KEY = getString(R.string.video_collection_key) + claimRefId;
        // One timestamp serves both the preferences and the history entry.
        long now = System.currentTimeMillis();
        Utility.getSharedPreferences(this).edit()
                .putString(getString(R.string.shared_pref_claim_ref_key), claimRefId)
                .putString(getString(R.string.shared_pref_last_name_key), lastName)
                .putLong(getString(R.string.shared_pref_last_login_time), now)
                .apply();
        Utility.saveUserInfoHistory(this, claimRefId, now);
        // A failure while saving the claim info is only logged, and the logon still proceeds.
        try {
            if (SDKConfigurator.getClaimInfoResponse() != null) {
                QeDataUtil.saveClaimInfo(DataService.getInstance(this), SDKConfigurator.getClaimInfoResponse());
            }
        } catch (Exception e) {
            Log.e(TAG, "Saving the claim info failed", e);
        }
    }

    /**
     * The first capture step, as the splash resumes it: VIN scan, point of impact, the mandatory
     * video once photos exist, else photo capture.
     */
    private void goToNextStep() {
        // Stays false when reading fails, so the user is sent to the steps for a claim without
        // photos.
        boolean imagesExist = false;
        try {
            imagesExist = DataService.getInstance(this).imageCollectionExists(RunTimeVariableProvider.getImageCollectionKey());
        } catch (Exception e) {
            Log.e(TAG, "Reading the image collection failed", e);
        }
        // Order matters: with no photos, VIN scan wins over point of impact when both are on. With
        // photos and a mandatory video, the video screen opens with the flag saying photo capture
        // came first; with photos and an optional video, photo capture opens again.
        if (getString(R.string.enable_vin_scan).toLowerCase().trim().equals("true") && !imagesExist) {
            startNext(new Intent(this, ScanVINActivity.class));
        } else if (!imagesExist && getString(R.string.vehicle_age_and_poi_screen).equalsIgnoreCase("yes")) {
            startNext(new Intent(this, POIActivity.class));
        } else if (imagesExist && ConfigLookup.videoMandatory(this)) {
            startNext(new Intent(this, VideoCaptureActivity.class).putExtra("from_photocapture_to_video", true));
        } else {
            Intent intent = new Intent(this, CustomerPhotoCaptureActivity.class);
            intent.putExtra("put_extra_body_type", Utility.getBodyType(this));
            // Started for a result, so this activity stays until capture ends, unlike startNext,
            // which finishes it at once.
            startActivityForResult(intent, SplashActivity.PHOTO_CAPTURE_RESULT);
        }
    }

    private void startNext(Intent intent) {
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any photo capture result ends the login screen, but only RESULT_OK opens the photo
        // review.
        if (requestCode == SplashActivity.PHOTO_CAPTURE_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(this, ReviewPhotosActivity.class));
            }
            finish();
        }
    }

    private void showLoginFailure(RESTErrorResponse restErrorResponse, Throwable t) {
        // The throwable's message, or a generic text when there is none, is passed to
        // MessageAndTitle as the default message together with the error response and the title.
        String defaultMessage = t != null && t.getMessage() != null ? t.getMessage() : getString(R.string.unable_to_complete_request);
        MessageAndTitle messageAndTitle = MessageAndTitle.getMessageAndTitle(restErrorResponse,
                getString(R.string.login_failure_title), defaultMessage);
        new AlertDialog.Builder(this)
                .setTitle(messageAndTitle.getTitle())
                .setMessage(messageAndTitle.getMessage())
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
