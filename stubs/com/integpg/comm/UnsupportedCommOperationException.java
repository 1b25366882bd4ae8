package com.integpg.comm;

/**
 * Stand-in for the runtime's exception for serial settings that the port cannot take.
 */
public class UnsupportedCommOperationException extends Exception
{
}
