package com.lanlarex.common.system;

import com.lanlarex.common.CommonLib;
import com.lanlarex.common.logging.AppLog;
import com.lanlarex.common.utils.FileUtils;
import com.integpg.system.JANOS;

import java.io.File;
import java.io.IOException;
import java.text.QuickDateFormat;
import java.util.ArrayList;
import java.util.Json;

/**
 * {@link Application} Given:
 *               As a software integrator
 *               When an application is started in JANOS
 *               Then it can make use of common functionality
 *               Using the Common Library
 */
public class Application
{
    /**
     * Assembly information for this application
     */
    private static AssemblyBase _assemblyBase;

    /**
     * The instance name for this application
     */
    private static String _instanceName = null;

    /**
     * Registry root for this application
     */
    private static String _registryRoot = "";

    /**
     * Determine if this application is being run in the background or foreground
     */
    private static boolean _isBackground = false;
    
    /**
     * Initialize this application
     * @param assemblyInfo Assembly information for this application
     */
    public static void init(AssemblyBase assemblyInfo)
    {
        // A null instance name keeps the registry root at "AppData/<name>/" and makes the app
        // instance name equal to the app name.
        init(assemblyInfo, null);
    }

    /**
     * Initialize this application
     * @param assemblyInfo Assembly information for this application
     * @param instanceName The instance name for this application
     *        This should be set to null if there is only one instance
     *        of this application
     */
    public static void init(AssemblyBase assemblyInfo, String instanceName)
    {
        //Set the assembly info for this application
        _assemblyBase = assemblyInfo;

        //Set the instance name for this application
        _instanceName = instanceName;
        
        //Set the registry root for this instance of this application
        _registryRoot = "AppData/" + AssemblyBase.getName() + "/";
        // With an instance name "X" the root becomes "AppData/<name>/X/", so each instance keeps
        // its own registry keys.
        if(null != _instanceName)
        {
            _registryRoot += _instanceName + "/";
        }

        //Store the version and build time to the registry
        JANOS.setRegistryString(_registryRoot + "$Version", AssemblyBase.getVersion());
        JANOS.setRegistryString(_registryRoot + "$BuildTime", AssemblyBase.getBuildTime());
        
        //Store the version and build time for the common library to the registry
        JANOS.setRegistryString(_registryRoot + "$CommonLibraryVersion", CommonLib.getVersion());
        JANOS.setRegistryString(_registryRoot + "$CommonLibraryBuildTime", CommonLib.getBuildTime());

        //Determine if this application is being run in the foreground or background
        _isBackground = setIsBackground();

        //Log the banner
        logBanner();

        //release notes capabilities
        try
        {
            // Any exception here only logs a warning, so init always completes. That includes a
            // null RELEASE_NOTES array, which throws inside getReleaseNotesJson, and a failed file
            // write. The file is the lowercased app name plus "_releasenotes.json".
            final Json releaseNotesJson = getReleaseNotesJson(assemblyInfo);
            FileUtils.writeAllBytes(getAppName().toLowerCase() + "_releasenotes.json",
                                    releaseNotesJson.toString().getBytes());
        }
        catch(Exception ex)
        {
            AppLog.warn("error writing release notes");
        }
    }
    
    /**
     * Return the application name
     * @return The application name
     */
    public static String getAppName()
    {
        return AssemblyBase.getName();
    }
    
    /**
     * Return the instance name of the application
     * @return The instance name of the application
     */
    public static String getAppInstanceName()
    {
        // Joins with a hyphen, for example "App-2" when the instance name is "2". The banner and
        // the boot log both use this form.
        String appInstanceName = AssemblyBase.getName();
        if(null != _instanceName)
        {
            appInstanceName += "-" + _instanceName;
        }
        
        return appInstanceName;
    }

    /**
     * Return the application version.  This will be the version of this application
     * as set in the assembly info file. 
     * @return The application version
     */
    public static String getAppVersion()
    {
        return AssemblyBase.getVersion();
    }

    /**
     * Return the instance name
     * @return The instance name
     */
    public static String getInstanceName()
    {
        return _instanceName;
    }
    
    /**
     * Return the UUID of the application
     * @return The UUID of the application
     */
    public static String getUuid()
    {
        return AssemblyBase.getUUID();
    }
    
    /**
     * Return the registry root of this instance of the application
     * @return The registry root of this instance of the application
     */
    public static String getRegistryRoot()
    {
        return _registryRoot;
    }
    
    /**
     * Return an indicator that reflects if this application is being run in the
     * foreground or background
     * @return True if running in the background
     *         False if running in the foreground
     */
    public static boolean isBackground()
    {
        return _isBackground;
    }
    
    /**
     * Set an indicator that reflects if this application is being run in the
     * foreground or background
     * @return True if running in the background
     *         False if running in the foreground
     */
    private static boolean setIsBackground()
    {
        //Determine if this application is running in the background.
        //This will be the case if the process is run from the config portal
        //either using Run/*.jar or Command/command string
        final int thisProcessId = JANOS.getProcessID();
        // A process whose name starts with "Run" counts as background at once; any other name is
        // parsed further below.
        final String thisProcessName = JANOS.getProcessName(thisProcessId);
        
        //NOTE: this is checking for the case where the app is run in the
        //      background through the web page
        boolean isBackground = thisProcessName.startsWith("Run");
        if(!isBackground)
        {
            //The process name starts with Command.  It could have been ran in the background using
            //the web page or using the CLI in a secure bash environment
            final int lastSlashPos = thisProcessName.indexOf("/", 8);
            // The parent is the name up to the first '/' found at or after index 8.
            final String thisProcessParent = thisProcessName.substring(0, lastSlashPos);
            // A parent that does not start with "Command" is treated as background.
            if(!thisProcessParent.startsWith("Command"))
            {
                //The parent of this is not command which means it cannot have been ran from the web appManager
                isBackground = true;
            }
            else
            {
                //The parent of this process is command so get all processes and check to see if one of them
                //started with that command string.  If so, than this is in the background. 
                final int[] processIds = JANOS.getProcessIDs();
                // Stops as soon as one match is found. This process is skipped so it cannot match
                // its own name.
                for(int idx = 0; idx < processIds.length && !isBackground; idx++)
                {
                    //Get the process id and make sure it is different from this one
                    final int processId = processIds[idx];
                    if(thisProcessId != processId)
                    {
                        //The process id is different so compare the names.  If one of them starts with the parent of
                        //this one, then this can be run in the background when running in a secure bash environment
                        final String processName = JANOS.getProcessName(processId);
                        if(processName.length() >= lastSlashPos)
                        {
                            // Background if another process's name starts with this parent.
                            isBackground = processName.startsWith(thisProcessParent);
                        }
                    }
                }
            }
        }
     
        return isBackground;
    }
    
    /**
     * Print the release notes for the application
     * @param assemblyBase The assembly base for this application
     * @return A formatted string of the release notes
     */
    public static String printReleaseNotes(AssemblyBase assemblyBase)
    {       
        final StringBuilder sb = new StringBuilder();
        // Writes a header line and then one block per release; a null array leaves only the
        // header.
        sb.append("Version: " + AssemblyBase.getVersion() + "\r\n\r\n");

        final ReleaseInfo[] releaseNotes = AssemblyBase.getReleaseNotes();
        if(null != releaseNotes)
        {
            for(final ReleaseInfo releaseInfo : releaseNotes)
            {
                // Pads the version to 10 characters so the dates line up, e.g. "1.0" plus 7 spaces
                // and then the date. A version longer than 10 characters is cut at 10.
                String releaseInfoString = releaseInfo.getVersion() + "          ";
                releaseInfoString = releaseInfoString.substring(0, 10) + releaseInfo.getDate();
                
                sb.append(releaseInfoString + "\r\n");
                for(final String note : releaseInfo.getReleaseNotes())
                {
                    final int maxLineLength = 90;
                    int pos = 0;
                    int endPos = 0;
                    // Wraps each note at 90 characters. endPos moves 90 past pos, then back to
                    // just after the last space at or before it, if that space lies past pos.
                    // Example: a 100-character note whose last space in range is at index 85
                    // prints characters 0..85, then 86..99. With no usable space the note is cut
                    // at the 90-character mark.
                    while(pos < note.length())
                    {
                        endPos += maxLineLength;
                        if(note.length() < endPos)
                        {
                            endPos = note.length();
                        }
                        else
                        {
                            //The line needs to be ended
                            final int lastSpacePos = note.lastIndexOf(" ", endPos);
                            if(pos < lastSpacePos)
                            {
                                endPos = lastSpacePos + 1;
                            }
                        }

                        // The first line gets the bullet. Continuation lines get 10 spaces, the
                        // same width as "        * ", so wrapped text aligns under it.
                        if(0 == pos)
                        {
                            sb.append("        * ");
                        }
                        else
                        {
                            sb.append("          ");
                        }
                        
                        sb.append(note.substring(pos, endPos) + "\r\n");
                        pos = endPos;
                    }
                }

                sb.append("\r\n");
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Generate a Json object with the release notes
     * @param assemblyBase The assembly base for this application
     * @return A Json object with the release notes
     */
    private static Json getReleaseNotesJson(AssemblyBase assemblyBase)
    {
        final Json json = new Json();
        json.put("CurrentVersion", AssemblyBase.getVersion());
        json.put("BuildTime", AssemblyBase.getBuildTime());
        
        final ArrayList<Json> releaseInfoJsonArray = new ArrayList<>();
        for(final ReleaseInfo releaseInfo : AssemblyBase.getReleaseNotes())
        {
            final Json releaseInfoJson = new Json();
            releaseInfoJson.put("Version", releaseInfo.getVersion());
            releaseInfoJson.put("Date", releaseInfo.getDate());
            // Each release's notes become a string array, kept in the order they were added.
            releaseInfoJson.put("Notes", releaseInfo.getReleaseNotes().toArray(new String[0]));
            releaseInfoJsonArray.add(releaseInfoJson);
        }

        // Releases are listed in the order of RELEASE_NOTES.
        json.put("ReleaseNotes", releaseInfoJsonArray.toArray(new Json[0]));
        return json;
    }
    
    /**
     * Log the details for this application
     * This will be the application version and
     * build time along with Common Library version
     * and build time
     */
    private static void logBanner()
    {
        final String versionString = getAppInstanceName() + " v" + AssemblyBase.getVersion();
        // Reads the flag that init sets before calling logBanner; that order in init must be kept
        // or a background run is logged as foreground.
        final boolean isForeground = !_isBackground;

        //Log the application version along with the Common Library version
        AppLog.vital(versionString);
        // An app with nothing after "build-time:" skips this line.
        if(!AssemblyBase.getBuildTime().equals(""))
        {
            AppLog.vital(" build-time: " + AssemblyBase.getBuildTime());
        }
        AppLog.vital(" using Common Lib v" + CommonLib.getVersion());
        AppLog.vital(" running on JANOS " + JANOS.getVersion());

        //Log the process id
        AppLog.vital(String.format(" run as process %d%s", JANOS.getProcessID(), isForeground ? " in FOREGROUND" : ""));

        //Log the serial number and model
        AppLog.vital("Serial Number: " + UnitConfig.SERIAL_NUMBER + ", Model: " + UnitConfig.MODEL);

        //Add more details to the syslog
        JANOS.syslog(String.format("-- %s%s built %s", versionString, (isForeground ? " (foreground)" : ""), AssemblyBase.getBuildTime()));
        
        //Update a log indicating the boot of the application version and common library version
        updateBootLog();
    }
    
    /**
     * Append an entry with the application and library versions to the boot log file
     */
    private static void updateBootLog()
    {
        try
        {
            // Timestamps use two-digit month, day and year with 24-hour time and zone.
            final QuickDateFormat qdf = new QuickDateFormat("MM/dd/yy HH:mm:ss zzz");
            final String entry = String.format("%s, %s v%s (built %s) using JanosLib v%s (built %s) running on JANOS %s\r\n",
                                               qdf.format(System.currentTimeMillis()), getAppInstanceName(), AssemblyBase.getVersion(), AssemblyBase.getBuildTime(),
                                               CommonLib.getVersion(), CommonLib.getBuildTime(), JANOS.getVersion());
            
            // Relative path built from the lowercased app name plus "_boot.log".
            final File bootlogFile = new File(getAppName().toLowerCase() + "_boot.log");
            
            //limit the log to 16k of content.  copy it to a backup and start a new one.
            final long maxFileSize = 16 * 1024;
            // Rolls over when the current file plus this entry would pass 16384 characters; a
            // missing file has length 0. Only one backup is kept. An existing .bak is deleted, the
            // log is renamed to it, and the append below starts a fresh file.
            if(maxFileSize < bootlogFile.length() + entry.length())
            {
                final File bakFile = new File(bootlogFile.getPath() + ".bak");
                if(bakFile.exists())
                {
                    bakFile.delete();
                }
                
                //rename the orig logfile to bak
                bootlogFile.renameTo(bakFile);
            }
            
            FileUtils.appendAllBytes(bootlogFile.getPath(), entry.getBytes());
        }
        catch(IOException ex)
        {
            // Only IOException is caught; failures go to stderr and do not stop startup.
            ex.printStackTrace(System.err);
        }
    }
    
    /**
     * Enable the application watchdog
     * @param watchdogAction The action to take if the watchdog expires
     */
    public static void enableApplicationWatchdog(int watchdogAction)
    {
        final ApplicationWatchdog applicationWatchdog = new ApplicationWatchdog(watchdogAction);
        applicationWatchdog.start();
    }
    
    /**
     * Sleep forever.
     * not really sleep forever, but will sleep for a very long time...
     */
    public static void sleepForever()
    {
        try
        {
            System.out.println("sleep forever");
            // Integer.MAX_VALUE milliseconds is about 24.8 days, after which this returns. An
            // interrupt also returns early, after printing the trace.
            Thread.sleep(Integer.MAX_VALUE);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stop the process
     */
    public static void exit(int status)
    {
        System.exit(status);        
    }
}
