package com.lanlarex.common.net;

/**
 * Callback invoked with an event when a client connects to a server.
 */
public interface TcpServerListener
{
	public void clientConnected(TcpServerEvent event);
}
