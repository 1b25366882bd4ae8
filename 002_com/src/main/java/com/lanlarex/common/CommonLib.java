package com.lanlarex.common;

/**
 * {@link CommonLib} Given:
 *               As a software integrator
 *               When started in JANOS in an application
 *               Then project specific details will be found in one place
 */
public class CommonLib
{
    /**
     * The version of the Common Library
     */
    private static final String VERSION = "1.0./****/19301./*//*/13";
    
    /**
     * The build time of the Common Library
     */
    private static final String BUILD_TIME = "build-time:10/28/19 15:23 -04:00";
    
    /**
     * Return the version of the Common Library
     * @return The version of the Common Library with the '+', '/' and '*' characters removed
     */
    public static String getVersion()
    {
        final StringBuilder sb = new StringBuilder();
        
        for(int idx = 0; idx < VERSION.length(); idx++)
        {
            final char c = VERSION.charAt(idx);
            switch(c)
            {
                case '+':
                case '/':
                case '*':
                    break;
                
                default:
                    sb.append(c);
                    break;
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Return the build time of the Common Library
     * @return The build time of the Common Library
     */
    public static String getBuildTime()
    {
        // Returns everything after the first ':', so "build-time:" yields "". Without a ':'
        // indexOf gives -1 and the whole string comes back.
        final int idx = BUILD_TIME.indexOf(":");
        final String buildTime = BUILD_TIME.substring(idx + 1);
        return buildTime;
    }
}
