// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves.
package com.nokia.mid.ui;

public class DeviceControl {

	/**
	 * The stand-in phone has no vibrator, so there is nothing to stop.
	 */
	public static void stopVibra() {
	}
}
