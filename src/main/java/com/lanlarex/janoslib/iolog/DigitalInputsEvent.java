/*
 * Subclasses IoEvent without adding fields or methods, so it behaves exactly like IoEvent.
 */
package com.lanlarex.janoslib.iolog;

import com.integpg.system.IoEvent;

public class DigitalInputsEvent extends IoEvent {
}
