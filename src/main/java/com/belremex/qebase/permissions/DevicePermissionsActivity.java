/*
 * Shows which required runtime permissions are still denied and keeps the screen open until none
 * are. onCreate fixes the permission list and wires two buttons: one asks the system again, the
 * other opens the settings screen. Both onResume and the permission result callback recheck
 * through showMissingPermissions. onResume also runs on first display and on return from the
 * settings screen. The recheck either finishes with RESULT_OK or shows the missing names.
 */
package com.belremex.qebase.permissions;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.permission.PermissionsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Explains the device permissions the app still lacks (extra INTENT_REQUIRED_PERMISSIONS; the
 * camera and the microphone by default), asks for them again or opens the app's settings, and
 * ends with RESULT_OK once all are granted.
 */
public class DevicePermissionsActivity extends LogSupportActivity {

    public static final String INTENT_REQUIRED_PERMISSIONS = "INTENT_REQUIRED_PERMISSIONS";
    /**
     * Request code for the one permission request this screen makes; the helper receives it back
     * together with the results.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    private PermissionsHelper permissionsHelper;
    private String[] requiredPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_permissions);
        permissionsHelper = new PermissionsHelper(this);
        // A null extra means the caller named none, so the default pair is used; an empty array
        // leaves nothing to check and the screen finishes on its first resume.
        requiredPermissions = getIntent().getStringArrayExtra(INTENT_REQUIRED_PERMISSIONS);
        if (requiredPermissions == null) {
            requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        }
        findViewById(R.id.permissions_grant_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionsHelper.requestPermissions(REQUEST_PERMISSIONS, requiredPermissions);
            }
        });
        findViewById(R.id.permissions_settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.launchSettingsScreen(DevicePermissionsActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showMissingPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsHelper.handlePermissionResults(requestCode, permissions, grantResults);
        // Rechecks after the dialog, so granting everything ends the screen at once while a
        // partial grant only updates the listed names.
        showMissingPermissions();
    }

    private void showMissingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (!permissionsHelper.hasPermissions(permission)) {
                // Turns the constant into a readable label: android.permission.RECORD_AUDIO keeps
                // RECORD_AUDIO after the last dot and becomes RECORD AUDIO.
                missing.add(permission.substring(permission.lastIndexOf('.') + 1).replace('_', ' '));
            }
        }
        // Reached as early as the first onResume, so a caller whose permissions are all granted
        // already sees the screen finish straight away with RESULT_OK.
        if (missing.isEmpty()) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.permissions_missing_text)).setText(
                getString(R.string.device_permissions_missing, TextUtils.join(", ", missing)));
    }
}
