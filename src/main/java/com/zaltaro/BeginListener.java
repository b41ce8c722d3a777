/*
 * BeginManager.sendNotice calls this on the main thread with the answer's raw onoff value and
 * whether its "button" field equals 1.
 */
package com.zaltaro;

public interface BeginListener {
	void BeginListener(int BeginOnOff, boolean isButtonShow);
}
