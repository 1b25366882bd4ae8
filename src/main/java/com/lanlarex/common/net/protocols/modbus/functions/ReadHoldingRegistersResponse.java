/*
 * Decodes a function 3 reply: the base response fields, then a byte count and that many register
 * bytes into the inherited _data.
 */
package com.lanlarex.common.net.protocols.modbus.functions;

import java.io.DataInputStream;
import java.io.IOException;

public class ReadHoldingRegistersResponse extends ModbusFunctionResponse
{
	private int _numberOfBytes ;

	public ReadHoldingRegistersResponse()
	{
		super(3) ;
	}

	public int getNumberOfBytes()
	{
		return _numberOfBytes ;
	}

	@Override
	public void read(DataInputStream inputStream) throws IOException
	{
		super.read(inputStream) ;
		// The count is unsigned (0 to 255) and sizes _data on the next line.
		_numberOfBytes = inputStream.readUnsignedByte() ;
		System.out.println("_numberOfBytes: " + _numberOfBytes) ;
		_data = new byte[_numberOfBytes] ;
		// readFully blocks until every counted byte arrives, or throws EOFException if the stream
		// ends first.
		inputStream.readFully(_data) ;
		System.out.println("bytesRead: " + _data.length) ;
	}
}
