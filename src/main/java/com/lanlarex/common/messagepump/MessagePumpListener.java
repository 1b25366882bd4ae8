package com.lanlarex.common.messagepump;

import com.integpg.system.SystemMsg;

/**
 * Gets each message that MessagePumpEngine takes from the pump.
 */
public interface MessagePumpListener
{
    void messageReceived(SystemMsg systemMsg);
}
