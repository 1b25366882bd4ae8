/*
 * Checks the file log through real files in the working folder. Each test deletes its file first,
 * then reads it back as text; read returns "" for a file not yet written.
 */
package com.lanlarex.common.logging;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class LoggingTest
{
    /**
     * This pattern matches the stamp before each message: slash-separated two-digit parts, the
     * time to milliseconds, one word without spaces, then a comma and a space.
     */
    private static final String TIME = "\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\S+, ";

    private static String read(String filename) throws Exception
    {
        final Path path = Path.of(filename);
        return Files.exists(path) ? Files.readString(path) : "";
    }

    @Test
    void aFileLogWritesItsLinesFiveSecondsAfterTheLastWrite() throws Exception
    {
        Files.deleteIfExists(Path.of("flushtest.log"));
        final Logger log = RollingFileLog.getLogger("FlushTest");
        // "FlushTest" and "flushtest.log" give the same logger instance, so the file is the
        // lowercased name plus .log.
        assertSame(log, RollingFileLog.getLogger("flushtest.log"));

        log.info("first");
        Thread.sleep(3000);
        log.warn("second");
        // At 6.5 s after the first write and 3.5 s after the second, nothing is on disk yet. By
        // 10.5 s, more than five seconds after the last write, the lines are there.
        Thread.sleep(3500);
        assertEquals("", read("flushtest.log"));
        Thread.sleep(4000);
        final String[] lines = read("flushtest.log").split("\r?\n");
        assertEquals(3, lines.length);
        // A line of 50 dashes comes before the first message. warn puts " * " before its text, and
        // error puts "** ".
        assertTrue(lines[0].matches(TIME + "-{50}"), lines[0]);
        assertTrue(lines[1].matches(TIME + "first"), lines[1]);
        assertTrue(lines[2].matches(TIME + " \\* second"), lines[2]);

        ((FileLog)log).finalize();
        // After finalize, each write goes straight to the file, so "third" can be read at once.
        log.error("third");
        assertTrue(read("flushtest.log").endsWith(", ** third\r\n"));
    }

    @Test
    void aRollingLogDropsItsFirst4KBOnAWholeLine() throws Exception
    {
        Files.deleteIfExists(Path.of("rolltest.log"));
        final FileLog log = (FileLog)RollingFileLog.getLogger("RollTest");
        // An 8 KB limit against 200 lines of more than 80 bytes each forces the file to roll over
        // several times.
        log.setMaxSizeKB(8);
        // finalize is called first, so each line is written at once rather than held back.
        log.finalize();
        for(int i = 0; i < 200; i++)
        {
            log.info(String.format("line %03d %s", i, "x".repeat(50)));
        }
        final String content = read("rolltest.log");
        // The file stays between 4 KB and 8 KB with no .bak file, so rolling trims the front of
        // the same file on a line boundary.
        assertTrue(content.length() <= 8192, "" + content.length());
        assertTrue(content.length() > 4096, "" + content.length());
        assertTrue(content.matches("(" + TIME + "line \\d{3} x{50}\r\n)+"), content);
        assertTrue(content.endsWith("line 199 " + "x".repeat(50) + "\r\n"));
        assertFalse(Files.exists(Path.of("rolltest.log.bak")));
    }
}
