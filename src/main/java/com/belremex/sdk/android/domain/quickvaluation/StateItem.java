package com.belremex.sdk.android.domain.quickvaluation;

/**
 * A state in which repair shops can be chosen (its code, e.g. "IL").
 */
public class StateItem {

    /**
     * Despite the field's name, this holds the state's code.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
