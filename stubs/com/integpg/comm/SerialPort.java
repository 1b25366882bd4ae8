/*
 * Abstract port calls that AUXSerialPort implements.
 */
package com.integpg.comm;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the runtime's serial port type.
 */
public abstract class SerialPort
{
    public abstract void open() throws PortInUseException;

    public abstract void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException;

    public abstract InputStream getInputStream() throws IOException;
}
