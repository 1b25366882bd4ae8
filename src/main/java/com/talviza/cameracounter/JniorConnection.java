/*
 * start creates a daemon thread once, and that thread runs one endless reconnect loop. The address
 * and port are read at each attempt, after every listener has had connectionAttempt, so a listener
 * can change them between attempts. The latest monitor values go into volatile fields, which other
 * threads read through the getters while the loop writes them. Listeners are called on the
 * connection thread, in the order they were added.
 */
package com.talviza.cameracounter;

import com.lanlarex.common.logging.Logger;
import com.lanlarex.common.logging.SystemOutLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.EventObject;

/**
 * A connection to another controller that reports its input states. From its own thread it fires
 * connectionAttempt (where the listener sets the address and port), connects and fires
 * connectionEstablished. The controller sends a line "monitor <inputStates> <outputStates>
 * <timeMillis>" on connect, on each change and every few seconds; each one is kept and fires
 * monitorReceived. When the controller closes, errs or sends nothing within READ_TIMEOUT_MILLIS
 * (release note 4.0), connectionLost fires and the connection is tried again after
 * RETRY_DELAY_MILLIS.
 */
public class JniorConnection implements Runnable
{
    /**
     * This value is used both as the connect timeout and as the read timeout, so a silent
     * controller gets 15 s before the read fails.
     */
    private static final int READ_TIMEOUT_MILLIS = 15000;
    /**
     * This is the pause after every attempt, whether it succeeded or failed, before the next
     * connectionAttempt.
     */
    private static final int RETRY_DELAY_MILLIS = 5000;

    private final ArrayList<JniorConnectionListener> _listeners = new ArrayList<JniorConnectionListener>();
    /**
     * The console logger is used until setLog replaces it.
     */
    private Logger _log = SystemOutLog.getLogger();
    private String _name = "jniorconnection";
    private String _ipAddress;
    private int _port;
    private Thread _thread = null;
    /**
     * These hold the last values parsed from a monitor line. They are 0 until the first line
     * arrives, and they keep their last values after the connection drops.
     */
    private volatile long _inputStates = 0;
    private volatile long _outputStates = 0;
    private volatile long _time = 0;

    public void setName(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public void setLog(Logger log)
    {
        _log = log;
    }

    public void setIpAddress(String ipAddress)
    {
        _ipAddress = ipAddress;
    }

    public String getIPAddress()
    {
        return _ipAddress;
    }

    public void setPort(int port)
    {
        _port = port;
    }

    public long getInputStates()
    {
        return _inputStates;
    }

    public long getOutputStates()
    {
        return _outputStates;
    }

    public long getTime()
    {
        return _time;
    }

    public void addConnectionListener(JniorConnectionListener listener)
    {
        _listeners.add(listener);
    }

    public void start()
    {
        // A second call does nothing, so at most one loop runs per instance. The thread takes the
        // name held at this moment, so setName after start does not rename it.
        if(null == _thread)
        {
            _thread = new Thread(this);
            _thread.setName(_name);
            _thread.setDaemon(true);
            _thread.start();
        }
    }

    @Override
    public void run()
    {
        // One event object, with this connection as its source, is reused for every notification.
        final EventObject evt = new EventObject(this);
        while(true)
        {
            for(JniorConnectionListener listener : _listeners)
            {
                listener.connectionAttempt(evt);
            }
            // This flag records whether connect succeeded, so connectionLost fires only after
            // connectionEstablished. A failed connect only logs the error and retries.
            boolean established = false;
            try(Socket socket = new Socket())
            {
                _log.info(String.format("%s connecting to %s:%d", _name, _ipAddress, _port));
                // A refused or unreachable address throws IOException into the catch below.
                socket.connect(new InetSocketAddress(_ipAddress, _port), READ_TIMEOUT_MILLIS);
                // From here on, any readLine that sees no data for 15 s throws
                // SocketTimeoutException, which is an IOException, and that ends the connection.
                socket.setSoTimeout(READ_TIMEOUT_MILLIS);
                established = true;
                for(JniorConnectionListener listener : _listeners)
                {
                    listener.connectionEstablished(evt);
                }

                final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                String line;
                while(null != (line = in.readLine()))
                {
                    // For example, "monitor 5 2 123456" splits into four parts: input states 5,
                    // output states 2 and time 123456. Lines of any other form are skipped.
                    final String[] parts = line.trim().split(" ");
                    if(4 == parts.length && "monitor".equals(parts[0]))
                    {
                        // A part that is not a number throws NumberFormatException, which drops
                        // the connection. Fields already assigned from that line keep their new
                        // values.
                        _inputStates = Long.parseLong(parts[1]);
                        _outputStates = Long.parseLong(parts[2]);
                        _time = Long.parseLong(parts[3]);
                        for(JniorConnectionListener listener : _listeners)
                        {
                            listener.monitorReceived(evt);
                        }
                    }
                }
                // readLine returned null, which means the controller closed its end.
                _log.warn(_name + " closed by " + _ipAddress);
            }
            catch(IOException | NumberFormatException ex)
            {
                _log.error(_name + " connection error", ex);
            }

            // connectionLost fires for a close, an error or a timeout alike.
            if(established)
            {
                for(JniorConnectionListener listener : _listeners)
                {
                    listener.connectionLost(evt);
                }
            }
            try
            {
                // An interrupt that arrives while connected leaves the flag set, so it is seen at
                // this sleep, which ends the loop for good.
                Thread.sleep(RETRY_DELAY_MILLIS);
            }
            catch(InterruptedException ex)
            {
                return;
            }
        }
    }
}
