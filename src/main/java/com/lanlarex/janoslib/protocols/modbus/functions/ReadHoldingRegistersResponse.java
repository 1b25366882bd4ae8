package com.lanlarex.janoslib.protocols.modbus.functions;

import java.io.DataInputStream;
import java.io.IOException;

public class ReadHoldingRegistersResponse extends ModbusFunctionResponse {
	private int _numberOfBytes;

	public ReadHoldingRegistersResponse() {
		super(3);
	}

	/**
	 * @return the _numberOfBytes
	 */
	public int getNumberOfBytes() {
		return _numberOfBytes;
	}

	/**
	 * @see {@link ModbusFunctionResponse}
	 */
	@Override
	public void read(DataInputStream inputStream) throws IOException {
		// Base fields come first in the stream.
		super.read(inputStream);

		// the byte count is unsigned and may exceed 127
		_numberOfBytes = inputStream.readUnsignedByte();
		System.out.println("_numberOfBytes: " + _numberOfBytes);

		_data = new byte[_numberOfBytes];
		// readFully waits for every byte, however many reads they take.
		inputStream.readFully(_data);
		System.out.println("bytesRead: " + _data.length);
	}
}
