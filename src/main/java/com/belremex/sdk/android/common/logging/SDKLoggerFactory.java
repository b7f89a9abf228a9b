package com.belremex.sdk.android.common.logging;

/**
 * Hands out the SDK's logger. DEFAULT_APP_NAME names the app in the logs; the app sets its own
 * name while the default is still in place.
 */
public class SDKLoggerFactory {

    public static String DEFAULT_APP_NAME = "ccc-sdk";

    private static SDKLogger logger;

    public static synchronized SDKLogger getLogger() {
        if (logger == null) {
            logger = new SystemLogger();
        }
        return logger;
    }
}
