/*
 * Builds a function 5 request whose four data bytes hold the coil address and then the on/off
 * word.
 */
package com.lanlarex.common.net.protocols.modbus.functions;

import com.integpg.system.ArrayUtils;

public class WriteSingleCoil extends ModbusPdu
{
	public WriteSingleCoil(final int outputAddress, final boolean state)
	{
		super(5) ;

		byte[] data = new byte[4] ;
		ArrayUtils.setShort(data, 0, (short) outputAddress) ;
		// The state is 0xff or 0x00 before the swapEndian call, and the result fills bytes 2 and
		// 3.
		ArrayUtils.setShort(data, 2, ArrayUtils.swapEndian((short) (state ? 0xff : 0x00))) ;
		super.setData(data) ;
	}
}
