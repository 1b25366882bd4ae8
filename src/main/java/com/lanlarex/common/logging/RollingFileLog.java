/*
 * Hands out one rolling file logger per lower-cased ".log" filename, shared through
 * FileLogService.LOGS_CACHE so repeated requests return the same instance. The constructor is
 * private, so getLogger is the entry point: it normalizes the name, then creates and caches the
 * logger under the cache lock.
 */
package com.lanlarex.common.logging;

import java.io.FileNotFoundException;

public class RollingFileLog extends FileLog {

    private RollingFileLog(String filename) throws FileNotFoundException {
        super(filename, new RollingLogOutputStream(filename));
    }

    public static Logger getLogger(String filename) {
        try {
            // The suffix is matched in any case: "App.LOG" becomes "app.log".
            if (!filename.toLowerCase().endsWith(".log")) {
                filename += ".log";
            }

            // Lower-casing after the suffix check makes "App" and "app.LOG" share one key,
            // "app.log".
            filename = filename.toLowerCase();

            Logger logger;
            // Check-then-put is done under the lock, so concurrent getLogger calls for one name
            // create only one stream.
            synchronized (FileLogService.LOGS_CACHE) {
                if (!FileLogService.LOGS_CACHE.containsKey(filename)) {
                    System.out.println("rolling log file: " + filename);
                    FileLog fileLog = new RollingFileLog(filename);
                    FileLogService.LOGS_CACHE.put(filename, fileLog);
                }
                logger = FileLogService.LOGS_CACHE.get(filename);
            }
            return logger;
        }
        catch (Exception ex) {
            // Any failure, such as a null filename or the stream's FileNotFoundException, is
            // printed and the caller gets the stdout logger.
            ex.printStackTrace(System.out);
            return SystemOutLog.getLogger();
        }
    }

    @Override
    @SuppressWarnings("FinalizeDeclaration")
    public void finalize() {
        super.finalize();
    }
}
