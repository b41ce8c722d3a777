/*
 * A global switch, isPrintLog, that is false unless code sets it at run time.
 */
package com.zaltaro;

public final class LogConfig {
	public static boolean isPrintLog = false;
}
