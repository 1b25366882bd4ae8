package com.lanlarex.common.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Appends what is written to a log file. Before each write, preWrite may make room in the file
 * and tells how many of the bytes it has taken care of itself.
 */
public abstract class LogOutputStream extends OutputStream
{
    protected final File _file;
    protected final File _bakFile;
    protected long _maxFileSize = 64 * 1024;

    public LogOutputStream(String filename)
    {
        _file = new File(filename);
        _bakFile = new File(filename + ".bak");
    }

    public void setMaxSizeKB(int maxSizeKB)
    {
        _maxFileSize = maxSizeKB * 1024L;
    }

    protected abstract int preWrite(byte[] bytes, int off, int len) throws IOException;

    @Override
    public void write(int b) throws IOException
    {
        write(new byte[] { (byte)b }, 0, 1);
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException
    {
        synchronized(_file)
        {
            final int preempted = preWrite(bytes, off, len);
            try(FileOutputStream out = new FileOutputStream(_file, true))
            {
                out.write(bytes, off + preempted, len - preempted);
            }
        }
    }
}
