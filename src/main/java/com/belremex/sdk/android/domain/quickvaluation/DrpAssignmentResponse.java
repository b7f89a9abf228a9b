package com.belremex.sdk.android.domain.quickvaluation;

import java.util.List;

/**
 * The claim's direct repair program assignment with the locations the customer can choose from.
 */
public class DrpAssignmentResponse {

    /**
     * This assignment id goes back, with the chosen location's id, in an OptionSubmitValueSalvor.
     */
    private String assignmentId;
    /**
     * The list may be null or empty, and it is held by reference.
     */
    private List<DRPLocationItem> locations;

    public String getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(String assignmentId) {
        this.assignmentId = assignmentId;
    }

    public List<DRPLocationItem> getLocations() {
        return locations;
    }

    public void setLocations(List<DRPLocationItem> locations) {
        this.locations = locations;
    }
}
