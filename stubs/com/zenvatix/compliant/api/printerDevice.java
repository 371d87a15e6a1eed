package com.zenvatix.compliant.api;

import android.util.Log;

/**
 * Stand-in for the platform's built-in printer (device library of the terminal maker): it has no
 * paper here, so it only logs what it is given.
 */
public class printerDevice {

	public void print(String deviceId, byte[] data) {
		Log.i("printerDevice", deviceId + ": " + data.length + " bytes printed");
	}
}
