package com.belremex.sdk.android.common.fragment;

import android.support.v4.app.Fragment;

import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;

/**
 * Base of the SDK's support fragments: gives them the SDK logger.
 */
public class LogSupportAppCompatFragment extends Fragment {

    /**
     * Set at construction; every fragment gets the one logger the factory holds.
     */
    protected SDKLogger log = SDKLoggerFactory.getLogger();
}
