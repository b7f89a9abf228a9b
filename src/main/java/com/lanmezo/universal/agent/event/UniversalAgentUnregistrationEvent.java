package com.lanmezo.universal.agent.event;

import net.midanex.sdk.event.Event;

/**
 * Posted once the agent's credentials, session and preferences are wiped.
 */
public class UniversalAgentUnregistrationEvent extends Event {
}
