/*
 * Combines the input states of several I/O hosts into one shared bit field and derives a selected
 * type from it. init gives each configured host a TypeHostInfo and a started JniorConnection, and
 * numbers that host's inputs after those of the hosts before it. connectionAttempt supplies the
 * address and port. On connect and on each monitor update, determineSelectedTank replaces that
 * host's bits in _inputStates and reports the single active overall input (0 for none, -1 for
 * several) through the static CurrentSelectedType, the listener and a posted state message.
 * typeChangedListener must be called before init, because every update calls the listener.
 */
package com.talviza.cameracounter;

import com.lanlarex.common.logging.AppLog;
import com.lanlarex.common.logging.Logger;
import com.lanlarex.common.logging.RollingFileLog;
import com.lanlarex.common.messagepump.MessagePumpEngine;
import com.lanlarex.common.system.Application;
import com.talviza.cameracounter.messagehandlers.CurrentStateMessage;

import java.util.Date;
import java.util.EventObject;

public class TypeMonitor implements JniorConnectionListener
{
	private final Logger _log = RollingFileLog.getLogger( Application.getAppName() + "_typemonitor.log" );

	private TypeChangedListener _typeChangedListener;

	private JniorConnection[] _jniorConnections;
	/**
	 * Indexed in step with _jniorConnections; a slot stays null when that host has no address.
	 */
	private TypeHostInfo[] _typeHostInfo;
	/**
	 * Overall input states from all hosts, with bit 0 as overall input 1; each update rewrites
	 * only the reporting host's bits.
	 */
	private long _inputStates = 0;

  /**
   * Last result of determineSelectedTank: a 1-based overall input, 0 when none is on, -1 when
   * several are; CurrentStateMessage reads it.
   */
  public static int CurrentSelectedType = -1;

	class TypeHostInfo
	{
		public int TypeStartingInput;
		public int TypeInputCount;
		/**
		 * 1-based position of this host's first input in the combined numbering.
		 */
		public int StartingInput;
		/**
		 * This host's own input bits, at their positions in its input states word.
		 */
		public int ChannelMask;
	}

	void init()
	{
		int typeHostCount = Config.getTypeHostCount();
    System.out.println( "typeHostCount: " + typeHostCount );

		_jniorConnections = new JniorConnection[ typeHostCount ];
		_typeHostInfo = new TypeHostInfo[ typeHostCount ];

		// Overall numbering runs on across hosts: with counts 4 and 2, the second host's inputs
		// become overall inputs 5 and 6.
		int startingInput = 1;
		for( int i = 0; i < typeHostCount; i++ )
		{
			String typeHostIpAddress = Config.getTypeHostIpAddress( i );
			// A host without an address gets no connection and does not advance the overall
			// numbering.
			if ( null != typeHostIpAddress )
			{
        _typeHostInfo[ i ] = new TypeHostInfo();
				_typeHostInfo[ i ].StartingInput = startingInput;
				_typeHostInfo[ i ].TypeStartingInput = Config.getTypeStartingInput( i );
				_typeHostInfo[ i ].TypeInputCount = Config.getTypeInputCount( i );
				int endingInput = _typeHostInfo[ i ].TypeInputCount + _typeHostInfo[ i ].TypeStartingInput - 1;

				// Keeps the low TypeInputCount bits of a 12-bit mask, then moves them up by
				// TypeStartingInput - 1. For example, start 1 and count 4 give 0xFFF >> 8 = 0xF.
				int mask = 0x0FFF;
				mask >>= 12 - _typeHostInfo[ i ].TypeInputCount; // shift off the right side
				mask <<= _typeHostInfo[ i ].TypeStartingInput - 1;

				_typeHostInfo[ i ].ChannelMask = mask;

				_log.info( String.format( "overall input %d will be assigned from %s on inputs from %d to %d.  mask is %x", _typeHostInfo[ i ].StartingInput, typeHostIpAddress, _typeHostInfo[ i ].TypeStartingInput, endingInput, _typeHostInfo[ i ].ChannelMask ) );

				// The address and port are not set here; connectionAttempt supplies them.
				_jniorConnections[ i ] = new JniorConnection();
				_jniorConnections[ i ].setName( "typemonitor_" + ( i + 1 ) );															
				_jniorConnections[ i ].setLog( RollingFileLog.getLogger( Application.getAppName() + "_" + _jniorConnections[ i ].getName() + ".log" ) );

				_jniorConnections[ i ].addConnectionListener( this );
				_jniorConnections[ i ].start();

				startingInput += _typeHostInfo[ i ].TypeInputCount;
			}
		}
	}

	void typeChangedListener( TypeChangedListener value )
	{
		_typeChangedListener = value;
	}

  @Override
  public void connectionAttempt( EventObject evt )
  {
		// On each attempt, the address is read again from Config using the connection's index, and
		// the port is fixed.
		JniorConnection jniorConnection = (JniorConnection)evt.getSource();
		int jniorConnectionIndex = getIndexForConnection( jniorConnection );
    System.out.println( "jniorConnection: " + jniorConnection + ", index: " + jniorConnectionIndex );

		if ( -1 != jniorConnectionIndex && _jniorConnections[ jniorConnectionIndex ] == jniorConnection )
		{
			_jniorConnections[ jniorConnectionIndex ].setIpAddress( Config.getTypeHostIpAddress( jniorConnectionIndex ) );
			_jniorConnections[ jniorConnectionIndex ].setPort( 9200 );
		}
  }

  /**
   * Finds a connection by identity rather than equals; returns -1 if it is absent.
   */
  private int getIndexForConnection( JniorConnection jniorConnection )
  {
    for( int i = 0; i < _jniorConnections.length; i++ )
    {
    	System.out.println( "jniorConnection[" + i + "]: " + _jniorConnections[ i ] + ", jniorConnection: " + jniorConnection );
      if ( _jniorConnections[ i ] == jniorConnection )
      {
        return i;
      }
    }
    return -1;
  }

  @Override
  public void connectionEstablished( EventObject evt )
  {
		JniorConnection jniorConnection = (JniorConnection)evt.getSource();
		_log.info( String.format( "%s connected", jniorConnection.getName() ) );
		determineSelectedTank( jniorConnection );
  }

  @Override
  public void connectionLost( EventObject evt )
  {
		JniorConnection jniorConnection = (JniorConnection)evt.getSource();
		_log.warn( String.format( "%s disconnected", jniorConnection.getName() ) );
  }

  @Override
  public void monitorReceived( EventObject evt )
  {
		JniorConnection jniorConnection = (JniorConnection)evt.getSource();
		_log.info( String.format( "%s monitor received, time: %s, inputs: %d, outputs: %d", jniorConnection.getName(), new Date( jniorConnection.getTime() ).toString(), jniorConnection.getInputStates(), jniorConnection.getOutputStates() ) );
		determineSelectedTank( jniorConnection );
  }

	/**
	 * Runs on connect and on every monitor update, so the combined state always reflects each
	 * host's latest report.
	 */
	private void determineSelectedTank( JniorConnection jniorConnection )
	{
		try
		{
	    int jniorConnectionIndex = getIndexForConnection( jniorConnection );
	    System.out.println( "jniorConnection: " + jniorConnection + ", index: " + jniorConnectionIndex );
	    if ( -1 != jniorConnectionIndex )
	    {
		    TypeHostInfo typeHostInfo = _typeHostInfo[ jniorConnectionIndex ];
		    int endingInput = typeHostInfo.TypeInputCount + typeHostInfo.TypeStartingInput - 1;

	      long inputStates = jniorConnection.getInputStates();
	      // strip off extraneous inputs
	      inputStates &= typeHostInfo.ChannelMask;
	      _log.info( "Input states for " + jniorConnection.getIPAddress() + ": " + inputStates );
	
	      _log.info( String.format( "overall input %d will be assigned from %s on inputs from %d to %d", _typeHostInfo[jniorConnectionIndex].StartingInput, jniorConnection.getIPAddress(), typeHostInfo.TypeStartingInput, endingInput ) );      
	
	      long mask = 0;
	      // The shift moves host bits to overall positions: TypeStartingInput 3 and StartingInput
	      // 5 shift mask 0xC left by 2, giving 0x30, which is overall inputs 5 and 6.
	      if ( typeHostInfo.StartingInput >= typeHostInfo.TypeStartingInput
	      )
	      {
	        mask = typeHostInfo.ChannelMask << ( typeHostInfo.StartingInput - typeHostInfo.TypeStartingInput );
	      }
	      else
	      {
	        mask = typeHostInfo.ChannelMask >> ( typeHostInfo.TypeStartingInput - typeHostInfo.StartingInput );
	      }
	      _log.info( String.format( "mask: 0x%x", mask ) );
	      
	      // XOR with all ones inverts the mask, so the clearing step below keeps every other
	      // host's bits.
	      mask = 0xFFffFFffFFffFFffL ^ mask;
	      _log.info( String.format( "inverted mask: 0x%x", mask ) );
	      
	      // Same shift as the mask, applied to the masked input states.
	      long adjustedInputStates = 0;
	      if ( typeHostInfo.StartingInput >= typeHostInfo.TypeStartingInput
	      )
	      {
	        adjustedInputStates = inputStates << ( typeHostInfo.StartingInput - typeHostInfo.TypeStartingInput );
	      }
	      else
	      {
	        adjustedInputStates = inputStates >> ( typeHostInfo.TypeStartingInput - typeHostInfo.StartingInput );
	      }
	      
	      _log.info( String.format( "adjustedInputStates: 0x%x", adjustedInputStates ) );
	      
	      // Clearing before OR-ing means an input this host turned off drops out of the combined
	      // state.
	      _inputStates &= mask;
	      _log.info( String.format( "_inputStates: 0x%16x", _inputStates ) );
	      
	      _inputStates |= adjustedInputStates;
	      _log.info( String.format( "_inputStates: 0x%16x", _inputStates ) );
	      
	      long currentSelectedType = 0;
	
	      // Scans up from bit 0: for 0x10 the scan reaches channel 5 with temp equal to 1 and
	      // selects 5; for 0x11 it stops at channel 1 with -1; for 0 it leaves 0.
	      long temp = _inputStates;
	      int inputChannel = 1;
	      while ( 0 != temp )
	      {
	        long activeInput = temp & 1;
	        if ( 1 == activeInput )
	        {
	          // if more bits remain above this one, more than one input is on,
	          //  so set the type to -1, which indicates multiple inputs
	          if ( 1 != temp )
	          {
	            currentSelectedType = -1;
	            break;
	          }
	          else
	          {
	            currentSelectedType = inputChannel;
	          }
	        }
	        temp >>= 1;
	        inputChannel++;
	      }
	      
        // The result is -1, 0 or a channel no higher than 64, so the int cast preserves it.
        TypeMonitor.CurrentSelectedType = (int) currentSelectedType;
        _typeChangedListener.onTypeChanged( TypeMonitor.CurrentSelectedType );

        //notify app of current state
        try
        {
          // A posting failure is logged separately, after the listener has already been told, and
          // is not reported as a type error.
          CurrentStateMessage currentStateMessage = new CurrentStateMessage();
          MessagePumpEngine.postMessage( currentStateMessage.build() );
        }
        catch ( Throwable ex )
        {
          AppLog.error( "error updating current selected type", ex );
        }
	    }
		}
		catch ( Exception ex )
		{
			// Any exception from the update, including one from the listener, is logged and the
			// callback returns normally.
			_log.error( "error determining destination tank", ex );
		}
	}

}
