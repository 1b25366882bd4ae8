/*
 * Builds an HTTP/1.1 request from an HttpURL, sends it over a socket and hands the reply to an
 * HttpResponse. sendRequest must come before getResponse: it opens a socket when none was
 * supplied, layering TLS over it when the URL text contains "https", writes the request and
 * creates the response over the socket's input stream. getResponse then parses the reply with a
 * 15-second read timeout and closes the socket when the connection action is "close". Method,
 * headers, body and connection action must be set before sendRequest, since they are read only
 * while the request text is built.
 */
package com.lanlarex.common.net.http;

import com.lanlarex.common.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpRequest
{
	private Logger _logger=null;
	private final HttpURL _url;
	private Socket _socket;
	private String _type="GET";
	private String _connectionAction="close";
	private String _dataString;
	private final Hashtable<String,String> _userHeaders=new Hashtable<String,String>();
	private HttpResponse _httpResponse;
	private String _httpRequestText;

	/**
	 * Adds a text/plain Content-Type by default; the socket constructor does not, so a request on
	 * a supplied socket has no Content-Type unless one is added.
	 */
	public HttpRequest(HttpURL url)
	{
		_url=url;
		addHeader("Content-Type", "text/plain");
	}
	
	/**
	 * With a supplied socket, sendRequest skips connecting and writes to this socket directly.
	 */
	public HttpRequest(HttpURL url, Socket socket)
	{
		_url=url;
		_socket=socket;
	}
	
	public void setLogger(Logger logger)
	{
		_logger=logger;
	}
	
	public String getRequestMethod()
	{
		return _type;
	}
	
	public void setRequestMethod(String type)
	{
		_type=type;
	}
	
	public void setConnectionAction(String connectionAction)
	{
		_connectionAction=connectionAction;
	}
	
	public void addHeader(String name, String value)
	{
		_userHeaders.put(name,value);
	}
	
	public void setData(String dataString)
	{
		_dataString=dataString;
	}

	public String getRequestText()
	{
		return _httpRequestText;
	}
	
	public void sendRequest() throws IOException
	{
		try
		{
			if(null==_socket)
			{
				InetAddress resolvedAddress=InetAddress.getByName(_url.getHost());
				_socket = new Socket(resolvedAddress.getHostAddress(),_url.getPort());
				// TLS is chosen by searching the whole URL text for "https"; the already connected
				// plain socket is layered under the TLS socket with autoClose true, so closing the
				// TLS socket closes it too.
				if (_url.toString().toLowerCase().indexOf("https") != -1){
					System.out.println("set secure");
					_socket = ((javax.net.ssl.SSLSocketFactory)javax.net.ssl.SSLSocketFactory.getDefault()).createSocket(_socket, _url.getHost(), _url.getPort(), true);
				}
			}
	
			StringBuilder outputBuilder=new StringBuilder();
			buildOutput(outputBuilder);
			sendOutput(outputBuilder);
		
			_httpResponse=new HttpResponse(_socket.getInputStream());
			_httpResponse.setLogger(_logger);
		}
		catch(IOException ex)
		{
			// Any I/O failure, including host resolution, is rethrown with the URL in the message
			// and the original as cause.
			IOException ioex=new IOException("error sending request to "+_url);
			ioex.initCause(ex);
			throw ioex;
		}
	}
	
	/**
	 * Requires a prior successful sendRequest; otherwise _socket and _httpResponse are still null.
	 */
	public HttpResponse getResponse() throws IOException
	{
	    
		try
		{
		    // The 15000 ms timeout bounds each blocking read while parsing; it is reset to 0,
		    // meaning no timeout, only when parsing succeeds.
		    _socket.setSoTimeout(15000);
			_httpResponse.processResponse();
			_socket.setSoTimeout(0);
		}
		catch(SocketException ex)
		{
			throw ex;
		}
		finally
		{
			// Runs on both success and failure, so a "close" request releases its socket either
			// way; a close failure is printed, not thrown.
			if("close".equalsIgnoreCase(_connectionAction))
			{
				try
				{
					close();
				}
				catch(IOException ex)
				{
					new Exception("Error closing input stream").initCause(ex).printStackTrace();
				}
			}	 
		}
		return _httpResponse;
	}
	
	public void setContentType(String contentType)
	{
		addHeader("Content-Type", contentType);
	}
	



	private void buildOutput(StringBuilder outputBuilder) throws IOException
	{
		// Example: GET with file "a/b" and query "?x=1" gives "GET /a/b?x=1 HTTP/1.1"; the file
		// has no leading slash, hence the added one, and the query keeps its question mark.
		outputBuilder.append(String.format("%s /%s%s HTTP/1.1\r\n",_type,_url.getFile(),_url.getQuery()));
		String hostString=null;
        // Ports 80 and 443 are left out of the Host header; e.g. port 8080 gives "Host: h:8080".
        if(80!=_url.getPort() && 443!=_url.getPort())
        {
        	hostString=String.format("Host: %s:%d\r\n",_url.getHost(),_url.getPort());
        }
        else // just go with the default
        {
        	hostString=String.format("Host: %s\r\n",_url.getHost());
        }
		outputBuilder.append(hostString);
		outputBuilder.append(String.format("Connection: %s\r\n",_connectionAction));
		
		if(null!=_dataString) // we have data to add to the request
		{
			// Counts bytes in the platform default encoding, the same encoding sendOutput uses to
			// write the request.
			outputBuilder.append(String.format("Content-Length: %d\r\n",_dataString.getBytes().length));
		}
		else
		{
			outputBuilder.append("Content-Length: 0\r\n");
		}
		
		// Hashtable enumeration order is unspecified, so headers may go out in a different order
		// than added; a repeated name keeps only its last value.
		if(0<_userHeaders.size())
		{
			Enumeration<String> headerEnumeration=_userHeaders.keys();
			while(headerEnumeration.hasMoreElements())
			{
				String name=headerEnumeration.nextElement();
				String value=_userHeaders.get(name);
				outputBuilder.append(String.format("%s: %s\r\n",name,value));
			}
		}
		
		// blank line to indicate end of the request
		outputBuilder.append("\r\n");    		    	
		// all the data as a part of the request
		if(null!=_dataString)
		{
			outputBuilder.append(_dataString);
		}
	}
	
	private void sendOutput(StringBuilder outputBuilder) throws IOException
	{
		// The exact text is kept so getRequestText returns what was sent.
		_httpRequestText=outputBuilder.toString();
		if(null!=_logger)
		{
			_logger.info(String.format("--- REQUEST ---\r\n%s",_httpRequestText));
		}

		OutputStream out = getOutputStream(); 
		out.write(_httpRequestText.getBytes()); 
		out.flush();
	}
	
	public OutputStream getOutputStream() throws SocketException, IOException
	{
		if (_socket == null)
			throw new SocketException("Socket not yet connected");
		return _socket.getOutputStream();
	}
	
	public InputStream getInputStream() throws SocketException, IOException
	{
		if (_socket == null)
			throw new SocketException("Socket not yet connected");
		return _socket.getInputStream();
	}
	
	public void close() throws IOException
	{
		// The null check matters because getInputStream and getOutputStream throw when no socket
		// exists, so closing an unsent request does nothing.
		if(null!=_socket)
		{
		    System.out.println("close HTTPRequest");			
			if(null != getInputStream())
				getInputStream().close();		
			// Closing either stream of a JDK socket closes the socket too.
			if(!_socket.isClosed() && null != getOutputStream())
				getOutputStream().close();		
			_socket.close();
		}
	}
	
}
