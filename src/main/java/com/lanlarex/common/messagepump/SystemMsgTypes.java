package com.lanlarex.common.messagepump;

/**
 * The message types that the library handles, with their names for the log.
 */
public class SystemMsgTypes
{
    /**
     * An application's message to or from its web page: JSON with "AppId", the command in
     * "Message", and the command's own keys.
     */
    public static final int APPLICATION_MESSAGE = 256;

    public static String getMessageNameByType(int type)
    {
        return APPLICATION_MESSAGE == type ? "Application Message" : "Unknown";
    }
}
