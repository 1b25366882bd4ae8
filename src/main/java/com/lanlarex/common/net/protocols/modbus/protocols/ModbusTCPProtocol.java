/*
 * Carries Modbus PDUs over a TcpModbusConnection using the MBAP header. write prefixes each PDU
 * with a transaction id, a zero protocol id, a length and the unit id. It opens the socket through
 * beginWrite when needed. read takes the 7-byte header and then reads the rest of the frame into
 * the PDU. Any failure in either method closes the connection, so the next write reconnects. The
 * instance registers itself for connection events and only logs them.
 */
package com.lanlarex.common.net.protocols.modbus.protocols;

import com.lanlarex.common.logging.AppLog;
import com.lanlarex.common.net.BytesReceivedEvent;
import com.lanlarex.common.net.TcpConnectionListener;
import com.lanlarex.common.net.protocols.modbus.connections.TcpModbusConnection;
import com.lanlarex.common.net.protocols.modbus.functions.ModbusPdu;
import com.integpg.system.ArrayUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EventObject;

public class ModbusTCPProtocol extends ModbusProtocol implements TcpConnectionListener
{
	private final TcpModbusConnection _modbusConnection ;
	/**
	 * Pre-incremented before each write, so the first request carries 1. writeShort keeps only the
	 * low 16 bits, so after 65535 the id wraps to 0.
	 */
	private int _transactionIdentifier = 0 ;
	private int _unitIdentifier = 0 ;

	private final ByteArrayOutputStream _baos = new ByteArrayOutputStream() ;
	private final DataOutputStream _dos = new DataOutputStream(_baos) ;

	public ModbusTCPProtocol(TcpModbusConnection modbusConnection)
	{
		_modbusConnection = modbusConnection ;
		_modbusConnection.addConnectionListener(this) ;
	}

	public ModbusTCPProtocol setUnitIdentifier(int unitIdentifier)
	{
		_unitIdentifier = unitIdentifier ;
		return this ;
	}

	@Override
	public void write(ModbusPdu pdu) throws Exception
	{
		try
		{
			byte[] data = pdu.getData() ;

			_baos.reset() ;
			_dos.writeShort(++_transactionIdentifier) ; // Transaction Identifier
			_dos.writeShort(0) ; // Protocol Identifier
			// The length counts the unit id and the function code as well as the data. With 4 data
			// bytes it is 6, and the whole frame is 7 + 1 + 4 = 12 bytes.
			_dos.writeShort(data.length + 2) ; // Length To Follow
			_dos.write(_unitIdentifier) ;
			_dos.write(pdu.getFunctionCode()) ;
			_dos.write(data) ;

			byte[] bytes = _baos.toByteArray() ;
			// beginWrite must come first, because the streams are only set once the socket is
			// connected.
			_modbusConnection.beginWrite() ;
			OutputStream outputStream = _modbusConnection.getOutputStream() ;
			outputStream.write(bytes, 0, bytes.length) ;
			outputStream.flush() ;
			_modbusConnection.endWrite(bytes.length) ;
		}
		catch (Exception ex)
		{
			String clientInfo = _modbusConnection.getClientInfo() ;
			AppLog.error("Error writing to modbus tcp connection (" + clientInfo + ")", ex) ;
			_modbusConnection.closeConnection() ;

			throw ex ;
		}
	}

	/**
	 * This header buffer is shared across calls, so reads must run one at a time.
	 */
	private final byte[] _responseBuffer = new byte[7] ;

	@Override
	public void read(ModbusPdu pdu) throws Exception
	{
		try
		{
			InputStream inputStream = _modbusConnection.getInputStream() ;

			// read the 7 byte header
			int pos = 0 ;
			while (7 > pos)
			{
				// read may return fewer bytes than asked for, so the loop keeps going until all 7
				// header bytes are in.
				int bytesRead = inputStream.read(_responseBuffer, pos, 7 - pos) ;
				pos += bytesRead ;
				if (0 >= bytesRead)
				{
					throw new Exception("Unable to read response header.  Not all bytes available.  Read " + pos + " bytes") ;
				}
			}

			int transactionIdentifier = ArrayUtils.getShort(_responseBuffer, 0) & 0xffff ;
			int protocolIdentifier = ArrayUtils.getShort(_responseBuffer, 2) & 0xffff ;
			int lengthToFollow = ArrayUtils.getShort(_responseBuffer, 4) & 0xffff ;
			int unitId = _responseBuffer[6] ;

			// The length includes the unit id byte already read with the header. A length of 6
			// therefore leaves 5 bytes: the function code and 4 data bytes.
			byte[] inBytes = new byte[lengthToFollow - 1] ;
			new DataInputStream(inputStream).readFully(inBytes) ;
			pdu.setResponse(inBytes) ;
		}
		catch (Exception ex)
		{
			// Errors are printed and rethrown, so setResponse is skipped on failure. Closing drops
			// the rest of the frame; the next write reconnects.
			ex.printStackTrace() ;
			_modbusConnection.closeConnection() ;
			throw ex ;
		}
	}

	// ========================================================================
	// ==== TcpConnectionListener implementation
	// ========================================================================
	public void connectionAttempt(EventObject evt)
	{
		// Called from within ensureConnection before the socket opens, so the info shows only
		// ip:port.
		_log.info(String.format("attempting connection to %s",_modbusConnection.getClientInfo()));
	}

	public void connectionEstablished(EventObject evt)
	{
		_log.info(String.format("connection established to %s", _modbusConnection.getClientInfo()));
	}

	public void connectionClosed(EventObject evt)
	{
		// The notifier fires before closeConnection resets the info, so the address is still shown
		// here.
		_log.info(String.format("connection to %s has been closed", _modbusConnection.getClientInfo()));
	}

	/**
	 * Bytes-received events are ignored, because responses are read directly in read.
	 */
	public void bytesReceived(BytesReceivedEvent evt)
	{

	}

}
