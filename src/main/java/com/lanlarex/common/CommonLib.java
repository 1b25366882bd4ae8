package com.lanlarex.common;

public class CommonLib
{
    private static final String VERSION = "1.0./****/19301./*//*/14";
    private static final String BUILD_TIME = "build-time:11/05/19 14:31 -05:00";

    /**
     * Returns version string with the '+', '/' and '*' characters removed. Ex. "1.0.19301.14".
     *
     * @return The version.
     */
    public static String getVersion()
    {
        StringBuilder version = new StringBuilder();
        for (int i = 0; i < VERSION.length(); ++i)
        {
            char c = VERSION.charAt(i);
            // The empty branch drops the marker characters; every other character, dots and digits
            // included, is kept in order.
            if (c == '+' || c == '/' || c == '*')
            {
            }
            else
            {
                version.append(c);
            }
        }
        return version.toString();
    }

    /**
     * Returns build time string. Ex. "11/05/19 14:31 -05:00".
     *
     * @return The build time.
     */
    public static String getBuildTime()
    {
        // Only the first colon counts, so the colons inside the time stay. With no colon, indexOf
        // gives -1 and the whole string comes back.
        int buildTimeIndex = BUILD_TIME.indexOf(":");
        return BUILD_TIME.substring(buildTimeIndex + 1); // strip "build-time:"
    }

}
