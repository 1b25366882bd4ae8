package com.lanlarex.common.logging;

/**
 * Logger that writes to the console; one shared instance serves all callers.
 */
public class SystemOutLog extends Logger
{
    private static final SystemOutLog LOGGER = new SystemOutLog();

    private SystemOutLog()
    {
        setPrintStream(System.out);
    }

    public static SystemOutLog getLogger()
    {
        return LOGGER;
    }

    @Override
    protected void flush()
    {
        _printStream.flush();
    }
}
