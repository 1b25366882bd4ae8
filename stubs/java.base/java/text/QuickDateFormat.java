package java.text;

import java.util.Date;

/**
 * Stand-in for the JANOS runtime's java.text.QuickDateFormat, patched into java.base: formats a
 * time in milliseconds with a SimpleDateFormat pattern, where "fff" stands for milliseconds.
 */
public class QuickDateFormat
{
    private final SimpleDateFormat _format;

    public QuickDateFormat(String pattern)
    {
        _format = new SimpleDateFormat(pattern.replace("fff", "SSS"));
    }

    public synchronized String format(long time)
    {
        return _format.format(new Date(time));
    }
}
