package com.belremex.sdk.android.services.rest.request;

/**
 * Asks for the configuration values of one type, such as QE_APP_FEATURE.
 */
public class AppConfigRequest implements java.io.Serializable {

    /**
     * The type name, e.g. QE_APP_FEATURE; it travels in the body of the POST.
     */
    private String configType;

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }
}
