/*
 * Checks how Config.init reads config.json into its static getters. A missing or unparsable file
 * is logged and falls back to the defaults. The test also covers the rules for "none", empty and
 * blank values, and how type-host entries are kept. Each test writes the file and calls
 * Config.init again, so values do not carry over between loads.
 */
package com.talviza.cameracounter;

import com.lanlarex.common.system.Application;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ConfigTest
{
    @BeforeAll
    static void init()
    {
        Application.init(new AssemblyInfo());
    }

    private static void assertDefaults()
    {
        assertNull(Config.getCameraType());
        assertEquals("\r\n", Config.getTerminationString());
        // The default interval of 3600 seconds is returned in milliseconds.
        assertEquals(3600000, Config.getReportSendInterval());
        // Recipients unset gives a one-element array holding "" rather than an empty array.
        assertArrayEquals(new String[] { "" }, Config.getEngineeringEmailRecipients());
        assertEquals("", Config.getFtpServer());
        assertEquals(0, Config.getTypeHostCount());
    }

    @Test
    void aMissingOrBrokenFileIsLoggedAndLeavesTheDefaults() throws Exception
    {
        TestProgram.deleteFiles("config.json");
        Config.init();
        assertDefaults();
        TestProgram.waitFor("cameracounter.log", "** error loading config.json, using the defaults: ");

        TestProgram.writeConfig("{\"CameraType\": \"B\", \"TerminationString\": \";\", \"ReportSendIntervalSeconds\": 60}");
        Config.init();
        assertEquals("B", Config.getCameraType());
        assertEquals(";", Config.getTerminationString());
        // ReportSendIntervalSeconds is multiplied by 1000: 60 becomes 60000.
        assertEquals(60000, Config.getReportSendInterval());

        // Truncated JSON fails to parse, and every value goes back to its default rather than
        // keeping the B, ";" and 60 loaded just before.
        TestProgram.writeConfig("{\"CameraType\": \"B\", ");
        Config.init();
        assertDefaults();
    }

    @Test
    void noneAndEmptyValuesAreNotSet() throws Exception
    {
        // "none" in any case, "", and a blank " " all leave the default in place, as does a text
        // value for a number.
        TestProgram.writeConfig("{\"CameraType\": \"none\", \"TerminationString\": \"\", \"ReportSendIntervalSeconds\": \"None\","
                                + " \"EngineeringEmailRecipients\": \"a@localhost,none, b@localhost\", \"ProductionEmailRecipients\": \"NONE\","
                                + " \"FtpServer\": \"none\", \"FtpRemoteDirectory\": \" \","
                                + " \"TypeHosts\": [{\"IpAddress\": \"none\"}, {\"IpAddress\": \"127.0.0.2\", \"StartingInput\": 3, \"InputCount\": 2}]}");
        Config.init();
        assertNull(Config.getCameraType());
        assertEquals("\r\n", Config.getTerminationString());
        assertEquals(3600000, Config.getReportSendInterval());
        // A recipient list is split on commas and trimmed. A "none" item is kept as an empty
        // entry, so three items give three entries.
        assertArrayEquals(new String[] { "a@localhost", "", "b@localhost" }, Config.getEngineeringEmailRecipients());
        assertArrayEquals(new String[] { "" }, Config.getProductionEmailRecipients());
        assertEquals("", Config.getFtpServer());
        assertEquals("", Config.getFtpRemoteDirectory());
        assertEquals(2, Config.getTypeHostCount());
        // A host whose address is "none" is still counted, with a null address. The second host
        // keeps its own starting input and count.
        assertNull(Config.getTypeHostIpAddress(0));
        assertEquals("127.0.0.2", Config.getTypeHostIpAddress(1));
        assertEquals(3, Config.getTypeStartingInput(1));
        assertEquals(2, Config.getTypeInputCount(1));
    }
}
