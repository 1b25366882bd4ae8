/*
 * Runs CameraCounterMain on a daemon thread in the test JVM, with config.json written first and
 * stdin replaced by a pipe that stands for the serial port. waitFor flushes every cached FileLog
 * and polls a file until it holds a given text. startJava launches another JVM with the same
 * java.base patch and class path. PumpPeer connects to the message pump over loopback and
 * exchanges lines.
 */
package com.talviza.cameracounter;

import com.lanlarex.common.logging.FileLog;
import com.lanlarex.common.logging.FileLogService;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Runs CameraCounter in the test's JVM as its main does, in the working folder, with the AUX
 * serial port fed through a pipe; reads what it writes and talks to its message pump.
 */
public class TestProgram
{
    /**
     * Bytes written here reach the program as its serial input; each start replaces it with a new
     * pipe.
     */
    public static PipedOutputStream serialPort;

    public static void writeConfig(String json) throws IOException
    {
        Files.writeString(Path.of("config.json"), json);
    }

    public static void start(String configJson) throws IOException
    {
        writeConfig(configJson);
        // The pipe holds 4096 bytes; a write beyond what the program has not yet read blocks until
        // it reads more.
        final PipedInputStream in = new PipedInputStream(4096);
        serialPort = new PipedOutputStream(in);
        // System.setIn is global, so the program started here reads the pipe as its stdin.
        System.setIn(in);
        final Thread main = new Thread(() -> CameraCounterMain.main(new String[0]));
        // A daemon thread lets the test JVM exit while the program's main is still running.
        main.setDaemon(true);
        main.start();
    }

    public static void deleteFiles(String... filenames) throws IOException
    {
        for(String filename : filenames)
        {
            Files.deleteIfExists(Path.of(filename));
        }
    }

    /**
     * Waits up to 20 seconds for the file to hold the text, with the logs flushed; gives the file.
     */
    public static String waitFor(String filename, String text) throws Exception
    {
        final long deadline = System.currentTimeMillis() + 20000;
        while(true)
        {
            // Every cached log is finalized under the cache's lock, iterating a copy of its
            // values, so buffered lines reach the files before they are read.
            synchronized(FileLogService.LOGS_CACHE)
            {
                for(FileLog fileLog : new ArrayList<>(FileLogService.LOGS_CACHE.values()))
                {
                    fileLog.finalize();
                }
            }
            final Path path = Path.of(filename);
            // A file that does not exist yet reads as empty, so the loop keeps waiting for it.
            final String content = Files.exists(path) ? Files.readString(path) : "";
            if(content.contains(text))
            {
                return content;
            }
            if(System.currentTimeMillis() > deadline)
            {
                // fail throws, which ends the loop once the 20 seconds have passed.
                fail(filename + " does not hold '" + text + "':\n" + content);
            }
            Thread.sleep(100);
        }
    }

    public static Process startJava(Path folder, String... args) throws IOException
    {
        final ArrayList<String> command = new ArrayList<>();
        // The child uses the java binary of the JVM running the tests.
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        command.add("--patch-module");
        // java.base is patched from the directory in the patch.dir property, as in the test JVM,
        // so the child sees the same java.base classes.
        command.add("java.base=" + System.getProperty("patch.dir"));
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        // Callers pass JVM options first, then the main class and its arguments, in that order.
        command.addAll(java.util.List.of(args));
        // The child runs in the given folder, and stderr is merged into stdout so one stream reads
        // all its output.
        return new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
    }

    /**
     * A process of the unit that posts to the message pump and reads what is posted.
     */
    public static class PumpPeer implements Closeable
    {
        private final Socket _socket;
        private final BufferedReader _in;
        private final PrintWriter _out;

        public PumpPeer(int port) throws Exception
        {
            Socket socket = null;
            // Attempts 0 to 100 are made 100 ms apart, about 10 seconds in all; the 101st failure
            // is rethrown.
            for(int attempt = 0; null == socket; attempt++)
            {
                try
                {
                    socket = new Socket(InetAddress.getLoopbackAddress(), port);
                }
                catch(IOException ex)
                {
                    if(100 == attempt)
                    {
                        throw ex;
                    }
                    Thread.sleep(100);
                }
            }
            _socket = socket;
            // A read that waits 10 seconds without data throws SocketTimeoutException.
            _socket.setSoTimeout(10000);
            _in = new BufferedReader(new InputStreamReader(_socket.getInputStream()));
            // Autoflush makes each println go out at once.
            _out = new PrintWriter(_socket.getOutputStream(), true);
        }

        public PumpPeer() throws Exception
        {
            // The port comes from the messagepump.port system property.
            this(Integer.getInteger("messagepump.port"));
        }

        public void post(String line)
        {
            _out.println(line);
        }

        /**
         * The next line that holds the text; a read waits 10 seconds at most.
         */
        public String readUntil(String text) throws IOException
        {
            String line;
            // Lines without the text are dropped; the loop exits on the first line that holds it.
            while(!(line = _in.readLine()).contains(text))
            {
            }
            return line;
        }

        public void setTimeout(int millis) throws IOException
        {
            _socket.setSoTimeout(millis);
        }

        @Override
        public void close() throws IOException
        {
            _socket.close();
        }
    }
}
