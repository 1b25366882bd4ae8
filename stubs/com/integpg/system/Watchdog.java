package com.integpg.system;

/**
 * Stand-in for the runtime's application watchdog. Once made (which the system log notes), it
 * expects refresh within its timeout; when one is missed it takes its action once: LOG writes a
 * system log line, REBOOT writes it and reboots the unit.
 */
public class Watchdog
{
    public static final int LOG = 0;
    public static final int REBOOT = 1;

    private final int _action;
    private final int _timeoutMillis;
    private volatile long _deadline;

    public Watchdog(int action, int timeoutMillis)
    {
        _action = action;
        _timeoutMillis = timeoutMillis;
        refresh();
        JANOS.syslog("watchdog armed, action " + action + ", timeout " + timeoutMillis + " ms");
        final Thread thread = new Thread(this::watch, "Watchdog stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public void refresh()
    {
        _deadline = System.currentTimeMillis() + _timeoutMillis;
    }

    private void watch()
    {
        try
        {
            long wait;
            while(0 < (wait = _deadline - System.currentTimeMillis()))
            {
                Thread.sleep(wait);
            }
        }
        catch(InterruptedException ex)
        {
            return;
        }
        JANOS.syslog("watchdog expired, action " + _action);
        if(REBOOT == _action)
        {
            JANOS.reboot();
        }
    }
}
