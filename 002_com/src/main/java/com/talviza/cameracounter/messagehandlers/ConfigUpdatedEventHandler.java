package com.talviza.cameracounter.messagehandlers;

import com.lanlarex.common.messagepump.MessagePumpAppMessageListener;

import java.util.Json;

public class ConfigUpdatedEventHandler implements MessagePumpAppMessageListener
{

	/**
	 * Receives the message and takes no action.
	 */
	@Override
	public void applicationMessageReceived( Json commandJson )
	{
	}

}
