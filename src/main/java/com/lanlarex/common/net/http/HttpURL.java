package com.lanlarex.common.net.http;

import java.io.IOException;

/**
 * Splits an http or https URL into protocol, host, port, path and query.
 */
public class HttpURL
{
	private static final String HTTP="http://"; 
	private static final String HTTPS="https://";
	
	private String _protocol=null;
	private String _url=null;
	private String _host=null;
	private int _port=80;
	private String _file="";
	private String _query="";
	private int _endOfHost;
	private int _questionMarkPos;

	public String getProtocol()
	{
		return _protocol;
	}
	
	public String getHost()
	{
		return _host;
	}
	
	public int getPort()
	{
		return _port;
	}
	
	public String getFile()
	{
		return _file;
	}
	
	public String getQuery()
	{
		return _query;
	}
	
	public HttpURL(String url) throws IOException
	{
		_url=url;
		if(!isHttp())
		{
			throw new IOException("Not HTTP or HTTPS");
		}
		
		parseHost();
		parseFile();
		parseQuery();
	}
	
	private boolean isHttp()
	{
		if(_url.indexOf("://")>0)
		{
			// it has a protocol already... let's make sure it's HTTP
			return (_url.toLowerCase().indexOf(HTTP)==0 || _url.toLowerCase().indexOf(HTTPS)==0);
		}
		else
		{
			// no protocol given, assume HTTP
			_url=HTTP+_url;
			return true;
		}
	}
	
	private void parseHost()
	{
		int protocolSeparator=_url.indexOf("://");
		_protocol=_url.substring(0,protocolSeparator);
		protocolSeparator+=3; // to jump past the 3 characters
		
		int colonPos=_url.indexOf(":",protocolSeparator);
		int forwardSlashPos=_url.indexOf("/",protocolSeparator);
			
		// A colon after the first slash belongs to the path, not to a port.
		if(-1!=forwardSlashPos && forwardSlashPos<colonPos)
		{
			colonPos=-1;
		}
		if(-1==forwardSlashPos)
		{
			forwardSlashPos=_url.length();
		}
		
		_endOfHost=forwardSlashPos;
		String host=_url.substring(protocolSeparator, _endOfHost);

		// Port stays 80, or becomes 443 for https, when none is given.
		if(colonPos>0) // then we've got a port
		{
			_port=Integer.parseInt(_url.substring(colonPos+1,forwardSlashPos));
			host=host.substring(0,host.indexOf(":"));
		}
		else // no port specified, check if it is https
		{
			if(_url.toLowerCase().indexOf(HTTPS)!=-1)
			{
				_port=443;
			}			
		}
		
		_host=host;
	}
	
	private void parseFile()
	{
		if(_url.length()>_endOfHost)
		{
			_questionMarkPos=_url.indexOf("?");
			if(_questionMarkPos==-1)
			{
				// The file leaves out the leading slash; buildOutput adds it back.
				_file=_url.substring(_endOfHost+1);// go past that forward slash
			}
			else
			{
				_file=_url.substring(_endOfHost+1,_questionMarkPos);// go past that forward slash
			}
		}
	}
	
	private void parseQuery()
	{
		// The query keeps its "?", e.g. "?a=1".
		if(_questionMarkPos>0)
		{
			_query=_url.substring(_questionMarkPos);
		}		
	}
	
	@Override
	public String toString()
	{
		return _url;
	}
	
}
