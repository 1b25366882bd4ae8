package com.integpg.system;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Stand-in for the JANOS runtime's system calls, so that the application runs on a plain JVM.
 * The registry is kept in janos_registry.properties and the system log in syslog.log, both in the
 * working folder. The unit's serial number and model come from the janos.serialnumber and
 * janos.model settings.
 */
public class JANOS
{
    private static final String REGISTRY_FILE = "janos_registry.properties";
    private static final String SYSLOG_FILE = "syslog.log";

    public static synchronized void setRegistryString(String key, String value)
    {
        final Properties registry = new Properties();
        try
        {
            try(FileInputStream in = new FileInputStream(REGISTRY_FILE))
            {
                registry.load(in);
            }
        }
        catch(IOException ex)
        {
            // no registry yet
        }
        registry.setProperty(key, value);
        try(FileOutputStream out = new FileOutputStream(REGISTRY_FILE))
        {
            registry.store(out, "JANOS registry stand-in");
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }

    public static int getProcessID()
    {
        return (int)ProcessHandle.current().pid();
    }

    public static int[] getProcessIDs()
    {
        // the stand-in runs one process: the application
        return new int[] { getProcessID() };
    }

    /**
     * A process started from a terminal is named as the runtime names command line processes,
     * "Command/<terminal>/<pid>"; any other as a background process, "Run/<pid>".
     */
    public static String getProcessName(int processId)
    {
        return (null != System.console() ? "Command/tty/" : "Run/") + processId;
    }

    public static String getVersion()
    {
        return "stand-in on Java " + System.getProperty("java.version");
    }

    public static String getSerialNumber()
    {
        return System.getProperty("janos.serialnumber", "0");
    }

    public static String getModel()
    {
        return System.getProperty("janos.model", "JANOS stand-in");
    }

    public static synchronized void syslog(String message)
    {
        final String time = new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS").format(new Date());
        try(FileWriter out = new FileWriter(SYSLOG_FILE, true))
        {
            out.write(time + ", " + message + "\r\n");
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Rebooting the unit ends this process; the shutdown hooks run first.
     */
    public static void reboot()
    {
        syslog("reboot requested by process " + getProcessID());
        System.exit(0);
    }
}
