package com.belremex.sdk.android.domain.salvor;

/**
 * The value the customer chose for an option of an assignment (e.g. DRP_LOCATION and a location id).
 */
public class OptionSubmitValueSalvor {

    private String assignmentId;
    /**
     * The code names the option, and the value is read according to that code. Both are plain
     * strings with no check here.
     */
    private String optionCode;
    private String optionValue;

    public String getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(String assignmentId) {
        this.assignmentId = assignmentId;
    }

    public String getOptionCode() {
        return optionCode;
    }

    public void setOptionCode(String optionCode) {
        this.optionCode = optionCode;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }
}
