package com.belremex.sdk.android.common.logging;

/**
 * Hands out the SDK's logger. DEFAULT_APP_NAME is the host app's name as the SDK knows it: the
 * app sets its own name at start while the default is still in place. No logger reads it.
 */
public class SDKLoggerFactory {

    public static String DEFAULT_APP_NAME = "ccc-sdk";

    private static SDKLogger logger;

    /**
     * Synchronized so concurrent first calls still create only one SystemLogger, which every
     * caller then shares.
     */
    public static synchronized SDKLogger getLogger() {
        if (logger == null) {
            logger = new SystemLogger();
        }
        return logger;
    }
}
