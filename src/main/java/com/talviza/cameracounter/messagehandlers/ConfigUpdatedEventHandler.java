/*
 * Responds to an application message from the message pump by reinitializing Config, without
 * reading the message's JSON payload.
 */
package com.talviza.cameracounter.messagehandlers;

import com.lanlarex.common.messagepump.MessagePumpAppMessageListener;
import com.talviza.cameracounter.Config;

import java.util.Json;

public class ConfigUpdatedEventHandler implements MessagePumpAppMessageListener
{

	/**
	 * Reloads config.json.
	 */
	@Override
	public void applicationMessageReceived( Json commandJson )
	{
		Config.init();
	}

}
