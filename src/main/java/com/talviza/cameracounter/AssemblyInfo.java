/*
 * Describes the CameraCounter application to the AssemblyBase base class by filling its name,
 * version string, build stamp and release history. The constructor sets the inherited fields,
 * while APP_ID is a separate static constant. RELEASE_NOTES is built as an array of ReleaseInfo
 * entries. Each entry is created with a version label and a date, then given its notes through
 * chained addNote calls. The value returned by the last addNote in each chain is what ends up in
 * the array.
 */
package com.talviza.cameracounter;

import com.lanlarex.common.system.AssemblyBase;
import com.lanlarex.common.system.ReleaseInfo;

public class AssemblyInfo extends AssemblyBase {
    /**
     * Static compile-time constant, available without creating an instance and not touched by the
     * constructor.
     */
    public static final int APP_ID = 10510;

    /**
     * Assigns only literals, so every instance carries the same values, and nothing is read from
     * the environment or computed at run time.
     */
    public AssemblyInfo() {
        NAME = "CameraCounter";
        // The leading "4.0" of this string matches the label of the last release entry below, so
        // both should change together when a release is added.
        VERSION = "4.0./****/19323./*//*/90";
        BUILD_TIME = "build-time:12/19/19 08:45 -05:00";

        // Entries are ordered oldest first, so a new release goes at the end of the array. From
        // 2.2 on, note texts start with a marker such as "!", "+", "-" or "*". These are plain
        // characters in the strings, and nothing here interprets them. Several entries share one
        // date, so the version label, not the date, is what tells them apart.
        RELEASE_NOTES = new ReleaseInfo[] {
                new ReleaseInfo("1.0", "28 aug 2019").
                        addNote("initial implementation").
                        addNote("open serial port and receive messages").
                        addNote("build and email reports"),
                new ReleaseInfo("1.1", "28 aug 2019").
                        addNote("changed to allow a ZERO report interval to send after every report entry."),
                new ReleaseInfo("1.2", "28 aug 2019").
                        addNote("add date and camera id to filename").
                        addNote("camera id to file"),
                new ReleaseInfo("1.3", "02 sep 2019").
                        addNote("fixed issue that caused app to not run when report interval time is set to zero"),
                new ReleaseInfo("2.0", "10 oct 2019").
                        addNote("fixed the incorrect csv file header").
                        addNote("added the camera return code to the csv file").
                        addNote("added an ftp destination for the csv files in addition to the email delivery"),
                new ReleaseInfo("2.1", "15 oct 2019").
                        addNote("addressed possible bug in getMsg from JniorConnection"),
                new ReleaseInfo("2.2", "17 oct 2019").
                        addNote("! fixed issue where ftpclient log was not enabled").
                        addNote("* change the time column from 1 column 2019-09-12 02:25:23.680 to 2 columns 2019-09-12, 02:25:23.680"),
                new ReleaseInfo("2.3", "19 oct 2019").
                        addNote("! fixed issue caused by not closing ftp client.  was incorrectly assuming finalize would cleanup connection"),
                new ReleaseInfo("2.4", "21 oct 2019").
                        addNote("+ adding an EOF.txt ftp transfer after each file transfer batch"),
                new ReleaseInfo("3.0", "21 oct 2019").
                        addNote("+ adding config.json instead of using the registry.  making a web page for user configuration"),
                new ReleaseInfo("3.1", "30 oct 2019").
                        addNote("! realized logging issue with reporting ftp server").
                        addNote("! fixed issue getting model in jnior connection"),
                new ReleaseInfo("3.2", "30 oct 2019").
                        addNote("+ adding delete EOF.TXT to ftp session"),
                new ReleaseInfo("3.3", "04 nov 2019").
                        addNote("- removing the removal of the EOF.TXT at start of ftp session"),
                new ReleaseInfo("3.4", "06 nov 2019").
                        addNote("! fixed issue where type listener callback was not being called"),
                new ReleaseInfo("3.5", "06 nov 2019").
                        addNote("! fixed issue where application crashes when configuration is bad"),
                new ReleaseInfo("3.6", "19 nov 2019").
                        addNote("! a few minor bug fixes in checking for 'none'"),
                new ReleaseInfo("4.0", "19 dec 2019").
                        addNote("! fixing issue with jnior connection timing out")
        };
    }
}
