package com.belremex.sdk.android.common.activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;

/**
 * Base of the SDK's and the app's screens: gives them the SDK logger.
 */
public abstract class LogSupportActivity extends AppCompatActivity {

    protected SDKLogger log = SDKLoggerFactory.getLogger();

    /**
     * The screen's toolbar, or null when it has none.
     */
    public Toolbar getToolbar() {
        // The base has none; screens with a toolbar return it by overriding this.
        return null;
    }
}
