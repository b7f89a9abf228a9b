package com.belremex.sdk.android.domain.appconfig;

/**
 * One app configuration value: its code and its value.
 */
public class ConfigValue implements java.io.Serializable {

    /**
     * The lookup code; the value is kept as text, whatever it stands for.
     */
    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
