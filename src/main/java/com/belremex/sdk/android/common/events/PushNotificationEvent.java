package com.belremex.sdk.android.common.events;

/**
 * A push notification about the claim: its event type (a claim status code such as QV_WAIT_IMG,
 * or the estimate-available event) and its title.
 */
public class PushNotificationEvent extends AsyncEvent {

    private final String eventType;
    private final String eventTitle;

    public PushNotificationEvent(String eventType, String eventTitle) {
        // The type is fixed, so subscribers can tell this event from other AsyncEvents by
        // getType().
        super(Type.PUSH_NOTIFICATION);
        this.eventType = eventType;
        this.eventTitle = eventTitle;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventTitle() {
        return eventTitle;
    }
}
