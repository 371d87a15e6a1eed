package com.zenvatix.compliant.api;

import android.util.Log;

/**
 * Stand-in for the platform's notification light and beeper: it only logs the signal.
 */
public class notificationDevice {

	public void activateAndDeactivate(String deviceId, long durationMs) {
		Log.i("notificationDevice", deviceId + ": signal for " + durationMs + " ms");
	}
}
