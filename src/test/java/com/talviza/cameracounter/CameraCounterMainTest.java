/*
 * Starts the whole program once for the class, through TestProgram, with camera type A. The tests
 * then check what startup writes: registry values, the log banner, the boot log with its rollover
 * to .bak, and the release-notes JSON. They also check how serial messages become rows of the CSV
 * report. Both tests share the one running program and its files in the working folder.
 */
package com.talviza.cameracounter;

import com.talviza.cameracounter.reporting.Report;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Json;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

class CameraCounterMainTest
{
    @BeforeAll
    static void start() throws Exception
    {
        // Clears files from earlier runs so each assertion sees only what this start writes.
        TestProgram.deleteFiles("cameracounter.log", "syslog.log", "janos_registry.properties", "cameracounter_boot.log.bak",
                                "cameracounter_releasenotes.json");
        // 16380 chars is 4 bytes short of 16 KB (16384), so the boot entry written at startup
        // pushes the file past that size and triggers the move to .bak.
        Files.writeString(Path.of("cameracounter_boot.log"), "x".repeat(16380));
        TestProgram.start("{\"CameraType\": \"A\", \"TerminationString\": \"\\r\\n\", \"ReportSendIntervalSeconds\": 3600}");
        // The message pump starting is taken as the sign that startup has finished.
        TestProgram.waitFor("cameracounter.log", "start message pump engine");
    }

    @Test
    void startRecordsTheVersionsTheBannerTheBootAndTheReleaseNotes() throws Exception
    {
        final Properties registry = new Properties();
        registry.load(new FileReader("janos_registry.properties"));
        assertEquals("4.0.19323.90", registry.get("AppData/CameraCounter/$Version"));
        assertEquals("12/19/19 08:45 -05:00", registry.get("AppData/CameraCounter/$BuildTime"));
        assertEquals("1.0.19301.14", registry.get("AppData/CameraCounter/$CommonLibraryVersion"));
        assertEquals("11/05/19 14:31 -05:00", registry.get("AppData/CameraCounter/$CommonLibraryBuildTime"));

        // The banner lines carry a prefix before ", ", so the checks match from the comma on. The
        // banner ends with the serial number line, which is why the wait is for that text.
        final String log = TestProgram.waitFor("cameracounter.log", "Serial Number: ");
        assertTrue(log.contains(", --------------------------------------------------\n"), log);
        assertTrue(log.contains(", ## CameraCounter v4.0.19323.90\r\n"), log);
        assertTrue(log.contains(", ##  build-time: 12/19/19 08:45 -05:00\r\n"), log);
        assertTrue(log.contains(", ##  using Common Lib v1.0.19301.14\r\n"), log);
        assertTrue(log.contains(", ##  running on JANOS "), log);
        assertTrue(log.contains(", ##  run as process " + ProcessHandle.current().pid() + "\r\n"), log);
        assertTrue(Files.readString(Path.of("syslog.log")).contains(", -- CameraCounter v4.0.19323.90 built 12/19/19 08:45 -05:00"));

        // the boot log was past 16 KB with this entry, so it moved to .bak
        assertEquals("x".repeat(16380), Files.readString(Path.of("cameracounter_boot.log.bak")));
        // After the rollover the boot log holds exactly one line: a timestamp, the program and
        // library versions with build times, and the OS it runs on.
        assertTrue(Files.readString(Path.of("cameracounter_boot.log")).matches(
                "\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d \\S+, CameraCounter v4.0.19323.90 \\(built 12/19/19 08:45 -05:00\\)"
                + " using JanosLib v1.0.19301.14 \\(built 11/05/19 14:31 -05:00\\) running on JANOS .*\r\n"));

        // The release notes are also written as JSON: 17 releases in order, each with its version,
        // date and note texts, the first with three notes and the last with one.
        final Json releaseNotes = new Json(Files.readString(Path.of("cameracounter_releasenotes.json")));
        assertEquals("4.0.19323.90", releaseNotes.get("CurrentVersion"));
        final Object[] releases = (Object[])releaseNotes.get("ReleaseNotes");
        assertEquals(17, releases.length);
        assertEquals("1.0", ((Json)releases[0]).get("Version"));
        assertEquals(3, ((Object[])((Json)releases[0]).get("Notes")).length);
        assertEquals("19 dec 2019", ((Json)releases[16]).get("Date"));
        assertArrayEquals(new Object[] { "! fixing issue with jnior connection timing out" }, (Object[])((Json)releases[16]).get("Notes"));
    }

    @Test
    void cameraMessagesAreCountedIntoTheReport() throws Exception
    {
        // The four messages test the parser. Two are valid, "abc" fails to parse and is logged,
        // and "15" has no return code.
        TestProgram.serialPort.write("12,OK\r\n7,NG\r\nabc,OK\r\n15\r\n".getBytes());
        TestProgram.waitFor("cameracounter.log", "** error parsing serial data: For input string: \"abc\"");
        // The report file is created on the program's threads, so the test polls until a name is
        // set.
        while(null == Report.getFilename())
        {
            Thread.sleep(50);
        }
        final String filename = Report.getFilename();
        assertTrue(filename.startsWith("cameracounter_" + new SimpleDateFormat("yyyyMMdd").format(new Date())), filename);
        assertTrue(filename.endsWith("_A.csv"), filename);

        // The file holds the header plus three rows, because the "abc" message adds none.
        final String[] rows = TestProgram.waitFor(filename, ",15,").split("\r\n");
        assertEquals(4, rows.length);
        assertEquals("Date,Time,Camera,Quantity,Type,Return Code", rows[0]);
        assertTrue(rows[1].matches("\\d{4}-\\d\\d-\\d\\d,\\d\\d:\\d\\d:\\d\\d\\.\\d{3},A,12,0,OK"), rows[1]);
        assertTrue(rows[2].endsWith(",A,7,0,NG"), rows[2]);
        // A message without a return code still makes a row, with the last column empty. Type is 0
        // in every row.
        assertTrue(rows[3].endsWith(",A,15,0,"), rows[3]);

        // RemoveFile deletes the file and clears the name, and the next message opens a new file
        // that starts with the header again.
        Report.RemoveFile();
        assertFalse(Files.exists(Path.of(filename)));
        assertNull(Report.getFilename());
        TestProgram.serialPort.write("3,OK\r\n".getBytes());
        while(null == Report.getFilename())
        {
            Thread.sleep(50);
        }
        assertTrue(TestProgram.waitFor(Report.getFilename(), ",3,").startsWith("Date,Time,Camera,Quantity,Type,Return Code\r\n"));
    }
}
