/*
 * Shows the onboarding dialog on a fresh start and lets the user choose a damage area in the
 * embedded VehicleDamageAreaFragment. On continue, it stores the selection, clears the screen flag
 * and launches CustomerPhotoCaptureActivity for a result. The preference flag written in onCreate
 * stays set until a selection is saved. The capture result decides whether ReviewPhotosActivity
 * opens before this activity finishes.
 */
package com.belremex.qebase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.belremex.qebase.R;
import com.belremex.qebase.fragment.OnboardingFragmentPOI;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.fragment.VehicleDamageAreaFragment;
import com.belremex.sdk.android.services.data.DataService;

/**
 * The point of impact step: the onboarding explains it, the user picks the damaged area, which is
 * saved for the claim, and the photo capture follows; its good result opens the review. The
 * splash comes back to this step until the point is saved.
 */
public class POIActivity extends LogSupportActivity implements OnboardingFragmentPOI.OnProceedListener {

    private static final String ONBOARDING_TAG = "onboarding_poi";

    private VehicleDamageAreaFragment damageAreaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi);
        // Found by id in activity_poi, so that layout must hold the fragment; savePoiAndContinue
        // reads its selection.
        damageAreaFragment = (VehicleDamageAreaFragment) getSupportFragmentManager().findFragmentById(R.id.poi_damage_area);
        // Written on every creation and removed only in savePoiAndContinue, so it stays set if the
        // user leaves before choosing an area.
        Utility.getSharedPreferences(this).edit()
                .putBoolean(getString(R.string.shared_pref_key_for_poi_screen), true).apply();
        findViewById(R.id.poi_continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePoiAndContinue();
            }
        });
        // Only on a fresh start, so a recreated activity does not show a second copy of the
        // dialog.
        if (savedInstanceState == null) {
            OnboardingFragmentPOI.newInstance(this).show(getSupportFragmentManager(), ONBOARDING_TAG);
        }
    }

    @Override
    public void onProceed() {
        // Looked up by tag rather than kept in a field, so it also finds a dialog restored after
        // recreation; null when it is already gone.
        OnboardingFragmentPOI onboarding = (OnboardingFragmentPOI) getSupportFragmentManager().findFragmentByTag(ONBOARDING_TAG);
        if (onboarding != null) {
            onboarding.dismiss();
        }
    }

    private void savePoiAndContinue() {
        // A value of zero or below counts as nothing chosen; for example 0 shows the toast and
        // nothing is saved or launched.
        if (damageAreaFragment.getSelected() <= 0) {
            Toast.makeText(this, R.string.poi_select_area, Toast.LENGTH_LONG).show();
            return;
        }
        QeDataUtil.savePoi(DataService.getInstance(this), damageAreaFragment.getSelected());
        Utility.getSharedPreferences(this).edit()
                .remove(getString(R.string.shared_pref_key_for_poi_screen)).apply();
        Intent intent = new Intent(this, CustomerPhotoCaptureActivity.class);
        intent.putExtra(CustomerPhotoCaptureActivity.INTENT_BODY_TYPE, Utility.getBodyType(this));
        startActivityForResult(intent, SplashActivity.PHOTO_CAPTURE_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any capture result finishes this step; only RESULT_OK opens the review first, so a
        // cancelled capture just leaves.
        if (requestCode == SplashActivity.PHOTO_CAPTURE_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(this, ReviewPhotosActivity.class));
            }
            finish();
        }
    }
}
