/*
 * Three named log modes; the enum itself attaches no behavior to them.
 */
package com.lanlarex.common.logging;

public enum LogTypes
{
	Rolling,
	SingleBak,
	FlashBakDate
}
