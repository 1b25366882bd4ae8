/*
 * Parses an HTTP response from a stream: the status line, header lines up to the first blank line,
 * then a body read either as chunked transfer encoding or by Content-Length. processResponse does
 * the work once; later calls return at once because _processed is set even after a failure.
 * Results are read back through the getters, which give defaults or null until processing has run.
 * The full response text is rebuilt for logging and for getResponseText.
 */
package com.lanlarex.common.net.http;

import com.lanlarex.common.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class HttpResponse
{
	private Logger _logger=null;
	private final InputStream _inputStream;
	private final Hashtable<String,String> _headers=new Hashtable<String,String>();
	private int _responseCode;
	private String _responseString;
	private String _data;
	private boolean _processed=false;
	private String _httpResponseText;
	
	/**
	 * Package-private: in this code HttpRequest creates it over the socket's input stream.
	 */
	HttpResponse(InputStream inputStream)
	{
		_inputStream=inputStream;
	}
	
	public void setLogger(Logger logger)
	{
		_logger=logger;
	}
		
	public int getResponseCode()
	{
		return _responseCode;
	}
	
	public String getResponseString()
	{
		return _responseString;
	}
	
	/**
	 * Looks up the name exactly as received, unlike the case-insensitive search used internally;
	 * the value is trimmed because the space after the colon is stored with it.
	 */
	public String getHeader(String name)
	{
		if (_headers.containsKey(name))
		{
			String headerValue=_headers.get(name);
			return headerValue.trim();
		} 
		return null;
	}
	
	public String getData()
	{
		return _data;
	}
	
	public String getResponseText()
	{
		return _httpResponseText;
	}
	
	public void processResponse() throws IOException
	{
		if(_processed)
		{
			return;
		}
		
		DataInputStream is=null;
		
		try
		{
			is=new DataInputStream(_inputStream);

			StringBuilder response=new StringBuilder();
			// DataInputStream.readLine turns each byte into one char without charset decoding,
			// which suits ASCII header lines.
			String header=is.readLine();
			response.append(String.format("%s\r\n",header));
		    // Fixed offsets assume a status line shaped like "HTTP/1.1 200 OK": characters 9 to 11
		    // give 200 and the text from 13 on gives "OK".
		    _responseCode=Integer.parseInt(header.substring(9, 12));
		    _responseString=header.substring(13);

		    // An empty line ends the headers; null means the stream ended first and is checked
		    // inside the loop.
		    while (!"".equals(header = is.readLine()))
			{
				if(null==header)
				{
					throw new EOFException("connection closed before the end of the headers");
				}
				response.append(String.format("%s\r\n",header));
				int colonPos = header.indexOf(":");
			    // Lines without a colon stay in the response text but are not stored; a repeated
			    // header name keeps its last value.
			    if (-1<colonPos)
				{
			        String name = header.substring(0, colonPos);
			        String value = header.substring(colonPos + 1);
			        _headers.put(name, value);
			    }
			}

		    // Chunked only when a Transfer-Encoding header, found without regard to case, has
		    // exactly the value chunked; any other value falls back to readBody.
		    boolean isChunked=_headers.containsKey(getHeaderName("Transfer-Encoding"));
		    if(isChunked)
		    {
			    String transferEncoding=_headers.get(getHeaderName("Transfer-Encoding"));
			    if(null!=transferEncoding)
			    {
			    	transferEncoding=transferEncoding.trim();
			    	isChunked&="chunked".equalsIgnoreCase(transferEncoding);
			    }
		    }
		    
		    if(isChunked)
		    {
		    	readChunkedBody();
		    }
		    else
		    {
		    	readBody();
		    }
		    
		    // _data is always assigned in the body readers' finally blocks, so it is set by the
		    // time this line runs.
		    response.append(String.format("\r\n%s",_data));
		    
		    _httpResponseText=response.toString();
			if(null!=_logger)
			{
				_logger.info(String.format("--- RESPONSE ---\r\n%s",response.toString()));
			}
		}
		catch(IOException ex)
		{
			// Read failures are printed and passed on; fields keep whatever was parsed.
			new Exception("Error reading response").initCause(ex).printStackTrace();
			throw ex;
		}
		finally
		{
			// Set in finally so a failed parse is never retried on the same, partly consumed
			// stream.
			_processed=true;
		}
	}
	
	/**
	 * Header names are matched without regard to case; gives the name as received, or the name
	 * given when there is no such header.
	 */
	private String getHeaderName(String name)
	{
		for(String headerName:_headers.keySet())
		{
			if(name.equalsIgnoreCase(headerName))
			{
				return headerName;
			}
		}
		return name;
	}

	private void readChunkedBody() throws IOException
	{
		DataInputStream is=new DataInputStream(_inputStream);
		// Bytes are decoded once at the end, so a character split between reads stays whole.
		ByteArrayOutputStream body=new ByteArrayOutputStream(4096);
		byte[] inBytes=new byte[4096];

		try
		{
		    // start reading the chunks
		    while (true)
		    {
		        // each chunk starts with its size in hex
		    	String line = is.readLine();
		    			
		    	// Example: a size line "1a" gives 26 bytes; a line with anything beyond hex digits
		    	// makes parseInt throw and ends the read.
		    	int amountOfDataToFollow = Integer.parseInt(line, 16);
		    	if (0==amountOfDataToFollow)
		    		break;
		    			
		    	int bytesRead;
		    	// Read length shrinks with what is left; at 0 the read asks for 0 bytes and
		    	// returns 0, ending the loop, and end of stream returns -1.
		    	while ((bytesRead = is.read(inBytes, 0, Math.min(inBytes.length,amountOfDataToFollow))) > 0) {
		    		body.write(inBytes, 0, bytesRead);
			    		
		    		amountOfDataToFollow-=bytesRead;
		    	}
		                  
		    	// consume the line ending that follows the chunk data
		    	line = is.readLine();
		    }
		}
		catch(Exception ex)
		{
			// body.toString decodes the bytes with the platform default charset.
			new Exception("incomplete read.\r\n"+body.toString()).initCause(ex).printStackTrace();
			throw ex;
		}
		finally
		{
			// Even a partial body is kept in _data when reading fails.
			_data=body.toString();
		}
	}
	
	private void readBody() throws IOException
	{
		DataInputStream is=new DataInputStream(_inputStream);
		// Bytes are decoded once at the end, so a character split between reads stays whole.
		ByteArrayOutputStream body=new ByteArrayOutputStream(4096);
		byte[] inBytes=new byte[4096];

		try
		{
			// Reads Content-Length bytes; without it, stops once no bytes are immediately available.
			String contentLength=_headers.get(getHeaderName("Content-Length"));
			// Example: Content-Length "120" reads 120 bytes in reads of at most 4096; -1 marks an
			// absent header.
			int remaining=null==contentLength?-1:Integer.parseInt(contentLength.trim());
			// Without Content-Length the body ends once available() reports 0, so bytes that have
			// not yet arrived are left unread.
			while (0<remaining || (-1==remaining && is.available()>0))
			{
				int bytesRead=is.read(inBytes,0,-1==remaining?inBytes.length:Math.min(inBytes.length,remaining));
				if(-1==bytesRead)
				{
					break;
				}
				body.write(inBytes,0,bytesRead);
				// Only a known length is counted down, so -1 stays as the no-length marker.
				remaining-=-1==remaining?0:bytesRead;
			}
		}
	    catch(Exception ex)
	    {
			new Exception("incomplete read.\r\n"+body.toString()).initCause(ex).printStackTrace();
			throw ex;
	    }
		finally
		{
			_data=body.toString();
		}
	}


}
