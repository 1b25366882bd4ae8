package com.lanlarex.common.net.protocols.modbus.connections;

import com.lanlarex.common.net.TCPConnectionListenerNotifier;
import com.lanlarex.common.net.TcpConnectionListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.EventObject;

/**
 * Modbus connection over a TCP socket. It opens on the first write and is dropped after a failed
 * write.
 */
public class TcpModbusConnection extends ModbusConnection
{
	private final String _ipAddress ;
	private final int _port ;

	private Socket _socket = null ;
	private InputStream _inputStream ;
	private OutputStream _outputStream ;
	private String _connectionInfomationString = "Not Connected" ;

	private final TCPConnectionListenerNotifier _connectionListenerNotifier = new TCPConnectionListenerNotifier() ;

	public TcpModbusConnection(final String ipAddress, final int port)
	{
		_ipAddress = ipAddress ;
		_port = port ;
	}

	/**
	 * Add a connection listener
	 * 
	 * @param listener
	 */
	public void addConnectionListener(TcpConnectionListener listener)
	{
		_connectionListenerNotifier.addConnectionListener(listener) ;
	}

	/**
	 * Get an input stream for the connection
	 */
	public InputStream getInputStream() throws IOException
	{
		// Null until the first successful connect, and null again after closeConnection.
		return _inputStream ;
	}

	/**
	 * Get an output stream for the connection
	 */
	public OutputStream getOutputStream() throws IOException
	{
		return _outputStream ;
	}

	/**
	 * Every write first makes sure a socket exists, so callers never connect explicitly.
	 */
	@Override
	public void beginWrite() throws IOException
	{
		ensureConnection() ;
	}

	@Override
	public void endWrite(int bytesWritten)
	{
		// A negative count marks a failed write; closing lets the next beginWrite reconnect.
		if (0 > bytesWritten)
		{
			closeConnection() ;
		}
	}

	/**
	 * Get information about the client connection
	 */
	public String getClientInfo()
	{
		return _connectionInfomationString ;
	}

	/**
	 * Check for a socket to be connected. If socket is null (not connected)
	 * then establish a connection to given ip and port
	 * 
	 * @throws IOException
	 */
	private void ensureConnection() throws IOException
	{
		if (null == _socket)
		{
			// update info string
			_connectionInfomationString = String.format("%s:%d", _ipAddress, _port) ;

			// notify listeners of the connection attempt
			try
			{
				// Listener exceptions are swallowed so they cannot abort the connection attempt.
				_connectionListenerNotifier.notifyConnectionAttempt(new EventObject(this)) ;
			}
			catch (Exception ex)
			{

			}

			try
			{
				System.out.println("new modbus connection to " + _ipAddress + ":" + _port) ;

				// Blocks until connected or throws; the streams are only set once this succeeds.
				_socket = new Socket(_ipAddress, _port) ;

				// update info string
				_connectionInfomationString = String.format("%s:%d using local %d", _ipAddress, _port, _socket.getLocalPort()) ;

				// save the streams
				_inputStream = _socket.getInputStream() ;
				_outputStream = _socket.getOutputStream() ;

				// 5 second timeout
				_socket.setSoTimeout(5000) ;

				try
				{
					_connectionListenerNotifier.notifyConnectionEstablished(new EventObject(this)) ;
				}
				catch (Exception ex)
				{

				}
			}
			catch (IOException ex)
			{
				// unable to create connection - clean up
				closeConnection() ;
				// The socket state is already reset here, and the underlying exception is not
				// chained.
				throw new IOException(String.format("Unable to connect to %s:%d", _ipAddress, _port)) ;
			}
		}
	}

	/**
	 * Close the connection
	 */
	public void closeConnection()
	{
		if (null != _socket)
		{
			try
			{
				System.out.println("closing connection") ;
				_socket.close() ;
				_inputStream = null ;
				_outputStream = null ;

				try
				{
					_connectionListenerNotifier.notifyConnectionClosed(new EventObject(this)) ;
				}
				catch (Exception ex)
				{

				}

			}
			catch (IOException ex)
			{

			}
			finally
			{
				// Done in finally so that even a failed close leaves the object not connected and
				// ready to reopen.
				_socket = null ;
				_connectionInfomationString = "Not Connected" ;
			}
		}
	}

	/**
	 * Query to see if the connection is established
	 * 
	 * @return connection state
	 */
	public boolean isConnected()
	{
		// Only reports whether a socket is held, not whether the peer is still reachable.
		return (null != _socket) ;
	}
}
