package com.lanlarex.common.net;

import java.util.EventObject;

/**
 * Callbacks for a TCP connection's attempt, establishment and close, plus each block of received
 * bytes.
 */
public interface TcpConnectionListener
{
	void connectionAttempt(EventObject obj);
	void connectionEstablished(EventObject obj);
	void connectionClosed(EventObject obj);
	void bytesReceived(BytesReceivedEvent evtBytesReceived);
}
