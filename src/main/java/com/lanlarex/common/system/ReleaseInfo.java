package com.lanlarex.common.system;

import java.util.ArrayList;

/**
 * One release of an application: its version, its date and its notes in the order added.
 */
public class ReleaseInfo
{
    private final String _version;
    private final String _date;
    private final ArrayList<String> _releaseNotes = new ArrayList<String>();

    public ReleaseInfo(String version, String date)
    {
        _version = version;
        _date = date;
    }

    public ReleaseInfo addNote(String note)
    {
        _releaseNotes.add(note);
        return this;
    }

    public String getVersion()
    {
        return _version;
    }

    public String getDate()
    {
        return _date;
    }

    public ArrayList<String> getReleaseNotes()
    {
        return _releaseNotes;
    }
}
