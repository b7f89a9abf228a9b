/*
 * Plain bean of two strings, each returned as set. It does not implement Serializable.
 */
package com.belremex.sdk.android.domain.salvor;

/**
 * The server's answer to a submitted option.
 */
public class SubmitOptionResponse {

    private String message;
    /**
     * Held as a string, so leading zeros and letters are kept.
     */
    private String confirmationNumber;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }
}
