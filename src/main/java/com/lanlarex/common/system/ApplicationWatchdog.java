package com.lanlarex.common.system;

import com.integpg.system.Watchdog;

/**
 * Arms the runtime's watchdog with the given action and keeps refreshing it from its own thread,
 * so the runtime takes the action only when the application stops running.
 */
public class ApplicationWatchdog implements Runnable
{
    private static final int TIMEOUT_MILLIS = 3000;
    private static final int REFRESH_MILLIS = 1000;

    private final int _watchdogAction;

    public ApplicationWatchdog(int watchdogAction)
    {
        _watchdogAction = watchdogAction;
    }

    public void start()
    {
        final Thread thread = new Thread(this);
        thread.setName(getClass().getName());
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run()
    {
        final Watchdog watchdog = new Watchdog(_watchdogAction, TIMEOUT_MILLIS);
        while(true)
        {
            try
            {
                Thread.sleep(REFRESH_MILLIS);
            }
            catch(InterruptedException ex)
            {
                return;
            }
            watchdog.refresh();
        }
    }
}
