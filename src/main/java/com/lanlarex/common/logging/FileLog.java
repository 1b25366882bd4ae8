/*
 * Timestamped file logger: each line is echoed to standard output and written through a 1024-byte
 * line buffer into the subclass's LogOutputStream. println sets a flush deadline five seconds
 * ahead, and flush writes to disk only once that deadline has passed, so flush has to be called
 * repeatedly for buffered lines to reach disk. After finalize, every line is flushed at once.
 */
package com.lanlarex.common.logging;

import java.io.PrintStream;
import java.text.QuickDateFormat;

public abstract class FileLog extends Logger {
    protected String _filename;
    private final QuickDateFormat _quickDateFormat = new QuickDateFormat("MM/dd/yy HH:mm:ss.fff zzz");
    /**
     * Captured when the instance is built, so the separator written on the first println carries
     * the creation time.
     */
    private final String _firstEntry = String.format("%s, %s", _quickDateFormat.format(System.currentTimeMillis()), "--------------------------------------------------");
    protected final LogOutputStream _logOutputStream;
    private long _nextFlushTime = Long.MAX_VALUE;
    private boolean _firstWrite = true;

    static {
        // Starts the file log service once, when the class is first loaded.
        FileLogService.start();
    }

    protected FileLog(String filename, LogOutputStream logOutputStream) {
        _filename = filename;
        _logOutputStream = logOutputStream;
        super.setPrintStream(new PrintStream(new BufferedLineOutputStream(logOutputStream, 1024)));
    }

    public Logger setMaxSizeKB(int maxSizeKB) {
        _logOutputStream.setMaxSizeKB(maxSizeKB);
        return this;
    }

    protected void println(String s) {
        synchronized (this) {
            if (_firstWrite) {
                super.println(_firstEntry);
                _firstWrite = false;
            }
            System.out.println(s);
            super.print(String.format("%s, %s\r\n", _quickDateFormat.format(System.currentTimeMillis()), s));
            _nextFlushTime = System.currentTimeMillis() + (1000 * 5); // flush to disk five seconds from now if there's no further activity
            if (_finalized) {
                _nextFlushTime = System.currentTimeMillis();
                flush();
            }
        }
    }

    public void flush() {
        synchronized (this) {
            // Before the deadline this does nothing. After flushing, it resets the deadline to
            // Long.MAX_VALUE so later calls stay idle until the next line arrives.
            if (System.currentTimeMillis() >= _nextFlushTime) {
                _printStream.flush();
                _nextFlushTime = Long.MAX_VALUE;
            }
        }
    }

    public void finalize() {
        // force pending output to disk; later writes are flushed immediately
        if (null != _filename) {
            System.out.println(String.format("%s finalize", _filename));
            _nextFlushTime = System.currentTimeMillis();
            flush();
            _finalized = true;
        }
    }
}
