/*
 * Checks that camera type C is refused in the log and that the pump still answers: a state.get
 * still gets a state.update that contains SelectedType.
 */
package com.talviza.cameracounter;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class CameraTypeRefusedTest
{
    @Test
    void anotherCameraTypeIsRefusedAndThePumpStillAnswers() throws Exception
    {
        TestProgram.deleteFiles("cameracounter.log");
        TestProgram.start("{\"CameraType\": \"C\"}");
        TestProgram.waitFor("cameracounter.log", "** Camera Type must be A or B.  Please set the Type and reboot.");
        try(TestProgram.PumpPeer peer = new TestProgram.PumpPeer())
        {
            // The line is the type, 256 (SystemMsgTypes.APPLICATION_MESSAGE), then the JSON.
            peer.post("256 {\"AppId\": 10510, \"Message\": \"state.get\"}");
            assertTrue(peer.readUntil("state.update").contains("\"SelectedType\""));
        }
    }
}
