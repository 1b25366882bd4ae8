package com.lanlarex.common.net;

/**
 * Shared do-nothing IClient: send discards its message and getSocketInfo returns the fixed text
 * "NullClient".
 */
public class NullClient implements IClient
{
	private static final NullClient INSTANCE=new NullClient();
	
	public static IClient getInstance()
	{
		return INSTANCE;
	}
	
	@Override
	public void send(String message)
	{
	}

	@Override
	public String getSocketInfo()
	{
		return "NullClient";
	}

}
