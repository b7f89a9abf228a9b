package com.lanmezo.universal.logs;

import net.midanex.sdk.event.Event;

/**
 * Posted when every activity log entry was removed.
 */
public class UniversalActivityLogsClearEvent extends Event {
}
