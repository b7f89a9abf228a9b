package com.belremex.sdk.android.services.rest.response;

/**
 * The plain answer of an action: its status and a message.
 */
public class GenericCCCApiResponse implements java.io.Serializable {

    /**
     * A free string; this class neither restricts nor interprets its values.
     */
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
