package com.belremex.sdk.android.services.rest.request;

/**
 * Details of the capture sent with a claim before its photos: whether the VIN scan worked (Y/N) and the point of impact.
 */
public class SaveClaimDetailsRequest implements java.io.Serializable {

    /**
     * Kept as the string "Y" or "N", not as a boolean.
     */
    private String vinscanSuccess;
    /**
     * A primitive, so it is 0 when never set.
     */
    private int capturedPOI;

    public String getVinscanSuccess() {
        return vinscanSuccess;
    }

    public void setVinscanSuccess(String vinscanSuccess) {
        this.vinscanSuccess = vinscanSuccess;
    }

    public int getCapturedPOI() {
        return capturedPOI;
    }

    public void setCapturedPOI(int capturedPOI) {
        this.capturedPOI = capturedPOI;
    }
}
