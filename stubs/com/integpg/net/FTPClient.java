/*
 * Wraps Apache Commons Net: connect splits off a port after the last colon, login also switches to
 * passive mode and binary transfers, and close logs out, then disconnects even if logout fails,
 * and writes any IOException to the log instead of throwing.
 */
package com.integpg.net;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for the runtime's FTP client; hands on to Apache Commons Net. The server is "host" or
 * "host:port". With the log enabled, the protocol exchange (passwords hidden) is kept for getLog.
 */
public class FTPClient
{
    private final org.apache.commons.net.ftp.FTPClient _client = new org.apache.commons.net.ftp.FTPClient();
    private final StringWriter _log = new StringWriter();

    public void enableLog(boolean enable)
    {
        if(enable)
        {
            _client.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(_log, true), true));
        }
    }

    public String getLog()
    {
        return _log.toString();
    }

    public boolean connect(String server) throws IOException
    {
        final int colonPos = server.lastIndexOf(':');
        if(-1 == colonPos)
        {
            _client.connect(server);
        }
        else
        {
            _client.connect(server.substring(0, colonPos), Integer.parseInt(server.substring(colonPos + 1)));
        }
        return FTPReply.isPositiveCompletion(_client.getReplyCode());
    }

    public boolean login(String username, String password) throws IOException
    {
        if(!_client.login(username, password))
        {
            return false;
        }
        _client.enterLocalPassiveMode();
        return _client.setFileType(FTP.BINARY_FILE_TYPE);
    }

    public boolean cwd(String directory) throws IOException
    {
        return _client.changeWorkingDirectory(directory);
    }

    public boolean store(String localFilename, String remoteFilename) throws IOException
    {
        try(InputStream in = new FileInputStream(localFilename))
        {
            return _client.storeFile(remoteFilename, in);
        }
    }

    public void close()
    {
        try
        {
            if(_client.isConnected())
            {
                try
                {
                    _client.logout();
                }
                finally
                {
                    _client.disconnect();
                }
            }
        }
        catch(IOException ex)
        {
            _log.write("close: " + ex + "\r\n");
        }
    }
}
