package com.talviza.cameracounter;

import com.lanlarex.common.messagepump.MessagePumpEngine;
import com.lanlarex.common.system.Application;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class TypeMonitorTest
{
    /**
     * Entry n-1 holds the host started on 127.0.0.n.
     */
    private static final Process[] HOSTS = new Process[2];
    private static final String LOG = "cameracounter_typemonitor.log";
    private static TestProgram.PumpPeer _pumpPeer;

    @BeforeAll
    static void startHosts() throws Exception
    {
        Application.init(new AssemblyInfo());
        TestProgram.deleteFiles(LOG);
        // The pump runs in this JVM, so the monitor's state.update posts reach _pumpPeer.
        MessagePumpEngine.start();
        _pumpPeer = new TestProgram.PumpPeer();
        startHost(1);
        startHost(2);
    }

    private static void startHost(int number) throws IOException
    {
        HOSTS[number - 1] = TestProgram.startJava(Path.of("."), "typehost.TypeHost", "127.0.0." + number);
        final BufferedReader out = new BufferedReader(new InputStreamReader(HOSTS[number - 1].getInputStream()));
        // A host prints "type host listening" as its first line once it is ready, and startup
        // waits for that line.
        assertTrue(out.readLine().startsWith("type host listening"));
    }

    @AfterAll
    static void stopHosts()
    {
        for(Process host : HOSTS)
        {
            host.destroy();
        }
    }

    private static void setInputs(int host, String inputs) throws IOException
    {
        // A line holds the input numbers that are on, separated by spaces; an empty line turns
        // them all off.
        HOSTS[host - 1].getOutputStream().write((inputs + "\n").getBytes());
        HOSTS[host - 1].getOutputStream().flush();
    }

    private static LinkedBlockingQueue<Integer> startMonitor(String typeHosts) throws Exception
    {
        setInputs(1, "");
        setInputs(2, "");
        TestProgram.writeConfig("{\"CameraType\": \"A\", \"TypeHosts\": [" + typeHosts + "]}");
        Config.init();
        final LinkedBlockingQueue<Integer> types = new LinkedBlockingQueue<>();
        final TypeMonitor typeMonitor = new TypeMonitor();
        typeMonitor.typeChangedListener(types::add);
        typeMonitor.init();
        // With every input off the monitor must report type 0 before the test changes anything.
        awaitType(types, 0);
        return types;
    }

    private static void awaitType(LinkedBlockingQueue<Integer> types, int expected) throws InterruptedException
    {
        Integer type;
        // Types other than the expected one are skipped; each poll waits up to 10 seconds, and a
        // poll that times out fails the test.
        while(null != (type = types.poll(10, TimeUnit.SECONDS)))
        {
            if(expected == type)
            {
                return;
            }
        }
        fail("no type " + expected);
    }

    @Test
    void theInputsOfBothHostsSelectTheType() throws Exception
    {
        final LinkedBlockingQueue<Integer> types = startMonitor("{\"IpAddress\": \"127.0.0.1\", \"StartingInput\": 1, \"InputCount\": 4},"
                                                                + "{\"IpAddress\": \"127.0.0.2\", \"StartingInput\": 1, \"InputCount\": 4}");
        // Host 1 provides overall inputs 1 to 4, so host 2's input 3 is overall input 7, and the
        // type is 7.
        setInputs(2, "3");
        awaitType(types, 7);
        assertTrue(_pumpPeer.readUntil("\"SelectedType\":7").contains("\"Message\":\"state.update\""));
        // Overall input 7 is bit 6 of the combined input states, 1 << 6 = 0x40.
        TestProgram.waitFor(LOG, "adjustedInputStates: 0x40");

        setInputs(1, "1");
        // Host 1's input 1 is on together with overall input 7, and two inputs at once give type
        // -1.
        awaitType(types, -1);
        setInputs(1, "");
        setInputs(2, "");
        awaitType(types, 0);
    }

    @Test
    void aHostStartingAtAnotherInputGivesOnlyItsOwnInputs() throws Exception
    {
        // overall inputs 1 and 2 are inputs 3 and 4 of the first host, 3 to 6 the second's 1 to 4
        final LinkedBlockingQueue<Integer> types = startMonitor("{\"IpAddress\": \"127.0.0.1\", \"StartingInput\": 3, \"InputCount\": 2},"
                                                                + "{\"IpAddress\": \"none\"},"
                                                                + "{\"IpAddress\": \"127.0.0.2\", \"StartingInput\": 1, \"InputCount\": 4}");
        // Host 1's input 4 is overall input 2, so the type is 2.
        setInputs(1, "4");
        awaitType(types, 2);
        // Inputs 1, 5 and 6 fall outside host 1's range of 3 to 4, so no overall input is on and
        // the type is 0.
        setInputs(1, "1 5 6");
        awaitType(types, 0);
        // Host 2's input 4 is overall input 6, and its input 5 is past InputCount 4, so the type
        // is 6.
        setInputs(2, "4 5");
        awaitType(types, 6);
    }

    @Test
    void aLostHostIsConnectedAgain() throws Exception
    {
        startMonitor("{\"IpAddress\": \"127.0.0.2\", \"StartingInput\": 1, \"InputCount\": 4}");
        HOSTS[1].destroy();
        HOSTS[1].waitFor();
        // The log offset of the disconnect is kept, so that only a connect logged after it counts.
        final int lost = TestProgram.waitFor(LOG, " * typemonitor_1 disconnected").indexOf(" * typemonitor_1 disconnected");
        startHost(2);
        final long deadline = System.currentTimeMillis() + 20000;
        // "typemonitor_1 disconnected" does not contain "typemonitor_1 connected", so the check
        // matches only a new connect after the host restarts.
        while(!TestProgram.waitFor(LOG, "connected").substring(lost).contains("typemonitor_1 connected"))
        {
            assertTrue(System.currentTimeMillis() < deadline, "typemonitor_1 did not connect again");
            Thread.sleep(100);
        }
    }
}
