package com.lanlarex.common.net;

import java.util.EventObject;

/**
 * Callbacks for a client's start, its finish, and each block of received bytes.
 */
public interface ClientListener
{
	void clientStarted(EventObject obj);
	void clientFinished(EventObject obj);
	void bytesReceived(BytesReceivedEvent evtBytesReceived);
}
