/*
 * A shared singleton logger whose println and flush overrides have empty bodies, so nothing is
 * written through them.
 */
package com.lanlarex.common.logging;

public class NullOutLog extends Logger
{
	private static final NullOutLog LOGGER=new NullOutLog();
	
	public static NullOutLog getLogger()
	{
		return LOGGER;
	}

	@Override
	protected void println(String message)
	{
	}

	@Override
	protected void flush()
	{
	}
	
}
