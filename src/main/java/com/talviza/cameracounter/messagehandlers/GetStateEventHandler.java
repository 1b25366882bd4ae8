/*
 * Handles the state request command. It ignores the request's JSON and posts one freshly built
 * CurrentStateMessage back through the pump.
 */
package com.talviza.cameracounter.messagehandlers;

import com.lanlarex.common.messagepump.MessagePumpAppMessageListener;
import com.lanlarex.common.messagepump.MessagePumpEngine;

import java.util.Json;

public class GetStateEventHandler implements MessagePumpAppMessageListener
{
	/**
	 * Answers with the current state.
	 */
	@Override
	public void applicationMessageReceived( Json commandJson )
	{
		MessagePumpEngine.postMessage( new CurrentStateMessage().build() );
	}
}
