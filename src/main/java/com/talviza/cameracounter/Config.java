package com.talviza.cameracounter;

import com.lanlarex.common.logging.AppLog;
import com.lanlarex.common.utils.StringUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Json;

/**
 * The settings of config.json in the working folder (release note 3.0). init reads the file and
 * runs again on each config.updated. A missing or broken file is logged and leaves the defaults
 * (release note 3.5). A value of "none" or an empty one means not set (release note 3.6).
 */
public class Config
{
    private static final String CONFIG_FILENAME = "config.json";

    private static Json _json = new Json();

    public static void init()
    {
        try
        {
            _json = new Json(new String(Files.readAllBytes(Paths.get(CONFIG_FILENAME))));
            AppLog.info("loaded " + CONFIG_FILENAME);
        }
        catch(Exception ex)
        {
            _json = new Json();
            AppLog.error("error loading " + CONFIG_FILENAME + ", using the defaults", ex);
        }
    }

    /**
     * Returns the value as text, or null when it is not set.
     */
    private static String getString(Json json, String key)
    {
        final Object value = json.get(key);
        if(null == value || "".equals(value.toString().trim()) || "none".equalsIgnoreCase(value.toString().trim()))
        {
            return null;
        }
        return value.toString().trim();
    }

    private static String getString(String key, String defaultValue)
    {
        final String value = getString(_json, key);
        return null == value ? defaultValue : value;
    }

    /**
     * A value that is not set or not a number gives the default.
     */
    private static double getNumber(Json json, String key, double defaultValue)
    {
        try
        {
            return Double.parseDouble(getString(json, key));
        }
        catch(NullPointerException | NumberFormatException ex)
        {
            return defaultValue;
        }
    }

    private static Json getTypeHost(int index)
    {
        return (Json)((Object[])_json.get("TypeHosts"))[index];
    }

    public static String getCameraType()
    {
        return getString(_json, "CameraType");
    }

    /**
     * The string that ends each camera message; not trimmed, CR LF if not set.
     */
    public static String getTerminationString()
    {
        final Object value = _json.get("TerminationString");
        return null == value || "".equals(value) || "none".equalsIgnoreCase(value.toString()) ? "\r\n" : value.toString();
    }

    /**
     * ReportSendIntervalSeconds in milliseconds, one hour if not set; 0 delivers after every entry.
     */
    public static int getReportSendInterval()
    {
        return (int)(1000 * getNumber(_json, "ReportSendIntervalSeconds", 3600));
    }

    public static String[] getEngineeringEmailRecipients()
    {
        return getEmailRecipients("EngineeringEmailRecipients");
    }

    public static String[] getProductionEmailRecipients()
    {
        return getEmailRecipients("ProductionEmailRecipients");
    }

    /**
     * The comma separated addresses; an entry that is not set is "".
     */
    private static String[] getEmailRecipients(String key)
    {
        final String[] recipients = StringUtils.split(getString(key, ""), ",");
        for(int i = 0; i < recipients.length; i++)
        {
            final String recipient = recipients[i].trim();
            recipients[i] = "none".equalsIgnoreCase(recipient) ? "" : recipient;
        }
        return recipients;
    }

    public static String getFtpServer()
    {
        return getString("FtpServer", "");
    }

    public static String getFtpUsername()
    {
        return getString("FtpUsername", "");
    }

    public static String getFtpPassword()
    {
        return getString("FtpPassword", "");
    }

    public static String getFtpRemoteDirectory()
    {
        return getString("FtpRemoteDirectory", "");
    }

    public static int getTypeHostCount()
    {
        final Object typeHosts = _json.get("TypeHosts");
        return typeHosts instanceof Object[] ? ((Object[])typeHosts).length : 0;
    }

    /**
     * Null for a host whose address is not set.
     */
    public static String getTypeHostIpAddress(int index)
    {
        return getString(getTypeHost(index), "IpAddress");
    }

    public static int getTypeStartingInput(int index)
    {
        return (int)getNumber(getTypeHost(index), "StartingInput", 1);
    }

    public static int getTypeInputCount(int index)
    {
        return (int)getNumber(getTypeHost(index), "InputCount", 0);
    }
}
