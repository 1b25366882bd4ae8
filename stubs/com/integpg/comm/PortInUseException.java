package com.integpg.comm;

/**
 * Stand-in for the runtime's exception for a port that is open already.
 */
public class PortInUseException extends Exception
{
    public PortInUseException(String message)
    {
        super(message);
    }
}
