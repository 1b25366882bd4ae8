/*
 * Checks two Application services against the real AssemblyInfo. The first is the text layout of
 * the release notes. The second is the application watchdog, which is watched through syslog.log.
 */
package com.lanlarex.common.system;

import com.integpg.system.Watchdog;
import com.talviza.cameracounter.AssemblyInfo;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class ApplicationTest
{
    @Test
    void releaseNotesArePrintedWithPaddedVersionsAndWrappedNotes()
    {
        final String notes = Application.printReleaseNotes(new AssemblyInfo());
        // Each release heads a block with its version padded to ten columns followed by its date.
        // Each note follows on its own line, indented eight spaces and starting "* ". Lines end in
        // CRLF, and a blank line follows each release.
        assertTrue(notes.startsWith("Version: 4.0.19323.90\r\n\r\n"
                                    + "1.0       28 aug 2019\r\n"
                                    + "        * initial implementation\r\n"
                                    + "        * open serial port and receive messages\r\n"
                                    + "        * build and email reports\r\n\r\n"
                                    + "1.1       28 aug 2019\r\n"), notes);
        assertTrue(notes.contains("2.2       17 oct 2019\r\n"
                                  + "        * ! fixed issue where ftpclient log was not enabled\r\n"
                                  + "        * * change the time column from 1 column 2019-09-12 02:25:23.680 to 2 columns 2019-09-12, \r\n"
                                  + "          02:25:23.680\r\n\r\n"), notes);
        assertTrue(notes.endsWith("4.0       19 dec 2019\r\n        * ! fixing issue with jnior connection timing out\r\n\r\n"), notes);
    }

    @Test
    void theApplicationWatchdogKeepsTheRuntimeFromTakingItsAction() throws Exception
    {
        // The old syslog is removed so only this run's watchdog lines are checked.
        Files.deleteIfExists(Path.of("syslog.log"));
        Application.enableApplicationWatchdog(Watchdog.LOG);
        // Seven seconds gives the watchdog time to expire unless the application keeps refreshing
        // it. The log must show the watchdog armed and never expired.
        Thread.sleep(7000);
        final String syslog = Files.readString(Path.of("syslog.log"));
        assertTrue(syslog.contains("watchdog armed, action 0"), syslog);
        assertFalse(syslog.contains("watchdog expired"), syslog);
    }
}
