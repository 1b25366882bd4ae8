package com.lanlarex.common.net;

import java.net.DatagramPacket;

/**
 * Handles one received datagram, given the client, the packet and its message text.
 */
public interface UdpConnectionListener
{
	public void processMessage(IClient client, DatagramPacket packet, String message);
}
