package com.talviza.cameracounter.messagehandlers;

import com.integpg.system.SystemMsg;
import com.lanlarex.common.messagepump.SystemMsgTypes;
import com.talviza.cameracounter.AssemblyInfo;

import java.util.Json;

/**
 * A message from the application to its web page: the command name under "Message", the app id
 * under "AppId", and the values put.
 */
public class CameraCounterApplicationMsg
{
    private final Json _json = new Json();

    public CameraCounterApplicationMsg(String name)
    {
        _json.put("AppId", AssemblyInfo.APP_ID);
        _json.put("Message", name);
    }

    public void put(String key, Object value)
    {
        _json.put(key, value);
    }

    public SystemMsg build()
    {
        return new SystemMsg(SystemMsgTypes.APPLICATION_MESSAGE, _json.toString().getBytes());
    }
}
