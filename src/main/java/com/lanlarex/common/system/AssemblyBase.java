package com.lanlarex.common.system;

/**
 * All application assembly infos should extend this base class. 
 */
@SuppressWarnings("javadoc")
public class AssemblyBase
{
    /**
     * Subclasses assign these in a static block. The getters read these shared static fields, so
     * the last assignment wins across all subclasses.
     */
    protected static String NAME = "";
    protected static String UUID = "";
    protected static String VERSION = "";
    protected static String BUILD_TIME = "build-time:";
    protected static ReleaseInfo[] RELEASE_NOTES;
    
    public static String getName()
    {
        return NAME;
    }

    public static String getUUID()
    {
        return UUID;
    }
    
    /**
     * Return the version of the Application
     * @return The version of the Application
     */
    public static String getVersion()
    {
        // Besides '+', '/' and '*' this also drops 'd', 'a', 't' and 'e', so a version such as
        // "2.0beta" comes out as "2.0b".
        final StringBuilder sb = new StringBuilder();
        
        for(int idx = 0; idx < VERSION.length(); idx++)
        {
            final char c = VERSION.charAt(idx);
            switch(c)
            {
                case '+':
                case '/':
                case '*':
                case 'd':
                case 'a':
                case 't':
                case 'e':
                    break;
                
                default:
                    sb.append(c);
                    break;
            }
        }
        
        return sb.toString();
    }

    /**
     * Return the build time of the Application
     * @return The build time of the Application
     */
    public static String getBuildTime()
    {
        // Parsed the same way as in CommonLib: the text after the first ':'. The default
        // "build-time:" gives "", which logBanner uses to skip its build-time line.
        final int idx = BUILD_TIME.indexOf(":");
        return BUILD_TIME.substring(idx + 1);
    }
    
    /**
     * Get the array of release notes
     * @return The array of release notes
     */
    public static ReleaseInfo[] getReleaseNotes()
    {
        // May be null if a subclass never assigns it.
        return RELEASE_NOTES;
    }
}
