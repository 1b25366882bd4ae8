package com.lanlarex.common.utils;

import java.util.ArrayList;

public class StringUtils
{
    /**
     * Splits at each delimiter and keeps empty parts: "a,,b" gives "a", "" and "b".
     */
    public static String[] split(String s, String delimiter)
    {
        final ArrayList<String> parts = new ArrayList<String>();
        int pos = 0;
        int next;
        while(-1 != (next = s.indexOf(delimiter, pos)))
        {
            parts.add(s.substring(pos, next));
            pos = next + delimiter.length();
        }
        parts.add(s.substring(pos));
        return parts.toArray(new String[0]);
    }
}
