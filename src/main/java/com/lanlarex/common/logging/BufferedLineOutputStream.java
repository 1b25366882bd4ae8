package com.lanlarex.common.logging;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds up to size bytes until flush. When the buffer fills, the whole lines in it are passed on
 * and a started line stays; a full buffer without a line end is passed on as it is.
 */
public class BufferedLineOutputStream extends FilterOutputStream
{
    private final byte[] _buffer;
    private int _count = 0;

    public BufferedLineOutputStream(OutputStream out, int size)
    {
        super(out);
        _buffer = new byte[size];
    }

    @Override
    public synchronized void write(int b) throws IOException
    {
        if(_buffer.length == _count)
        {
            int end = _count;
            for(int i = _count - 1; i >= 0; i--)
            {
                if('\n' == _buffer[i])
                {
                    end = i + 1;
                    break;
                }
            }
            out.write(_buffer, 0, end);
            System.arraycopy(_buffer, end, _buffer, 0, _count - end);
            _count -= end;
        }
        _buffer[_count++] = (byte)b;
    }

    @Override
    public synchronized void flush() throws IOException
    {
        if(0 < _count)
        {
            out.write(_buffer, 0, _count);
            _count = 0;
        }
        out.flush();
    }
}
