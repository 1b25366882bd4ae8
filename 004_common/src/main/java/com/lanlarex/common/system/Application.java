/*
 * Records the running application's identity and prepares its runtime environment. init stores the
 * assembly info and optional instance name in static fields, publishes version and build details
 * under a per-application registry root, decides whether the process runs in the background, then
 * writes a startup banner to the log, to syslog and to a size-limited boot log, and saves release
 * notes as JSON. The getters and logBanner read the state init sets, so init must run before any
 * of them.
 */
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

public class Application {

    /**
     * Supplies the common library's own version and build time, which are reported next to the
     * application's in the registry, the banner and the boot log.
     */
    private static final CommonLib COMMON_LIB = new CommonLib();
    private static AssemblyBase _assemblyBase;
    private static String _instanceName = null;
    private static String _registryRoot = "";
    private static boolean _isBackground = false;

    public static void init(AssemblyBase assemblyInfo) {
        init(assemblyInfo, null);
    }

    /**
     * A later call overwrites all state from an earlier one and reruns the registry writes, the
     * banner and the release-notes export.
     */
    public static void init(AssemblyBase assemblyInfo, String instanceName) {
        _assemblyBase = assemblyInfo;
        _instanceName = instanceName;
        // For example, name Foo with instance A gives AppData/Foo/A/, and a null instance leaves
        // AppData/Foo/.
        _registryRoot = "AppData/" + _assemblyBase.getName() + "/";
        if (null != _instanceName) {
            _registryRoot += _instanceName + "/";
        }
        JANOS.setRegistryString(_registryRoot + "$Version", _assemblyBase.getVersion());
        JANOS.setRegistryString(_registryRoot + "$BuildTime", _assemblyBase.getBuildTime());
        JANOS.setRegistryString(_registryRoot + "$CommonLibraryVersion", COMMON_LIB.getVersion());
        JANOS.setRegistryString(_registryRoot + "$CommonLibraryBuildTime", COMMON_LIB.getBuildTime());
        // Must come before logBanner, which reads _isBackground to mark foreground runs.
        _isBackground = setIsBackground();
        logBanner();
        // A failure while building or writing the release notes is only logged as a warning, so
        // init still completes.
        try {
            Json releaseNotesJson = getReleaseNotesJson(assemblyInfo);
            if (null != releaseNotesJson) {
                FileUtils.writeAllBytes(getAppName().toLowerCase() + "_releasenotes.json", releaseNotesJson.toString().getBytes());
            }
        } catch (Exception ex) {
            AppLog.warn("error writing release notes");
            ex.printStackTrace();
        }
    }

    public static String getAppName() {
        return _assemblyBase.getName();
    }

    /**
     * Joins the name and instance with a hyphen, e.g. Foo-A, or returns the bare name when there
     * is no instance.
     */
    public static String getAppInstanceName() {
        String name = _assemblyBase.getName();
        if (null != _instanceName) {
            name += "-" + _instanceName;
        }
        return name;
    }

    public static String getAppVersion() {
        return _assemblyBase.getVersion();
    }

    public static String getInstanceName() {
        return _instanceName;
    }

    public static String getUuid() {
        return _assemblyBase.getUUID();
    }

    public static String getRegistryRoot() {
        return _registryRoot;
    }

    public static boolean isBackground() {
        return _isBackground;
    }

    /**
     * A process name starting with Run is background. Otherwise the text before the first slash at
     * or after index 8 is taken as the parent, and a parent not starting with Command also means
     * background. Only under a Command parent are the other processes checked.
     */
    private static boolean setIsBackground() {
        int thisProcessId = JANOS.getProcessID();
        String thisProcessName = JANOS.getProcessName(thisProcessId);
        boolean isBackground = thisProcessName.startsWith("Run");
        if (!isBackground) {
            int lastSlashPos = thisProcessName.indexOf("/", 8);
            String thisProcessParent = thisProcessName.substring(0, lastSlashPos);
            if (!thisProcessParent.startsWith("Command")) {
                isBackground = true;
            } else {
                // background if another process's name starts with this process's parent
                int processIds[] = JANOS.getProcessIDs();
                // Stops at the first other process whose name starts with the parent. This
                // process's own ID is skipped because its name would always match.
                for (int i = 0; i < processIds.length && !isBackground; i++) {
                    int processId = processIds[i];
                    if (thisProcessId != processId) {
                        String processName = JANOS.getProcessName(processId);
                        // Names shorter than the parent cannot start with it.
                        if (processName.length() < lastSlashPos) continue;
                        isBackground = processName.startsWith(thisProcessParent);
                    }
                }
            }
        }
        return isBackground;
    }

    /**
     * Builds a CRLF text changelog: a Version header, then for each release its version padded or
     * cut to 10 characters followed by the date, its notes as wrapped bullets, and a blank line.
     * With no release notes, only the header is returned.
     */
    public static String printReleaseNotes(AssemblyBase assemblyBase) {
        StringBuilder sb = new StringBuilder();
        sb.append("Version: " + assemblyBase.getVersion() + "\r\n\r\n");
        ReleaseInfo[] releaseNotes = assemblyBase.getReleaseNotes();
        if (null != releaseNotes) {
            for (ReleaseInfo releaseInfo : releaseNotes) {
                // version padded to 10 chars, followed by the date
                String releaseInfoString = releaseInfo.getVersion() + "          ";
                releaseInfoString = releaseInfoString.substring(0, 10) + releaseInfo.getDate();
                sb.append(releaseInfoString + "\r\n");
                for (String note : releaseInfo.getReleaseNotes()) {
                    // wrap the note at spaces so lines are at most 90 chars
                    int maxLineLength = 90, endPos;
                    for (int pos = endPos = 0; pos < note.length(); pos = endPos) {
                        endPos += maxLineLength;
                        if (note.length() < endPos) {
                            endPos = note.length();
                        } else {
                            // Worked case: in a 200-char note whose last space at or before index
                            // 90 is at 84, the first line is chars 0 to 84 with the space kept,
                            // and the next line starts at 85. If there is no space after pos, the
                            // note is cut hard at 90 characters.
                            int lastSpacePos = note.lastIndexOf(" ", endPos);
                            if (pos < lastSpacePos) {
                                endPos = lastSpacePos + 1;
                            }
                        }
                        if (0 == pos) {
                            sb.append("        * ");
                        } else {
                            sb.append("          ");
                        }
                        sb.append(note.substring(pos, endPos) + "\r\n");
                    }
                }
                sb.append("\r\n");
            }
        }
        return sb.toString();
    }

    /**
     * Returns null when there are no release notes, which makes init skip the file. Otherwise
     * returns CurrentVersion, BuildTime and a ReleaseNotes array of Version, Date and Notes
     * entries.
     */
    @SuppressWarnings({"unchecked"})
    private static Json getReleaseNotesJson(AssemblyBase assemblyBase) {
        if (null != assemblyBase.getReleaseNotes()) {
            Json json = new Json();
            json.put("CurrentVersion", assemblyBase.getVersion());
            json.put("BuildTime", assemblyBase.getBuildTime());
            ArrayList<Json> releaseInfoJsonArray = new ArrayList<Json>();
            System.out.println("release notes: " + assemblyBase.getReleaseNotes());
            for (ReleaseInfo releaseInfo : assemblyBase.getReleaseNotes()) {
                Json releaseInfoJson = new Json();
                releaseInfoJson.put("Version", releaseInfo.getVersion());
                releaseInfoJson.put("Date", releaseInfo.getDate());
                releaseInfoJson.put("Notes", releaseInfo.getReleaseNotes().toArray(new String[0]));
                releaseInfoJsonArray.add(releaseInfoJson);
            }
            json.put("ReleaseNotes", releaseInfoJsonArray.toArray(new Json[0]));
            return json;
        }
        return null;
    }

    /**
     * Foreground runs are marked in both the vital log lines and the syslog summary. The
     * build-time line is left out when the build time is empty.
     */
    private static void logBanner() {
        String versionString = getAppInstanceName() + " v" + _assemblyBase.getVersion();
        boolean isForeground = !_isBackground;
        AppLog.vital(versionString);
        if (!_assemblyBase.getBuildTime().equals("")) {
            AppLog.vital(" build-time: " + _assemblyBase.getBuildTime());
        }
        AppLog.vital(" using Common Lib v" + COMMON_LIB.getVersion());
        AppLog.vital(" running on JANOS " + JANOS.getVersion());
        AppLog.vital(String.format(" run as process %d%s", JANOS.getProcessID(), isForeground ? " in FOREGROUND" : ""));
        AppLog.vital("Serial Number: " + UnitConfig.SERIAL_NUMBER + ", Model: " + UnitConfig.MODEL);
        JANOS.syslog(String.format("-- %s%s built %s", versionString, isForeground ? " (foreground)" : "", _assemblyBase.getBuildTime()));

        updateBootLog();
    }

    /**
     * Appends one timestamped line per start to the lowercased app name plus _boot.log. An
     * IOException is printed to stderr, and init carries on without the entry.
     */
    private static void updateBootLog() {
        try {
            QuickDateFormat quickDateFormat = new QuickDateFormat("MM/dd/yy HH:mm:ss zzz");
            String entry = String.format("%s, %s v%s (built %s) using JanosLib v%s (built %s) running on JANOS %s\r\n",
                    quickDateFormat.format(System.currentTimeMillis()),
                    getAppInstanceName(), _assemblyBase.getVersion(), _assemblyBase.getBuildTime(),
                    COMMON_LIB.getVersion(), COMMON_LIB.getBuildTime(), JANOS.getVersion());
            File bootlogFile = new File(getAppName().toLowerCase() + "_boot.log");
            // roll over to a .bak file once the boot log would exceed 16KB
            if (16384L < bootlogFile.length() + entry.length()) {
                // Example: a 16,300-byte log plus a 120-character entry totals 16,420, which is
                // over 16,384, so the log becomes the .bak file and the entry starts a new log.
                // Any older backup is deleted first.
                File bakFile = new File(bootlogFile.getPath() + ".bak");
                if (bakFile.exists()) {
                    bakFile.delete();
                }
                bootlogFile.renameTo(bakFile);
            }
            FileUtils.appendAllBytes(bootlogFile.getPath(), entry.getBytes());
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Each call creates and starts a separate watchdog with the given action.
     */
    public static void enableApplicationWatchdog(int watchdogAction) {
        ApplicationWatchdog applicationWatchdog = new ApplicationWatchdog(watchdogAction);
        applicationWatchdog.start();
    }

    /**
     * Sleeps Integer.MAX_VALUE ms, about 24.9 days, and then returns. An interrupt also returns
     * early, after its stack trace is printed.
     */
    public static void sleepForever() {
        try {
            System.out.println("sleep forever");
            Thread.sleep(Integer.MAX_VALUE);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public static void exit(int status) {
        System.exit(status);
    }
}
