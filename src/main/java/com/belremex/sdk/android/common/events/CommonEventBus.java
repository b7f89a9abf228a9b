package com.belremex.sdk.android.common.events;

import de.greenrobot.event.EventBus;

/**
 * The SDK's event buses: pictures taken for use (UsePictureEvent) and push notifications
 * (PushNotificationEvent). Subscribers use EventBus's onEvent, onEventMainThread and onEventAsync
 * methods.
 */
public class CommonEventBus {

    /**
     * Separate buses, so a subscriber to one gets none of the other's events.
     */
    public static final EventBus usePictureEventBus = new EventBus();
    public static final EventBus pushNotificationEventBus = new EventBus();
}
