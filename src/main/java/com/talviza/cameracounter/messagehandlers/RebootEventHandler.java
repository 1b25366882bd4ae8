/*
 * Handles the reboot command whatever the request contains. It writes a vital line to the
 * application log, then asks the runtime to reboot the unit.
 */
package com.talviza.cameracounter.messagehandlers;

import com.integpg.system.JANOS;
import com.lanlarex.common.logging.AppLog;
import com.lanlarex.common.messagepump.MessagePumpAppMessageListener;

import java.util.Json;

public class RebootEventHandler implements MessagePumpAppMessageListener
{
	/**
	 * Reboots the unit.
	 */
	@Override
	public void applicationMessageReceived( Json commandJson )
	{
		AppLog.vital( "reboot requested" );
		JANOS.reboot();
	}
}
