package com.lanlarex.common.logging;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the file logs by name and, once a second, lets each flush the output it has been holding
 * back. When the process ends, every log is finalized so that nothing written is lost.
 */
public class FileLogService
{
    public static final HashMap<String, FileLog> LOGS_CACHE = new HashMap<String, FileLog>();
    private static Thread _thread;

    public static synchronized void start()
    {
        if(null == _thread)
        {
            _thread = new Thread(new Runnable()
            {
                public void run()
                {
                    while(true)
                    {
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch(InterruptedException ex)
                        {
                            return;
                        }
                        for(FileLog fileLog : getLogs())
                        {
                            fileLog.flush();
                        }
                    }
                }
            });
            _thread.setName(FileLogService.class.getName());
            _thread.setDaemon(true);
            _thread.start();

            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
            {
                public void run()
                {
                    for(FileLog fileLog : getLogs())
                    {
                        fileLog.finalize();
                    }
                }
            }));
        }
    }

    private static ArrayList<FileLog> getLogs()
    {
        synchronized(LOGS_CACHE)
        {
            return new ArrayList<FileLog>(LOGS_CACHE.values());
        }
    }
}
