package com.lanlarex.common.system;

import com.integpg.system.JANOS;

/**
 * Identity of the unit that the application runs on.
 */
public class UnitConfig
{
    public static final String SERIAL_NUMBER = JANOS.getSerialNumber();
    public static final String MODEL = JANOS.getModel();
}
