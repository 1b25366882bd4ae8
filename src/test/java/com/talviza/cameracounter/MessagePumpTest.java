/*
 * Runs the program once with camera type A and talks to its message pump over one shared PumpPeer.
 * The tests cover the state.get request and its state.update reply, config reload on
 * config.updated, and the messages that get no answer. A reboot test starts a separate program in
 * its own JVM.
 */
package com.talviza.cameracounter;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Json;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class MessagePumpTest
{
    /**
     * The placeholders are the termination string, already escaped for JSON, and the report
     * interval in seconds.
     */
    private static final String CONFIG = "{\"CameraType\": \"A\", \"TerminationString\": \"%s\", \"ReportSendIntervalSeconds\": %d}";
    private static TestProgram.PumpPeer _peer;

    @BeforeAll
    static void start() throws Exception
    {
        TestProgram.deleteFiles("cameracounter.log");
        TestProgram.start(String.format(CONFIG, "\\r\\n", 3600));
        TestProgram.waitFor("cameracounter.log", "start message pump engine");
        // One socket is shared by every test, so each test must read all the replies it causes.
        _peer = new TestProgram.PumpPeer();
    }

    @AfterAll
    static void stop() throws Exception
    {
        _peer.close();
    }

    /**
     * Posts state.get and gives the SelectedType of the state.update posted back.
     */
    private static Object getSelectedType() throws Exception
    {
        _peer.post("256 {\"AppId\": 10510, \"Message\": \"state.get\"}");
        // Lines that are not a state.update are skipped by readUntil.
        final String line = _peer.readUntil("state.update");
        assertTrue(line.startsWith("256 {\"AppId\":10510,"), line);
        // substring(4) drops the "256 " prefix so the rest parses as JSON.
        return new Json(line.substring(4)).get("SelectedType");
    }

    @Test
    void stateGetPostsTheSelectedType() throws Exception
    {
        // A number comes back as a Long, while -1 is posted as the text "Multiple Inputs
        // Detected".
        TypeMonitor.CurrentSelectedType = 7;
        assertEquals(7L, getSelectedType());
        TypeMonitor.CurrentSelectedType = -1;
        assertEquals("Multiple Inputs Detected", getSelectedType());
    }

    @Test
    void configUpdatedReloadsTheConfig() throws Exception
    {
        TestProgram.writeConfig(String.format(CONFIG, ";", 0));
        _peer.post("256 {\"AppId\": 10510, \"Message\": \"config.updated\"}");
        // The reload runs on the program's side, so the test polls for up to 10 seconds until the
        // new termination string shows.
        final long deadline = System.currentTimeMillis() + 10000;
        while(!";".equals(Config.getTerminationString()) && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(50);
        }
        assertEquals(";", Config.getTerminationString());
        assertEquals(0, Config.getReportSendInterval());
        // The original config is restored and reloaded so the other tests see CRLF and 3600 again.
        TestProgram.writeConfig(String.format(CONFIG, "\\r\\n", 3600));
        _peer.post("256 {\"AppId\": 10510, \"Message\": \"config.updated\"}");
    }

    @Test
    void messagesForOthersAreNotAnswered() throws Exception
    {
        // Four posts that must get no answer: another AppId, an unknown message, text that is not
        // JSON, and a different leading number.
        _peer.post("256 {\"AppId\": 10511, \"Message\": \"state.get\"}");
        _peer.post("256 {\"AppId\": 10510, \"Message\": \"state.unknown\"}");
        _peer.post("256 state.get");
        _peer.post("255 {\"AppId\": 10510, \"Message\": \"state.get\"}");
        // If any of the four posts had produced a state.update, this call would take that one, the
        // real reply would stay queued, and the read below would not time out.
        getSelectedType();
        _peer.setTimeout(1500);
        assertThrows(SocketTimeoutException.class, () -> _peer.readUntil("state.update"));
        _peer.setTimeout(10000);
    }

    @Test
    void rebootEndsTheProcessAfterItsLogsAreFlushed() throws Exception
    {
        final Path folder = Files.createTempDirectory("reboot");
        Files.writeString(folder.resolve("config.json"), String.format(CONFIG, "\\r\\n", 3600));
        // A separate JVM in a temp folder with its own pump port lets the reboot end that process
        // instead of the test's.
        final Process program = TestProgram.startJava(folder, "-Dmessagepump.port=19211", "com.talviza.cameracounter.CameraCounterMain");
        try(TestProgram.PumpPeer peer = new TestProgram.PumpPeer(19211))
        {
            peer.post("256 {\"AppId\": 10510, \"Message\": \"reboot.execute\"}");
            assertTrue(program.waitFor(20, TimeUnit.SECONDS));
        }
        // Both log lines are present after the exit, which shows the logs were flushed before the
        // process ended.
        assertTrue(Files.readString(folder.resolve("cameracounter.log")).contains("## reboot requested"));
        assertTrue(Files.readString(folder.resolve("syslog.log")).contains("reboot requested by process"));
    }
}
