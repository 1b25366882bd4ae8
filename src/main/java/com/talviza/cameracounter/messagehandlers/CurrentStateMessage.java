/*
 * Builds a state.update message whose SelectedType is the current static selection, or a text
 * notice when several inputs are on.
 */
package com.talviza.cameracounter.messagehandlers;

import com.talviza.cameracounter.TypeMonitor;

public class CurrentStateMessage extends CameraCounterApplicationMsg
{

	public CurrentStateMessage()
	{
		super( "state.update" );
    if ( -1 == TypeMonitor.CurrentSelectedType )
    {
      super.put( "SelectedType", "Multiple Inputs Detected" );
    }
    else
    {
      super.put( "SelectedType", TypeMonitor.CurrentSelectedType );
    }
	}

}
