/*
 * Each static method looks up the logger for the application's name through getLog and passes its
 * arguments on unchanged. No state is kept here, so every call reaches the same file log that
 * RollingFileLog returns for that name.
 */
package com.lanlarex.common.logging;

import com.lanlarex.common.system.Application;

/**
 * The application's own log, "<app name>.log", for the whole application to write to.
 */
public class AppLog
{
    private static Logger getLog()
    {
        // The logger is looked up on every call instead of being stored, so it always follows the
        // name Application reports at the time of the call.
        return RollingFileLog.getLogger(Application.getAppName());
    }

    public static void vital(String vitalString)
    {
        getLog().vital(vitalString);
    }

    public static void info(String infoString)
    {
        getLog().info(infoString);
    }

    public static void warn(String warningString)
    {
        getLog().warn(warningString);
    }

    public static void error(String errorString)
    {
        getLog().error(errorString);
    }

    public static void error(Throwable ex)
    {
        getLog().error(ex);
    }

    public static void error(String errorString, Throwable ex)
    {
        getLog().error(errorString, ex);
    }
}
