/*
 * Declares the callback that receives a message-received event.
 */
package com.lanlarex.common.net.protocols;

import com.lanlarex.common.net.MessageReceivedEvent;

public interface MessageListener {
	public void messageReceived(MessageReceivedEvent evt) ;
}
