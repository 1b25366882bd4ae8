/*
 * Reads a response: the base class reads first, then one more byte becomes the user id that
 * getUserId returns.
 */
package com.lanlarex.janoslib.protocols.modbus.functions;

import java.io.DataInputStream;
import java.io.IOException;

public class LoginResponse extends ModbusFunctionResponse {
	private int _userId;

	public LoginResponse() {
		super(100);
	}

	/**
	 * @return the _userId
	 */
	public int getUserId() {
		return _userId;
	}

	/**
	 * @see {@link ModbusFunctionResponse}
	 */
	@Override
	public void read(DataInputStream inputStream) throws IOException {
		super.read(inputStream);

		// readByte is signed, so bytes above 127 give negative ids.
		_userId = inputStream.readByte();
		System.out.println("_userId: " + _userId);
	}
}
