/*
 * Builds a function 6 request whose four data bytes hold the register address and then the value,
 * two bytes each.
 */
package com.lanlarex.common.net.protocols.modbus.functions;

import com.integpg.system.ArrayUtils;

public class WriteSingleRegister extends ModbusPdu
{
	public WriteSingleRegister(final int outputAddress, final short registerValue)
	{
		super(6) ;

		byte[] data = new byte[4] ;
		ArrayUtils.setShort(data, 0, (short) outputAddress) ;
		ArrayUtils.setShort(data, 2, registerValue) ;
		super.setData(data) ;
	}
}
