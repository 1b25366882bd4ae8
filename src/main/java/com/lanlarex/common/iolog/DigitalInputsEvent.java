/*
 * An empty subclass of IoEvent that adds no fields or methods of its own.
 */
package com.lanlarex.common.iolog;

import com.integpg.system.IoEvent;

public class DigitalInputsEvent extends IoEvent 
{
}
