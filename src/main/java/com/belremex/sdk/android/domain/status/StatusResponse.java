package com.belremex.sdk.android.domain.status;

/**
 * Where a claim stands on the claims server, and the quick-valuation (TVR) code once one is given.
 */
public class StatusResponse implements java.io.Serializable {

    public enum QESTATUS_CODE {
        /** waiting for the photos */
        QE_WAIT_IMG,
        /** photos received, the appraiser is at work */
        QE_IN_REVIEW,
        QE_RETAKE_REQ,
        QE_EST_AVAIL,
        QV_WAIT_IMG,
        QV_REVIEW_INSPECTION
    }

    /**
     * Renaming a constant changes the name that a name-based mapper reads and writes for that
     * status.
     */
    private QESTATUS_CODE statusCode;
    /**
     * Null until a code is given, as the class comment says.
     */
    private String tvrCode;

    public QESTATUS_CODE getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(QESTATUS_CODE statusCode) {
        this.statusCode = statusCode;
    }

    public String getTvrCode() {
        return tvrCode;
    }

    public void setTvrCode(String tvrCode) {
        this.tvrCode = tvrCode;
    }
}
