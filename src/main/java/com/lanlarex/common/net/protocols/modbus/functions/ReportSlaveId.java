/*
 * Builds a request for function code 17 that carries no data.
 */
package com.lanlarex.common.net.protocols.modbus.functions;

public class ReportSlaveId extends ModbusPdu
{
	public ReportSlaveId()
	{
		super(17) ;
	}
}
