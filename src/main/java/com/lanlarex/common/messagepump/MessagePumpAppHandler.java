/*
 * Narrows pump messages down to application messages for one app id, then dispatches each one by
 * its "Message" command to the listener registered through addCommandListener. Registration can be
 * chained, and a later listener for the same command replaces the earlier one.
 */
package com.lanlarex.common.messagepump;

import com.integpg.system.SystemMsg;

import java.util.HashMap;
import java.util.Json;

/**
 * Hands each application message for its app id to the listener registered for its command.
 * Other messages, unknown commands and bodies that are not JSON are passed over.
 */
public class MessagePumpAppHandler implements MessagePumpListener
{
    private final int _appId;
    private final HashMap<String, MessagePumpAppMessageListener> _commandListeners = new HashMap<String, MessagePumpAppMessageListener>();

    public MessagePumpAppHandler(int appId)
    {
        _appId = appId;
    }

    public MessagePumpAppHandler addCommandListener(String commandName, MessagePumpAppMessageListener listener)
    {
        _commandListeners.put(commandName, listener);
        return this;
    }

    @Override
    public void messageReceived(SystemMsg systemMsg)
    {
        // Other message types return here, before any parsing is done.
        if(SystemMsgTypes.APPLICATION_MESSAGE != systemMsg.type)
        {
            return;
        }
        final Json commandJson;
        try
        {
            // The body bytes are decoded with the platform's default charset. A body that Json
            // rejects with IllegalArgumentException is dropped without a log entry.
            commandJson = new Json(new String(systemMsg.msg));
        }
        catch(IllegalArgumentException ex)
        {
            return;
        }
        // AppId must be a Number whose int value equals _appId, so both 12 and 12.0 match app 12.
        // A string "12" or a missing key does not match.
        final Object appId = commandJson.get("AppId");
        // A missing or unregistered command gives a null listener, and the message is ignored.
        final MessagePumpAppMessageListener listener = _commandListeners.get(commandJson.get("Message"));
        if(appId instanceof Number && _appId == ((Number)appId).intValue() && null != listener)
        {
            listener.applicationMessageReceived(commandJson);
        }
    }
}
