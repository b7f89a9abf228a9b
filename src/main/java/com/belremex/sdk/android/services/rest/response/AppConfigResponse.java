/*
 * Carries a configuration type and its ConfigValue list, set and read through plain accessors.
 */
package com.belremex.sdk.android.services.rest.response;

import com.belremex.sdk.android.domain.appconfig.ConfigValue;

import java.io.Serializable;
import java.util.List;

/**
 * The configuration values of one type.
 */
public class AppConfigResponse implements Serializable {

    private String configType;
    private List<ConfigValue> configValues;

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public List<ConfigValue> getConfigValues() {
        // Returns the stored list itself, not a copy: it is null until set, and changes a caller
        // makes show here.
        return configValues;
    }

    public void setConfigValues(List<ConfigValue> configValues) {
        this.configValues = configValues;
    }
}
