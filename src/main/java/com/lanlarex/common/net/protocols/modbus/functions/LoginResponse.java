/*
 * Decodes a function 100 reply: the base response fields, then one byte of user id.
 */
package com.lanlarex.common.net.protocols.modbus.functions;

import java.io.DataInputStream;
import java.io.IOException;

public class LoginResponse extends ModbusFunctionResponse
{
	private int _userId ;

	public LoginResponse()
	{
		super(100) ;
	}

	public int getUserId()
	{
		return _userId ;
	}

	public void read(DataInputStream inputStream) throws IOException
	{
		super.read(inputStream) ;
		// readByte is signed, so id bytes 0x80 to 0xFF come out as negative numbers.
		_userId = inputStream.readByte() ;
		System.out.println("_userId: " + _userId) ;
	}
}
