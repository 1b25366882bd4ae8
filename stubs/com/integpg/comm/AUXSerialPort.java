package com.integpg.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Stand-in for the controller's AUX serial port: what the port receives is the program's standard
 * input. A serial line does not end, so at the end of standard input a read waits until its
 * thread is interrupted.
 */
public class AUXSerialPort extends SerialPort
{
    private static boolean _open = false;

    @Override
    public void open() throws PortInUseException
    {
        synchronized(AUXSerialPort.class)
        {
            if(_open)
            {
                throw new PortInUseException("AUX port is in use");
            }
            _open = true;
        }
    }

    @Override
    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
    {
        // standard input has no line settings
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        final InputStream in = System.in;
        return new InputStream()
        {
            @Override
            public int read() throws IOException
            {
                final int b = in.read();
                if(-1 == b)
                {
                    try
                    {
                        Thread.sleep(Long.MAX_VALUE);
                    }
                    catch(InterruptedException ex)
                    {
                        throw new InterruptedIOException("AUX port read interrupted");
                    }
                }
                return b;
            }
        };
    }
}
