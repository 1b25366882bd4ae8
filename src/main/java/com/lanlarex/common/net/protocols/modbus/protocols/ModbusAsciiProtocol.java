/*
 * Carries Modbus PDUs in ASCII framing over a ModbusConnection. write packs the slave id and the
 * PDU into binary and appends an LRC. It then hex-encodes that into a ':'-prefixed, CRLF-ended
 * frame and hands it to the connection. read collects bytes up to CRLF, decodes the hex and checks
 * the LRC. It then passes the payload to the PDU. Both methods share _baos, so calls must not
 * overlap.
 */
package com.lanlarex.common.net.protocols.modbus.protocols;

import com.lanlarex.common.logging.AppLog;
import com.lanlarex.common.net.protocols.modbus.connections.ModbusConnection;
import com.lanlarex.common.net.protocols.modbus.functions.ModbusPdu;
import com.lanlarex.common.utils.HexUtils;
import com.integpg.system.ArrayUtils;
import com.integpg.system.JANOS;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ModbusAsciiProtocol extends ModbusProtocol
{
	private final ModbusConnection _modbusConnection ;
	private final int _slaveId ;

	private InputStream _inputStream = null ;
	private OutputStream _outputStream = null ;
	private DataOutputStream _dataOutputStream ;
	private final ByteArrayOutputStream _baos = new ByteArrayOutputStream() ;
	private final DataOutputStream _dos = new DataOutputStream(_baos) ;

	public ModbusAsciiProtocol(ModbusConnection modbusConnection, int slaveId)
	{
		_modbusConnection = modbusConnection ;
		_slaveId = slaveId ;
	}

	public void write(ModbusPdu pdu) throws IOException
	{
		try
		{
			OutputStream outputStream = _modbusConnection.getOutputStream() ;
			// The DataOutputStream is rebuilt only when the connection hands out a different
			// stream object.
			if (_outputStream != outputStream)
			{
				_outputStream = outputStream ;
				_dataOutputStream = new DataOutputStream(outputStream) ;
			}

			_baos.reset() ;

			_dos.writeByte(_slaveId) ;
			pdu.pack(_dos) ;

			// The LRC covers the slave id and every packed PDU byte.
			int lrc = getLrc(_baos.toByteArray(), 0, _baos.size()) ;
			_dos.writeByte(lrc) ;

			String hexString = HexUtils.bytesToHex(_baos.toByteArray(), 0, _baos.size()) ;

			// The buffer is cleared and reused to build the ASCII frame from the hex string.
			_baos.reset() ;
			_dos.writeByte(':') ;
			_dos.write(hexString.getBytes()) ;
			_dos.writeByte('\r') ;
			_dos.writeByte('\n') ;

			// start the write
			_modbusConnection.beginWrite() ;

			// get the pdu's bytes and print them
			byte[] bytes = _baos.toByteArray() ;
			// The last two bytes, the CR and LF, are left out of the log line.
			String hex = new String(bytes, 0, bytes.length - 2) ;
			_log.info("<--  "+hex);

			// write the frame
			_modbusConnection.endWrite(bytes, 0, bytes.length) ;
		}
		catch (IOException ex)
		{
			ex.printStackTrace() ;
			// A negative byte count tells the connection that the write failed.
			_modbusConnection.endWrite(-1) ;
			throw ex ;
		}
	}

	public void read(ModbusPdu pdu) throws Exception
	{
		boolean crlfReceived ;
		try
		{
			_inputStream = _modbusConnection.getInputStream() ;
			_baos.reset() ;
			crlfReceived = false ;

			// The deadline is checked only between bytes, so a read() that blocks can outlast the
			// 5000 ms.
			long timeout = JANOS.uptimeMillis() + 5000 ;
			while (JANOS.uptimeMillis() < timeout)
			{
				int b = _inputStream.read() ;
				if (-1 == b)
				{
					throw new EOFException("connection closed during the read") ;
				}
				_baos.write(b) ;
				// CR only arms the stop, and the loop breaks on the first LF that follows it.
				if (!crlfReceived && '\r' == b)
				{
					crlfReceived = true ;
				}

				if (crlfReceived && '\n' == b)
				{
					break ;
				}
			}

			byte[] inBytes = _baos.toByteArray() ;
			String asciiString = new String(inBytes, 0, inBytes.length - 2) ;
			_log.info(" --> "+asciiString);
			
			// Starting at index 1 skips the leading ':' of the frame.
			byte[] bytes = HexUtils.hexToBytes(asciiString, 1, asciiString.length() - 1) ;
			int lrc = bytes[bytes.length - 1] & 0xff ;
			// The received LRC is the last decoded byte, and it is compared with the LRC of every
			// byte before it.
			int calculatedLrc = getLrc(bytes, 0, bytes.length - 1) ;
			if (calculatedLrc != lrc)
			{
				System.out.println("calculatedLrc: " + calculatedLrc + ", expected Lrc: " + lrc) ;
				throw new Exception("Bad LRC Check") ;
			}

			// The decoded bytes are slave id, function code, byte count and then the data. For [01
			// 03 04 a b c d lrc] the count is 4, so data has length 6. Its entries 2 to 5 get a b
			// c d, and entries 0 and 1 stay zero.
			int lengthToFollow = bytes[2] & 0xff ;
			byte[] data = new byte[2 + lengthToFollow] ;
			ArrayUtils.arraycopy(bytes, 3, data, 2, lengthToFollow) ;
			pdu.setResponse(data) ;
		}
		catch (Exception ex)
		{
			AppLog.error("error reading modbus ascii pdu", ex);
			throw ex ;
		}
	}

	public int getLrc(byte[] bytes, int offset, int length)
	{
		// The sum uses signed bytes, but only its low 8 bits matter after the mask.
		int lrc = 0 ;
		for (int i = 0 ; i < length ; i++)
		{
			lrc = lrc + bytes[offset + i] ;
		}

		// The result is the two's complement of the low byte. For bytes 01 03 the sum is 4, 4^0xff
		// is 0xfb, and adding 1 gives 0xfc.
		lrc = ((lrc ^ 0xff) + 1) & 0xff ;

		return lrc ;
	}
}
