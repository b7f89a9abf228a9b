package com.belremex.sdk.android.services.rest.response;

/**
 * The configuration values of one type.
 */
public class AppConfigResponse implements java.io.Serializable {

    private String configType;
    private java.util.List<com.belremex.sdk.android.domain.appconfig.ConfigValue> configValues;

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public java.util.List<com.belremex.sdk.android.domain.appconfig.ConfigValue> getConfigValues() {
        return configValues;
    }

    public void setConfigValues(java.util.List<com.belremex.sdk.android.domain.appconfig.ConfigValue> configValues) {
        this.configValues = configValues;
    }
}
