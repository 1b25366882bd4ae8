package com.lanlarex.common.messagepump;

import java.util.Json;

/**
 * Gets the JSON of each application message whose command it is registered for.
 */
public interface MessagePumpAppMessageListener
{
    void applicationMessageReceived(Json commandJson);
}
