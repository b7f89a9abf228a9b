/*
 * Carries a popup's title and message; the static factory takes the message from a REST error
 * response and falls back to a default.
 */
package com.belremex.sdk.android.common.helper;

import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * The title and the message of a popup.
 */
public class MessageAndTitle {

    private String title;
    private String message;

    /**
     * Leaves both fields null until the setters run.
     */
    public MessageAndTitle() {
    }

    public MessageAndTitle(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * The first error's detail of a REST error response, else the default message.
     */
    public static MessageAndTitle getMessageAndTitle(RESTErrorResponse response, String defTitle, String defMessage) {
        // A null response, a missing first error or a null detail all give the default message;
        // the title is defTitle in every case.
        if (response != null && response.firstErrorIsNotNull()
                && response.getFirstError().getDetail() != null) {
            return new MessageAndTitle(defTitle, response.getFirstError().getDetail());
        }
        return new MessageAndTitle(defTitle, defMessage);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
