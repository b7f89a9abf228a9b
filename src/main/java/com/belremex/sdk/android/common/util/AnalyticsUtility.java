package com.belremex.sdk.android.common.util;

import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.domain.status.StatusResponse;

/**
 * Records the app's analytics events (name and value) in the SDK log.
 */
public class AnalyticsUtility {

    public static final String WORK_FLOW_STATUS = "WORK_FLOW_STATUS";

    private AnalyticsUtility() {
    }

    public static void postEvent(String eventName, String eventValue) {
        // Logged at info level as "name=value", e.g. "WORK_FLOW_STATUS=UNKNOWN".
        SDKLoggerFactory.getLogger().i("Analytics", eventName + "=" + eventValue);
    }

    /**
     * The claim's workflow status as the status service gave it; "UNKNOWN" when it gave none.
     */
    public static Object getWorkflowStatus(StatusResponse statusResponse) {
        // Returns Object so callers get the status code's own type, or the string "UNKNOWN".
        if (statusResponse == null || statusResponse.getStatusCode() == null) {
            return "UNKNOWN";
        }
        return statusResponse.getStatusCode();
    }
}
