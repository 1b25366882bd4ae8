/*
 * Reads bytes from an input stream on a daemon thread and splits the accumulated text into
 * messages at a termination string, "\n" by default. Each message goes to the listener as a
 * bytes-received event or, when no listener is set, to the log. The listener gets clientStarted
 * before the first read and clientFinished after the loop ends, which happens on end of stream or
 * any read failure. Log, terminator and listener are set through setters and read by run, so set
 * them before start.
 */
package com.lanlarex.common.net;

import com.lanlarex.common.logging.Logger;
import com.lanlarex.common.logging.SystemOutLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.EventObject;

public class AsciiCommandClient implements Runnable
{
	private Logger _log=SystemOutLog.getLogger();
	private final String _clientNameString;
	private final InputStream _inputStream;
	/**
	 * Holds received text that has no terminator yet, carrying a partial message over to the next
	 * read.
	 */
	private final StringBuffer _stringBuffer=new StringBuffer();
	private Thread _thread=null;
	private String _terminationString="\n";
	private ClientListener _listener;
	
	public AsciiCommandClient(String clientNameString, InputStream inputStream)
	{
		_clientNameString=clientNameString;
		_inputStream=inputStream;
	}
	
	public void setLog(Logger log)
	{
		_log=log;
	}
	
	public void setTerminationBytes(String terminationString)
	{
		_terminationString=terminationString;
	}
	
	public void setClientListener(ClientListener listener)
	{
		_listener=listener;
	}
	
	public void start()
	{
		// Only the first call starts a thread; later calls do nothing because _thread is never
		// cleared.
		if(null==_thread)
		{
			_thread=new Thread(this);
			_thread.setName(this.getClass().getName());
			_thread.setDaemon(true);
			_thread.start();
		}	
	}
	
	@Override
	public void run()
	{
		byte[] buffer=new byte[1024];
		
		if(null!=_listener)
		{
			_listener.clientStarted(new EventObject(this));
		}
		
		while(true)
		{
			try
			{
				int bytesRead=_inputStream.read(buffer);

				// End of stream is turned into an exception so the outer catch closes the stream
				// and ends the loop.
				if(-1==bytesRead)
				{
					// service closed the stream
					throw new IOException();
				}
				
				try
				{
					String asciiData=new String(buffer, 0, bytesRead);
	
					_stringBuffer.append(asciiData);
					
					int terminationPos=-1;
					
					// Takes out every complete message; e.g. with terminator "\n" and buffer
					// "a\nb\nc", messages "a" and "b" are handled and "c" stays for the next read.
					while(-1!=(terminationPos=_stringBuffer.indexOf(_terminationString)))
					{
						String message=_stringBuffer.substring(0,terminationPos);
						// Removes the message together with its terminator so the next search
						// starts at the following message.
						_stringBuffer.delete(0,terminationPos+_terminationString.length());
					
						try
						{
							// A listener failure is logged for that message only, so the remaining
							// messages in the buffer are still handled.
							if(null!=_listener)
							{
								_listener.bytesReceived(new BytesReceivedEvent(this,message.getBytes(),0,message.length()));
							}
							else
							{
								_log.info(_clientNameString+" received: "+message);
							}
						}
						catch(Exception ex)
						{
							_log.error(_clientNameString+" error processing read bytes",ex);							
						}
					}
				}
				catch(Exception ex)
				{
					_log.error(_clientNameString+" error processing read bytes",ex);
				}
			}
			catch(Exception ex)
			{
				// The stream is closed before logging, and a close failure is ignored so the loop
				// still exits.
				try{_inputStream.close();}catch(IOException ex2){} // just making our best effort
				_log.error(_clientNameString+" client closing",ex);
				break;
			}
		}

		if(null!=_listener)
		{
			_listener.clientFinished(new EventObject(this));
		}
	}


}
