package com.belremex.sdk.android.services.rest.request;

/**
 * The claim reference and the last name a user logs on with.
 */
public class LogonRequest implements java.io.Serializable {

    /**
     * Both values are sent as set; nothing in this class checks, trims or requires them.
     */
    private String claimReferenceId;
    private String lastName;

    public String getClaimReferenceId() {
        return claimReferenceId;
    }

    public void setClaimReferenceId(String claimReferenceId) {
        this.claimReferenceId = claimReferenceId;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
